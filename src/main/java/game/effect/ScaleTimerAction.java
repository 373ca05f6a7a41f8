/*
 * Heals the owner by half its maximum HP over 50 act calls and replays the state's animation until
 * the ticks run out. It ends only when the ticks are used and the animation has finished.
 */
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
    private short healPercent;
    private short healTicks;
    private short elapsed;

    public ScaleTimerAction(Character caster, short stateId, boolean flag, int speed, int duration) {
        this.owner = caster;
        this.state = stateId;
        this.interruptible = true;
        this.healTicks = 50;
        this.healPercent = 50;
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
        if (sprites[0].isAnimDone() && elapsed >= healTicks) {
            return true;
        }
        return false;
    }

    public final void act() {
        elapsed = (short) (elapsed + 1);
        int healAmount = (owner.maxHp * healPercent) / 100;
        if (elapsed <= healTicks)
            owner.heal(healAmount * elapsed / healTicks - healAmount * (elapsed - 1) / healTicks);
        if (sprites[0].isAnimDone()) {
            if (elapsed < healTicks) {
                sprites[0].frameIndex = 0;
            }
        }
    }
}
