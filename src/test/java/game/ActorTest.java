package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.effect.SequenceScript;
import game.quest.QuestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Monsters and bosses on the shipped stages: waking, walking, hitting, dying, loot, bosses and exits. */
@RunWith(Emulator.class)
public class ActorTest extends Play {
	@Before
	public void setUp() {
		// Every case starts from the main menu.
		scene(3); // the main menu
	}

	/** Goes to zone n of the stage as an exit does, and reads the dialogue its entry area opens. */
	static void toZone(int n) {
		GameCanvas.battle.changeScene((byte) n, (byte) 1);
		// Waits at most 10 frames for the battle scene 5.
		for (int i = 0; i < 10 && GameCanvas.scene != 5; i++)
			frames(1);
		startScript();
	}

	static Actor monster(int monsterId) {
		for (int i = 0; i < zone().monsterCount; i++)
			if (zone().monsters[i].monsterId == monsterId)
				return zone().monsters[i];
		return null;
	}

	static boolean present(Actor m) {
		for (int i = 0; i < zone().monsterCount; i++)
			if (zone().monsters[i] == m)
				return true;
		return false;
	}

	/** Strikes the monster down as the hero's blows do (its last HP, then the hit), and lets it fall and die. */
	static void kill(Actor m) {
		// The damage empties HP and the hit starts the fall, so the normal route through state 6
		// to removal runs. Removal is awaited for at most 60 frames.
		m.takeDamage(m.hp, 0);
		m.takeHit((byte) 1, 0, 3);
		for (int i = 0; i < 60 && present(m); i++)
			frames(1);
		assertTrue("the dead monster is taken off the zone", !present(m));
	}

	@Test
	public void aMonsterThatSeesTheHeroWalksToHimAndHitsHim() throws Exception {
		enter(1);
		startScript();
		Actor bandit = monster(1);
		int far = Math.abs(bandit.x - hero.x);
		assertTrue(far > 150);
		for (int i = 0; i < 400 && bandit.activeMove == null; i++)
			frames(1);
		// One pixel beyond the vertical reach, so even a landing roll must not hurt.
		bandit.y = (short) (hero.y + bandit.activeMove.range + 1); // a swing from just past its reach, up or down
		setDice(99); // that would land
		while (bandit.activeMove != null)
			frames(1);
		assertEquals("it misses him", hero.maxHp, hero.hp);
		setDice(-1);
		for (int i = 0; i < 400 && hero.hp == hero.maxHp; i++)
			frames(1);
		assertTrue("a blow lowered the hero's HP", hero.hp < hero.maxHp);
		assertTrue("the bandit walked up to the hero", Math.abs(bandit.x - hero.x) < 60);
		hero.faceDirection = (byte) (bandit.x > hero.x ? 1 : 2); // he turns to it and strikes back
		// Lets the hero's blows land without the bandit's swings interrupting them.
		setDice(29); // a roll under 30: it pauses between swings, which back to back would stagger him each time
		for (int i = 0; i < 100 && bandit.hp == bandit.maxHp; i++)
			press(-5);
		assertTrue("it stands where his blow reaches it", bandit.hp < bandit.maxHp);
	}

	@Test
	public void killingAMonsterGivesExperienceAdvancesTheKillQuestAndFiresItsTrigger() {
		enter(2); // accepts quest 101: beat 3 guards (monster 2)
		startScript();
		int exp = hero.exp, level = hero.level;
		kill(monster(2));
		assertTrue("experience", hero.exp > exp || hero.level > level);
		assertEquals(1, QuestManager.findAcceptedQuest((short) 101).progress);

		toZone(1); // the mansion's back court and its boss
		Actor boss = (Actor) zone().findActor((short) 3);
		assertNotNull(boss);
		kill(boss); // its death fires trigger 3: "Ke tieu nhan da nga", then the stage ends
		// Zone state 1 is the open dialogue.
		assertEquals("the death trigger's dialogue", 1, zone().state);
		press(OK);
		assertEquals("then the stage is finished", 18, GameCanvas.scene);
	}

	@Test
	public void anExitStaysClosedWhileTheBossLivesAndOpensWhenItDies() {
		enter(2);
		startScript();
		toZone(1);
		Actor boss = (Actor) zone().findActor((short) 3);
		assertTrue(boss.isBossAlive());
		// Without this, its death would end the stage before the exit could be tried.
		boss.deathScript = 0; // unhooked from its trigger, which would end the stage
		hero.x = 20;
		hero.y = 200;
		canvas.keyPressed(LEFT); // hold left on the left exit
		frames(15);
		assertEquals("the exit is closed while the boss lives", 5, GameCanvas.scene);
		kill(boss);
		for (int i = 0; i < 15 && GameCanvas.scene == 5; i++)
			frames(1);
		canvas.keyReleased(LEFT);
		assertEquals("the exit opens when it dies", 14, GameCanvas.scene);
	}

	@Test
	public void aMonstersDropTableYieldsItsItem() throws Exception {
		enter(3); // accepts quest 103: collect 1 secret letter (6001), which messengers (monster 4) always drop
		startScript();
		setDice(5); // a low roll: the 100% entry (a roll of 100 would miss it)
		kill(monster(4));
		setDice(-1);
		zone().collectDrops(); // every drop on the ground goes to the bag
		assertTrue("the letter dropped and completed the quest", QuestManager.isCompleted((short) 103));
	}

	@Test
	public void aWoundedBossTurnsToItsLastPhaseSkillAndHeals() throws Exception {
		enter(6);
		startScript();
		Actor boss = monster(25); // Chuc Buu: spriteFlag 7, below 50% HP it may heal
		hero.x = (short) (boss.x - 150);
		hero.y = boss.y;
		// A quarter of max HP is below the 50% threshold, so the second weight row applies.
		boss.hp = boss.maxHp / 4;
		setDice(99); // the highest roll: the last skill of the phase
		int hp = boss.hp;
		for (int i = 0; i < 40 && boss.hp <= hp; i++)
			frames(1);
		setDice(-1);
		assertTrue("the boss heals", boss.hp > hp);
	}

	@Test
	public void aWoundedRiderOpensItsRallyThenSpeedsUpTheBand() throws Exception {
		enter(6);
		startScript();
		Actor rider = monster(6); // spriteFlag 5: below 50% HP its last skill is the rally (SequenceScript, states 14-16)
		hero.x = (short) (rider.x - 150);
		hero.y = rider.y;
		rider.hp = rider.maxHp / 4;
		setDice(99); // the highest roll: the last skill of the phase
		for (int i = 0; i < 40 && !(rider.activeMove instanceof SequenceScript); i++)
			frames(1);
		setDice(-1);
		assertEquals("it opens with its first pose", 14, rider.state);
		for (int i = 0; i < 100 && rider.activeMove != null; i++)
			frames(1);
		assertTrue("then the band is sped up", rider.activeBuff instanceof SpeedBuff);
	}

	@Test
	public void aDialogueThatOpensAsTwoMonstersFallTakesBothOff() {
		enter(2);
		startScript();
		Actor first = zone().monsters[0], second = zone().monsters[1];
		// Both fall in the same frame, so both lie down together before the dialogue opens.
		for (Actor m : new Actor[] { first, second }) { // both struck down in the same frame
			m.takeDamage(m.hp, 0);
			m.takeHit((byte) 1, 0, 3);
		}
		for (int i = 0; i < 40 && first.state != 6; i++)
			frames(1); // they fall and lie
		GameCanvas.battle.script.trigger(2); // Cao Nha Noi's words
		assertEquals(1, zone().state);
		assertFalse("the first is gone", present(first));
		assertFalse("and the one after it too", present(second));
	}
}
