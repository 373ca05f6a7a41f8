/*
 * Drives a non-interruptible move on animation state 30, changing the camera, screen shake,
 * overlay and the owner's attack settings as the first sprite's frame index advances. start arms
 * thirteen frames in stepFlags and sets a pending flag. act is called repeatedly and reads the
 * frame index. On frame 0 it locks the camera and installs a BishaEffect overlay, later frames
 * release them, and each armed frame clears hitList once. The attack grows in bands: push rises
 * from frame 20, knockdown comes in from frame 30, and a harder launch from frame 39.
 */
package game.scene.transition;

import game.BishaEffect;
import game.Character;
import game.GameCanvas;
import game.effect.BaseAction;

public final class BattleEventStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;
    private boolean pending;

    public BattleEventStage(Character owner, short variant) {
        super(owner, (short)30, false);
    }

    public final void start() {
        super.start();
        this.interruptible = false;
        // pending limits the frame-0 camera lock and overlay to once per start, even if frame 0 is
        // read on several act calls.
        this.pending = true;
        this.range = 80;
        // A length of 50 bounds the frame index act can look up; a frame of 50 or more would throw
        // on the lookup.
        this.stepFlags = new boolean[50];
        this.stepFlags[7] = true;
        this.stepFlags[9] = true;
        this.stepFlags[11] = true;
        this.stepFlags[13] = true;
        this.stepFlags[15] = true;
        this.stepFlags[17] = true;
        this.stepFlags[19] = true;
        this.stepFlags[21] = true;
        this.stepFlags[23] = true;
        this.stepFlags[25] = true;
        this.stepFlags[28] = true;
        this.stepFlags[32] = true;
        this.stepFlags[39] = true;
        this.owner.attack.maxDamage = this.owner.attackPower;
    }

    public final void act() {
        short frame;
        if((frame = this.sprites[0].frameIndex) == 0) {
            if(this.pending) {
                this.pending = false;
                GameCanvas.battle.currentScene.lockCamera(this.owner);
                GameCanvas.battle.currentScene.overlay = new BishaEffect();
            }
        } else if(frame == 4) {
            // Frame 4 releases the lock taken on frame 0 and starts a light shake. Frame 39 swaps
            // to a stronger shake, and frame 43 ends the shaking and removes the overlay.
            GameCanvas.battle.currentScene.unlockCamera();
            GameCanvas.battle.currentScene.shake(0, 3);
        } else if(frame == 39) {
            GameCanvas.battle.currentScene.stopShake();
            GameCanvas.battle.currentScene.shake(0, 10);
        } else if(frame == 43) {
            GameCanvas.battle.currentScene.stopShake();
            GameCanvas.battle.currentScene.overlay = null;
        }

        // Resetting the flag after use means a frame read over several act calls clears hitList
        // only once.
        if(this.stepFlags[frame]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        // Bands are tested from the highest down, so each frame gets exactly one. For example,
        // frame 34 fails >=39 and passes >=30, giving knockdown with launch 25 and push 1. Frames
        // 20 to 29 change only pushSpeed, so knockdown keeps its last value.
        if(frame >= 39) {
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 30;
            this.owner.attack.pushSpeed = 10;
        } else if(frame >= 30) {
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 25;
            this.owner.attack.pushSpeed = 1;
        } else if(frame >= 20) {
            this.owner.attack.pushSpeed = 5;
        } else {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 1;
        }

        // Frames 1 to 13 step by 1 and frames 23 to 25 by 20. Frame 0, frames 14 to 22 and frames
        // from 26 on fall through to 0.
        if(frame != 0) {
            if(frame <= 13) {
                this.moveStep = 1;
                return;
            }

            if(frame >= 23 && frame <= 25) {
                this.moveStep = 20;
                return;
            }
        }

        this.moveStep = 0;
    }

}
