/*
 * Plays state 11 as a single attack with damage equal to attackPower and launch and push speeds of
 * 10; nothing changes per frame.
 */
package game.effect.skill;

import game.Character;
import game.effect.BaseAction;

public final class SpeedBoost extends BaseAction {
    public SpeedBoost(Character caster, short invincible) {
        super(caster, (short) 11, true);
    }

    public final void start() {
        super.start();
        owner.attack.maxDamage  = owner.attackPower;
        owner.attack.launchSpeed  = 10;
        owner.attack.pushSpeed  = 10;
    }
}
