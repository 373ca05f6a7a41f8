package game.effect.skill;

import game.Character;
import game.effect.BaseAction;

public final class ColorCycle extends BaseAction {
    private boolean[] flags;

    public ColorCycle(Character caster, short invincible) {
        super(caster, (short) 10, true);
    }

    public final void start() {
        super.start();
        flags = new boolean[20];
        flags[7] = true;
        flags[14] = true;
        owner.physics.maxDamage  = owner.speed;
    }

    public final void act() {
        short frame = sprites[0].frameIndex;
        if (flags[frame]) {
            hitList.clear();
            flags[frame] = false;
        }
        if (frame <= 14) {
            owner.physics.critical  = false;
            owner.physics.attackSpeed  = 3;
        } else {
            owner.physics.maxDamage  = owner.speed << 1;
            owner.physics.critical  = true;
            owner.physics.minDamage  = 10;
            owner.physics.attackSpeed  = 10;
        }
    }
}
