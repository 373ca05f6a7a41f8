package game;

import game.quest.Quest;

public final class CellInfo {
	public Quest source;
	public byte direction;
	public Quest target;
	public boolean active = false;
	public boolean locked = false;
	public int cellX;
	public int cellY;
}
