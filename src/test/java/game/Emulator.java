package game;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.Before;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside MicroEmulator, as the host runs the game: the emulator starts game.MID
 * (which stops at the activation check, the billing stand-in answering unpaid), and the test class
 * is loaded by the MIDlet's own class loader, so that it works on the same classes and resources as
 * the game. That loader drops annotations, so @Test and @Before are read from the test class as
 * compiled and called by name on the loaded one.
 */
public class Emulator extends BlockJUnit4ClassRunner {
	private static ClassLoader loader;
	private final Class<?> loaded;

	public Emulator(Class<?> test) throws Exception {
		super(test);
		// Loaded through the MIDlet's loader, so the test shares static state with the running
		// game.
		loaded = Class.forName(test.getName(), true, loader());
	}

	static synchronized ClassLoader loader() throws Exception {
		// The emulator starts once per JVM and every test class shares it.
		if (loader == null) {
			// JUnit and Hamcrest go on the emulator's class path so the reloaded test class can
			// resolve its asserts.
			String junit = org.junit.Assert.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			String hamcrest = org.hamcrest.Matcher.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			Headless.main(new String[] { "--appclassloader", "strict", "--appclasspath", Emulator.class.getProtectionDomain()
					.getCodeSource().getLocation().getPath() + java.io.File.pathSeparator + junit + java.io.File.pathSeparator + hamcrest, "game.MID" });
			// Waits up to 10 seconds (200 times 50 ms) for the MIDlet.
			for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
				Thread.sleep(50);
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return loader;
	}

	protected Object createTest() throws Exception {
		return loaded.getConstructor().newInstance();
	}

	private Statement call(final FrameworkMethod method, final Object test, final Statement next) {
		return new Statement() {
			public void evaluate() throws Throwable {
				try {
					loaded.getMethod(method.getName()).invoke(test);
				} catch (InvocationTargetException e) {
					// Rethrows the test's own error so failures report the assertion, not the
					// reflection wrapper.
					throw e.getCause();
				}
				if (next != null)
					next.evaluate();
			}
		};
	}

	protected Statement methodInvoker(FrameworkMethod method, Object test) {
		return call(method, test, null);
	}

	protected Statement withBefores(FrameworkMethod method, Object test, Statement statement) {
		List<FrameworkMethod> befores = getTestClass().getAnnotatedMethods(Before.class);
		// Built from the last method inward, so the befores run in declared order, then the test.
		for (int i = befores.size() - 1; i >= 0; i--)
			statement = call(befores.get(i), test, statement);
		return statement;
	}
}
