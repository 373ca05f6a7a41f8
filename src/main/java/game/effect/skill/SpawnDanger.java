/*
 * Plays a start state, a looping state and a final state on the owner, then adds reinforcement
 * actors to the current scene. act leaves the start state when its animation ends, and rewinds the
 * loop animation from frame flagB to flagA until triggerCount passes are counted. When the final
 * animation finishes, isDone spawns up to repeat actors near the owner and returns true.
 */
package game.effect.skill;

import game.Actor;
import game.Animator;
import game.AttackCalculator;
import game.Character;
import game.GameCanvas;
import game.GameUtils;
import game.Action;

/**
 * Sau chuỗi state, gọi thêm actor tiếp viện ở gần owner.
 */
public final class SpawnDanger extends Action {
    private short startState;
    private short loopState;
    private short finalState;
    private byte flagA;
    private byte flagB;
    private byte triggerCount;
    private int count;
    private int repeat = 1;
    private Animator[] sprites;

    public SpawnDanger(Character caster, int stateA, short stateB, short stateC, short stateD, byte flagA, byte flagB, byte triggerCount) {
        this.owner = caster;
        this.loopState = 13;
        this.finalState = 14;
        this.startState = 12;
        this.flagA = 0;
        this.flagB = 7;
        // With triggerCount 3, the loop is rewound three times and the fourth arrival at frame 7
        // switches to finalState, so frames 0 to 7 play four times.
        this.triggerCount = 3;
    }

    public final void start() {
        this.area = new AttackCalculator(owner);
        this.moveStep = 0;
        this.finished = false;
        owner.setState(startState);
        sprites = owner.sprites;
        hitList.clear();
        count = 0;
    }

    public final boolean isDone() {
        if (sprites[0].isAnimDone() && owner.state == finalState) {
            for (int i = 0; i < repeat; i++) {
                // Spawning is skipped while the scene holds 15 or more monsters, but isDone still
                // returns true.
                if (GameCanvas.battle.currentScene.monsterCount < 15) {
                    Actor actor = new Actor(GameCanvas.battle.currentScene.graphics, GameCanvas.battle.currentScene.camera);
                    short spawnX = -1;
                    short spawnY = -1;
                    // Makes five tries along the owner's row at a random x up to 100 units away. A
                    // failed try resets both coordinates to -1, so the check below can tell that
                    // no passable spot was found.
                    for (int attempt = 0; attempt < 5; attempt++) {
                        spawnX = (short)(owner.x + GameUtils.randomInt(-100, 100));
                        spawnY = owner.y;
                        if (GameCanvas.battle.currentScene.isPassable(spawnX, spawnY)) {
                            break;
                        }
                        spawnX = spawnY = -1;
                    }
                    if (spawnX == -1 && spawnY == -1) {
                        // Gives up on all remaining spawns and still ends the action.
                        return true;
                    }
                    actor.setPosition(spawnX, spawnY, (short)-1, (short)10033, (byte)0);
                    actor.setupSpriteAndAi((short)0, (byte)0, (byte)10, (short)100);
                    actor.initStats("Dan quan tiep vien", owner.level, false);
                    byte[] modelData = new byte[1];
                    actor.setDrops(modelData, modelData);
                    GameCanvas.battle.currentScene.addMonster(actor);
                }
            }
            return true;
        }
        return false;
    }

    public final void act() {
        if (owner.state == startState) {
            System.out.println("start");
            if (sprites[0].isAnimDone()) {
                owner.setState(loopState);
                sprites = owner.sprites;
                count = 0;
            }
            return;
        }
        if (owner.state == loopState) {
            if (sprites[0].frameIndex == flagB) {
                if (count < triggerCount) {
                    sprites[0].frameIndex = flagA;
                } else if (count == triggerCount) {
                    owner.setState(finalState);
                    sprites = owner.sprites;
                }
                count++;
            }
        }
    }
}
