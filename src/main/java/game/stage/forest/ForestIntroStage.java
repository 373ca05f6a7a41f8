/*
 * Runs an interruptible move on state 8 that clears hitList once on frames 3 and 6. The attack is
 * a light push by 3 through frame 5 and a knockdown with launch and push 10 from frame 6. The
 * owner moves by 5 through frame 8, then stops.
 */
package game.stage.forest;

import game.Character;
import game.effect.BaseAction;

public final class ForestIntroStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public ForestIntroStage(Character owner, short variant) {
        super(owner, (short)8, true);
    }

    public final void start() {
        super.start();
        // A length of 11 allows frames 0 to 10.
        this.stepFlags = new boolean[11];
        this.stepFlags[3] = true;
        this.stepFlags[6] = true;
        this.owner.attack.maxDamage = this.owner.attackPower;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 5) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 3;
        } else {
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 10;
        }

        // Movement runs past the change of attack, so frames 6 to 8 both knock down and move by 5.
        if(frame <= 8) {
            this.moveStep = 5;
        } else {
            this.moveStep = 0;
        }
    }

}
