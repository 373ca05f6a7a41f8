/*
 * Plays one character state as an attack. start puts the owner into the state, takes the owner's
 * animators, and loads the owner's shared attack data with this action's damage multiplier and
 * knock values. The action is over when the first animator finishes. act does nothing, so
 * subclasses add per-frame behaviour on top of start.
 */
package game.effect;

import game.Animator;
import game.Character;
import game.Action;

/**
 * Hành động animation đơn giản áp lên character: set state, apply physics và đợi animation kết thúc.
 */
public class BaseAction extends Action {
    private short state;
    public Animator[] sprites;
    /**
     * Multiplies the owner's attackPower in start: 1 from the three-argument constructor, 2 from
     * the four-argument one.
     */
    private int damageFactor;

    public BaseAction(Character caster, short state, boolean flagAbsoluteY) {
        this.owner = caster;
        this.state = state;
        this.interruptible = flagAbsoluteY;
        this.damageFactor = 1;
        this.range = 10;
    }

    public BaseAction(Character character, short mode, boolean correction, int direction) {
        this.owner = character;
        this.state = mode;
        this.interruptible = true;
        this.damageFactor = 2;
        this.range = 10;
    }

    public boolean isDone() {
        return sprites[0].isAnimDone();
    }

    public void start() {
        this.finished = false;
        this.moveStep = initialMoveStep;
        this.range = 10;
        this.owner.setState(this.state);
        this.sprites = owner.sprites;
        this.owner.moveDirection = this.owner.faceDirection;
        this.hitList.clear();
        this.owner.attack.maxDamage = owner.attackPower * this.damageFactor;
        this.owner.attack.knockdown = this.knockdown;
        this.owner.attack.launchSpeed = this.launchSpeed;
        this.owner.attack.pushSpeed = this.pushSpeed;
    }

    public void act() {}
}
