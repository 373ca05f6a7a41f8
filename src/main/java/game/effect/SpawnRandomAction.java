/*
 * Drives the owner through an optional start state, a repeated end state and a trigger state, and
 * at the trigger frame scatters stationary projectiles around the owner. start enters startState,
 * or goes straight to triggerState when startState is -1. act replays endState until stepLimit is
 * reached and then switches to triggerState. isDone is true once the trigger state's animation
 * finishes.
 */
package game.effect;

import game.Animator;
import game.AttackCalculator;
import game.Character;
import game.GameCanvas;
import game.GameUtils;
import game.Missile3;
import game.Action;

/**
 * Spawn ngẫu nhiên các projectile trong một vùng gần owner.
 */
public final class SpawnRandomAction extends Action {
    private short startState;
    private short endState;
    private short triggerState;
    private short projectileId;
    private short triggerFrame;
    private Animator[] sprites;
    private int step;
    private byte stepLimit;
    private byte power;

    public SpawnRandomAction(Character character, short startState, short triggerState, short damage, byte range) {
        this.owner = character;
        // With both set to -1, start enters triggerState 13 directly, and the sequence is just
        // that state with projectiles at frame 14.
        this.startState = -1;
        this.endState = -1;
        this.triggerState = 13;
        this.projectileId = 56;
        this.triggerFrame = 14;
        this.stepLimit = -1;
        this.power = 16;
    }

    public SpawnRandomAction(Character character, short id, short state, short hit, byte power, short damage, short range, byte targets) {
        this.owner = character;
        this.startState = id;
        this.endState = state;
        this.triggerState = hit;
        // Arguments map by position, not by name: damage becomes projectileId, range becomes
        // triggerFrame, and targets becomes power, which later sets each projectile's life.
        this.projectileId = damage;
        this.triggerFrame = range;
        this.stepLimit = 3;
        this.power = targets;
    }

    public final boolean isDone() {
        if (sprites[0].isAnimDone() && owner.state == triggerState) {
            return true;
        }
        return false;
    }

    public final void start() {
        this.area = new AttackCalculator(owner);
        this.moveStep = 0;
        this.step = 0;
        this.finished = false;
        this.interruptible = true;
        this.area.knockdown = false;
        this.area.launchSpeed = 10;
        if (startState != -1) {
            owner.setState(startState);
        } else {
            owner.setState(triggerState);
        }
        this.sprites = this.owner.sprites;
        this.hitList.clear();
    }

    public final void act() {
        short x, y;
        if (owner.state == startState) {
            System.out.println("start");
            if (sprites[0].isAnimDone()){
                owner.setState(endState);
                sprites = owner.sprites;
                step = 0;
                return;
            }
        } else if (owner.state == endState) {
            if (sprites[0].isAnimDone()){
                // With stepLimit 3, the end animation is rewound at steps 0 to 2 and the trigger
                // state is set at step 3, so endState plays four times.
                if (step < stepLimit) {
                    sprites[0].frameIndex = 0;
                } else if (step == stepLimit) {
                    owner.setState(triggerState);
                    sprites = owner.sprites;
                }
                step++;
                return;
            }
        } else if (owner.state == triggerState) {
            if (sprites[0].frameIndex == triggerFrame) {
                // Makes 10 tries at random points up to 100 units from the owner on each axis.
                // Impassable points are skipped rather than retried, so between 0 and 10
                // projectiles appear.
                for (int i = 0; i < 10; i++) {
                    x = (short)(owner.x + GameUtils.randomInt(-100, 100));
                    y = (short)(owner.y + GameUtils.randomInt(-100, 100));
                    if (GameCanvas.battle.currentScene.isPassable(x, y)) {
                        AttackCalculator calc = new AttackCalculator(owner);
                        (calc).maxDamage = owner.attackPower;
                        Missile3 missile = new Missile3(GameCanvas.graphics, GameCanvas.viewport,
                                new Animator(owner.spriteSheets[0]), projectileId, calc);
                        missile.x = x;
                        missile.y = y;
                        missile.groundOffset = 0;
                        // Speed 0 keeps each projectile where it lands, and life takes power.
                        missile.speed = 0;
                        missile.life = power;
                        missile.moveDirection = owner.faceDirection;
                        missile.updateFlip();
                        GameCanvas.battle.currentScene.addMissile(missile);
                    }
                }
            }
        }
    }
}
