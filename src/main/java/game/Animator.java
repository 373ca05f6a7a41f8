package game;

public final class Animator {

    Sprite sprite = null;
    public short animId = -1;
    public short frameIndex;
    private short animStart;
    private short animFrames;
    byte frameTime;
    byte frameDuration;
    private byte flags = 0;
    private byte[] flagValues = new byte[3];
    private short pendingX;
    private short pendingY;
    private byte pendingFlag;

    public Animator(Sprite sprite) {
        this.sprite = sprite;
    }

    final void setPending(short x, short y, byte flag) {
        this.pendingX = x;
        this.pendingY = y;
        this.pendingFlag = flag;
    }

    /**
     * Draws the current frame at the position stored by setPending. Nothing is drawn while animId
     * is -1.
     */
    final void applyPending() {
        if (this.animId != -1) {
            this.sprite.paintAnimFrame(this.animId, this.frameIndex, this.pendingX, this.pendingY, this.pendingFlag);
        }
    }

    /**
     * frameTime counts ticks on the current frame. The frame steps once it exceeds frameDuration,
     * and the last frame is held once isAnimDone is true.
     */
    public final void advance() {
        if (this.animId < 0) {
            return;
        }
        this.frameTime = (byte) (this.frameTime + 1);
        if (this.frameTime > this.frameDuration && !isAnimDone()) {
            this.frameIndex = (short) (this.frameIndex + 1);
            // Durations are read from the sprite's afr table at animStart + frameIndex, so every
            // frame has its own duration.
            this.frameDuration = this.sprite.afrDuration[this.animStart + this.frameIndex];
            this.frameTime = 0;
            applyFlags();
            // A switch tick counts as the first tick of the new frame, so frameTime ends at 1 even
            // after applyFlags resets it to 0.
            this.frameTime = (byte) (this.frameTime + 1);
        }
    }

    /**
     * Bits 1, 2 and 4 override the duration of the first frame, the last frame and any frame.
     * Other values set a bit but store no duration.
     */
    public final void setFlag(byte flag, byte value) {
        this.flags |= flag;
        if (flag == 1) {
            this.flagValues[0] = value;
        } else if (flag == 2) {
            this.flagValues[1] = value;
        } else if (flag == 4) {
            this.flagValues[2] = value;
        }
        applyFlags();
    }

    /**
     * The first match wins. On a one-frame animation the first-frame override takes priority over
     * the last-frame one.
     */
    private void applyFlags() {
        if (this.frameIndex == 0 && (this.flags & 1) != 0) {
            this.frameDuration = this.flagValues[0];
            this.frameTime = 0;
        } else if (this.frameIndex == this.animFrames - 1 && (this.flags & 2) != 0) {
            this.frameDuration = this.flagValues[1];
            this.frameTime = 0;
        } else if ((this.flags & 4) != 0) {
            this.frameDuration = this.flagValues[2];
            this.frameTime = 0;
        }
    }

    /**
     * Example: with 3 frames and frameDuration 4, this becomes true at frameIndex 2 with frameTime
     * 3.
     */
    public final boolean isAnimDone() {
        if (this.frameTime + 1 >= this.frameDuration && this.frameIndex + 1 >= this.animFrames) {
            return true;
        }
        return false;
    }

    /**
     * True once the last frame has been shown for at least one tick.
     */
    public final boolean isAtLastFrame() {
        if (this.frameIndex == this.animFrames - 1 && this.frameTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * An id of -1 stops drawing and leaves the other fields as they were. Any other id restarts at
     * frame 0 and clears the duration overrides.
     */
    public final void setAnimation(int animId) {
        this.animId = (short) animId;
        if (this.animId == -1) {
            return;
        }
        this.animStart = this.sprite.animationFirstFrame[this.animId];
        this.animFrames = this.sprite.animationFrameCount[this.animId];
        this.frameDuration = this.sprite.afrDuration[this.animStart];
        this.frameIndex = 0;
        this.frameTime = 0;
        this.flags = 0;
    }

    final byte[] getFrameBounds() {
        return this.sprite.getFrameBounds(this.animId, this.frameIndex);
    }

    final byte[] getAttackRect() {
        return this.sprite.getAttackRect(this.animId, this.frameIndex);
    }

    final byte[] getDefenseRect() {
        return this.sprite.getDefenseRect(this.animId, this.frameIndex);
    }
}
