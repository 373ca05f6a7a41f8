package game.tutorial.stage;

import game.Character;
import game.effect.BaseAction;

public final class TutorialStage9 extends BaseAction
{
    private boolean[] triggeredSteps;

    public TutorialStage9(final Character character, final short stageId)
    {
        super(character, (short)9, true);
    }

    @Override
    public final void enterState()
    {
        super.enterState();

        triggeredSteps = new boolean[11];
        triggeredSteps[5] = true;

        super.owner.ai.target = super.owner.defaultTarget;

        BaseAction.resetAnimation();
    }

    public final void act()
    {
        short step = sprites[0].frame;

        // marked steps restart the animation once
        if (triggeredSteps[step])
        {
            BaseAction.resetAnimation();
            triggeredSteps[step] = false;
        }

        if (step <= 4)
        {
            super.owner.ai.enabled = false;
            super.owner.ai.speed = 3;
        }
        else
        {
            super.owner.ai.enabled = true;
            super.owner.ai.range = 10;
            super.owner.ai.speed = 10;
        }
    }
}
