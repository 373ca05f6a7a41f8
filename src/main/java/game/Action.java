package game;

/**
 * Một hành động (chiêu thức) do một nhân vật thực hiện: start() khi bắt đầu, act() mỗi lượt, isDone() khi kết thúc.
 */
public abstract class Action {
	/** Nhân vật thực hiện hành động */
	public Character owner;
	/** Có thể bị ngắt khi bị đánh */
	public boolean interruptible;
	/**
	 * Largest vertical gap between the owner and a target at which a hit still counts; compared
	 * against the absolute difference of their y.
	 */
	public int range;
	/** Đã tới điểm có thể hủy / nối chiêu */
	public boolean finished;
	/** Bước tiến mỗi lượt khi hành động chạy */
	public int moveStep;
	/** Giá trị ban đầu của moveStep */
	public int initialMoveStep;
	/** Các mục tiêu đã trúng trong lượt đánh này */
	public ObjectList hitList = new ObjectList();
	public boolean knockdown;
	public int launchSpeed;
	public int pushSpeed;
	/** Bộ tính toán tấn công riêng của hành động (đạn) */
	public AttackCalculator area;

	public abstract void start();

	public abstract void act();

	/**
	 * Default for actions that end as soon as they start.
	 */
	public boolean isDone() {
		return true;
	}
}
