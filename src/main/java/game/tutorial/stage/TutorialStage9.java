/*
 * Sets the attack values of action 9 frame by frame, using the first sprite's current frame.
 * Frames 0 to 4 push lightly without knockdown. From frame 5 on, hits knock down and launch, and
 * the hit list is cleared once on reaching frame 5.
 */
package game.tutorial.stage;

import game.Character;
import game.effect.BaseAction;

public final class TutorialStage9 extends BaseAction
{
    private boolean[] triggeredSteps;

    /**
     * The stageId argument is not used; the action id is fixed at 9.
     */
    public TutorialStage9(final Character character, final short stageId)
    {
        super(character, (short)9, true);
    }

    @Override
    public final void start()
    {
        super.start();

        // Sized 11, so act expects frame indexes 0 to 10; only frame 5 is marked.
        triggeredSteps = new boolean[11];
        triggeredSteps[5] = true;

        super.owner.attack.maxDamage = super.owner.attackPower;

        hitList.clear();
    }

    public final void act()
    {
        short step = sprites[0].frameIndex;

        // marked steps clear the hit list once
        if (triggeredSteps[step])
        {
            hitList.clear();
            triggeredSteps[step] = false;
        }

        // Example: frame 4 pushes at speed 3 with no knockdown, while frame 5 launches at 10 and
        // pushes at 10.
        if (step <= 4)
        {
            super.owner.attack.knockdown = false;
            super.owner.attack.pushSpeed = 3;
        }
        else
        {
            super.owner.attack.knockdown = true;
            super.owner.attack.launchSpeed = 10;
            super.owner.attack.pushSpeed = 10;
        }
    }
}
