/*
 * Runs an interruptible move on state 8. start arms frame 3 and sets maxDamage to the owner's
 * attackPower. act clears hitList once on frame 3. Through frame 3 the attack is a light push by
 * 3, and after it a knockdown with launch and push 10.
 */
package game.stage.cave;

import game.Character;
import game.effect.BaseAction;

public final class CaveIntroStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public CaveIntroStage(Character owner, short variant) {
        super(owner, (short)8, true);
    }

    public final void start() {
        super.start();
        // A length of 9 allows frame indexes 0 to 8; a higher frame would throw on lookup.
        this.stepFlags = new boolean[9];
        this.stepFlags[3] = true;
        this.owner.attack.maxDamage = this.owner.attackPower;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        // Resetting the flag means a frame read over several act calls clears hitList only once.
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 3) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 3;
        } else {
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 10;
            this.owner.attack.pushSpeed = 10;
        }
    }

}
