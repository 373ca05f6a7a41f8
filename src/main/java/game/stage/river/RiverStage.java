package game.stage.river;

import game.Character;
import game.effect.BaseAction;

public final class RiverStage extends BaseAction {

    // frames on which the cue fires once
    private boolean[] stepFlags;

    public RiverStage(Character owner, short variant) {
        super(owner, (short)9, true);
    }

    public final void start() {
        this.owner.physics.maxDamage = this.owner.speed;
        super.start();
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
            this.owner.physics.critical = false;
            this.owner.physics.attackSpeed = 1;
        } else {
            this.owner.physics.maxDamage = this.owner.speed;
            this.owner.physics.critical = true;
            this.owner.physics.minDamage = 15;
            this.owner.physics.attackSpeed = 10;
        }

        if(frame != 9 && frame != 13 && frame != 16 && frame != 21 && frame != 25 && frame != 28) {
            this.direction = 0;
        } else {
            this.direction = 5;
        }
    }

}
