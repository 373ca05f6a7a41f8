/*
 * Runs an interruptible move on state 9 made of rising attack bands and short dashes. start sets
 * full attack power and arms frames 12 to 38 so hitList is cleared once on each. act picks the
 * band and the movement step for the current frame. Through frame 27 hits push by 3, and through
 * 35 by 1. Frames 36 to 38 knock down with launch 5 and push 5. Later frames restore full power
 * and knock down with launch and push 10.
 */
package game.stage.early;

import game.Character;
import game.effect.BaseAction;

public final class OpeningStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public OpeningStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        this.owner.attack.maxDamage = this.owner.attackPower;
        super.start();
        // A length of 46 allows frames 0 to 45.
        this.stepFlags = new boolean[46];
        this.stepFlags[12] = true;
        this.stepFlags[17] = true;
        this.stepFlags[21] = true;
        this.stepFlags[26] = true;
        this.stepFlags[28] = true;
        this.stepFlags[28] = true;
        this.stepFlags[30] = true;
        this.stepFlags[32] = true;
        this.stepFlags[35] = true;
        this.stepFlags[38] = true;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        // Bands are tested in rising order and the first bound the frame fits wins. For example,
        // frame 37 fails 27 and 35, then fits 38, giving launch 5 and push 5.
        if(frame <= 27) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 3;
        } else if(frame <= 35) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 1;
        } else if(frame <= 38) {
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 5;
            this.owner.attack.pushSpeed = 5;
        } else {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 10;
        }

        // Frames 13, 19 and 22 dash by 5, and frames 37 to 39 by 15. Every other frame stands
        // still; the early return keeps the 15 from being overwritten by 0.
        if(frame != 13 && frame != 19 && frame != 22) {
            if(frame == 37 || frame == 38 || frame == 39) {
                this.moveStep = 15;
                return;
            }

            this.moveStep = 0;
        } else {
            this.moveStep = 5;
        }
    }

}
