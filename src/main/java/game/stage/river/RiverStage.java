/*
 * Runs an interruptible move on state 9 that clears hitList once on frames 12, 16, 20, 24 and 28
 * and lunges on selected frames. Through frame 27 hits push by 1 without knockdown. From frame 28
 * each call restores full attack power and knocks down with launch 15 and push 10.
 */
package game.stage.river;

import game.Character;
import game.effect.BaseAction;

public final class RiverStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public RiverStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        this.owner.attack.maxDamage = this.owner.attackPower;
        super.start();
        // A length of 37 allows frames 0 to 36.
        this.stepFlags = new boolean[37];
        this.stepFlags[12] = true;
        this.stepFlags[16] = true;
        this.stepFlags[20] = true;
        this.stepFlags[24] = true;
        this.stepFlags[28] = true;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 27) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 1;
        } else {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 15;
            this.owner.attack.pushSpeed = 10;
        }

        // Six frames (9, 13, 16, 21, 25 and 28) move by 5 and all others by 0. Frames 16 and 28
        // are also armed in stepFlags, so they move and clear hitList on the same frame.
        if(frame != 9 && frame != 13 && frame != 16 && frame != 21 && frame != 25 && frame != 28) {
            this.moveStep = 0;
        } else {
            this.moveStep = 5;
        }
    }

}
