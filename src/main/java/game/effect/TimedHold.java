/*
 * Extends the basic one-state action. start also sets flags 1 and 2 on every animator to the hold
 * and release values. On reaching frame 2, act stops movement and, when loop is set, marks the
 * action finished. Completion still follows the first animator's animation.
 */
package game.effect;

import game.Character;

/**
 * Đặt cờ cho các sprite; tới frame 2 thì reset hướng và có thể kết thúc hành động.
 */
public final class TimedHold extends BaseAction {
    private boolean loop;
    private byte hold;
    private byte release;

    public TimedHold(Character caster, short stateId, boolean absolutePos, boolean loopHold, byte holdFrames, byte releaseFrames) {
        super(caster, stateId, true);
        this.loop = loopHold;
        this.hold = holdFrames;
        this.release = releaseFrames;
    }

    public final boolean isDone() {
        return sprites[0].isAnimDone();
    }

    public final void start() {
        super.start();
        hitList.clear();
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].setFlag((byte)1, hold);
            sprites[i].setFlag((byte)2, release);
        }
    }

    public final void act() {
        short frame = sprites[0].frameIndex;
        if (frame == 2) {
            this.moveStep = 0;
            if (loop) {
                this.finished = true;
            }
        }
    }
}
