/*
 * Plays an opening state, a looping wait state and an end state on the owner, then buffs monsters.
 * act moves from the opening state to the wait state when its animation ends, and counts how often
 * the wait animation reaches frame flagOff. Once the end state's animation finishes, isDone gives
 * a speed buff of type effectType to each monster in the current scene that has none and is in
 * bounds.
 */
package game.effect;

import game.Actor;
import game.Animator;
import game.AttackCalculator;
import game.Character;
import game.GameCanvas;
import game.SpeedBuff;
import game.Action;

/**
 * Chuỗi bước gọn: bắt đầu, lặp hiệu ứng, rồi kết thúc để kích hoạt buff.
 */
public final class SequenceScript extends Action {
    private short startState;
    private short waitState;
    private short endState;
    private short effectType;
    private byte flagOn;
    private byte flagOff;
    private byte stepLimit;

    private int step;

    private Animator[] sprites;

    public SequenceScript(Character caster, short range, short number, short speed, short duration, byte npcNumber, byte modId, byte loop) {
        this.owner = caster;
        this.waitState = 15;
        this.endState = 16;
        this.startState = 14;
        this.flagOn = 0;
        this.flagOff = 1;
        // With stepLimit 5, the wait animation is sent back to frame flagOn five times (steps 0 to
        // 4). The sixth time it reaches flagOff, at step 5, the end state is set.
        this.stepLimit = 5;
        this.effectType = 2;
    }

    public final void start() {
        this.area = new AttackCalculator(owner);
        this.moveStep = 0;
        this.finished = false;
        owner.setState(startState);
        sprites = owner.sprites;
        hitList.clear();
        // step stays -1 until the opening animation ends, so it counts only wait-state passes.
        step = -1;
    }

    public final boolean isDone() {
        if (sprites[0].isAnimDone() && owner.state == endState) {
            activateBuffs();
            return true;
        }
        return false;
    }

    public final void act() {
        if (owner.state == startState) {
            System.out.println("start");
            if (sprites[0].isAnimDone()){
                owner.setState(waitState);
                sprites = owner.sprites;
                step = 0;
            }
            return;
        }
        if (owner.state == waitState) {
            if (sprites[0].frameIndex == flagOff) {
                if (step < stepLimit) {
                    sprites[0].frameIndex = flagOn;
                } else if (step == stepLimit) {
                    owner.setState(endState);
                    sprites = owner.sprites;
                }
                step++;
            }
        }
    }

    private void activateBuffs() {
        Actor[] actors = GameCanvas.battle.currentScene.monsters;
        for (int i = 0; i < GameCanvas.battle.currentScene.monsterCount; i++) {
            if (actors[i].activeBuff == null && GameCanvas.battle.currentScene.isInBounds(actors[i])) {
                actors[i].activeBuff = new SpeedBuff(actors[i], effectType);
                actors[i].activeBuff.activate();
            }
        }
    }
}
