/*
 * Plays state 10 as an attack with three hit windows: hitList is cleared once at frames 7 and 14
 * so targets can be hit again. Frames up to 14 use plain damage with push 3, and later frames
 * double the damage and add knockdown, launch 10 and push 10. Frame indices look up a 20-entry
 * table, so they must stay below 20.
 */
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
        owner.attack.maxDamage  = owner.attackPower;
    }

    public final void act() {
        short frame = sprites[0].frameIndex;
        if (flags[frame]) {
            hitList.clear();
            flags[frame] = false;
        }
        if (frame <= 14) {
            owner.attack.knockdown  = false;
            owner.attack.pushSpeed  = 3;
        } else {
            owner.attack.maxDamage  = owner.attackPower << 1;
            owner.attack.knockdown  = true;
            owner.attack.launchSpeed  = 10;
            owner.attack.pushSpeed  = 10;
        }
    }
}
