package game.stage.river;

import game.Character;
import game.effect.BaseAction;

public final class RiverBossStage extends BaseAction {

    // frames on which the cue fires once
    private boolean[] stepFlags;

    public RiverBossStage(Character owner, short variant) {
        super(owner, (short)16, false);
    }

    public final void start() {
        super.start();
        this.stepFlags = new boolean[18];
        this.stepFlags[11] = true;
        this.owner.attack.maxDamage = this.owner.speed;
        this.cue.trigger();
    }

    public final void act() {
        short frame;
        if(this.stepFlags[frame = this.sprites[0].frameIndex]) {
            this.cue.trigger();
            this.stepFlags[frame] = false;
        }

        if(frame <= 10) {
            this.owner.attack.critical = false;
            this.owner.attack.power = 3;
        } else {
            this.owner.attack.maxDamage = this.owner.speed * 3;
            this.owner.attack.critical = true;
            this.owner.attack.minDamage = 20;
            this.owner.attack.power = 20;
        }

    }

}
