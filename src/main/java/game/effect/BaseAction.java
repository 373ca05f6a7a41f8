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
    private int speed;

    public BaseAction(Character caster, short state, boolean flagAbsoluteY) {
        this.owner = caster;
        this.state = state;
        this.active = flagAbsoluteY;
        this.speed = 1;
        this.range = 10;
    }

    public BaseAction(Character character, short mode, boolean correction, int direction) {
        this.owner = character;
        this.state = mode;
        this.active = true;
        this.speed = 2;
        this.range = 10;
    }

    public boolean isDone() {
        return sprites[0].isAnimDone();
    }

    public void start() {
        this.finished = false;
        this.direction = damage;
        this.range = 10;
        this.owner.setState(this.state);
        this.sprites = owner.sprites;
        this.owner.height = this.owner.hitDirection;
        this.hitList.clear();
        this.owner.physics.maxDamage = owner.speed * this.speed;
        this.owner.physics.critical = this.canCombo;
        this.owner.physics.minDamage = this.frames;
        this.owner.physics.attackSpeed = this.duration;
    }

    public void act() {}
}
