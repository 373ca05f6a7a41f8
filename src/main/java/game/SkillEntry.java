package game;

/**
 * Một bước lia camera trong cutscene: đưa camera tới (targetX, targetY), mỗi lượt đi step điểm ảnh.
 */
public final class SkillEntry {
	public Camera camera;
	public short targetX;
	public short targetY;
	/**
	 * Pixels moved per tick toward the target.
	 */
	public short step;
}
