package game;

/**
 * Một bước lia camera trong cutscene: đưa skill tới (cooldown, power), mỗi lượt đi cost điểm ảnh.
 */
public final class SkillEntry {
	public Camera skill;
	public short cooldown;
	public short power;
	public short cost;
}
