/*
 * Runs an interruptible move on state 9 whose hitList is cleared once at each of eight armed
 * frames, from frame 8 to frame 27. Up to frame 26 hits only push by 1 without knockdown. From
 * frame 27 each call restores full attack power and knocks down with launch 15 and push 10. On
 * frames 17 to 28 the owner moves by 3.
 */
package game.stage.cave;

import game.Character;
import game.effect.BaseAction;

public final class CaveStage extends BaseAction {

    // frames on which the hit list is cleared once
    private boolean[] stepFlags;

    public CaveStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        // maxDamage is written before super.start(), and act writes it again on every frame from
        // 27.
        this.owner.attack.maxDamage = this.owner.attackPower;
        super.start();
        // A length of 34 allows frames 0 to 33.
        this.stepFlags = new boolean[34];
        this.stepFlags[8] = true;
        this.stepFlags[11] = true;
        this.stepFlags[14] = true;
        this.stepFlags[17] = true;
        this.stepFlags[19] = true;
        this.stepFlags[20] = true;
        this.stepFlags[21] = true;
        this.stepFlags[27] = true;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 26) {
            this.owner.attack.knockdown = false;
            this.owner.attack.pushSpeed = 1;
        } else {
            this.owner.attack.maxDamage = this.owner.attackPower;
            this.owner.attack.knockdown = true;
            this.owner.attack.launchSpeed = 15;
            this.owner.attack.pushSpeed = 10;
        }

        // The movement window spans both attack bands: frame 20 moves by 3 with the light push,
        // and frames 27 and 28 move while knocking down.
        if(frame >= 17 && frame <= 28) {
            this.moveStep = 3;
        } else {
            this.moveStep = 0;
        }
    }

}
