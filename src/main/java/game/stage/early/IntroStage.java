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
        this.owner.attack.maxDamage = this.owner.speed;
        this.cue.trigger();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.cue.trigger();
            this.stepFlags[frame] = false;
        }

        if(frame <= 4) {
            this.owner.attack.critical = false;
            this.owner.attack.power = 3;
        } else {
            this.owner.attack.critical = true;
            this.owner.attack.minDamage = 10;
            this.owner.attack.power = 10;
        }
    }
}
