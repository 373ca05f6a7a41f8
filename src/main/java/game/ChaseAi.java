package game;

public final class ChaseAi extends Combatant {

    ChaseAi(Actor actor) {
        super(actor);
        this.behaviorTicks = 0;
        this.behavior = 0;
        this.behaviorChances = new byte[] { 0, 20, 30, 50 }; // chances of idling, keeping distance, attacking
    }

    /**
     * The distance must be strictly less than limitX and limitY.
     */
    final boolean isReady() {
        if (Math.abs(this.unit.x - this.target.x) < Combatant.limitX
                && Math.abs(this.unit.y - this.target.y) < Combatant.limitY) {
            return true;
        }
        return false;
    }

    /**
     * A rangeY of -1 always gives true. Otherwise the result is false once either axis distance
     * reaches its range, and a rangeX of -1 skips the X test.
     */
    final boolean canAct() {
        if (((Math.abs(this.unit.x - this.target.x) >= this.rangeX && this.rangeX != -1)
                || Math.abs(this.unit.y - this.target.y) >= this.rangeY)
                && this.rangeY != -1) {
            return false;
        }
        return true;
    }

    final void onUpdate() {
        int w = 0;
        this.behaviorTicks++;
        // Any behavior ends after 20 ticks. The roll below then picks a new one in the same tick.
        if (this.behaviorTicks > 20) {
            finishAction();
        }
        if (this.behavior == 0) {
            rollDice();
            // Default bands are dice below 20, then below 50, then below 100. Any higher roll
            // leaves behavior 0, and the tick does nothing.
            if (this.dice < this.behaviorChances[1]) {
                this.behavior = 1;
            } else if (this.dice < this.behaviorChances[1] + this.behaviorChances[2]) {
                this.behavior = 2;
            } else if (this.dice < this.behaviorChances[1] + this.behaviorChances[2] + this.behaviorChances[3]) {
                this.behavior = 3;
            }
        }
        switch (this.behavior) {
            case 0:
                return;
            case 1:
                standStill(5);
                return;
            case 2:
                // The unit keeps to a window between 2x and 4x the range from the target. Example:
                // rangeX 10 with target x 100 and an odd flipX gives x 120 to 140.
                int reactionRangeX = 2 * this.rangeX;
                int attackRangeX = 4 * this.rangeX;
                int reactionRangeY = 2 * this.rangeY;
                int attackRangeY = 4 * this.rangeY;
                // Bit 1 of the roll puts the window on the +x side and bit 2 on the +y side.
                int flipX = this.dice % 4;
                short cx = this.unit.x;
                short cy = this.unit.y;
                int wMinX;
                int wMaxX;
                int wMinY;
                int wMaxY;
                if ((flipX & 1) != 0) {
                    wMinX = this.target.x + reactionRangeX;
                    wMaxX = this.target.x + attackRangeX;
                } else {
                    wMinX = this.target.x - attackRangeX;
                    wMaxX = this.target.x - reactionRangeX;
                }
                if ((flipX & 2) != 0) {
                    wMinY = this.target.y + reactionRangeY;
                    wMaxY = this.target.y + attackRangeY;
                } else {
                    wMinY = this.target.y - attackRangeY;
                    wMaxY = this.target.y - reactionRangeY;
                }
                int moveX = cx < wMinX ? 1 : cx > wMaxX ? 2 : 0;
                int moveY = cy < wMinY ? 8 : cy > wMaxY ? 4 : 0;
                // Only one axis is moved at a time; the roll decides which one has priority
                if (this.dice > this.behaviorChances[1] + this.behaviorChances[2] / 2) {
                    // With the default chances the split is at 20 + 30 / 2 = 35. Rolls 36 to 49
                    // move X first, and rolls 20 to 35 move Y first.
                    w = moveX == 0 ? moveY : moveX;
                } else {
                    w = moveY != 0 ? moveY : moveX;
                }
                // Inside the window the unit stops and the behavior ends, so the next tick rolls
                // again.
                if (w == 0) {
                    // The state is set only when it changes or its animation has finished, so a
                    // running animation is not restarted every tick.
                    if (this.unit.state != 0 || this.unit.isAnimDone()) {
                        this.unit.setState((short) 0);
                    }
                    finishAction();
                    return;
                }
                if (this.unit.state != 1 || this.unit.isAnimDone()) {
                    this.unit.setState((short) 1);
                }
                this.unit.moveDirection = (byte) w;
                return;
            case 3:
                act();
                return;
            default:
                return;
        }
    }

    /**
     * Resetting to 0 makes the next onUpdate roll a new behavior.
     */
    final void finishAction() {
        this.behavior = 0;
        this.behaviorTicks = 0;
    }
}
