package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;

/** What the tests that play share: the game canvas painted offscreen frame by frame, keys, the dice, a new game. */
public abstract class Play {
	/**
	 * The key codes are negative, and OK/FIRE share -5 and SOFT_RIGHT/BACK share -7, so either
	 * name sends the same key.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -7;
	public static GameCanvas canvas;
	public static Image screen;
	public static Graphics g;
	public Player2 hero;

	@Before
	public void newGame() throws Exception {
		MusicManager.disabled = true;
		// The canvas and screen are static and built once for the whole run, so the steps after
		// this block reset the shared state before every test.
		if (canvas == null) {
			canvas = new GameCanvas();
			screen = Image.createImage(240, 320);
			g = screen.getGraphics();
			frame(); // the first frame makes the hero, the camera and the ui sheet
			opening();
		}
		GameCanvas.battle = null;
		CheatMode.cheatEnabled = false;
		// A roll of -1 puts back a real Random; any roll of 0 or more makes the dice fixed.
		setDice(-1);
		if (GameCanvas.mapInfo == null)
			GameCanvas.mapInfo = new MapMenu(); // the map's hud images
		hero = GameCanvas.mapView;
		SaveManager.reset(); // level 1, no quests
		Player2.clearedDifficulty = -1;
		Player2.difficulty = 0;
	}

	/** Follows the first frame: the message log, which the intro makes as it ends. */
	void opening() {
		GameCanvas.messageLog = new MessageLog();
	}

	public static void setDice(final int roll) throws Exception {
		Field random = GameUtils.class.getDeclaredField("random");
		random.setAccessible(true);
		// Only the no-argument nextInt() returns the roll; every other Random method stays random.
		random.set(null, roll < 0 ? new Random() : new Random() {
			public int nextInt() {
				return roll;
			}
		});
	}

	/** One frame, as the run loop paints it. */
	public static void frame() {
		GameCanvas.sceneTick++;
		canvas.paint(g);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** One tap of a key, seen by the next frame. */
	public static void press(int key) {
		// Press and release happen before the frame, so the frame sees a tap; a held key needs
		// keyPressed, then frames, then keyReleased.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frame();
	}

	public static void scene(int scene) {
		GameCanvas.setScene((byte) scene);
		frame();
	}

	public static MapZone zone() {
		return GameCanvas.battle.currentScene;
	}

	/** Loading (scene 4) as the map starts it, into the battle. */
	public static void enter(int stage) {
		GameCanvas.stageId = (short) stage;
		scene(4);
		// Loading gets at most 10 frames; if it takes longer, the assert below fails.
		for (int i = 0; i < 10 && GameCanvas.scene == 4; i++)
			frame();
		assertEquals(5, GameCanvas.scene);
	}

	/** The next frame fires the triggers of the hero's area (trigger 1 covers the first zone); their dialogues and notices are read to the end. */
	public static void startScript() {
		frame();
		// A script needing more than 20 OK presses fails the assert below.
		for (int i = 0; i < 20 && zone().state != 0; i++)
			press(OK);
		assertEquals("the hero has control", 0, zone().state);
	}
}
