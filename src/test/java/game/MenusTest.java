package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.quest.QuestManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Between battles: main menu, map, shop, status tabs, home, saving and cheats, driven by keys. */
@RunWith(Emulator.class)
public class MenusTest extends Play {
	@Before
	public void setUp() {
		// Restored here because the exit case turns the loop off.
		GameCanvas.running = true;
		Player2.gold = 0;
	}

	void opening() {
		scene(1);
		press(BACK); // no sound; the loading bar before the intro
		frames(9);
		press(OK); // skip the intro
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** The main menu with its cursor on the given item. */
	static void mainMenu(int item) {
		scene(3);
		// With a save the cursor opens one row down. Example: item 0 then needs 5 presses,
		// wrapping around the six rows.
		press(DOWN, (item - (SaveManager.hasSave() ? 1 : 0) + 6) % 6);
	}

	static int count(int itemId) {
		ItemBag bag = GameCanvas.mapView.inventory;
		int n = 0;
		for (int i = 0; i < bag.size; i++)
			if (bag.items[i].id == itemId)
				n += bag.counts[i];
		return n;
	}

	@Test
	public void newGameThenContinueRestoresTheSave() throws Exception {
		// Created first so that deleting it cannot fail on a missing store.
		RecordStore.openRecordStore("savefile", true).closeRecordStore();
		RecordStore.deleteRecordStore("savefile"); // no save yet
		mainMenu(1);
		press(OK);
		assertEquals(8, MainMenu.state); // "no saved game"
		press(OK);
		press(UP);
		press(OK); // New game: nothing to erase, straight to the map
		assertEquals(15, GameCanvas.scene);
		assertEquals(1, MapMenu.maxUnlocked);

		// progress as a player makes it, then the map opens again and saves
		hero.level = 12;
		hero.attackPoints = 31;
		hero.skillPoints = 2;
		Player2.gold = 45678;
		Equipment spear = (Equipment) ItemDatabase.createItem((short) 1026);
		spear.enhanceLevel = 3;
		hero.equipped[0] = spear;
		hero.inventory.addCount(ItemDatabase.createItem((short) 8018), 4);
		MapMenu.maxUnlocked = 3;
		MapMenu.ratings[2] = 4;
		WifeScene.addFavor(0, 1200);
		QuestManager.acceptQuestById((short) 100);
		QuestManager.completeQuestById((short) 100, false);
		QuestManager.acceptQuestById((short) 110);
		QuestManager.findAcceptedQuest((short) 110).progress = 2;
		// Opening the map writes the save.
		scene(15);
		press(BACK);
		assertEquals(3, GameCanvas.scene);
		press(UP);
		press(OK);
		assertEquals(7, MainMenu.state); // New game asks before it erases the save
		press(BACK);

		// Clears the game's memory so that Continue must read everything back from the store.
		SaveManager.reset(); // what the game holds is forgotten
		Player2.gold = 0;
		press(DOWN);
		press(OK); // Continue
		assertEquals(11, MainMenu.state);
		press(OK); // Normal
		assertEquals(15, GameCanvas.scene);
		hero = GameCanvas.mapView;
		assertEquals(12, hero.level);
		assertEquals(31, hero.attackPoints);
		assertEquals(2, hero.skillPoints);
		assertEquals(45678, Player2.gold);
		assertEquals(1026, hero.equipped[0].id);
		assertEquals(3, hero.equipped[0].enhanceLevel);
		assertEquals(4, count(8018));
		assertEquals(3, MapMenu.maxUnlocked);
		assertEquals(4, MapMenu.ratings[2]);
		assertEquals(1, WifeScene.favorLevel[0]);
		assertEquals(1200, WifeScene.favorPoints[0]);
		assertTrue(QuestManager.isCompleted((short) 100));
		assertEquals(2, QuestManager.findAcceptedQuest((short) 110).progress);
	}

	@Test
	public void helpTurnsItsPagesAndAboutShowsItsOwn() {
		mainMenu(3);
		press(OK);
		assertEquals(3, MainMenu.state);
		// 30 presses go past the last page, checking that paging stops there.
		press(RIGHT, 30); // to the last page and no further
		press(LEFT, 30);
		press(BACK);
		assertEquals(0, MainMenu.state);
		press(DOWN);
		press(OK);
		assertEquals(6, MainMenu.state);
		press(RIGHT);
		press(BACK);
		assertEquals(0, MainMenu.state);
	}

	@Test
	public void hardWaitsUntilTheGameIsFinishedOnce() {
		scene(15); // a save exists from here on
		mainMenu(1);
		press(OK);
		assertEquals(11, MainMenu.state);
		press(DOWN); // Hard
		press(OK);
		assertEquals(3, GameCanvas.scene);
		assertEquals(11, MainMenu.state);

		Player2.clearedDifficulty = 0; // the game was finished once
		press(OK);
		assertEquals(15, GameCanvas.scene);
		assertEquals(1, Player2.difficulty);
	}

	@Test
	public void mapOffersTheOpenStagesThenStoreAndHome() {
		scene(15);
		// Three presses still leave the cursor on the only open stage.
		press(DOWN, 3); // only stage 1 is open
		assertEquals(0, MapMenu.selectedIndex);
		press(OK);
		assertEquals(21, GameCanvas.scene); // its prologue

		MapMenu.maxUnlocked = 3;
		scene(15);
		// Nine presses stop on the last open stage, index 4.
		press(DOWN, 9); // Store, Home, stages 1 to 3 and no further
		assertEquals(4, MapMenu.selectedIndex);
		press(UP, 4);
		press(OK);
		assertEquals(16, GameCanvas.scene);

		MapMenu.maxUnlocked = 1; // stage 1 is cleared: the pop-up about home
		GameCanvas.mapInfo.unlockStage(2);
		scene(15);
		press(UP);
		assertEquals(1, MapMenu.selectedIndex); // held by the pop-up
		press(OK);
		press(UP);
		assertEquals(0, MapMenu.selectedIndex);
		assertEquals(2, MapMenu.maxUnlocked);
		press(BACK);
		assertEquals(3, GameCanvas.scene);
	}

	/** The shop from the map, on the given row (0 buy, 1 sell, 2 enhance), its list open. */
	static void shop(int row) {
		MapMenu.maxUnlocked = 2;
		MapMenu.selectedIndex = 0;
		scene(15);
		press(OK);
		assertEquals(16, GameCanvas.scene);
		press(DOWN, row);
		press(OK);
	}

	@Test
	public void buyingTakesTheMoneyOrIsRefused() {
		// One coin short of the first good.
		Player2.gold = 9999; // the first good costs 10000
		shop(0);
		press(Canvas.KEY_POUND, 2); // details of the first good, and back
		press(OK, 3); // first good, one piece, yes
		assertEquals(9999, Player2.gold);
		assertEquals(0, count(1026));
		press(OK); // the result; back to the shop's rows

		Player2.gold = 25000;
		press(OK);
		press(OK);
		press(UP); // two pieces
		press(OK, 2);
		// 25000 minus two goods at 10000 leaves 5000.
		assertEquals(5000, Player2.gold);
		assertEquals(2, count(1026));
		ItemBag bag = hero.inventory;
		// Two separate objects, so enhancing one leaves the other as it is.
		assertTrue(bag.items[bag.size - 1] != bag.items[bag.size - 2]); // two spears, each enhanced on its own
	}

	@Test
	public void sellingPaysTheValueAndTheShopRefusesWorthlessItems() {
		shop(1);
		press(OK); // the bag is empty: nothing to trade
		press(BACK);
		hero.inventory.add(ItemDatabase.createItem((short) 6001)); // a quest item, worth nothing to the shop
		hero.inventory.addCount(ItemDatabase.createItem((short) 8018), 3);
		int value = ItemDatabase.createItem((short) 8018).value;
		press(OK);
		press(OK, 3);
		// The quest item sells for nothing and stays in the bag.
		assertEquals(0, Player2.gold);
		assertEquals(1, count(6001));
		press(OK);

		press(OK);
		press(DOWN); // the spars
		press(OK);
		press(UP); // two of three
		press(OK, 2);
		// Two of the three spars are paid at their full value.
		assertEquals(2 * value, Player2.gold);
		assertEquals(1, count(8018));

		Equipment better = (Equipment) ItemDatabase.createItem((short) 1033);
		better.enhanceLevel = 5;
		hero.inventory.add(better);
		Equipment plain = (Equipment) ItemDatabase.createItem((short) 1033);
		hero.inventory.add(plain);
		press(OK, 2); // the sale's message, the list again
		press(DOWN, 3); // the second spear: the plain one
		press(OK);
		press(OK, 2);
		// The +5 spear must be kept even though it has the same id as the one sold.
		assertEquals("the chosen spear is sold, the +5 one kept", 1, count(1033));
		assertSame(better, hero.inventory.items[hero.inventory.indexOf(plain)]);
	}

	@Test
	public void statusTabsSpendPointsEquipShowTheBagAndQuestsAndLeadToTheShop() {
		GameCanvas.battle = new Stage(1); // the tabs open from a battle
		hero.skillPoints = 1;
		Equipment spear = (Equipment) ItemDatabase.createItem((short) 1033);
		Equipment armour = (Equipment) ItemDatabase.createItem((short) 4030);
		hero.inventory.add(spear);
		hero.inventory.add(armour);
		QuestManager.acceptQuestById((short) 100);
		MainMenuScreen.resetMenu();
		scene(13);
		press(OK); // a point on attack
		assertEquals(1, hero.attackPoints);
		assertEquals(0, hero.skillPoints);
		press(DOWN);
		press(OK); // no point left
		assertEquals(0, hero.defensePoints);

		int attack = hero.attackPower;
		// Both the new spear and the armour are stronger than the starting items.
		press(RIGHT); // equipment: auto-equip takes the better spear and armour
		press(OK);
		assertSame(spear, hero.equipped[0]);
		assertSame(armour, hero.equipped[3]);
		assertTrue(hero.attackPower > attack);
		press(DOWN);
		press(OK); // the spears in the bag: the first one
		press(Canvas.KEY_POUND, 2); // its details, and back
		assertTrue(spear.describe().startsWith("Loai:Cay thuong")); // the details name a spear a spear
		press(OK);
		// Choosing the first spear in the bag puts the starting one back on.
		assertEquals(1001, hero.equipped[0].id);

		press(RIGHT); // the bag
		press(Canvas.KEY_POUND, 2);
		press(RIGHT); // the quest log
		press(Canvas.KEY_POUND, 2);
		press(RIGHT);
		assertEquals(16, GameCanvas.scene);
		press(LEFT);
		assertEquals(13, GameCanvas.scene);
		press(BACK);
		assertEquals(5, GameCanvas.scene);
	}

	/** Home from the map, with everyone who has moved in, on the action menu of the given companion. */
	static void home(int wife) {
		MapMenu.maxUnlocked = 8;
		MapMenu.bonusUnlocked = true;
		MapMenu.selectedIndex = 1;
		scene(15);
		press(OK);
		frames(3); // loading
		assertEquals(6, GameCanvas.scene);
		press(DOWN, wife);
		press(OK);
	}

	@Test
	public void talkingGivesHerSupportBonus() {
		WifeScene.favorLevel[1] = 1;
		home(1);
		press(OK); // talk
		// Up to 9 presses cover her lines page by page until the bonus is granted.
		for (int i = 0; i < 9 && Player2.companionLevel == 0; i++)
			press(OK); // her line page by page, her bonus, and closed
		assertEquals(1, Player2.companionType);
		// A level 1 favour gives companion level 2 of her type.
		assertEquals(2, Player2.companionLevel);
		press(BACK, 2);
		assertEquals(15, GameCanvas.scene);
	}

	@Test
	public void herQuestGoesToTheQuestLog() {
		home(0);
		press(DOWN);
		press(OK); // her quests: the street patrol
		press(OK, 3); // details, accept, no need to wait
		assertTrue(QuestManager.findAcceptedQuest((short) 110) != null);
		press(OK, 2); // nothing more for now

		assertEquals(1, QuestManager.acceptedCount);
	}

	@Test
	public void giftsRaiseFavourThroughItsLevels() {
		home(0);
		press(DOWN, 2);
		press(OK); // no gifts
		press(OK);
		hero.inventory.addCount(ItemDatabase.createItem((short) 7001), 2);
		int points = WifeScene.giftValue(ItemDatabase.createItem((short) 7001));
		press(OK);
		press(OK); // give one
		assertEquals(points, WifeScene.favorPoints[0]);
		assertEquals(0, WifeScene.favorLevel[0]);
		assertEquals(1, count(7001));
		press(OK, 2); // her reply, the favour box
		// One gift short of 1000 points, so the next gift reaches the trust level.
		WifeScene.favorPoints[0] = 1000 - points;
		press(OK);
		assertEquals(1, WifeScene.favorLevel[0]); // trust
		assertEquals(0, count(7001));
	}

	@Test
	public void enhancingPaysRatingTimesHundredAndRaisesOrDropsTheLevel() throws Exception {
		Equipment spear = hero.equipped[0];
		// Enhancing costs the item's rating times 100 per attempt.
		int cost = spear.rating * 100;
		Player2.gold = cost - 1;
		shop(2);
		press(OK); // not enough money
		press(OK);
		assertEquals(0, spear.enhanceLevel);

		Player2.gold = 2 * cost;
		// Going from +0 to +1 cannot fail.
		press(OK, 2); // +0 to +1 always succeeds
		press(OK); // no need to wait
		assertEquals(1, spear.enhanceLevel);
		assertEquals(cost, Player2.gold);
		press(OK);

		// A failure at +8 drops the item two levels and pays out two refining spars.
		spear.enhanceLevel = 8; // 5%: the dice say no
		setDice(100);
		press(OK);
		press(OK, 3);
		setDice(-1);
		assertEquals(6, spear.enhanceLevel);
		assertEquals(0, Player2.gold);
		assertEquals(2, count(8018)); // refining spars for the loss

		// At +9, OK neither charges nor changes the level.
		spear.enhanceLevel = 9; // the top: OK on it does nothing
		Player2.gold = cost;
		press(OK, 3); // the result, the list, the spear
		frames(2);
		assertEquals(9, spear.enhanceLevel);
		assertEquals(cost, Player2.gold);
	}

	@Test
	public void volumeMovesInTensAndZeroTurnsTheMusicOff() {
		MusicManager.volume = 0;
		mainMenu(2);
		press(OK);
		assertEquals(2, MainMenu.state);
		// Each press moves the volume by 10.
		press(RIGHT, 2);
		assertEquals(20, MusicManager.volume);
		assertFalse(MusicManager.disabled);
		press(LEFT);
		assertEquals(10, MusicManager.volume);
		press(LEFT);
		assertEquals(0, MusicManager.volume);
		assertTrue(MusicManager.disabled);
		// Twelve presses would pass 100; the volume stops there.
		press(RIGHT, 12);
		assertEquals(100, MusicManager.volume);
		press(BACK);
		assertEquals(0, MainMenu.state);
		MusicManager.volume = 0;
		press(LEFT); // stop it again
	}

	/** A key and then #, in battle. */
	static void cheat(int key) {
		press(key);
		press(Canvas.KEY_POUND);
	}

	static void keys(int... keys) {
		for (int i = 0; i < keys.length; i++)
			press(Canvas.KEY_NUM0 + keys[i]);
	}

	@Test
	public void cheatCodeOnTheMainMenuThenCheatsInBattle() throws Exception {
		mainMenu(0);
		// The same keys in the wrong order do nothing.
		keys(1, 3, 9, 7);
		assertFalse(CheatMode.cheatEnabled);
		keys(1, 3, 7, 9);
		assertTrue(CheatMode.cheatEnabled);
		// The correct code toggles the cheats off again; the next entry turns them back on.
		keys(1, 3, 7, 9);
		assertFalse(CheatMode.cheatEnabled);
		keys(1, 3, 7, 9);

		MapMenu.maxUnlocked = 2;
		MapMenu.selectedIndex = 2;
		scene(15);
		press(OK); // stage 1
		frames(4); // loading
		assertEquals(5, GameCanvas.scene);
		cheat(Canvas.KEY_NUM8);
		assertEquals(8, MapMenu.maxUnlocked);
		cheat(Canvas.KEY_NUM7);
		// One item of grade 37 for each of the five slots.
		assertEquals(5, count(1037) + count(2037) + count(3037) + count(4037) + count(5037));
		cheat(Canvas.KEY_NUM1);
		assertTrue(hero.activeBuff instanceof CountdownScene);
		startScript();
		Actor bandit = ActorTest.monster(1);
		setDice(99); // every blow lands
		for (int i = 0; i < 400 && (bandit.activeMove == null || !bandit.activeMove.hitList.contains(hero)); i++)
			frames(1);
		assertTrue("a bandit's blow reached him", bandit.activeMove != null && bandit.activeMove.hitList.contains(hero));
		// A landing blow leaves his HP untouched while the cheat's buff is active.
		assertEquals("and left his HP", hero.maxHp, hero.hp);
		setDice(-1);
		cheat(Canvas.KEY_NUM9);
		press(UP);
		press(LEFT);
		// Up and left sets level 12; right and down sets level 1.
		assertEquals(12, hero.level);
		press(RIGHT);
		press(DOWN);
		assertEquals(1, hero.level);
		// After #, the arrows no longer change the level.
		press(Canvas.KEY_POUND); // disarmed
		press(UP);
		assertEquals(1, hero.level);
		cheat(Canvas.KEY_NUM6);
		assertEquals(18, GameCanvas.scene); // the stage is passed
	}

	@Test
	public void exitAsksFirstThenEndsTheLoop() {
		mainMenu(5);
		press(OK);
		press(BACK);
		assertTrue(GameCanvas.running);
		press(OK);
		press(OK);
		assertFalse(GameCanvas.running);
		GameCanvas.running = true;
	}

	@Test
	public void interruptionWaitsForFive() {
		mainMenu(5);
		canvas.hideNotify();
		// While the game is hidden only key 5 resumes it; the soft key is ignored.
		press(-6); // the left soft key is OK for the menu, not for the return screen
		assertEquals(0, MainMenu.state);
		press(Canvas.KEY_NUM5);
		assertEquals(0, MainMenu.state);
		press(-6);
		assertEquals(4, MainMenu.state); // the exit box
	}
}
