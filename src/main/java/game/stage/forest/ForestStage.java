/*
 * Runs an interruptible move on state 9 that clears hitList once on frames 8, 12, 15, 20 and 32.
 * Through frame 31 hits push by 3 without knockdown. From frame 32 each call restores full attack
 * power and knocks down with launch 15 and push 10. The owner dashes by 10 on frames 23 to 25 and
 * by 15 from frame 38.
 */
package game.stage.forest;

import game.Character;
import game.effect.BaseAction;

public final class ForestStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public ForestStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        this.owner.attack.maxDamage = this.owner.attackPower;
        super.start();
        // A length of 47 allows frames 0 to 46.
        this.stepFlags = new boolean[47];
        this.stepFlags[8] = true;
        this.stepFlags[12] = true;
        this.stepFlags[15] = true;
        this.stepFlags[20] = true;
        this.stepFlags[32] = true;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 31) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 3;
        } else {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 15;
            this.owner.attack.pushSpeed = 10;
        }

        // Frames below 23 and frames 26 to 37 stand still; for example, frame 30 gets 0 while
        // frame 40 gets 15.
        if(frame >= 23 && frame <= 25) {
            this.moveStep = 10;
        } else if(frame >= 38) {
            this.moveStep = 15;
        } else {
            this.moveStep = 0;
        }

    }

}
