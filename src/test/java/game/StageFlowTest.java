package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.quest.QuestManager;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A stage from the map to the result screen, on the shipped stage data, driven by keys. */
@RunWith(Emulator.class)
public class StageFlowTest extends Play {
	@Before
	public void setUp() {
		scene(3); // the main menu (and the message log)
		// mapInfo is shared across tests, so its state is reset.
		GameCanvas.mapInfo.resetState();
	}

	/**
	 * Replaces the shared opening: this class reaches the game through scene 1 and the intro
	 * loading, and setUp's scene 3 makes the message log.
	 */
	void opening() {
		scene(1);
		press(SOFT_RIGHT); // no sound; the loading before the intro
		// Nine frames cover the loading before the intro.
		frames(9);
	}

	/** Stands the hero at (x, y) and holds a direction until the zone changes (or a few frames pass). */
	void holdAt(int x, int y, int key) {
		canvas.keyPressed(key);
		// The hero is put back on the spot each frame, so the held key keeps him on the exit; this
		// stops after 3 frames or when scene 5 is left.
		for (int i = 0; i < 3 && GameCanvas.scene == 5; i++) {
			hero.x = (short) x;
			hero.y = (short) y;
			hero.walking = 1; // walking
			frame();
		}
		canvas.keyReleased(key);
		frame();
		// Scene 14 is the change of zone; it gets up to 10 frames to finish.
		for (int i = 0; i < 10 && GameCanvas.scene == 14; i++)
			frame();
	}

	@Test
	public void entersAStageFromTheMapAndItsStartTriggerRunsOnce() {
		scene(15);
		press(FIRE); // stage 1, first run: the prologue
		assertEquals(21, GameCanvas.scene);
		// The second FIRE ends scene 21 and starts loading (scene 4).
		press(FIRE);
		for (int i = 0; i < 10 && GameCanvas.scene == 4; i++)
			frame();
		assertEquals(5, GameCanvas.scene);
		assertEquals(1, GameCanvas.battle.stageId);
		assertSame(GameCanvas.battle.scenes[0], zone());
		// The first frame in battle fires trigger 1.
		frame();
		assertEquals("trigger 1 opens a dialogue", 1, zone().state);
		assertTrue(zone().dialog.text.startsWith("Lam Xung"));
		assertEquals("op 31 placed the hero", 40, hero.x);
		startScript();
		assertEquals("op 50 accepted the quest", 100, QuestManager.acceptedQuests[0].id);
		// Five frames with the hero still in the area prove the trigger does not fire again.
		frames(5);
		assertEquals("the hero still stands in the area: it does not fire again", 0, zone().state);

		Player2.isFirstRun = false; // a replay of stage 1 loads Script1_1
		MapMenu.maxUnlocked = 2;
		scene(15);
		MapMenu.selectedIndex = 2;
		press(FIRE);
		for (int i = 0; i < 10 && GameCanvas.scene == 4; i++)
			frame();
		frame();
		assertEquals("Tho phi lai den. Don dep thoi!", zone().dialog.text);
	}

	@Test
	public void aDialoguePagesAndTheRightSoftKeySkips() {
		enter(1);
		frame();
		TextPager text = zone().dialog;
		assertTrue("the tutorial text has two pages", text.totalLines > text.linesPerPage);
		// DOWN turns one page: the offset becomes linesPerPage.
		press(DOWN);
		assertEquals(1, zone().state);
		assertEquals(text.linesPerPage, zone().dialog.scrollOffset);
		// FIRE on the last page ends the dialogue.
		press(FIRE);
		assertEquals("the script goes on: the quest notice", 4, zone().state);

		enter(2); // two dialogues, then quest 101
		frame();
		assertEquals(1, zone().state);
		press(SOFT_RIGHT);
		assertEquals("the second dialogue is skipped, the quest still accepted", 4, zone().state);
		assertEquals(101, zone().questNotice.quest.id);
	}

	@Test
	public void aCutsceneWalksTheHeroThenGoesOn() {
		enter(4);
		startScript();
		hero.x = 280; // the area of trigger 3
		hero.y = 100;
		frame();
		assertEquals(2, zone().state);
		// The cutscene walk gets up to 80 frames.
		for (int i = 0; i < 80 && zone().state == 2; i++)
			frame();
		assertEquals(360, hero.x);
		assertEquals(260, hero.y);
		assertEquals("then its dialogue", 1, zone().state);
	}

	@Test
	public void anExitChangesTheSceneAndPlacesTheHero() {
		enter(4); // scene 0 leads down (columns 10 to 30, 2 rows deep) into scene 1
		startScript();
		hero.x = 200;
		hero.y = 310;
		hero.walking = 1;
		// A tap gives the exit a single frame, which is not enough to leave.
		press(DOWN);
		assertEquals("a tap does not leave", 5, GameCanvas.scene);
		holdAt(200, 310, DOWN);
		assertEquals(5, GameCanvas.scene);
		assertSame(GameCanvas.battle.scenes[1], zone());
		assertEquals("at the top entrance of scene 1", 320, hero.x);
		assertEquals(32, hero.y);
		holdAt(200, 20, UP);
		assertSame("the boss of scene 1 keeps its exits closed", GameCanvas.battle.scenes[1], zone());
		Actor boss = null;
		// The last boss found is kept; with none, boss stays null and the test fails.
		for (int i = 0; i < zone().monsterCount; i++)
			if (zone().monsters[i].isBossAlive())
				boss = zone().monsters[i];
		boss.hp = 0;
		boss.setState((short) 6); // it falls
		for (int i = 0; i < 40 && zone().state == 0; i++)
			frame();
		assertEquals("its death fires its trigger", "Luc Khiem! Ta se bao thu!", zone().dialog.text);
	}

	@Test
	public void aGateQuestKeepsItsExitClosedUntilDone() {
		enter(2); // the right exit of scene 0 waits for quest 101
		frame();
		// The dialogues are skipped, then FIRE accepts quest 101.
		press(SOFT_RIGHT);
		press(FIRE);
		holdAt(616, 168, RIGHT);
		assertSame("closed while 101 is open", GameCanvas.battle.scenes[0], zone());
		for (int i = 0; i < 3; i++)
			QuestManager.advanceProgress(2); // three guards fall
		assertEquals("completed: its notice", 4, zone().state);
		assertEquals(102, zone().questNotice.nextQuest.id);
		press(FIRE);
		assertEquals("the follow-up is offered", 102, zone().questNotice.quest.id);
		press(FIRE);
		assertEquals(0, zone().state);
		holdAt(616, 168, RIGHT);
		assertSame(GameCanvas.battle.scenes[1], zone());
		assertEquals(32, hero.x);
		assertEquals(208, hero.y);
		// The next frame shows the completion notice.
		frame();
		assertEquals("reaching scene 1 completes 102", 102, zone().questNotice.quest.id);
		assertTrue(QuestManager.isCompleted((short) 102));
	}

	@Test
	public void finishingShowsTheResultsAndUnlocksTheNextStage() {
		enter(1);
		startScript();
		zone().clearMonsters();
		holdAt(630, 240, RIGHT); // on to scene 1: the first run is over
		assertSame(GameCanvas.battle.scenes[1], zone());
		assertFalse(Player2.isFirstRun);
		hero.x = 616; // the trigger area at its far right: a dialogue, then op 41
		hero.y = 200;
		frame();
		assertEquals(1, zone().state);
		press(FIRE);
		assertEquals(18, GameCanvas.scene);
		// Scene 18 gets up to 12 frames before the results (scene 19).
		for (int i = 0; i < 12 && GameCanvas.scene == 18; i++)
			frame();
		assertEquals(19, GameCanvas.scene);
		press(FIRE); // everything counted at once
		press(FIRE);
		assertEquals(15, GameCanvas.scene);
		assertNull("the stage is freed", GameCanvas.battle);
		assertEquals(2, MapMenu.maxUnlocked);
		assertEquals("the cursor on the home entry the pop-up presents", 1, MapMenu.selectedIndex);
		assertEquals(1, MapMenu.ratings[1]);
	}

	@Test
	public void passingTheLastStageShowsTheEndingAndUnlocksHard() {
		CheatMode.cheatEnabled = true;
		enter(8);
		startScript();
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_POUND); // cheat: every stage open
		press(Canvas.KEY_NUM6);
		press(Canvas.KEY_POUND); // cheat: pass the stage
		for (int i = 0; i < 12 && GameCanvas.scene == 18; i++)
			frame();
		press(FIRE);
		press(FIRE);
		assertEquals("the ending", 21, GameCanvas.scene);
		press(FIRE); // the whole epilogue
		press(FIRE);
		assertEquals(3, GameCanvas.scene);
		assertEquals("Hard is open", 0, Player2.clearedDifficulty);
	}

	@Test
	public void theRatingOnlyRises() {
		// The stage is built directly, without the map or loading, so that only rate() runs.
		GameCanvas.battle = new Stage(2);
		// A run with no kills rates lower than 3, so 3 must stay.
		MapMenu.ratings[2] = 3;
		ResultScreen.resetStats();
		new ResultScreen().rate();
		assertEquals(3, MapMenu.ratings[2]);
		// Fifty kills and a combo of 80 are enough to rate 4.
		for (int i = 0; i < 50; i++)
			ResultScreen.addKill();
		ResultScreen.updateMaxCombo(80);
		new ResultScreen().rate();
		assertEquals(4, MapMenu.ratings[2]);
	}

	@Test
	public void pickingUpTheLetterCompletesTheCollectQuestAndPays() {
		enter(3);
		startScript(); // accepts quest 103: bring one letter (item 6001)
		int gold = Player2.gold;
		// Dropped at the hero's feet, so he picks it up without walking.
		MapZone.spawnDrop(ItemDatabase.createItem((short) 6001), hero.x, hero.y); // a messenger's drop
		for (int i = 0; i < 30 && zone().state == 0; i++)
			frame();
		assertEquals(4, zone().state);
		assertEquals(103, zone().questNotice.quest.id);
		assertTrue(QuestManager.isCompleted((short) 103));
		// Quest 103 pays 300 gold.
		assertEquals(gold + 300, Player2.gold);
		press(FIRE);
		assertEquals(0, zone().state);
	}

	@Test
	public void aStageEndWaitsBehindAQuestNotice() {
		Player2.isFirstRun = false; // Script1_1: trigger 2 is op 41 alone
		enter(1);
		startScript();
		QuestManager.acceptQuestById((short) 110);
		// FIRE closes the acceptance notice of quest 110.
		press(FIRE);
		QuestManager.completeQuestById((short) 110, true); // a kill completes it as the hero steps in the area
		// The trigger is fired directly, as if the hero had stepped into its area.
		GameCanvas.battle.script.trigger(2);
		frame();
		assertEquals(5, GameCanvas.scene);
		assertEquals(4, zone().state);
		press(FIRE);
		assertEquals(18, GameCanvas.scene);
	}

	@Test
	public void theContinuePromptRevivesOrGivesUp() {
		enter(1);
		startScript();
		zone().state = 6; // the hero fell
		press(FIRE);
		assertEquals(0, zone().state);
		assertEquals(2, Player2.continuesLeft);
		zone().state = 6;
		// SOFT_RIGHT gives up instead of using a continue.
		press(SOFT_RIGHT);
		assertEquals("given up: the game-over panel", 7, zone().state);
		assertEquals(5, GameCanvas.scene);
		press(FIRE);
		assertEquals(15, GameCanvas.scene);
		assertNull(GameCanvas.battle);
	}

	@Test
	public void holdingZeroShowsTheZoneMap() {
		enter(2);
		MissionPanel map = GameCanvas.battle.minimap;
		assertEquals(2, map.columns);
		assertEquals(1, map.rows);
		assertEquals(1, map.cells[1]);
		frame();
		press(SOFT_RIGHT);
		// The dialogue and the quest notice are closed so the zone is idle.
		press(FIRE);
		int[] pixel = new int[1];
		canvas.keyPressed(Canvas.KEY_NUM0);
		frame();
		// One pixel at (1, 1) is read; it has the map's colour only while 0 is held.
		screen.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertEquals(0x4a1c05, pixel[0] & 0xFFFFFF);
		canvas.keyReleased(Canvas.KEY_NUM0);
		frame();
		screen.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertTrue(0x4a1c05 != (pixel[0] & 0xFFFFFF));

		enter(4); // scene 1 lies below scene 0
		assertEquals(1, GameCanvas.battle.minimap.columns);
		assertEquals(2, GameCanvas.battle.minimap.rows);
	}

	@Test
	public void theSoftKeysOpenThePauseMenuAndTheStatusTabs() {
		enter(1);
		frame();
		press(SOFT_LEFT);
		assertEquals("not during a dialogue", 5, GameCanvas.scene);
		startScript();
		press(SOFT_RIGHT);
		assertEquals(13, GameCanvas.scene);
		// Leaves the status tabs and goes back to the battle.
		scene(5);
		press(SOFT_LEFT);
		assertEquals(17, GameCanvas.scene);
		press(FIRE); // continue
		assertEquals(5, GameCanvas.scene);
		press(SOFT_LEFT);
		// Three DOWN presses move to the fourth entry.
		for (int i = 0; i < 3; i++)
			press(DOWN);
		press(FIRE); // back to the main menu?
		// The gold is set after the first confirmation, so only a save made by the second FIRE can
		// keep it.
		Player2.gold = 4321;
		press(FIRE);
		assertEquals(3, GameCanvas.scene);
		// Clearing the gold before loading proves that load brings back the saved value.
		Player2.gold = 0;
		SaveManager.load();
		assertEquals("it saved", 4321, Player2.gold);
	}
}
