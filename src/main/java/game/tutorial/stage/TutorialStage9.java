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
    public final void start()
    {
        super.start();

        triggeredSteps = new boolean[11];
        triggeredSteps[5] = true;

        super.owner.physics.maxDamage = super.owner.speed;

        hitList.clear();
    }

    public final void act()
    {
        short step = sprites[0].frameIndex;

        // marked steps restart the animation once
        if (triggeredSteps[step])
        {
            hitList.clear();
            triggeredSteps[step] = false;
        }

        if (step <= 4)
        {
            super.owner.physics.critical = false;
            super.owner.physics.attackSpeed = 3;
        }
        else
        {
            super.owner.physics.critical = true;
            super.owner.physics.minDamage = 10;
            super.owner.physics.attackSpeed = 10;
        }
    }
}
