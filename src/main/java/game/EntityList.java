/*
 * Fixed fifteen-slot Anchor array with a used count, plus a camera-pan entry.
 */
package game;

public final class EntityList {
	public Anchor[] slots = new Anchor[15];
	public int count = 0;
	public SkillEntry cameraPan;
}
