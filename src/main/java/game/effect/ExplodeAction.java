/*
 * Runs a three-state sequence on a character, then removes it from the current scene. start enters
 * the opening state with a tripled-damage area. act advances a frame counter each time the
 * animation ends, switching to the middle state, replaying it, then switching to the closing
 * state. isDone reports completion and performs the removal.
 */
package game.effect;

import game.Actor;
import game.Animator;
import game.AttackCalculator;
import game.Character;
import game.GameCanvas;
import game.Action;

/**
 * Chuỗi bắt đầu, lặp và kết thúc; khi xong thì gỡ character khỏi trận.
 */
public final class ExplodeAction extends Action {
    private Character character;
    private short startState;
    private short midState;
    private short endState;
    private short frameCount;
    private short frame;
    private Animator[] sprites;

    public ExplodeAction(Character character, short lifetime, short damage, short speed, short control) {
        this.character = character;
        this.startState = 13;
        this.midState = 14;
        this.endState = 15;
        // With 4, the middle state plays four times: it is entered at frame 0 and rewound at
        // frames 1 to 3, and the closing state is set at frame 4.
        this.frameCount = 4;
    }

    public final void start() {
        this.area = new AttackCalculator(character);
        this.area.maxDamage *= 3;
        this.moveStep = 0;
        this.finished = false;
        this.interruptible = true;
        character.setState(startState);
        sprites = character.sprites;
        this.character.attack.knockdown = knockdown;
        this.character.attack.launchSpeed = launchSpeed;
        this.character.attack.pushSpeed = pushSpeed;
        hitList.clear();
        frame = 0;
    }

    public final boolean isDone() {
        if (sprites[0].isAnimDone()) {
            if (frame >= frameCount) {
                // Removal happens inside isDone, so a call that returns true also takes the
                // character out of the scene.
                GameCanvas.battle.currentScene.removeMonster((Actor) character);
                return true;
            }
        }
        return false;
    }

    public final void act() {
        if (sprites[0].isAnimDone()) {
            if (frame == 0) {
                character.setState(midState);
                sprites = character.sprites;
            } else if (frame < frameCount) {
                sprites[0].frameIndex = 0;
            } else if (frame == frameCount) {
                character.setState(endState);
                sprites = character.sprites;
            }
            frame++;
        }
    }
}
