/*
 * Enemy control loop: each onUpdate either holds still or calls act, keeping the chosen mode until
 * finishAction clears it. isReady and canAct compare distance to the target with inherited limits
 * and ranges.
 */
package game;

public final class EnemyAi extends Combatant {
    private int roll;
    private int mode = 0;
    private int modeTicks = 0;

    public EnemyAi(Actor owner) {
        super(owner);
        this.behaviorChances = new byte[4];
    }

    final boolean isReady() {
        return Math.abs(this.unit.x - this.target.x) < limitX && Math.abs(this.unit.y - this.target.y) < limitY;
    }

    final boolean canAct() {
        // Because of operator grouping, this is true whenever rangeY is -1, while a rangeX of -1
        // only waives the horizontal test.
        return ((Math.abs(this.unit.x - this.target.x) < rangeX || rangeX == -1) && Math.abs(this.unit.y - this.target.y) < rangeY || rangeY == -1);
    }

    final void onUpdate() {
        ++this.modeTicks;
        // On the 21st tick the mode clears, so the block below rolls a new mode in that same
        // update.
        if (this.modeTicks > 20) {
            this.finishAction();
        }

        // Choose a new action: mode 1 with a 30% chance, otherwise mode 2
        if (this.mode == 0) {
            this.roll = GameUtils.randomInt(0, 100);
            if (this.roll < 30) {
                this.mode = 1;
            } else {
                this.mode = 2;
            }
        }

        switch (this.mode) {
            case 1:
                this.standStill(5);
                break;
            case 2:
                this.act();
        }

    }

    final void finishAction() {
        this.mode = 0;
        this.modeTicks = 0;
    }
}
