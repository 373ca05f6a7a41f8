/*
 * Plays state 27 as a non-interruptible lead-in under a WeaponHud overlay, then hands the owner
 * over to a BaseAction on state 28. While the first sprite's animation runs, act keeps the camera
 * locked on the owner. Once it is done, act unlocks the camera, starts the follow-up and makes it
 * the owner's activeMove. It then sets the follow-up's knockdown attack, clears the overlay and
 * sets WeaponHud.showSecondary.
 */
package game.scene.transition;

import game.Action;
import game.Animator;
import game.Character;
import game.GameCanvas;
import game.WeaponHud;
import game.effect.BaseAction;

public final class SceneTransition extends Action {

    private short stateId;

    private Animator[] sprites;

    public SceneTransition(Character owner, short variant) {
        this.owner = owner;
        this.stateId = 27;
    }

    /**
     * Never reports completion; the move ends when act replaces it as the owner's activeMove.
     */
    public final boolean isDone() {
        return false;
    }

    public final void start() {
        this.finished = false;
        this.interruptible = false;
        this.moveStep = 0;
        this.owner.setState(this.stateId);
        this.sprites = this.owner.sprites;
        this.owner.moveDirection = this.owner.faceDirection;
        this.hitList.clear();
        // Both sprite layers get the same flag so they are treated alike.
        this.sprites[0].setFlag((byte)2, (byte)10);
        this.sprites[1].setFlag((byte)2, (byte)10);
        GameCanvas.battle.currentScene.overlay = new WeaponHud();
    }

    public final void act() {
        // finished is raised at the last frame, separately from the hand-over below, which waits
        // for isAnimDone.
        if(this.sprites[0].isAtLastFrame()) {
            this.finished = true;
        }

        if(!this.sprites[0].isAnimDone()) {
            GameCanvas.battle.currentScene.lockCamera(this.owner);
        } else {
            GameCanvas.battle.currentScene.unlockCamera();
            // hand over to the follow-up move once the animation ends
            BaseAction followUp = new BaseAction(this.owner, (short)28, false);
            followUp.start();
            this.owner.activeMove = followUp;
            // These settings are written after followUp.start(), so they take effect over anything
            // that start wrote.
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 20;
            this.owner.attack.pushSpeed = 5;
            GameCanvas.battle.currentScene.overlay = null;
            WeaponHud.showSecondary = true;
        }
    }
}
