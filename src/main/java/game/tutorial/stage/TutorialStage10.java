package game.tutorial.stage;

import game.Character;
import game.effect.BaseAction;

public final class TutorialStage10 extends BaseAction
{
    private boolean[] triggeredSteps;

    public TutorialStage10(final Character character, final short stageId)
    {
        super(character, (short)10, true);
    }

    @Override
    public final void enterState()
    {
        super.owner.ai.target = super.owner.defaultTarget;

        super.enterState();

        triggeredSteps = new boolean[37];
        triggeredSteps[10] = true;
        triggeredSteps[14] = true;
        triggeredSteps[18] = true;
        triggeredSteps[22] = true;
        triggeredSteps[27] = true;

        BaseAction.resetAnimation();
    }

    public final void act()
    {
        final short step = sprites[0].frame;

        // marked steps restart the animation once
        if (triggeredSteps[step])
        {
            BaseAction.resetAnimation();
            triggeredSteps[step] = false;
        }

        if (step <= 27)
        {
            super.owner.ai.enabled = false;
            super.owner.ai.speed = 1;
        }
        else
        {
            super.owner.ai.target = super.owner.defaultTarget;
            super.owner.ai.enabled = true;
            super.owner.ai.range = 15;
            super.owner.ai.speed = 10;
        }

        if (step == 9 || step == 13 || step == 16 || step == 21 || step == 26)
        {
            holdFrames = 3;
        }
        else
        {
            holdFrames = 0;
        }
    }
}
