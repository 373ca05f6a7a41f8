/*
 * Runs a non-interruptible move on state 29. start fixes a full-power knockdown attack with launch
 * 25 and push 5. act locks the camera on the owner at frame 0, releases it at frame 4, and from
 * frame 5 on moves the owner in steps of 15.
 */
package game.scene.transition;

import game.Character;
import game.GameCanvas;
import game.effect.BaseAction;

public final class ReturnToMapStage extends BaseAction {

    private boolean started;

    public ReturnToMapStage(Character owner, short variant) {
        super(owner, (short)29, false);
    }

    public final void start() {
        super.start();
        // started limits the camera lock to the first frame-0 call after start.
        this.started = true;
        this.owner.attack.maxDamage = this.owner.attackPower;
        this.owner.attack.knockdown = true;
        this.owner.attack.launchSpeed = 25;
        this.owner.attack.pushSpeed = 5;
        this.range = 15;
    }

    public final void act() {
        short frame;
        if((frame = this.sprites[0].frameIndex) == 0 && this.started) {
            this.started = false;
            GameCanvas.battle.currentScene.lockCamera(this.owner);
        }

        if(frame == 4) {
            GameCanvas.battle.currentScene.unlockCamera();
        }

        if(this.sprites[0].frameIndex >= 5) {
            this.moveStep = 15;
        }

    }

}
