package game;

import javax.microedition.lcdui.Graphics;

/**
 * Lâm Xung, nhân vật người chơi điều khiển.
 */
public final class Player2 extends Character {
	public static int gold;
	public static byte weaponTier;
	public static byte lastSelected = -1;
	public static boolean isFirstRun = true;
	public static byte bonusCount = 3;
	public static byte elementType;
	public static byte elementLevel;

	public ItemBag inventory = new ItemBag((short) 0);
	public Equipment[] equippedWeapons = new Equipment[5];
	public Actor lastTarget;
	public int exp;
	public int expToNext = 1;
	public int energy;
	public int maxEnergy = 1;
	public int[] levelExpTable = new int[3];
	public Action weapon;
	public boolean locked;
	public short attackPower;
	public short defense;
	public short vitality;
	public short skillPoints;
	public byte currentWeapon;
	public byte state2;

	public Player2(Graphics g, Camera camera) {
	}

	public static void addGold(int amount) {
		gold += amount;
	}

	public void recalcStats() {
	}

	public void resetStats() {
	}

	public void updateCenter() {
	}

	public void levelUp() {
	}

	public void levelDown() {
	}

	public void addExp(int amount) {
	}

	public void initActions() {
	}

	public void revive() {
	}

	public boolean isAttacking() {
		return false;
	}

	public int attackTargets(Actor[] targets, byte count) {
		return -1;
	}

	public void damageNearby(Missile3[] missiles, byte count) {
	}

	public Missile2 findTarget(ObjectList drops) {
		return null;
	}

	public void useSlot0() {
	}

	public void useSlot1() {
	}

	public void useSlot2() {
	}

	public void openEquipShop() {
	}

	public void equip(Equipment equipment) {
	}

	public Equipment[] equipmentsOfType(byte type) {
		return new Equipment[0];
	}

	public Item[] getUsableWeapons() {
		return new Item[0];
	}

	protected void update() {
	}

	public void onTick() {
	}

	public void onAction() {
	}

	public void reset() {
	}
}
