package game.stage.early;

import game.Character;
import game.effect.BaseAction;

public final class IntroStage extends BaseAction {

    // frames on which the cue fires once
    private boolean[] stepFlags;

    public IntroStage(Character owner, short variant) {
        super(owner, (short)8, true);
    }

    public final void start() {
        super.start();
        this.stepFlags = new boolean[11];
        this.stepFlags[5] = true;
        this.owner.physics.maxDamage = this.owner.speed;
        this.hitList.clear();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.hitList.clear();
            this.stepFlags[frame] = false;
        }

        if(frame <= 4) {
            this.owner.physics.critical = false;
            this.owner.physics.attackSpeed = 3;
        } else {
            this.owner.physics.critical = true;
            this.owner.physics.minDamage = 10;
            this.owner.physics.attackSpeed = 10;
        }
    }
}
