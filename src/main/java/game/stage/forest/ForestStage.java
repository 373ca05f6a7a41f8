package game.stage.forest;

import game.Character;
import game.effect.BaseAction;

public final class ForestStage extends BaseAction {

    // frames on which the cue fires once
    private boolean[] stepFlags;

    public ForestStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        this.owner.physics.maxDamage = this.owner.speed;
        super.start();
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
            this.owner.physics.critical = false;
            this.owner.physics.attackSpeed = 3;
        } else {
            this.owner.physics.maxDamage = this.owner.speed;
            this.owner.physics.critical = true;
            this.owner.physics.minDamage = 15;
            this.owner.physics.attackSpeed = 10;
        }

        if(frame >= 23 && frame <= 25) {
            this.direction = 10;
        } else if(frame >= 38) {
            this.direction = 15;
        } else {
            this.direction = 0;
        }

    }

}
