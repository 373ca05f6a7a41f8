/*
 * Puts the owner into a start state and fires a missile forward whenever act sees the animation at
 * triggerFrame; the action ends when that animation finishes. Each missile gets its own damage
 * calculator at the owner's attackPower. It starts at the owner's position and moves at speed 10
 * in the owner's facing direction. The action's own area uses attackPower times damageFactor.
 */
package game.effect;

import game.Animator;
import game.AttackCalculator;
import game.Character;
import game.GameCanvas;
import game.Missile3;
import game.Action;

/**
 * Tạo projectile khi animation tới frame kích hoạt.
 */
public final class SpawnNpcAction extends Action {
    private short startState;
    private short missileAnimId;
    private short triggerFrame = 6;
    /**
     * Stays 0 in the first two constructors, so the action's own area deals no damage there; only
     * the five-argument constructor sets 2.
     */
    private short damageFactor = 0;
    private Animator[] sprites;

    public SpawnNpcAction(Character character, short range, short cooldown) {
        this.owner = character;
        this.startState = 9;
        this.missileAnimId = 10;
        this.range = 10;
    }

    public SpawnNpcAction(Character character, short startState, short id, short triggerFrame) {
        this.owner = character;
        this.startState = startState;
        this.missileAnimId = id;
        this.triggerFrame = triggerFrame;
        this.range = 10;
    }

    public SpawnNpcAction(Character owner, short mode, short state, short duration, short tick) {
        this.owner = owner;
        this.startState = 9;
        this.missileAnimId = 70;
        this.triggerFrame = 9;
        this.damageFactor = 2;
    }

    public final boolean isDone() {
        return this.sprites[0].isAnimDone();
    }

    public final void start() {
        this.area = new AttackCalculator(owner);
        this.moveStep = 0;
        this.finished = false;
        this.interruptible = true;
        this.area.maxDamage = owner.attackPower * this.damageFactor;
        this.area.knockdown = false;
        this.area.launchSpeed = 10;
        this.owner.setState(startState);
        this.sprites = this.owner.sprites;
        this.hitList.clear();
        System.out.println("Animation: init");
    }

    public final void act() {
        // A missile is added on every act call made while the frame index equals triggerFrame, so
        // the number fired depends on how many calls land on that frame.
        if (this.sprites[0].frameIndex == this.triggerFrame) {
            AttackCalculator calc = new AttackCalculator(this.owner);
            (calc).maxDamage = this.owner.attackPower;
            Missile3 missile = new Missile3(GameCanvas.graphics, GameCanvas.viewport, new Animator(this.owner.spriteSheets[0]), this.missileAnimId, calc);
            missile.x = owner.x;
            missile.y = owner.y;
            missile.groundOffset = 0;
            missile.speed = 10;
            missile.moveDirection = owner.faceDirection;
            missile.updateFlip();
            GameCanvas.battle.currentScene.addMissile(missile);
        }
    }
}
