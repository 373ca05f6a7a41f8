/*
 * Plays state 15 for its owner and fires a Missile when the first sprite reaches triggerFrame,
 * finishing when the animation ends. The constructor sets state 15, missile animation 48, trigger
 * frame 8 and effect 49. start resets movement, builds an area attack with knockdown and launch
 * 10, switches the owner's state and takes its sprites. For each missile, act builds a new
 * animator and an attack worth the owner's attackPower, then adds the missile to the current
 * scene.
 */
package game.stage.cave;

import game.Action;
import game.AttackCalculator;
import game.Animator;
import game.Character;
import game.GameCanvas;
import game.Missile;

public final class SpriteAnimationAction extends Action {

    private short stateId;
    private short missileAnimId;
    private short triggerFrame;
    private short effectId;
    private Animator[] sprites;

    public SpriteAnimationAction(Character owner, short stateId, short missileAnimId, short triggerFrame, short effectId) {
        this.triggerFrame = 6;
        this.owner = owner;
        this.stateId = 15;
        this.missileAnimId = 48;
        this.triggerFrame = 8;
        this.effectId = 49;
    }

    public final boolean isDone() {
        return this.sprites[0].isAnimDone();
    }

    public final void start() {
        this.area = new AttackCalculator(this.owner);
        this.moveStep = 0;
        this.finished = false;
        this.interruptible = true;
        this.area.knockdown = true;
        this.area.launchSpeed = 10;
        this.owner.setState(this.stateId);
        this.sprites = this.owner.sprites;
        this.hitList.clear();
        System.out.println("Animation: init");
    }

    public final void act() {
        // launch a missile on the trigger frame
        if(this.sprites[0].frameIndex == this.triggerFrame) {
            // A separate Animator over the owner's first sprite sheet gives the missile its own
            // frame state.
            Animator effectSprite = new Animator(this.owner.spriteSheets[0]);
            AttackCalculator missileAttack;
            (missileAttack = new AttackCalculator(this.owner)).maxDamage = this.owner.attackPower;
            Missile missile;
            (missile = new Missile(GameCanvas.graphics, GameCanvas.viewport, effectSprite, this.missileAnimId, GameCanvas.mapView, (byte)2, (byte)this.effectId, missileAttack)).launch(this.owner.x, this.owner.y, 10, this.owner.faceDirection, (short)200);
            GameCanvas.battle.currentScene.addMissile(missile);
        }
    }

}
