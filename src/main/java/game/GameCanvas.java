/*
 * Runs the game as a full-screen canvas driven by its own thread: run repaints roughly every
 * frameDelay milliseconds, and each paint polls input and then dispatches on the static scene
 * number to that scene's drawing and logic. setScene changes scenes; it records the previous
 * scene, zeroes the per-scene counters and loads or frees that scene's resources before telling
 * MusicManager. The platform key callbacks only set bit masks and a ten-slot history ring, which
 * paint turns into per-frame pressed and held states read by isPressed, isHeld and getDirection.
 */
package game;

import game.quest.QuestManager;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable
{

	/**
	 * Scene current before the last setScene; entering the shop scene passes it to ShopScreen.
	 */
	static byte prevScene;

	public static byte scene;

	/**
	 * Frames since the last setScene: run raises it once per shown frame, setScene zeroes it, and
	 * key timestamps are taken from it.
	 */
	static int sceneTick;

	/**
	 * Progress of the staged load in scene 4, stepping 0, 30, 80, 100 one frame at a time;
	 * setScene resets it.
	 */
	private static byte sceneStep;

	/**
	 * Progress of the staged battle reload in scene 14, using the same step values as sceneStep.
	 */
	private static byte subStep;

	public static boolean running = true;

	private static boolean initialized = false;

	/**
	 * Target frame length in milliseconds; run sleeps off whatever part of it the frame did not
	 * use.
	 */
	public static int	frameDelay		= 100;
	public static short	stageId;

	/**
	 * Index of the next of the eight intro asset chunks that scene 2 loads.
	 */
	private static int	introStep		= 0;

	static MainMenuScreen	gameState;

	private static IntroScene	introScene;

	private Player player;

	/**
	 * Null until the first portrait paint, which uses that to run one-time setup; every paint then
	 * replaces it with the current Graphics.
	 */
	public static Graphics		graphics			= null;
	public static Player2			mapView;
	public static Stage				battle;
	private static WifeScene		wifeScene;
	public static MapMenu			mapInfo;
	public static Camera			viewport;
	public static ResultScreen		resultScreen;
	public static ImageCursor		comboHolder;
	public static MessageLog		messageLog;
	private static SplashScreen		splashScreen;
	private static boolean	paused				= false;
	/**
	 * Keys that went down this frame, computed in paint from keysDown and keysPrevious; isPressed
	 * reads it.
	 */
	private static int keysPressed = 0;
	/**
	 * Snapshot of keysDown taken in paint right after keysPressed is computed, so during scene
	 * code it holds the keys down this frame; isHeld reads it.
	 */
	private static int keysPrevious = 0;
	/**
	 * Live key state, changed by keyPressed and keyReleased as events arrive.
	 */
	private static int			keysDown			= 0;
	/**
	 * A key pressed and released within one tick, before paint saw it down; paint adds it to
	 * keysPressed once so the tap is not lost.
	 */
	private static int			keyReleasedMask		= 0;
	/**
	 * Keys counted as one continuous hold; repeatCount counts frames of that hold and holdFrames
	 * counts those past the fourth.
	 */
	private static int			keyHoldMask			= 0;
	private static int			repeatCount			= 0;
	private static int			holdFrames			= 0;
	/**
	 * Ring of the last ten key masks, the tick each arrived at, and the ticks since the press
	 * before it; historyIndex points at the newest slot.
	 */
	private static int[] keyHistory = new int[10];
	private static int[] tickHistory = new int[10];
	private static int[]		tickDelta			= new int[10];
	private static byte			historyIndex		= 0;

	/**
	 * Loads shared data before any frame and starts in scene 0, for which setScene loads nothing;
	 * anything needing a Graphics waits for paint.
	 */
	public GameCanvas() {
		this.setFullScreenMode(true);
		setScene( ( byte ) 0 );
		gameState = new MainMenuScreen();
		splashScreen = new SplashScreen();
		MainMenuScreen.loadLogo();
		QuestManager.loadQuests();
		ItemDatabase.load();
		ActorLoader.loadMonsters();
		UiPainter.loadNumberImages();
		// Panel height is four small-font lines plus 20 pixels, e.g. a 12-pixel font gives (12 <<
		// 2) + 20 = 68.
		Fonts.panelHeight = ( Fonts.smallFont.getHeight() << 2 ) + 20;
		Fonts.smallFont.getHeight();
		comboHolder = new ImageCursor();

		try {
			comboHolder.image = Image.createImage( "/Combo.png" );
		} catch ( IOException err ) {
			err.printStackTrace();
		}
	}

	protected final void paint( Graphics canvasGraphics )
	{

		// A canvas wider than it is tall gets only a notice, and nothing else in this paint runs,
		// input polling included.
		if( getHeight() < getWidth() )
		{
			GameUtils.drawLandscapeNotice(canvasGraphics);
			return;
		}

		System.currentTimeMillis();

		// One-time init (first paint call) 
		if( graphics == null )
		{
			// viewport, mapView and UiDraw are made here rather than in the constructor because
			// they take the Graphics.
			graphics = canvasGraphics;
			Buff.loadResources();
			viewport = new Camera( 0, 0, 240, 270 );
			mapView = new Player2( graphics, viewport );
			UiDraw.init( graphics );
		}
		graphics = canvasGraphics;

		// Input polling: detect new key-down events and long holds
		keysPressed = ( ~keysPrevious & keysDown );

		// keyHoldMask keeps only keys still down; a hold restarts when the keys down differ from
		// their overlap with the newest history entry, otherwise it continues. Holding one key
		// from its press gives repeatCount 1, 2, 3, 4, 5 and holdFrames first rises on the fifth
		// frame.
		keyHoldMask &= keysDown;
		if( keysDown != 0 )
			if( ( keyHoldMask == 0 ) || ( keyHoldMask != ( ( keyHistory[historyIndex] ) & ( keysDown ) ) ) )
			{
				keyHoldMask |= keysDown & keyHistory[historyIndex];
				repeatCount = 1;
				holdFrames = 0;
			} else if( ++repeatCount > 4 )
			{
				holdFrames++;
			}
		// A tap released before this paint left no bit in keysDown, so keyReleasedMask supplies it
		// as pressed for exactly one frame.
		if( keyReleasedMask != 0 )
		{
			keysPressed |= keyReleasedMask;
			keyReleasedMask = 0;
		}

		keysPrevious = keysDown;

		// Paused
		if( paused )
		{
			// While paused only the pause screen draws and music stays stopped; the bits keyToMask
			// gives code -5 or KEY_NUM5 resume play.
			MainMenuScreen.drawPausedScreen( canvasGraphics );
			MusicManager.stop();
			if( isPressed( 0x40000 | 0x200 ) )
			{
				paused = false;
				MusicManager.play();
			}
			return;
		}

		// Each case may call setScene, but the new scene's case first runs on the next paint
		// because this switch has already chosen.
		switch( scene )
		{
			// ── Logo intro ───────────────────────────────────────────────
			case 0 :
				if( !MainMenuScreen.drawLogoSplash( canvasGraphics ) )
					setScene( ( byte ) 1 );
				break;
			// ── Sound prompt (enable/disable music) ─────────────────────────
			case 1 :
				MainMenuScreen.drawSoundPrompt( canvasGraphics );
				// Codes -6, -5 or KEY_NUM5 turn music on; code -7 turns it off and zeroes the
				// volume; either way scene 2 follows.
				if( isPressed( 0x80000 | 0x40000 | 0x200 ) )
				{
					MusicManager.disabled = false;
					setScene( ( byte ) 2 );
				} else if( isPressed( 0x20000 ) )
				{
					MusicManager.disabled = true;
					MusicManager.volume = 0;
					setScene( ( byte ) 2 );
				}
				break;
			// ── Intro asset loading ───────────────────────────────────────
			case 2 :
				// One asset chunk per frame so the bar can advance between them: after the third
				// chunk introStep is 3 and the bar shows 3 * 100 / 8 = 37.
				if( introStep < 8 )
				{
					introScene.loadAssets( introStep++ );
					MainMenuScreen.drawLoadingBar( graphics, introStep * 100 / 8 );
				} else
					setScene( ( byte ) 20 );
				break;
			// ── Main menu ────────────────────────────────────────────────
			case 3 :
				MainMenu.paint( canvasGraphics, sceneTick );
				break;
			// ── Loading screen during stage load ───────────────────────────────
			case 4 :
				// Loading is spread over frames with sceneStep drawn each time: 0 loads icons, 30
				// builds the stage (or a WifeScene when stageId is 0), 80 loads the stage's second
				// part, and the frame after that enters scene 5 or 6.
				MainMenuScreen.drawLoadingScreen( canvasGraphics, sceneStep );
				if( sceneStep == 0 )
				{
					Missile2.initIcons();
					sceneStep = 30;
				} else if( sceneStep == 30 ) // Battle load 
				{
					if( stageId != 0 )
					{
						battle = new Stage( stageId );
						battle.loadStage( 0 );
						mapView.prepareForStage();
					} else
					{
						wifeScene = new WifeScene( graphics, viewport );
						wifeScene.loadStage();
					}
					sceneStep = 80;
				} else if( sceneStep == 80 )
				{
					if( stageId != 0 )
						battle.loadStage( 1 );
					sceneStep = 100;
				} else if( sceneStep == 99 )
				{
					sceneStep = 100;
				} else
				{
					if( stageId != 0 )
						setScene( ( byte ) 5 );
					else
						setScene( ( byte ) 6 );
				}
				break;
			// ── Battle ───────────────────────────────────────────────────
			case 5 :
				// Codes -7 and -6 open scene 13 or the pause scene 17 only while the battle's
				// current scene has state 0; the battle still updates this frame after either
				// switch.
				int tick = sceneTick;
				if( CheatMode.cheatEnabled )
					CheatMode.handleCheats();
				if( isPressed( 0x20000 ) && ( battle.currentScene.state == 0 ) )
				{
					MainMenuScreen.resetMenu();
					setScene( ( byte ) 13 );
				}
				if( isPressed( 0x80000 ) && ( battle.currentScene.state == 0 ) )
					setScene( ( byte ) 17 );

				battle.currentScene.update( tick );
				break;
			// ── Stage without battle ──────────────────────────────────────
			case 6 :
				tick = sceneTick;
				wifeScene.updateAndDraw( tick );
				break;
			// ── Map select ───────────────────────────────────────────────
			case 13 :
				gameState.paint( canvasGraphics, sceneTick );
				break;
			// ── Staged reload of the battle, then back to battle ─────────────
			case 14 :
				// Reloads the battle in three handleEvent stages on successive frames; a step that
				// throws is printed and runs again next frame, and keys are cleared before
				// returning to scene 5 so presses made meanwhile do not carry over.
				try {
					if( subStep == 0 )
						subStep = 1;
					else if( subStep == 1 )
					{
						battle.handleEvent( 0 );
						subStep = 30;
					} else if( subStep == 30 )
					{
						battle.handleEvent( 1 );
						subStep = 80;
					} else if( subStep == 80 )
					{
						battle.handleEvent( 2 );
						subStep = 100;
					} else if( subStep == 99 )
						subStep = 100;
					else if( subStep == 100 )
					{
						resetKeys();
						setScene( ( byte ) 5 );
					} else
						System.out.println( "error switch scene" );
				} catch( Exception err ) {
					err.printStackTrace();
				}

				MainMenuScreen.drawTutorialPage( canvasGraphics, subStep );
				break;

			// ── Map info panel ───────────────────────────────────────────
			case 15 :
				mapInfo.render( canvasGraphics, sceneTick );
				break;

			// ── Shopping scene  ───────────────────────────────────
			case 16 :
				ShopScreen.paint( canvasGraphics );
				break;

			// ── Pause menu ───────────────────────────────────────────────
			case 17 :
				MainMenu.paint( canvasGraphics, sceneTick );
				break;
			// ── Loading ──────────────────────────────────────────────────
			case 18 :
				gameState.drawLoadingAnimation( canvasGraphics, sceneTick );
				break;
			// ── Main HUD ─────────────────────────────────────────────────
			case 19 :
				resultScreen.paint( canvasGraphics, sceneTick );
				break;
			// ── Intro ────────────────────────────────────────────────────
			case 20 :
				introScene.advance();
				introScene.paint( graphics );
				break;
			// ── Splash screen ────────────────────────────────────────────
			case 21 :
				splashScreen.render( canvasGraphics );
				break;
		}

		System.currentTimeMillis();
	}

	/**
	 * Makes this canvas current and starts run on a new thread.
	 */
	public final void start2() {
		System.gc();

		Display.getDisplay( MID.instance ).setCurrent( this );
		new Thread( this ).start();
	}

	/**
	 * A battle moves to the pause menu first; the paused flag then makes paint show only the pause
	 * screen until a key clears it.
	 */
	public static void pause() {
		if( scene == 5 )
			setScene( ( byte ) 17 );
		MusicManager.stop();
		paused = true;
	}

	/**
	 * Only clears key state; paused itself is cleared in paint by a key press.
	 */
	public static void resume() {
		resetKeys();
	}

	/**
	 * The splash MIDI player is realized here and closed when the loop ends. Each pass repaints
	 * and waits for the paint when shown, then sleeps the rest of frameDelay, with no sleep after
	 * a longer frame. Once running is false, which scene 11 sets, the MIDlet is destroyed.
	 */
	public final void run()
	{
		try {
			player = Manager.createPlayer( getClass().getResourceAsStream( "/splash.mid" ), "audio/midi" );
			player.realize();
		} catch( IOException err ) {
			err.printStackTrace();
		} catch( MediaException err ) {
			err.printStackTrace();
		}
		try {
			long startTime = 0;
			long timeNow;
			while( GameCanvas.running ) {

				startTime = System.currentTimeMillis();

				if( isShown() ) {
					sceneTick++;
					repaint();
					serviceRepaints();
				}

				if( ( timeNow = System.currentTimeMillis() - startTime ) < frameDelay )
				{
					Thread.sleep( frameDelay - timeNow );
				}
			}
			if( player != null )
				player.close();
			MID midlet = MID.instance;
			midlet.destroyApp( true );
			midlet.notifyDestroyed();
		} catch( InterruptedException err ) {
			err.printStackTrace();
		} catch( MIDletStateChangeException err ) {
			err.printStackTrace();
		}
	}

	/**
	 * Resets sceneStep, subStep and sceneTick so each scene's staged work and timing start again
	 * from 0.
	 */
	static void setScene( byte newScene )
	{
		GameCanvas.prevScene = scene;
		GameCanvas.scene = newScene;

		sceneStep = 0;
		subStep = 0;
		sceneTick = 0;
		switch( scene )
		{
			case 1 :
				MainMenuScreen.releaseLogo();
				MainMenuScreen.loadProgressBar();
				break;

			case 2 :
				introScene = new IntroScene();
				break;
			// While the intro is still held, entering scene 3 creates the message log and drops
			// the intro for collection.
			case 3 :
				if( introScene != null )
				{
					messageLog = new MessageLog();
					introScene = null;
					System.gc();
				}
				MainMenu.openMainMenu();
				break;
			case 4 :
				MainMenuScreen.loadProgressBar();
				break;
			case 5 :
				MainMenuScreen.releaseProgressBar();
				break;
			case 11 :
				running = false;
				break;
			// Any loaded battle is freed before map info loads.
			case 15 :
				if( battle != null )
				{
					battle.GC();
					battle = null;
					System.gc();
				}
				mapInfo.load();
				break;
			case 16 :
				ShopScreen.setScreen( prevScene );
				break;
			case 17 :
				MainMenu.openPauseMenu();
				break;
			case 21 :
				splashScreen.load();
				break;
		}

		MusicManager.handleEvent( scene );
	}

	protected final void hideNotify() {
		pause();
	}

	protected final void showNotify() {
		resetKeys();
	}
	/**
	 * Every press, even of a key with mask 0, takes the next ring slot, wrapping from 9 to 0, and
	 * stores the ticks since the previous press.
	 */
	protected final void keyPressed( int keyCode ) {

		int mask = keyToMask( keyCode );
		if( historyIndex == 9 )
			historyIndex = 0;
		else
			historyIndex++;
		keyHistory[historyIndex] = mask;
		tickHistory[historyIndex] = sceneTick;

		tickDelta[historyIndex] = sceneTick - tickHistory[wrapIndex( -1 )];
		if( mask != 0 )
			keysDown |= mask;
	}

	/**
	 * A release in the same tick as the newest press of that key is kept in keyReleasedMask, since
	 * paint would otherwise never see the key down.
	 */
	protected final void keyReleased( int keyCode ) {
		int mask;
		if( ( mask = keyToMask( keyCode ) ) != 0 )
		{
			if( ( keysDown & mask ) != 0 )
				keysDown &= ~mask;
			if( ( mask == keyHistory[historyIndex] ) && ( tickHistory[historyIndex] == sceneTick ) )
				keyReleasedMask = mask;
		}
	}
	private static void resetKeys() {
		keysPrevious = keysDown = keyReleasedMask = keysPressed = 0;
	}

	// Maps a key code to its bit mask; negative codes are the device's soft and direction keys
	private static int keyToMask( int keyCode )
	{
		switch( keyCode )
		{
			case KEY_NUM0 :
				return 1 << 4;
			case KEY_NUM1 :
				return 1 << 5;
			case KEY_NUM2 :
				return 1 << 6;
			case KEY_NUM3 :
				return 1 << 7;
			case KEY_NUM4 :
				return 1 << 8;
			case KEY_NUM5 :
				return 1 << 9;
			case KEY_NUM6 :
				return 1 << 10;
			case KEY_NUM7 :
				return 1 << 11;
			case KEY_NUM8 :
				return 1 << 12;
			case KEY_NUM9 :
				return 1 << 13;
			case KEY_STAR :
				return 1 << 14;
			case KEY_POUND :
				return 1 << 15;
			case -7 :
				return 0x20000;
			case -6 :
				return 0x80000;
			case -1 :
				return 1;
			case -5 :
				return 0x40000;
			case -4 :
				return 8;
			case -2 :
				return 2;
			case -3 :
				return 4;
		}
		// Codes with no case give 0, which keyPressed records in the history but never adds to
		// keysDown.
		return 0;
	}

	/**
	 * Example: with historyIndex 0, offset -1 gives 9. Only one wrap is applied, so offsets from
	 * -10 to 10 stay within the ring.
	 */
	private static byte wrapIndex( int offset )
	{
		// Wrap index within [0, 9]
		int index = offset + historyIndex;
		if( index < 0 )
			index += 10;
		else if( index > 9 )
			index -= 10;
		return ( byte ) index;
	}

	/**
	 * keyAt(0) is the newest press and keyAt(-1) the one before it.
	 */
	public static int keyAt( int index ) {
		return keyHistory[wrapIndex( index )];
	}

	public static boolean isPressed( int keyMask )
	{
		if( ( keysPressed & keyMask ) != 0 )
			return true;
		return false;
	}

	public static boolean isHeld( int keyMask )
	{
		if( ( keysPrevious & keyMask ) != 0 )
			return true;
		return false;

	}

	// Keypad 6, 4, 2, 8 together with the matching negative key codes
	public static byte getDirection()
	{
		// The checks run in order, so with two directions held the earlier wins: 1 for 6 or code
		// -4, 2 for 4 or -3, 4 for 2 or -1, 8 for 8 or -2.
		if( isHeld( 0x400 | 8 ) )
			return 1;
		if( isHeld( 0x100 | 4 ) )
			return 2;
		if( isHeld( 0x40 | 1 ) )
			return 4;
		if( isHeld( 0x1000 | 2 ) )
			return 8;

		return 0;
	}
}
