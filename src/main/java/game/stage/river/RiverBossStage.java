/*
 * Runs a non-interruptible move on state 16. Up to frame 10 hits push by 3 without knockdown. From
 * frame 11, where hitList is cleared once, maxDamage becomes three times attackPower, with
 * knockdown, launch 20 and push 20.
 */
package game.stage.river;

import game.Character;
import game.effect.BaseAction;

public final class RiverBossStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public RiverBossStage(Character owner, short variant) {
        super(owner, (short)16, false);
    }

    public final void start() {
        super.start();
        // A length of 18 allows frames 0 to 17.
        this.stepFlags = new boolean[18];
        this.stepFlags[11] = true;
        this.owner.attack.maxDamage = this.owner.attackPower;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 10) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 3;
        } else {
            // This is recomputed from attackPower on each call, so it does not compound: an
            // attackPower of 12 gives 36 on every frame from 11.
            this.owner.attack.maxDamage = this.owner.attackPower * 3;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 20;
            this.owner.attack.pushSpeed = 20;
        }

    }

}
