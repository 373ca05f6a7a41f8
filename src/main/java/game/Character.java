package game;

/**
 * Lớp cơ sở cho tất cả nhân vật trong game
 * Đại diện cho một thực thể có HP, animation, buff và action
 * 
 * Mỗi lượt:
 * 1. updateScreenPos(): Cập nhật vị trí hiển thị và animation
 * 2. updateView(): Xử lý buff, action và trạng thái
 * 3. tick(): Chạy animation
 */
public abstract class Character extends GameObject {
	/**
	 * Có bất tử không
	 */
	public boolean invincible;
	
	/**
	 * Offset cộng vào chỉ số animation
	 */
	byte stateOffset;
	
	/**
	 * Bảng chuyển đổi state → animation index
	 */
	byte[] frameTable = new byte[] { 
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
			31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
			42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54
	};
	
	/**
	 * Các tấm sprite của nhân vật
	 */
	public Sprite[] spriteSheets = null;
	
	/**
	 * Các animation sprite chính của nhân vật
	 */
	public Animator[] sprites = null;
	
	/**
	 * Số lượng sprite chính
	 */
	public byte spriteCount = 1;
	
	/**
	 * Kích thước các mảng effect/sprite mở rộng
	 */
	private int capacity = 1;
	
	/**
	 * Mảng effect buffer
	 */
	Sprite[] effectBuffer = new Sprite[capacity];
	
	/**
	 * Các animation hiệu ứng (ô 0: tia lửa khi bị đánh)
	 */
	Animator[] effectAnimators = new Animator[capacity];
	
	/**
	 * Số animation hiệu ứng
	 */
	byte effectAnimatorCount = 0;
	
	/**
	 * ID các animation tia lửa khi bị đánh
	 */
	byte[] hitSparkAnims = new byte[]{ 0, 1 };
	
	/**
	 * ID của animation bị đánh
	 */
	byte animHit = 3;
	
	/**
	 * Center position cho effect (x, y)
	 */
	short[] center = new short[2];
	
	/**
	 * Trạng thái mặc định
	 */
	static byte defaultState = 1;
	
	/**
	 * Trạng thái tấn công
	 */
	byte attackState = 2;
	
	/**
	 * Tốc độ đẩy của đòn đánh cuối cùng
	 */
	byte lastPushSpeed = 3;
	
	/**
	 * Thời gian giữ khung cuối của animation bị đánh
	 */
	byte hurtHoldTime = 8;
	
	/**
	 * Thời gian choáng khi bị đánh
	 */
	byte stunTime = 5;
	
	/**
	 * Lượng trừ vào hurtHoldTime
	 */
	byte hurtHoldReduction = 0;
	
	/**
	 * Thời gian hồi lại
	 */
	byte recoveryDelay = 10;
	
	/**
	 * State hiện tại (-1 = không có animation)
	 */
	public short state;
	
	/**
	 * Buff hiện tại đang ảnh hưởng lên nhân vật
	 */
	public Buff activeBuff;
	
	/**
	 * Action hiện tại đang thực hiện (có thể null)
	 */
	public Action activeMove;
	
	/**
	 * Hướng mặt (1 phải, 2 trái)
	 */
	public byte faceDirection;
	
	/**
	 * Cờ lật hình: bit 1 lật ngang, bit 2 lật dọc
	 */
	byte flipFlags;

	/**
	 * Vận tốc theo chiều dọc khi bị hất lên
	 */
	private byte velocityY;

	// ==================== Physics & Rendering ====================
	
	/**
	 * Bộ tính toán tấn công
	 */
	public AttackCalculator attack = new AttackCalculator(this);
	
	/**
	 * Nhân vật này ở vai bên bị đánh, cho AttackCalculator.resolveAttack
	 */
	public SaveManager defender = new SaveManager(this);
	
	/**
	 * Sát thương lần cuối nhận
	 */
	int lastDamage;
	
	/**
	 * Sát thương thực sự nhận (max = hp còn lại)
	 */
	int damageTaken;
	
	/**
	 * Cờ của đòn đánh nhận lần cuối (AttackCalculator.hitFlags)
	 */
	int lastHitFlags;
	

	/**
	 * State của action hiện tại
	 */
	private short actionId;
	
	/**
	 * Số lượt còn lại của action hiện tại
	 */
	private int actionTimer;
	
	/**
	 * Bộ đếm giảm mỗi lượt; khi > 0 sprite chỉ cập nhật ở tick chẵn
	 */
	byte cooldown;
	
	/**
	 * Id loại quái (Monsterfile)
	 */
	short kindId;
	
	/**
	 * Tên nhân vật
	 */
	String name;
	
	/**
	 * Cấp độ của nhân vật
	 */
	public byte level;
	
	/**
	 * Sức tấn công
	 */
	public short attackPower;
	
	/**
	 * Phòng thủ
	 */
	short defense;
	
	/**
	 * Miễn nhiễm bị hất ngã
	 */
	boolean knockbackImmune;
	
	/**
	 * Thời gian bị giảm tốc
	 */
	byte slowTimer;
	
	/**
	 * Health Points hiện tại
	 */
	public int hp;
	
	/**
	 * Health Points tối đa
	 */
	public int maxHp;
	
	/**
	 * Tỉ lệ chí mạng (%)
	 */
	byte critRate;
	
	/**
	 * Tỉ lệ né tránh (%)
	 */
	byte missRate;

	/**
	 * Số combo tấn công liên tiếp
	 */
	byte comboCount;

	/**
	 * Constructor mặc định
	 */
	Character() {
		super();
	}

	/**
	 * Cập nhật vị trí trên màn hình
	 * Gọi mỗi frame trước khi render
	 * Xử lý:
	 * 1. Cập nhật vị trí hiển thị
	 * 2. Cập nhật logic nhân vật
	 * 3. Cập nhật sprite và animation
	 */
	public void updateScreenPos() {
		// Cập nhật vị trí hiển thị từ cha
		super.updateScreenPos();
		
		// Cập nhật logic đặc biệt của nhân vật
		update();
		
		// Khi cooldown > 0 chỉ cập nhật sprite ở tick chẵn
		if (cooldown <= 0 || (cooldown > 0 && GameCanvas.sceneTick % 2 == 0))
			for (int i = 0; i < spriteCount; i++) {
				// Đặt vị trí và hướng cho sprite
				sprites[i].setPending(screenX, screenY, flipFlags);
				// Áp dụng vị trí vào frame animation
				sprites[i].applyPending();
			}
		
		// Cập nhật buff
		if (null != activeBuff)
			activeBuff.draw();

		// Cập nhật sprite mở rộng
		for (int i = 0; i < effectAnimatorCount; i++) {
			if (null != effectAnimators[i] && effectAnimators[i].animId == animHit)
				effectAnimators[i].setPending(screenX, screenY, flipFlags);
				
			effectAnimators[i].applyPending();
		}
	}

	/**
	 * Cập nhật logic đặc biệt của nhân vật (mỗi loại khác nhau)
	 * Subclass override hàm này để xử lý AI, di chuyển, tấn công, etc
	 */
	protected abstract void update();

	/**
	 * Chuyển đổi bounding box từ coordinate object sang screen coordinate
	 * Sử dụng độ lệch từ animation data
	 * 
	 * @param data 4-byte array: [offsetX, offsetY, width, height]
	 * @return 4-int array: [x, y, w, h] cho bounding box trên màn hình
	 */
	private int[] toScreenBox(byte[] data) {
		// Width and height are masked as unsigned, so a stored byte of -56 reads as 200, while the
		// offsets data[0] and data[1] stay signed. With the horizontal flip bit set, the box is
		// mirrored about x: offset 10 and width 20 cover x-30..x-10 instead of x+10..x+30. Y is
		// taken from y - groundOffset, so the box rises while groundOffset is above 0.
		int[] result;
		
		(result = new int[4])[2] = data[2] & 0xff;
		result[3] = data[3] & 0xff;
		
		// WIDTH: tính từ trái hay phải tùy bit lật ngang
		if ((flipFlags & 1) == 0)
			result[0] = x + data[0];
		else
			result[0] = x - result[2] - data[0];
		
		// HEIGHT: tính từ trên hay dưới tùy bit lật dọc
		if ((flipFlags & 2) == 0)
			result[1] = y - groundOffset + data[1];
		else
			result[1] = y - groundOffset - result[3] - data[1];
		
		return result;
	}

	/**
	 * Lấy bounding box của nhân vật
	 * 
	 * @return 4-int array [x, y, w, h] hoặc null nếu nhân vật không hoạt động
	 */
	public final int[] getHitBox() {
		// State -1 means no animation is set, so sprites[0] has no current frame to read a box
		// from.
		if (state == -1)
			return null;
		
		byte[] animRects = sprites[0].getFrameBounds();
		if (null == animRects)
			return null;

		return toScreenBox(animRects);
	}

	/**
	 * Trả về cùng kết quả với getHitBox()
	 * 
	 * @return 4-int array [x, y, w, h]
	 */
	public final int[] getBounds() {
		return getHitBox();
	}

	/**
	 * Lấy tấn công box của nhân vật (để check va chạm với nhân vật khác)
	 * 
	 * @return 4-int array [x, y, w, h] hoặc null
	 */
	public final int[] getAttackBox() {
		if (state == -1)
			return null;
		
		byte[] frameRects = sprites[0].getAttackRect();
		if (null == frameRects)
			return null;
		
		return toScreenBox(frameRects);
	}

	/**
	 * Cập nhật vị trí tâm (dùng cho effect)
	 */
	private void updateCenter() {
		// With no defense box, center keeps its previous value.
		int[] rect = getDefenseBox();
		if (null == rect)
			return;
		
		// Tâm = center của box - camera offset
		center[0] = (short) (rect[0]+rect[2]/2 - GameObject.camera.cameraX);
		center[1] = (short) (rect[1]+rect[3]/2 - GameObject.camera.cameraY);
	}

	/**
	 * Lấy defense box của nhân vật (box bị tấn công)
	 * 
	 * @return 4-int array [x, y, w, h] hoặc null
	 */
	public final int[] getDefenseBox() {
		if (state == -1)
			return null;
		
		byte[] frameData = sprites[0].getDefenseRect();
		if (null == frameData)
			return null;
		
		return toScreenBox(frameData);
	}

	/**
	 * Cập nhật logic hiển thị
	 * 1. Giảm cooldown
	 * 2. Cập nhật sprite mở rộng
	 * 3. Xử lý buff
	 * 4. Xử lý action/state
	 */
	public final void updateView() {
		// Giảm cooldown
		if (cooldown > 0)
			cooldown--;

		// Reset sprite mở rộng khi xong animation
		for (int i = 0; i < effectAnimatorCount; i++) {
			// Finished effect animations are cleared to -1 rather than restarted, so a spark plays
			// once per hit.
			if (effectAnimators[i].isAnimDone()) {
				// setAnimation -1 = không có animation
				effectAnimators[i].setAnimation(-1);
			}
		}

		// Xử lý buff
		if (null != activeBuff) {
			activeBuff.update();
			if(activeBuff.isFinished()){
				// Deactivate runs before the reference is dropped so the buff can restore what it
				// changed; SpeedBuff puts attackPower back here.
				activeBuff.deactivate();
				activeBuff = null;
			}
		}

		// Xử lý action
		if (actionTimer == 0) {
			// Không có action giữ: reset và chạy action hiện tại
			reset();
			// reset runs before the move and onAction after it, but only on turns with no held
			// action.
			if (null != activeMove) {
				activeMove.act();
				if (activeMove.isDone())
					activeMove = null;
			}
			onAction();
		} else {
			// Đang giữ action: lặp lại state khi animation kết thúc
			if (isAnimDone()) {
				// The timer counts completed plays of the action animation, not turns. With delay
				// 3, setAction starts play 1, and the timer goes 3→2 and 2→1 with a replay each
				// time, then 1→0 with no replay. That is 3 plays, after which the next call takes
				// the free branch.
				actionTimer--;
				if (actionTimer != 0)
					setState(actionId);
			}
		}
		// Runs on every call, whichever branch was taken.
		onTick();
	}

	/**
	 * Cập nhật animation tick (thời gian animation)
	 */
	public final void tick() {
		for (int i = 0; i < spriteCount; i++) {
			sprites[i].advance();
		}
		for (int i = 0; i < effectAnimatorCount; i++)
			effectAnimators[i].advance();
	}

	/**
	 * Callback - gọi cuối mỗi lần updateView
	 */
	public abstract void onTick();

	/**
	 * Callback - gọi sau khi chạy action hiện tại
	 */
	public abstract void onAction();

	/**
	 * Callback - gọi trước khi chạy action hiện tại
	 */
	public abstract void reset();

	/**
	 * Chuyển đổi state nhân vật
	 * 
	 * @param state State mới (-1 = không có animation)
	 */
	public final void setState(short state) {
		this.state = state;
		if (this.state >= 0) {
			for (int i = 0; i < spriteCount; i++)
				sprites[i].setAnimation(stateOffset + frameTable[this.state]);
		} else {
			for (int i = 0; i < spriteCount; i++)
				sprites[i].setAnimation(-1);
		}
	}

	final boolean isAnimDone() {
		// With no animation this returns false, so a held action never counts down while state is
		// -1.
		if (state == -1)
			return false;
		
		return sprites[0].isAnimDone();
	}

	void takeHit(byte side, int dmg, int pushSpeed) {
		// Random animation hiệu ứng
		int index = GameUtils.randomInt(0, 1);
		updateCenter();
		effectAnimators[0].setAnimation(hitSparkAnims[index]);
		
		// Chỉ xử lý khi không bất tử
		if (!invincible) {
			System.out.println("hit! hp = " + hp);
			
			// Nếu đang ở state 4 HOẶC hp = 0: xử lý knockback (ngã)
			if (state == 4 || hp == 0) {
				// State 4 is the knockback state set by takeKnockback; a hit during knockback or
				// at 0 hp re-launches it with vertical speed 15.
				takeKnockback(side, dmg, (byte)pushSpeed, (byte) 15);
				return;
			}
			
			// Nếu đang có action KHÔNG cho phép interrupt: bỏ qua
			if (null != activeMove && !activeMove.interruptible)
				return;
			
			// Quay mặt về phía bên tấn công
			faceDirection = side == 1 ? (byte) 2 : (byte) 1;
			moveDirection = side;
			lastPushSpeed = (byte) pushSpeed;
			activeMove = null; // stop other action

			// Launch random hit animation
			int stateHit;
			if (index == 0)
				stateHit = 2;
			else
				stateHit = 3;

			this.setState(frameTable[stateHit]);

			// Đặt thuộc tính animation khi bị đánh
			for (int i = 0; i < spriteCount; i++)
				sprites[i].setFlag((byte) 2, (byte) (hurtHoldTime - hurtHoldReduction));

			effectAnimators[0].setPending(center[0], center[1], flipFlags);
		}
	}

	void takeKnockback(byte side, int damage, byte speedX, byte speedY) {
		updateCenter();
		effectAnimators[0].setAnimation(hitSparkAnims[0]);

		if (!invincible) {
			// At 0 hp the knockback goes through even a non-interruptible move.
			if (activeMove == null || activeMove.interruptible || hp == 0) {
				// stop other moves
				faceDirection = side == 1 ? (byte) 2 : (byte) 1;
				moveDirection = side;
				moveStep = speedX;
				// Consumed by applyGravity, which lowers it by 5 each time it acts.
				velocityY = speedY;
				activeMove = null;
				this.setState(frameTable[4]);
			}

			effectAnimators[0].setPending(center[0], center[1], flipFlags);
		} else {
			// An invincible character at 0 hp switches to state frameTable[6] without being
			// pushed.
			if (hp == 0) {
				this.setState(frameTable[6]);
				effectAnimators[0].setPending(center[0], center[1], flipFlags);
			}
		}
	}

	final void applyGravity() {

		// Acts only while the first sprite is on its last frame. From velocityY 15 and
		// groundOffset 0: v 10 → off 10, v 5 → 15, v 0 → 15, v -5 → 10, v -10 → 0, which lands.
		if (sprites[0].isAtLastFrame()) {
			velocityY -= 5;
			groundOffset += velocityY;

			// Còn trên không: giữ animation; chạm đất: đặt về 0
			if (groundOffset > 0) {
				for (int i = 0; i < spriteCount; i++)
					sprites[i].setFlag((byte) 2, (byte) 2);
			} else {
				// Clamped so the character never sinks below ground; velocityY keeps its negative
				// value.
				groundOffset = 0;
			}
		}
	}
	

	void onCollide(Character other) {
	}
	
	final boolean takeDamage(int value, int hitFlags) {
		if (invincible) return false;
		System.out.println("Take damage " + value + " hp:" + hp + "/" + maxHp);

		lastDamage = value;
		lastHitFlags = hitFlags;

		
		// Returns true only on the hit that takes hp to 0 or below, and damageTaken is capped at
		// the hp left: hp 30, value 50 gives damageTaken 30, hp 0. An invincible character records
		// nothing.
		if (hp - value <= 0) {
			
			// incoming hp = 0
			damageTaken = hp;
			hp = 0;

			return true;
		} else {
			// Trừ sát thương vào hp
			damageTaken = value;
			hp -= value;
		}

		return false;
	}

	public final void heal(int healPoints) {
		System.out.println("take healing " + healPoints);
		hp += healPoints;
		// Capped at maxHp: hp 90, max 100, heal 25 gives 100.
		if (hp > maxHp) hp = maxHp;
	}

	/**
	 * Hook rỗng cho lớp con
	 */
	void onSpawn() {
	}

	/**
	 * Thiết lập hướng bị đánh
	 * 
	 * @param direction Hướng mới
	 */
	final void setDirection(byte direction) {
		this.faceDirection = direction;
		this.moveDirection = direction;
	}

	/**
	 * Thực thi 1 action
	 * Nếu đang có action giữ thì không cập nhật
	 * 
	 * @param actionId State của action
	 * @param delay Số lượt giữ action
	 */
	public final void setAction(short actionId, int delay) {
		// A new action is ignored while one is held. Delay 0 sets the state but leaves the timer
		// at 0, so the next updateView takes the free branch.
		if (this.actionTimer > 0)
			return;
		
		if ((this.actionId != actionId || this.actionTimer == 0)) {
			this.actionId = actionId;
			this.actionTimer = delay;
			setState(this.actionId);
		}

	}

	/**
	 * Kiểm tra xem nhân vật có sẵn sàng cho action mới chưa
	 * 
	 * @return true nếu timer = 0
	 */
	final boolean isActionFree() {
		if (actionTimer == 0)
			return true;
		
		return false;
	}

	/**
	 * Xóa delay action - để ép thực thi action ngay lập tức
	 */
	final void clearDelay() {
		// The next updateView then runs reset, the current move and onAction.
		actionTimer = 0;
	}
}
