package game;

/**
 * Buff tăng sức tấn công cho nhân vật
 * - Tăng sức tấn công lên 50% (nhân 3/2)
 * - Hiển thị hiệu ứng trên người nhân vật
 * - Hết hạn sau 100 lượt
 */
public final class SpeedBuff extends Buff {
	/**
	 * Sprite hiệu ứng buff
	 */
	private Animator sprite;
	
	/**
	 * Thời gian buff (hết sẽ tự deactivate)
	 */
	private int duration = 100;
	
	/**
	 * Sức tấn công gốc trước khi áp dụng buff (để khôi phục)
	 */
	private short savedAttackPower = 0;

	/**
	 * Constructor - khởi tạo buff tăng sức tấn công
	 * 
	 * @param target Nhân vật nhận buff
	 * @param size Không sử dụng
	 */
	public SpeedBuff(Character target, int size) {
		super(target);
		sprite = new Animator(buffImages);
		sprite.setAnimation(1);
	}

	/**
	 * Kích hoạt buff - tăng sức tấn công lên 50%
	 * Công thức: attackPower = attackPower * 3/2
	 */
	public final void activate() {
		// The old value is saved before scaling so deactivate can put it back. Integer math: 30
		// gives 45, 25 gives 37.
		savedAttackPower = owner.attackPower;
		owner.attackPower = (short)(owner.attackPower * 3 / 2);
	}
	
	/**
	 * Hủy buff - khôi phục sức tấn công gốc
	 */
	public final void deactivate() {
		// Any other change made to attackPower while the buff was active is overwritten.
		owner.attackPower = savedAttackPower;
	}

	/**
	 * Cập nhật vị trí và animation của hiệu ứng buff
	 * Gọi mỗi frame
	 */
	public final void draw() {
		// Reset animation khi xong
		if (sprite.isAnimDone())
			sprite.setAnimation(1);
		
		// Đặt vị trí ở trên người nhân vật
		sprite.setPending(owner.screenX, (short) (owner.screenY - iconOffsetY), (byte) 0);
		
		// Áp dụng vị trí và animation
		sprite.applyPending();
	}
	
	/**
	 * Kiểm tra buff đã hết hạn chưa
	 * 
	 * @return true nếu đã hết thời gian
	 */
	public final boolean isFinished(){
		// updateView calls update before this check, so the buff ends on the 100th call.
		if (duration <= 0)
			return true;
		
		return false;
	}

	/**
	 * Chạy animation hiệu ứng, giảm duration
	 */
	public final void update() {
		// Thực hiện 1 tick animation
		sprite.advance();
		// Giảm thời gian
		duration--;
	}

}
