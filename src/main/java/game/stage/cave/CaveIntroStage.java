package game.stage.cave;

import game.Character;
import game.effect.BaseAction;

public final class CaveIntroStage extends BaseAction {

    // frames on which the cue fires once
    private boolean[] stepFlags;

    public CaveIntroStage(Character owner, short variant) {
        super(owner, (short)8, true);
    }

    public final void start() {
        super.start();
        this.stepFlags = new boolean[9];
        this.stepFlags[3] = true;
        this.owner.attack.maxDamage = this.owner.speed;
        this.cue.trigger();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.cue.trigger();
            this.stepFlags[frame] = false;
        }

        if(frame <= 3) {
            this.owner.attack.critical = false;
            this.owner.attack.power = 3;
        } else {
            this.owner.attack.critical = true;
            this.owner.attack.minDamage = 10;
            this.owner.attack.power = 10;
        }
    }

}
