package game;

import javax.microedition.lcdui.Graphics;

/**
 * Quái, trùm, NPC và các bà vợ trong một màn.
 */
public final class Actor extends Character {
	public StageData attackPattern;
	public boolean lethal;
	public int direction;
	public short type;
	public short levelId;

	public Actor(Graphics g, Camera camera) {
	}

	public void setPosition(short x, short y, short tag, short monsterId, byte extra) {
	}

	public void setupLevel(short spriteId, byte spriteParam, byte spriteFlag, short actorType) {
	}

	public void spawn(String name, byte level, boolean special) {
	}

	public void loadModels(byte[] dropsA, byte[] dropsB) {
	}

	public boolean isSpecial() {
		return false;
	}

	public boolean isAttacking() {
		return false;
	}

	public void checkHit(Player2 player) {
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
