package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the game as a player does: behind the activation check (paid), through the logo splash,
 * the sound prompt, the intro loading and the intro, to the main menu, with no exception on the way.
 * The Emulator runner has started game.MID in MicroEmulator, which stopped at the activation check.
 * This class is loaded by the MIDlet's class loader, which hides MicroEmulator's own classes
 * (org.microemu.*): they are reached by reflection through its parent loader.
 */
@RunWith(Emulator.class)
public class StartTest {
	private static final int FIRE = -5;
	private final ClassLoader host = StartTest.class.getClassLoader().getParent();

	@Test
	public void startsToMainMenu() throws Throwable {
		// keep what reaches the console's error stream (printStackTrace) and MicroEmulator's error log
		final StringBuffer errors = new StringBuffer();
		final PrintStream console = (PrintStream) System.class.getField("err").get(null); // the real one
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				errors.append((char) b);
			}
		}, true));
		Class<?> appender = host.loadClass("org.microemu.log.LoggerAppender");
		Object keeper = Proxy.newProxyInstance(host, new Class<?>[] { appender }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (!method.getName().equals("append"))
					return method.invoke(this, args);
				Object level = call(args[0], "org.microemu.log.LoggingEvent", "getLevel");
				Object thrown = call(args[0], "org.microemu.log.LoggingEvent", "getThrowable");
				if (thrown != null || level.equals(4))  // LoggingEvent.ERROR
					errors.append(call(args[0], "org.microemu.log.LoggingEvent", "getMessage") + " " + thrown + "\n");
				return null;
			}
		});
		Method add = host.loadClass("org.microemu.log.Logger").getMethod("addAppender", appender);
		add.invoke(null, keeper);
		try {
			assertEquals("stopped at the activation check", null, MID.mainScreen);
			billing.M.setPaidForTest(true);
			call(midletAccess(), "org.microemu.MIDletAccess", "startApp");
			assertTrue("the game canvas is created once paid", MID.mainScreen != null);

			waitFor(0, 10);
			assertTrue("the logos play for about 9 s", GameCanvas.sceneTick < 80);
			waitFor(1, 30);                     // the three logos end by themselves
			press(FIRE);                        // "Bat am thanh khong?" -> yes
			waitFor(20, 30);                    // the 8 loading steps end by themselves
			Thread.sleep(1000);
			press(FIRE);                        // skip the intro
			waitFor(3, 10);
			Thread.sleep(1000);                 // a second of the main menu
			assertEquals(3, GameCanvas.scene);
			assertTrue("the game loop is running", GameCanvas.running && GameCanvas.sceneTick > 5);
		} finally {
			add.getDeclaringClass().getMethod("removeAppender", appender).invoke(null, keeper);
			System.setErr(console);
		}
		// a stack trace is one line then indented ones; this host has no sound line, which MicroEmulator reports
		String found = "";
		for (String trace : errors.toString().split("\n(?=\\S)(?!Caused by)"))
			if (trace.matches("(?s).*(Exception|Error).*") && !trace.contains("javax.sound."))
				found += trace + "\n";
		assertEquals("no exception on the way", "", found);
	}

	private Object midletAccess() throws Throwable {
		return host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess").invoke(null);
	}

	/** Presses and releases a key on the emulated phone (the display passes it to the current canvas). */
	private void press(int key) throws Throwable {
		Object display = call(midletAccess(), "org.microemu.MIDletAccess", "getDisplayAccess");
		Class<?> type = host.loadClass("org.microemu.DisplayAccess");
		type.getMethod("keyPressed", int.class).invoke(display, key);
		Thread.sleep(300);
		type.getMethod("keyReleased", int.class).invoke(display, key);
	}

	private Object call(Object target, String type, String method) throws Throwable {
		return host.loadClass(type).getMethod(method).invoke(target);
	}

	private static void waitFor(int scene, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && GameCanvas.scene != scene; i++)
			Thread.sleep(100);
		assertEquals("scene", scene, GameCanvas.scene);
	}
}
