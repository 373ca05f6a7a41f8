/*
 * Plays one state on the owner; once its animation ends, gives the owner a speed buff of type 2
 * unless a buff is already active, and finishes with that same animation.
 */
package game.effect;

import game.Animator;
import game.Character;
import game.SpeedBuff;
import game.Action;

/**
 * Chờ animation kết thúc rồi kích hoạt buff cho owner nếu owner chưa có buff.
 */
public final class ProgressWait extends Action {
    private short stateId;
    private Animator[] sprites;

    public ProgressWait(Character caster, short stateId, boolean flagAbsoluteY) {
        this.owner = caster;
        this.stateId = 10;
        this.interruptible = true;
    }

    public final void start() {
        this.finished = false;
        this.moveStep = 0;
        this.range = 100;
        owner.setState(stateId);
        sprites = owner.sprites;
    }

    public final boolean isDone() {
        return sprites[0].isAnimDone();
    }

    public final void act() {
        // The null check keeps an existing buff and stops a new one being made on every later
        // tick.
        if (sprites[0].isAnimDone() && owner.activeBuff == null) {
            owner.activeBuff = new SpeedBuff(owner, 2);
            owner.activeBuff.activate();
        }
    }
}
