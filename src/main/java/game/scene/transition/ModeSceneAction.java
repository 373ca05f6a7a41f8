/*
 * Runs one of three variants, chosen by mode, of a move on a caller-supplied state id, and
 * finishes when the first sprite's animation ends. start puts the owner in that state, shares the
 * owner's sprite array and points movement the way the owner faces. For modes 0 to 2 it also sets
 * a full-power knockdown attack and arms that mode's frames. act then clears hitList once on each
 * armed frame. After frame 7 it switches every mode to moving by 2 with launch 12 and push 20.
 */
package game.scene.transition;

import game.Action;
import game.Animator;
import game.Character;

public final class ModeSceneAction extends Action {

    private short stateId;
    private short mode;
    /**
     * This is the owner's own sprite array, taken in start, so isDone and act read the same
     * animator the owner shows.
     */
    private Animator[] sprites;
    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public ModeSceneAction(Character owner, short stateId, short mode) {
        this.owner = owner;
        this.stateId = stateId;
        this.range = 10;
        this.mode = mode;
    }

    /**
     * This relies on start having run first; until then sprites is null.
     */
    public final boolean isDone() {
        return this.sprites[0].isAnimDone();
    }

    public final void start() {
        this.finished = false;
        this.moveStep = 0;
        this.range = 10;
        this.owner.setState(this.stateId);
        this.sprites = this.owner.sprites;
        this.owner.moveDirection = this.owner.faceDirection;
        this.hitList.clear();
        // Any mode other than 0, 1 or 2 leaves the attack settings from earlier moves in place and
        // arms no frames.
        if(this.mode == 0) {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 0;
        } else if(this.mode == 1) {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 0;
        } else if(this.mode == 2) {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 0;
        }

        this.stepFlags = new boolean[30];
        // Mode 0 arms frames 3, 5 and 7, and mode 1 arms frames 5 and 8. Mode 2 arms frames 2, 4,
        // 6 and 8 and also starts moving at once with step 2. The array length of 30 allows frames
        // 0 to 29.
        if(this.mode == 0) {
            this.stepFlags[3] = true;
            this.stepFlags[5] = true;
            this.stepFlags[7] = true;
        } else if(this.mode == 1) {
            this.stepFlags[5] = true;
            this.stepFlags[8] = true;
        } else if(this.mode == 2) {
            this.moveStep = 2;
            this.stepFlags[2] = true;
            this.stepFlags[4] = true;
            this.stepFlags[6] = true;
            this.stepFlags[8] = true;
        }
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        // From frame 8 on, this overrides the per-mode attack set in start, so every mode ends
        // with the same hit.
        if(frame > 7) {
            this.moveStep = 2;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 12;
            this.owner.attack.pushSpeed = 20;
        }

    }

}
