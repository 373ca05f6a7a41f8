package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.scene.transition.BattleEventStage;
import game.stage.early.OpeningStage;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Lin Chong in battle and in the status tabs, driven by keys on the shipped stage 1. */
@RunWith(Emulator.class)
public class PlayerTest extends Play {
	@Before
	public void setUp() {
		MainMenuScreen.loadMainMenuImages(); // as the world map does before a stage
		// The hero is shared across tests and one test makes him invincible, so this is reset
		// first.
		hero.invincible = false;
		enter(1); // stage 1 as the map starts it, its opening read
		startScript();
	}

	@Test
	public void aMoveKeyMovesTheHeroAndTheMapEdgeStopsHim() {
		// With no monsters, nothing blocks or hits him while he walks.
		zone().clearMonsters();
		int x = hero.x;
		canvas.keyPressed(RIGHT);
		frames(5);
		canvas.keyReleased(RIGHT);
		assertTrue("he walked right", hero.x > x);
		assertEquals("facing right", 1, hero.faceDirection);
		assertEquals("walking lets the zone exits fire", 1, hero.walking);

		canvas.keyPressed(LEFT);
		// Thirty held frames are enough to reach the left edge; the next five show he stays there.
		frames(30);
		int stopped = hero.x;
		frames(5);
		canvas.keyReleased(LEFT);
		assertEquals("the edge of the map stops him", stopped, hero.x);
		assertTrue(stopped >= 0 && stopped < x);
		assertEquals(2, hero.faceDirection);
		// One more frame after the release is needed before he stands again.
		frames(1);
		assertEquals("standing again", 0, hero.state);
		assertEquals(0, hero.walking);

		canvas.keyPressed(UP); // the wall above his start (rows 10-11) stops him below it
		frames(30);
		canvas.keyReleased(UP);
		// 12 * 16 = 192 is the first pixel row under row 11, so he stops at y 192 or below.
		assertTrue(hero.y >= 12 * 16 && hero.y < 240);
	}

	/** The first bandit of stage 1, alone in the zone, just in front of the hero (who faces right). */
	Actor banditInFront() {
		// The bandit is read before clearMonsters so it can be added back alone.
		Actor bandit = zone().monsters[0];
		zone().clearMonsters();
		zone().addMonster(bandit);
		hero.x = 100;
		hero.y = 240;
		hero.faceDirection = 1;
		// Thirty pixels in front of him on the same row, within reach of the blow.
		bandit.x = 130;
		bandit.y = 240;
		return bandit;
	}

	static int kills() throws Exception {
		// killCount is private, so it is read by reflection.
		Field kills = ResultScreen.class.getDeclaredField("killCount");
		kills.setAccessible(true);
		return kills.getInt(null);
	}

	@Test
	public void fiveNextToAMonsterLowersItsHpAndAKillIsCounted() throws Exception {
		Actor bandit = banditInFront();
		hero.invincible = true; // its own blows do not break the hero's
		setDice(50); // no dodge, no critical
		int kills = kills();
		press(Canvas.KEY_NUM5);
		frames(10);
		assertTrue("the blow lowered its HP", bandit.hp < bandit.maxHp);
		assertSame("the target panel shows it", bandit, hero.lastTarget);
		assertTrue("the combo counts the hits", GameCanvas.comboHolder.hits >= 1);
		assertTrue("hits fill the energy", hero.energy > 0);

		// The first blow may have moved it, so it is put back in front; with 1 HP the next blow
		// kills it.
		bandit.x = 130;
		bandit.y = 240;
		bandit.hp = 1;
		press(Canvas.KEY_NUM5);
		frames(10);
		assertEquals(0, bandit.hp);
		assertEquals("the kill is counted", kills + 1, kills());
	}

	@Test
	public void fiveAgainInTimeChainsTheSecondBlowAndLateItStartsOver() {
		zone().clearMonsters();
		press(Canvas.KEY_NUM5);
		Action first = hero.activeMove;
		// A press two frames into the first blow falls inside the chain window; the loop waits up
		// to 20 frames for the move to change.
		frames(2);
		press(Canvas.KEY_NUM5);
		for (int i = 0; i < 20 && hero.activeMove == first; i++)
			frames(1);
		assertTrue("the second blow follows", hero.activeMove instanceof OpeningStage);
		for (int i = 0; i < 40 && hero.activeMove != null; i++)
			frames(1);
		// Three frames after the chain ends, the window has passed.
		frames(3);
		press(Canvas.KEY_NUM5);
		assertSame("a late press starts the chain over", first, hero.activeMove);
	}

	@Test
	public void experienceRaisesTheLevelAndSpendingAPointWithNoneLeftChangesNothing() {
		// Going 5 past expToNext leaves exactly 5 exp at level 2.
		hero.addExp(hero.expToNext + 5); // as a kill or a quest reward gives it
		assertEquals(2, hero.level);
		assertEquals(5, hero.exp);
		assertEquals("a level grants points", 3, hero.skillPoints);
		assertEquals("and heals", hero.maxHp, hero.hp);

		press(SOFT_RIGHT); // the status tabs, "N.vat" first, the attack row chosen
		assertEquals(13, GameCanvas.scene);
		int attack = hero.attackPower;
		// Each FIRE spends one skill point on the chosen attack row.
		press(FIRE);
		assertEquals(1, hero.attackPoints);
		assertEquals(2, hero.skillPoints);
		assertTrue("the damage shown grows", hero.attackPower > attack);
		press(FIRE);
		press(FIRE);
		assertEquals(0, hero.skillPoints);
		attack = hero.attackPower;
		// The fourth press has no point to spend.
		press(FIRE);
		assertEquals("no points left: nothing changes", 3, hero.attackPoints);
		assertEquals(0, hero.skillPoints);
		assertEquals(attack, hero.attackPower);
	}

	@Test
	public void autoEquipPicksTheStrongerPiece() {
		Equipment starter = hero.equipped[0];
		Equipment strong = (Equipment) ItemDatabase.createItem((short) 1026);
		Equipment weak = (Equipment) ItemDatabase.createItem((short) 30000); // a plain spear of the first map
		hero.inventory.add(weak);
		hero.inventory.add(strong);
		int attack = hero.attackPower;
		press(SOFT_RIGHT);
		press(RIGHT); // the "VuKhi" tab, "Tu dong mac" chosen
		press(FIRE);
		assertSame(strong, hero.equipped[0]);
		assertTrue("the stronger spear hits harder", hero.attackPower > attack);
		// Both the starter and the weak spear are now in the bag.
		assertEquals("the old spear went back to the bag", 2, hero.equipmentsOfType((byte) 0).length);
		assertTrue(hero.inventory.indexOf(starter) >= 0 && hero.inventory.indexOf(weak) >= 0);
		assertEquals(-1, hero.inventory.indexOf(strong));
	}

	@Test
	public void theUltimateStartsOnlyWithEnoughEnergy() {
		zone().clearMonsters();
		// One point short of the third threshold.
		hero.energy = hero.energyThresholds[2] - 1;
		press(Canvas.KEY_NUM3);
		assertNull("not enough energy: it does not start", hero.activeMove);
		assertNull(zone().overlay);
		assertEquals(hero.energyThresholds[2] - 1, hero.energy);

		hero.energy = hero.maxEnergy;
		press(Canvas.KEY_NUM3);
		assertTrue(hero.activeMove instanceof BattleEventStage);
		assertSame(hero.activeMove, hero.activeUltimate);
		assertEquals("it spends the energy", 0, hero.energy);
		frames(3);
		assertTrue("the Bisha overlay", zone().overlay instanceof BishaEffect);
		hero.takeDamage(hero.hp, 0); // a blow that cannot stop the move takes his last HP
		for (int i = 0; i < 60 && hero.activeMove != null; i++)
			frames(1);
		assertNull(hero.activeMove);
		assertNull(hero.activeUltimate);
		assertNull("the overlay is gone", zone().overlay);
		for (int i = 0; i < 30 && zone().state == 0; i++)
			frames(1);
		// State 6 is the continue prompt.
		assertEquals("then he falls: the continue prompt", 6, zone().state);
	}

	@Test
	public void nineSwitchesToTheNextWeapon() {
		zone().clearMonsters();
		// Slot 1 holds the second weapon that 9 switches to.
		hero.equipped[1] = (Equipment) ItemDatabase.createItem((short) 2026);
		int spear = hero.attackPower;
		press(Canvas.KEY_NUM9);
		assertEquals("the blade", 1, hero.currentWeapon);
		assertTrue("its power counts now", hero.attackPower > spear);
		assertSame("he holds the blade he wears", ImageCache.getImage(hero.equipped[1].getImageId()), hero.sprites[1].sprite.images[0]);
		for (int i = 0; i < 40 && hero.activeMove != null; i++)
			frames(1);
		assertEquals("the HUD's big icon is the blade", 2, MainMenuScreen.equipSlot0);
		press(Canvas.KEY_NUM9);
		press(Canvas.KEY_NUM9); // only the switch move of the first press runs
		for (int i = 0; i < 40 && hero.activeMove != null; i++)
			frames(1);
		press(Canvas.KEY_NUM9);
		assertEquals("back to the spear", 0, hero.currentWeapon);
	}

	@Test
	public void aDefeatedHeroIsAskedToUseAContinueAndRevives() {
		zone().clearMonsters();
		hero.takeDamage(hero.hp, 0);
		hero.takeHit((byte) 1, 0, 3); // a last blow knocks him down
		for (int i = 0; i < 30 && zone().state != 6; i++)
			frames(1);
		assertEquals("the continue prompt", 6, zone().state);
		assertEquals(6, hero.state);
		press(FIRE);
		assertEquals(0, zone().state);
		// One continue was spent.
		assertEquals(2, Player2.continuesLeft);
		assertEquals(hero.maxHp, hero.hp);
		int x = hero.x;
		canvas.keyPressed(RIGHT);
		frames(3);
		canvas.keyReleased(RIGHT);
		assertTrue("he walks again", hero.x > x);

		Player2.continuesLeft = 0; // no continue left: straight to game over
		hero.takeDamage(hero.hp, 0);
		hero.takeHit((byte) 1, 0, 3);
		for (int i = 0; i < 30 && zone().state == 0; i++)
			frames(1);
		// State 7 is the game-over panel.
		assertEquals(7, zone().state);
	}
}
