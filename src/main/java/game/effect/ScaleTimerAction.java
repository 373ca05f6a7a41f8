package game.effect;

import game.Animator;
import game.Character;
import game.Action;

/**
 * Hồi dần một phần máu tối đa của owner theo thời gian.
 */
public final class ScaleTimerAction extends Action {
    private short state;
    private Animator[] sprites;
    private short total;
    private short duration2;
    private short elapsed;

    public ScaleTimerAction(Character caster, short range, boolean flag, int speed, int duration) {
        this.owner = caster;
        this.state = range;
        this.interruptible = true;
        this.duration2 = 50;
        this.total = 50;
    }

    public final void start() {
        this.finished = false;
        this.moveStep = 0;
        this.range = 100;
        owner.setState(state);
        sprites = owner.sprites;
        this.elapsed = 0;
    }

    public final boolean isDone() {
        if (sprites[0].isAnimDone() && elapsed >= duration2) {
            return true;
        }
        return false;
    }

    public final void act() {
        elapsed = (short) (elapsed + 1);
        int total2 = (owner.maxHp * total) / 100;
        if (elapsed <= duration2)
            owner.heal(total2 * elapsed / duration2 - total2 * (elapsed - 1) / duration2);
        if (sprites[0].isAnimDone()) {
            if (elapsed < duration2) {
                sprites[0].frameIndex = 0;
            }
        }
    }
}
