package game;

import game.effect.BaseAction;
import game.effect.ExplodeAction;
import game.effect.ProgressWait;
import game.effect.ScaleTimerAction;
import game.effect.SequenceScript;
import game.effect.SpawnNpcAction;
import game.effect.SpawnRandomAction;
import game.effect.skill.ColorCycle;
import game.effect.skill.SpawnDanger;
import game.effect.skill.SpeedBoost;
import game.quest.QuestManager;
import game.stage.cave.SpriteAnimationAction;

import javax.microedition.lcdui.Graphics;

/**
 * Quái, trùm, NPC và các bà vợ trong một màn.
 */
public final class Actor extends Character {
	public StageData attackPattern;
	/** Chết rồi vẫn ở lại trong cảnh (không bị gỡ) */
	public boolean keepCorpse;
	/** Trigger script chạy khi chết (> 0) */
	public int deathScript;
	/** Id để script tìm (findActor) */
	public short scriptId;
	/** Id quái trong Monsterfile */
	public short monsterId;

	/** AI điều khiển */
	private Combatant ai;
	/** Trùm */
	private boolean boss;
	/** Hai bảng rơi đồ, mỗi mục 4 byte {id, tỉ lệ} */
	private byte[] dropsA;
	private byte[] dropsB;

	public Actor(Graphics g, Camera camera) {
	}

	/**
	 * The tag serves both as the id scripts look the actor up by and as its death trigger. A
	 * nonzero stayFlag keeps the body in the scene.
	 */
	public void setPosition(short x, short y, short tag, short monsterId, byte stayFlag) {
		this.x = x;
		this.y = y;
		scriptId = tag;
		deathScript = tag;
		this.monsterId = monsterId;
		kindId = monsterId;
		keepCorpse = stayFlag != 0;
	}

	public void setupSpriteAndAi(short spriteId, byte spriteParam, byte spriteFlag, short actorType) {
		spriteSheets = new Sprite[] { ImageCache.getSprite(spriteId) };
		sprites = new Animator[] { new Animator(spriteSheets[0]) };
		effectAnimators[0] = new Animator(ImageCache.getEffectSprite());
		effectAnimatorCount = 1;
		stateOffset = spriteParam;
		// Must run before the AI is built and state 0 is set, because it fills attackPattern.
		loadSkills(spriteFlag);
		// loại 200..299: các bà vợ và NPC, không đánh; 1: trùm, giữ khoảng cách; còn lại: quái thường
		if (actorType >= 200 && actorType <= 299)
			ai = new NullState(this);
		else if (actorType == 1)
			ai = new ChaseAi(this);
		else
			ai = new EnemyAi(this);
		setState((short) 0);
	}

	/**
	 * Chiêu theo spriteFlag (state = hoạt ảnh stateOffset + state); pha 0 từ 100% máu, pha 1 từ 50%:
	 * 0 (và khác, như 10 của lính tiếp viện): chém 8;
	 * 1: chém 8, bắn tên SpawnNpcAction 9 (đạn 70);  2: chém 8, đạn đuổi SpriteAnimationAction 15 (đạn 48);
	 * 3: chém 8, chém mạnh x2 9, tự tăng sức tấn công ProgressWait 10;  4: chém 8, pha 1 thêm tự nổ ExplodeAction 13-15;
	 * 5: chém 8, liên hoàn ColorCycle 10, mưa bẫy SpawnRandomAction 13 (đạn 56), pha 1 thêm tăng sức tấn công cả bọn SequenceScript 14-16;
	 * 6: chém 8, đạn đuổi 15, gọi quân SpawnDanger 12-14, pha 1 thêm hồi máu ScaleTimerAction 11;
	 * 7: chém 8, đòn nặng SpeedBoost 11, bắn tên 9, pha 1 thêm hồi máu 16.
	 */
	private void loadSkills(byte flag) {
		// skills, rangeX, rangeY and each row of skillWeights are parallel by index. There is one
		// weight row per entry of hpThresholds, and every row sums to 100. A weight of 0 in the
		// first row keeps that skill for the second phase only.
		StageData p = attackPattern = new StageData();
		p.hpThresholds = new int[] { 100, 50 };
		// One melee object is shared as index 0 of every pattern.
		Action melee = new BaseAction(this, (short) 8, true);
		switch (flag) {
		case 1:
			p.skills = new Action[] { melee, new SpawnNpcAction(this, (short) 0, (short) 0, (short) 0, (short) 0) };
			p.rangeX = new int[] { 40, 150 };
			p.rangeY = new int[] { 10, 10 };
			p.skillWeights = new byte[][] { { 50, 50 }, { 30, 70 } };
			break;
		case 2:
			p.skills = new Action[] { melee, new SpriteAnimationAction(this, (short) 0, (short) 0, (short) 0, (short) 0) };
			p.rangeX = new int[] { 40, 150 };
			p.rangeY = new int[] { 10, 80 };
			p.skillWeights = new byte[][] { { 50, 50 }, { 30, 70 } };
			break;
		case 3:
			p.skills = new Action[] { melee, new BaseAction(this, (short) 9, true, 0), new ProgressWait(this, (short) 0, true) };
			p.rangeX = new int[] { 40, 40, -1 };
			p.rangeY = new int[] { 10, 10, -1 };
			p.skillWeights = new byte[][] { { 60, 30, 10 }, { 40, 40, 20 } };
			break;
		case 4:
			p.skills = new Action[] { melee, new ExplodeAction(this, (short) 0, (short) 0, (short) 0, (short) 0) };
			p.rangeX = new int[] { 40, 30 };
			p.rangeY = new int[] { 10, 12 };
			p.skillWeights = new byte[][] { { 100, 0 }, { 50, 50 } };
			break;
		case 5:
			p.skills = new Action[] { melee, new ColorCycle(this, (short) 0), new SpawnRandomAction(this, (short) 0, (short) 0, (short) 0, (byte) 0),
					new SequenceScript(this, (short) 0, (short) 0, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0) };
			p.rangeX = new int[] { 40, 40, 100, -1 };
			p.rangeY = new int[] { 10, 10, 60, -1 };
			p.skillWeights = new byte[][] { { 40, 30, 30, 0 }, { 30, 30, 20, 20 } };
			break;
		case 6:
			p.skills = new Action[] { melee, new SpriteAnimationAction(this, (short) 0, (short) 0, (short) 0, (short) 0),
					new SpawnDanger(this, 0, (short) 0, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0), new ScaleTimerAction(this, (short) 11, true, 0, 0) };
			p.rangeX = new int[] { 40, 150, -1, -1 };
			p.rangeY = new int[] { 10, 80, -1, -1 };
			p.skillWeights = new byte[][] { { 50, 30, 20, 0 }, { 40, 30, 20, 10 } };
			break;
		case 7:
			p.skills = new Action[] { melee, new SpeedBoost(this, (short) 0), new SpawnNpcAction(this, (short) 0, (short) 0, (short) 0, (short) 0),
					new ScaleTimerAction(this, (short) 16, true, 0, 0) };
			p.rangeX = new int[] { 40, 40, 150, -1 };
			p.rangeY = new int[] { 10, 10, 10, -1 };
			p.skillWeights = new byte[][] { { 50, 20, 30, 0 }, { 40, 20, 30, 10 } };
			break;
		default:
			p.skills = new Action[] { melee };
			p.rangeX = new int[] { 40 };
			p.rangeY = new int[] { 10 };
			p.skillWeights = new byte[][] { { 100 }, { 100 } };
		}
	}

	public void initStats(String name, byte level, boolean boss) {
		this.name = name;
		this.level = level;
		this.boss = boss;
		// Example: level 3 gives 160 HP, attack 18 and defense 6.
		maxHp = hp = 70 + level * 30;
		attackPower = (short) (6 + level * 4);
		defense = (short) (level * 2);
		// The swing's damage cap follows the attack power and must be reset whenever attackPower
		// changes.
		attack.maxDamage = attackPower;
	}

	public void setDrops(byte[] dropsA, byte[] dropsB) {
		this.dropsA = dropsA;
		this.dropsB = dropsB;
	}

	public boolean isBossAlive() {
		return boss && hp > 0;
	}

	public boolean isAttacking() {
		return activeMove != null;
	}

	/**
	 * Đòn cận chiến trúng người chơi: hộp tấn công chạm hộp thân, mỗi mục tiêu một lần mỗi lượt đánh
	 */
	public void checkHit(Player2 player) {
		// Requires activeMove to be set. The hit list limits each swing to one hit on the player.
		if (Math.abs(y - player.y) > activeMove.range || activeMove.hitList.contains(player))
			return;
		int[] attackBox = getAttackBox();
		int[] defenseBox = player.getDefenseBox();
		if (attackBox == null || defenseBox == null || !GameUtils.intersects(attackBox, defenseBox))
			return;
		// Recorded before the roll, so a missed swing still uses up the player for this swing.
		activeMove.hitList.add(player);
		attack.resolveAttack(player.defender);
		if (AttackCalculator.missed != 0)
			return;
		// Side 1 when the actor stands left of, or level with, the player.
		int side = x <= player.x ? 1 : 2;
		player.takeDamage(AttackCalculator.damageDealt, AttackCalculator.hitFlags);
		// Damage always lands. Knockback or stagger only applies when the player is idle or in an
		// interruptible move.
		if (player.activeMove == null || player.activeMove.interruptible) {
			if (attack.knockdown && !player.knockbackImmune)
				player.takeKnockback((byte) side, 0, (byte) attack.pushSpeed, (byte) attack.launchSpeed);
			else
				player.takeHit((byte) side, 0, attack.pushSpeed);
		}
	}

	/**
	 * Chết: người chơi được kinh nghiệm, nhiệm vụ diệt quái tiến lên, rơi đồ, rồi gỡ (state -1)
	 */
	private void die() {
		// Example: a level 4 monster gives 40 before any companion experience bonus.
		GameCanvas.mapView.addExp(level * 10);
		QuestManager.advanceProgress(monsterId);
		// Each drop entry is 4 bytes, so a 12-byte table has 3 entries. Both tables must be set
		// via setDrops before death.
		drop(ActorLoader.rollDrop(dropsA, dropsA.length >> 2, false));
		drop(ActorLoader.rollDrop(dropsB, dropsB.length >> 2, true));
		// A third, random drop from the stage's shared table, independent of the monster's own
		// tables.
		drop(ItemDatabase.randomDrop((short) GameCanvas.battle.stageId, GameCanvas.mapView.level, (byte) 5));
		// State -1 takes the actor out of the zone.
		setState((short) -1);
	}

	private void drop(Item item) {
		if (item != null)
			MapZone.spawnDrop(item, x, y);
	}

	protected void update() {
	}

	public void onTick() {
		flipFlags = (byte) (faceDirection == 1 ? 1 : 0);
		if (state == 4) {
			// bị hất: rơi xuống rồi nằm (5), hoặc chết (6)
			applyGravity();
			// Waits until it has landed and the fall animation is over.
			if (groundOffset == 0 && isAnimDone())
				setState(hp == 0 ? (short) 6 : (short) 5);
		} else if (state == 6) {
			if (isAnimDone())
				die();
		} else if (state != 1 && activeMove == null && isAnimDone()) {
			// hết đứng, bị đánh, nằm hay chiêu: đứng lại, hoặc chết nếu đã hết máu
			setState(hp == 0 ? (short) 6 : (short) 0);
		}
		// Walking moves 3 per tick. A knockback keeps the step it was given. Any other state
		// stands still.
		moveStep = state == 1 ? (byte) 3 : state == 4 ? moveStep : 0;
	}

	public void onAction() {
		// The AI only chooses while the actor is alive, standing or walking, and not in a move.
		if (activeMove == null && hp > 0 && (state == 0 || state == 1))
			ai.update();
	}

	public void reset() {
	}
}
