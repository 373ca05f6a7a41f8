package game;

import game.scene.transition.BattleEventStage;
import game.scene.transition.ModeSceneAction;
import game.scene.transition.ReturnToMapStage;
import game.scene.transition.SceneTransition;
import game.stage.cave.CaveIntroStage;
import game.stage.cave.CaveStage;
import game.stage.early.IntroStage;
import game.stage.early.OpeningStage;
import game.stage.forest.ForestIntroStage;
import game.stage.forest.ForestStage;

import javax.microedition.lcdui.Graphics;

/**
 * Lâm Xung, nhân vật người chơi điều khiển.
 */
public final class Player2 extends Character {
	public static int gold;
	public static byte difficulty;
	/**
	 * Hard is refused on the main menu while this is -1.
	 */
	public static byte clearedDifficulty = -1;
	public static boolean isFirstRun = true;
	public static byte continuesLeft = 3;
	public static byte companionType;
	public static byte companionLevel;

	/** % thưởng của bạn gái theo companionType (công, thủ, kinh nghiệm, phá) và companionLevel 1..3 */
	private static final byte[][] companionBonus = { { 5, 10, 15 }, { 2, 5, 8 }, { 10, 20, 40 }, { 5, 10, 15 } };

	public ItemBag inventory = new ItemBag((short) 0);
	public Equipment[] equipped = new Equipment[5];
	public Actor lastTarget;
	public int exp;
	public int expToNext = 1;
	public int energy;
	public int maxEnergy = 1;
	/** Ngưỡng nội lực: [1] đủ cho phím 1 (HUD báo sẵn sàng), [2] đủ cho tuyệt chiêu phím 3 */
	public int[] energyThresholds = new int[3];
	/** Tuyệt chiêu đang ra (null khi không ra) */
	public Action activeUltimate;
	public boolean locked;
	public short attackPoints;
	public short defensePoints;
	public short vitalityPoints;
	public short skillPoints;
	public byte currentWeapon;
	public byte walking;

	/** [vũ khí][0, 1] chuỗi đòn phím 5, [vũ khí][2] thủ thuật phím 7 */
	private Action[][] moves;
	private Action special;
	private Action ultimate;
	private Action weaponSwitch;
	private boolean comboQueued;
	/** % nội lực thêm mỗi đòn trúng (hiệu ứng "Tang noi") */
	private int energyBonus;

	public Player2(Graphics g, Camera camera) {
		spriteSheets = new Sprite[] { new Sprite(g, "/spritechar"), new Sprite(g, "/weapon1") };
		sprites = new Animator[] { new Animator(spriteSheets[0]), new Animator(spriteSheets[1]) };
		spriteCount = 2;
		effectAnimators[0] = new Animator(ImageCache.getEffectSprite());
		effectAnimatorCount = 1;
		bodyWidth = 16;
		faceDirection = 1;
		resetStats();
		initActions();
		setState((short) 0);
	}

	public static void addGold(int amount) {
		gold += amount;
	}

	/**
	 * Example: level 1 needs 108, level 10 needs 900.
	 */
	private static int expFor(int level) {
		return level * level * 8 + 100;
	}

	/**
	 * Tính chỉ số từ cấp, điểm thuộc tính, vũ khí đang cầm, giáp, trang sức và bạn gái
	 */
	public void recalcStats() {
		// Weapon slots are 0 to 2, chosen by currentWeapon, followed by slots 3 and 4. Every slot
		// must hold an item.
		Equipment[] worn = { equipped[currentWeapon], equipped[3], equipped[4] };
		int[] percent = new int[7];
		for (int i = 0; i < worn.length; i++)
			for (int bit = 0; bit < 7; bit++)
				if ((worn[i].bonusFlags & 1 << bit) != 0)
					percent[bit] += worn[i].rating >= 30 || bit == 6 ? 5 : 2; // như Equipment.describe ghi
		// The bonus only applies to the stat of its own type: 0 attack, 1 defense, 3 crit rate;
		// type 2 is applied to experience in addExp.
		int bonus = companionLevel > 0 ? companionBonus[companionType][companionLevel - 1] : 0;

		// Example: level 1 with no vitality points and no bonus gives 100 HP.
		maxHp = (80 + level * 20 + vitalityPoints * 15) * (100 + percent[1]) / 100;
		attackPower = (short) ((level * 3 + attackPoints * 2 + worn[0].getPower()) * (100 + percent[3] + (companionType == 0 ? bonus : 0)) / 100);
		defense = (short) ((level + defensePoints * 2 + worn[1].getPower() + worn[2].getPower()) * (100 + percent[4] + (companionType == 1 ? bonus : 0)) / 100);
		critRate = (byte) (5 + percent[0] + (companionType == 3 ? bonus : 0));
		missRate = (byte) (5 + percent[2]);
		knockbackImmune = percent[5] > 0;
		energyBonus = percent[6];
		// With maxEnergy 1000, key 1 needs 500 and key 3 needs the full 1000.
		energyThresholds[1] = maxEnergy / 2;
		energyThresholds[2] = maxEnergy;
		// Only clamps HP; callers that want a full heal set hp afterwards.
		if (hp > maxHp)
			hp = maxHp;
		// hình binh khí đang cầm theo loại và phẩm cấp
		spriteSheets[1].setImage(0, ImageCache.getImage(worn[0].getImageId()));
	}

	public void resetStats() {
		level = 1;
		exp = 0;
		expToNext = expFor(1);
		energy = 0;
		maxEnergy = 1000;
		attackPoints = 0;
		defensePoints = 0;
		vitalityPoints = 0;
		skillPoints = 0;
		currentWeapon = 0;
		inventory = new ItemBag((short) 0);
		// Starting items 1001, 2001 up to 5001, one per slot. They must exist before recalcStats
		// reads every slot.
		for (int i = 0; i < 5; i++)
			equipped[i] = (Equipment) ItemDatabase.createItem((short) (1001 + i * 1000));
		gold = 0;
		companionLevel = 0;
		recalcStats();
		hp = maxHp;
	}

	/**
	 * Nạp màn mới: đứng dậy, bỏ chiêu dở, xoay biểu tượng HUD về vũ khí đang cầm
	 */
	public void prepareForStage() {
		revive();
		// Passes the weapon before the current one, the same value the weapon switch passes before
		// it advances currentWeapon.
		MainMenuScreen.setEquipSlots((currentWeapon + 2) % 3);
	}

	public void levelUp() {
		// Capped at level 60. Each level grants 3 skill points and refills HP.
		if (level >= 60)
			return;
		level++;
		skillPoints += 3;
		expToNext = expFor(level);
		recalcStats();
		hp = maxHp;
	}

	public void levelDown() {
		if (level <= 1)
			return;
		level--;
		// Experience restarts from zero at the lower level.
		exp = 0;
		expToNext = expFor(level);
		recalcStats();
	}

	public void addExp(int amount) {
		// Integer math truncates. Example: 100 with type 2 at level 2 gives 120.
		exp += amount * (100 + (companionType == 2 && companionLevel > 0 ? companionBonus[2][companionLevel - 1] : 0)) / 100;
		// Several levels can be gained at once. At level 60 the loop still subtracts, so surplus
		// experience is spent without a level.
		while (exp >= expToNext) {
			exp -= expToNext;
			levelUp();
		}
	}

	public void initActions() {
		// Chiêu của Lâm Xung (hai sprite: thân và binh khí): mỗi vũ khí (thương, đao, kích) một chuỗi phím 5
		// state 8 -> 9 (IntroStage/OpeningStage, CaveIntroStage/CaveStage, ForestIntroStage/ForestStage) và
		// ModeSceneAction state 10 theo mode vũ khí (phím 7); phím 1 ReturnToMapStage (29), phím 3 BattleEventStage (30),
		// phím 9 đổi vũ khí SceneTransition (27 -> 28, điều khiển cả sprites[1]). River*, TutorialStage9/10,
		// ColorCycle, SpeedBoost, TimedHold và BaseAction để cho quái.
		moves = new Action[][] {
				{ new IntroStage(this, (short) 0), new OpeningStage(this, (short) 0), new ModeSceneAction(this, (short) 10, (short) 0) },
				{ new CaveIntroStage(this, (short) 0), new CaveStage(this, (short) 0), new ModeSceneAction(this, (short) 10, (short) 1) },
				{ new ForestIntroStage(this, (short) 0), new ForestStage(this, (short) 0), new ModeSceneAction(this, (short) 10, (short) 2) } };
		special = new ReturnToMapStage(this, (short) 0);
		ultimate = new BattleEventStage(this, (short) 0);
		weaponSwitch = new SceneTransition(this, (short) 0);
	}

	/**
	 * Dùng một lượt "co hoi": hồi sinh tại chỗ
	 */
	public void revive() {
		hp = maxHp;
		activeMove = null;
		activeUltimate = null;
		comboQueued = false;
		groundOffset = 0;
		moveStep = 0;
		setState((short) 0);
	}

	public boolean isAttacking() {
		return activeMove != null;
	}

	/**
	 * Đánh các quái mà hộp tấn công chạm hộp phòng thủ; trả về chỉ số quái trúng đòn, -1 nếu không trúng
	 */
	public int attackTargets(Actor[] targets, byte count) {
		// Requires activeMove to be set. Only the first count entries are scanned. Returns the
		// index of the last target hit.
		int hitIndex = -1;
		int[] box = getAttackBox();
		if (box == null)
			return -1;
		for (int i = 0; i < count; i++) {
			Actor target = targets[i];
			int[] defenseBox = target.getDefenseBox();
			if (target.hp == 0 || defenseBox == null || activeMove.hitList.contains(target)
					|| Math.abs(target.y - y) > activeMove.range || !GameUtils.intersects(box, defenseBox))
				continue;
			// Recorded before the roll, so a miss still uses up this target for the swing.
			activeMove.hitList.add(target);
			attack.resolveAttack(target.defender);
			if (AttackCalculator.missed != 0)
				continue;
			int direction = x <= target.x ? 1 : 2;
			target.takeDamage(AttackCalculator.damageDealt, AttackCalculator.hitFlags);
			if (attack.knockdown && !target.knockbackImmune)
				target.takeKnockback((byte) direction, 0, (byte) attack.pushSpeed, (byte) attack.launchSpeed);
			else
				target.takeHit((byte) direction, 0, attack.pushSpeed);
			hitIndex = i;
			lastTarget = target;
			MapZone.flashing = true;
			// Example: energyBonus 5 gives 42 per hit, capped at maxEnergy.
			energy += 40 * (100 + energyBonus) / 100;
			if (energy > maxEnergy)
				energy = maxEnergy;
			// đếm combo: hết giờ hiển thị thì đếm lại
			ImageCursor combo = GameCanvas.comboHolder;
			// Past its 40-tick window the combo starts again from one.
			if (combo.timer == 0)
				combo.hits = 0;
			combo.hits++;
			combo.timer = 40;
			ResultScreen.updateMaxCombo(combo.hits);
			if (target.hp == 0)
				ResultScreen.addKill();
		}
		return hitIndex;
	}

	/**
	 * Chém trúng đạn của địch thì đạn tan
	 */
	public void cutMissiles(Missile3[] missiles, byte count) {
		int[] box = getAttackBox();
		if (box == null)
			return;
		for (int i = 0; i < count; i++) {
			int[] bounds = missiles[i].getDefenseBox();
			if (bounds != null && GameUtils.intersects(box, bounds))
				missiles[i].life = 0;
		}
	}

	/**
	 * Nhặt món đồ đã rơi xuống đất dưới chân vào túi; trả về món đó
	 */
	public Missile2 pickUpDrop(ObjectList drops) {
		int[] box = getDefenseBox();
		if (box == null)
			return null;
		for (int i = 0; i < drops.size(); i++) {
			Missile2 drop = (Missile2) drops.get(i);
			// Only items already on the ground are taken, and at most one per call. The item stays
			// in the list for the caller to remove.
			if (drop.groundOffset == 0 && GameUtils.intersects(box, drop.getBounds()) && inventory.add(drop.spec))
				return drop;
		}
		return null;
	}

	public void spendPointOnAttack() {
		if (skillPoints > 0) {
			skillPoints--;
			attackPoints++;
		}
	}

	public void spendPointOnDefense() {
		if (skillPoints > 0) {
			skillPoints--;
			defensePoints++;
		}
	}

	public void spendPointOnVitality() {
		if (skillPoints > 0) {
			skillPoints--;
			vitalityPoints++;
		}
	}

	/**
	 * "Tu dong mac": mặc món mạnh nhất trong túi cho từng ô
	 */
	public void autoEquip() {
		for (byte type = 0; type < 5; type++) {
			Equipment best = equipped[type];
			Equipment[] owned = equipmentsOfType(type);
			for (int i = 0; i < owned.length; i++)
				if (owned[i].getPower() > best.getPower())
					best = owned[i];
			if (best != equipped[type])
				equip(best);
		}
	}

	public void equip(Equipment equipment) {
		// The new item leaves the bag before the old one enters it, so the swap needs no free slot
		// beyond the one just emptied.
		inventory.remove(equipment);
		inventory.add(equipped[equipment.type]);
		equipped[equipment.type] = equipment;
		recalcStats();
	}

	public Equipment[] equipmentsOfType(byte type) {
		// Two passes: one sizes the array exactly, one fills it.
		int count = 0;
		for (int i = 0; i < inventory.size; i++)
			if (inventory.items[i].type == type)
				count++;
		Equipment[] owned = new Equipment[count];
		count = 0;
		for (int i = 0; i < inventory.size; i++)
			if (inventory.items[i].type == type)
				owned[count++] = (Equipment) inventory.items[i];
		return owned;
	}

	/**
	 * Đồ có thể tăng cường: năm món đang mặc rồi trang bị trong túi
	 */
	public Item[] getUpgradableItems() {
		int count = 5;
		for (int i = 0; i < inventory.size; i++)
			if (inventory.items[i] instanceof Equipment)
				count++;
		Item[] usable = new Item[count];
		// The five worn items come first, then equipment from the bag in bag order.
		System.arraycopy(equipped, 0, usable, 0, 5);
		count = 5;
		for (int i = 0; i < inventory.size; i++)
			if (inventory.items[i] instanceof Equipment)
				usable[count++] = inventory.items[i];
		return usable;
	}

	protected void update() {
		// hình vẽ quay sang trái, lật khi nhìn sang phải
		flipFlags = (byte) (faceDirection == 1 ? 1 : 0);
	}

	public void onTick() {
		// A hero at zero HP who is outside the hurt states 2 to 6 falls to state 5.
		if (hp == 0 && activeMove == null && (state < 2 || state > 6))
			setState((short) 5); // gục sau chiêu không bị ngắt
		if (state == 4) {
			applyGravity();
			if (groundOffset == 0 && isAnimDone()) {
				moveStep = 0;
				setState((short) 5);
			}
		} else if (state == 2 || state == 3 || state == 5) {
			if (isAnimDone())
				setState((short) (hp == 0 ? 6 : 0));
		} else if (state == 6 && GameCanvas.battle.currentScene.state == 0) {
			// chết: hỏi có dùng lượt hồi sinh không (hết lượt thì thua luôn)
			GameCanvas.battle.currentScene.state = continuesLeft > 0 ? 6 : 7;
		}
	}

	public void onAction() {
		// Forgets the ultimate as soon as another move, or none, is running.
		if (activeMove != activeUltimate)
			activeUltimate = null;
		if (activeMove != null) {
			// chiêu đang chạy: tiến theo bước của chiêu; bấm 5 kịp lúc thì nối đòn
			moveStep = (byte) activeMove.moveStep;
			// Pressing the combo key during the first hit queues the second hit to follow it.
			if (activeMove == moves[currentWeapon][0] && GameCanvas.isPressed(262656))
				comboQueued = true;
			return;
		}
		// While hurt, falling or down, no input is read and any queued combo is dropped.
		if (state >= 2 && state <= 6) {
			comboQueued = false;
			return;
		}
		// Priority: queued combo, first hit, special, trick, ultimate, weapon switch. Energy is
		// only spent by the branch that is taken.
		Action next = null;
		if (comboQueued)
			next = moves[currentWeapon][1];
		else if (GameCanvas.isPressed(262656))
			next = moves[currentWeapon][0];
		else if (GameCanvas.isPressed(32) && energy >= energyThresholds[1]) {
			energy -= energyThresholds[1];
			next = special;
		} else if (GameCanvas.isPressed(2048))
			next = moves[currentWeapon][2];
		else if (GameCanvas.isPressed(128) && energy >= energyThresholds[2]) {
			energy -= energyThresholds[2];
			next = activeUltimate = ultimate;
		} else if (GameCanvas.isPressed(8192)) {
			// Called before the increment so it receives the weapon being left.
			MainMenuScreen.setEquipSlots(currentWeapon);
			currentWeapon = (byte) ((currentWeapon + 1) % 3);
			recalcStats();
			next = weaponSwitch;
		}
		comboQueued = false;
		if (next != null) {
			next.start();
			activeMove = next;
			return;
		}
		byte direction = GameCanvas.getDirection();
		if (direction != 0) {
			moveDirection = direction;
			moveStep = 6;
			// Directions from 4 up move the hero without turning him.
			if (direction < 4)
				faceDirection = direction;
			walking = 1;
			// A walk already playing is not restarted, so its cycle runs on.
			if (!((state == 1) && (!isAnimDone())))
				setState((short) 1);
		} else if (!((state == 0) && (!isAnimDone()))) {
			setState((short) 0);
		}
	}

	public void reset() {
		walking = 0;
		// Keeps the step of a knockback that is still in flight.
		if (state != 4)
			moveStep = 0;
	}
}
