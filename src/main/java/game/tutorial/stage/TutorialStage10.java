/*
 * Sets the attack values of action 10 frame by frame, using the first sprite's current frame.
 * start arms a set of frames that each clear the hit list once. act keeps hits light without
 * knockdown up to frame 27 and makes them knock down and launch after it. Five single frames move
 * the owner by a short step.
 */
package game.tutorial.stage;

import game.Character;
import game.effect.BaseAction;

public final class TutorialStage10 extends BaseAction
{
    private boolean[] triggeredSteps;

    /**
     * The stageId argument is not used; the action id is fixed at 10.
     */
    public TutorialStage10(final Character character, final short stageId)
    {
        super(character, (short)10, true);
    }

    @Override
    public final void start()
    {
        super.owner.attack.maxDamage = super.owner.attackPower;

        super.start();

        // Sized 37, so act expects frame indexes 0 to 36; the marked frames clear hitList once
        // each per start.
        triggeredSteps = new boolean[37];
        triggeredSteps[10] = true;
        triggeredSteps[14] = true;
        triggeredSteps[18] = true;
        triggeredSteps[22] = true;
        triggeredSteps[27] = true;

        hitList.clear();
    }

    public final void act()
    {
        final short step = sprites[0].frameIndex;

        // marked steps clear the hit list once
        if (triggeredSteps[step])
        {
            hitList.clear();
            triggeredSteps[step] = false;
        }

        if (step <= 27)
        {
            super.owner.attack.knockdown = false;
            super.owner.attack.pushSpeed = 1;
        }
        else
        {
            // Damage is reset to the owner's attack power on every frame after 27.
            super.owner.attack.maxDamage = super.owner.attackPower;
            super.owner.attack.knockdown = true;
            super.owner.attack.launchSpeed = 15;
            super.owner.attack.pushSpeed = 10;
        }

        // On the five listed frames the action moves 3 per step; on all other frames it stays in
        // place.
        if (step == 9 || step == 13 || step == 16 || step == 21 || step == 26)
        {
            moveStep = 3;
        }
        else
        {
            moveStep = 0;
        }
    }
}
