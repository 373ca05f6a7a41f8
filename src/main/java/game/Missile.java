/*
 * Homing projectile: launch places it, and each updateView call steers toward the target, moves it
 * by speed, and counts life down. Steering runs every interval ticks (2) and settles the vertical
 * gap before the horizontal one. Direction codes are 1 for +x, 2 for -x, 4 for -y and 8 for +y.
 * The half-size dead zones come only from launch, so launch must run before updateView.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Missile extends Missile3 {
    private Character target;
    private int halfWidth, halfHeight;
    private byte interval;

    public Missile(Graphics g, Camera camera, Animator animation, short missileId,
                   Character target, byte firstFlag, byte secondFlag, AttackCalculator attackCalculator) {
        super(g, camera, animation, missileId, attackCalculator);
        this.target = target;
        this.interval = 2;
        this.loopAnimId = missileId;
        this.animation.setAnimation(missileId);
    }

    public final void updateView() {
        // Re-aim at the target every few ticks, vertical offset first
        if (life % interval == 0) {
            Missile currentMissile = this;

            // With halfHeight 8, missile y 100 and target y 90, the gap of 10 is at least 8, so
            // the direction becomes 4. If both gaps are inside the half sizes, the direction is
            // kept.
            if (currentMissile.y - currentMissile.target.y >= currentMissile.halfHeight)
                currentMissile.moveDirection = 4;
            else if (currentMissile.y - currentMissile.target.y <= -currentMissile.halfHeight)
                currentMissile.moveDirection = 8;
            else if (currentMissile.x - currentMissile.target.x >= currentMissile.halfWidth)
                currentMissile.moveDirection = 2;
            else if (currentMissile.x - currentMissile.target.x <= -currentMissile.halfWidth)
                currentMissile.moveDirection = 1;

            updateFlip();
        }

        if (moveDirection == 2) {
            x -= speed;
        } else if (moveDirection == 1) {
            x += speed;
        } else if (moveDirection == 4) {
            y -= speed;
        } else if (moveDirection == 8) {
            y += speed;
        }

        life--;

        // The looping animation restarts from frame 0, while any other finished animation ends the
        // missile by zeroing life.
        if (animation.isAnimDone()) {
            if (animation.animId == loopAnimId) {
                animation.frameIndex = 0;
            } else {
                System.out.println("missle removed here");
                life = 0;
            }
        }
    }

    public final void launch(short startX, short startY, int lifeTime, byte direction, short missileId) {
        x = startX;
        y = startY;
        speed = 10;
        this.moveDirection = direction;
        life = 200;
        updateFlip();

        Missile currentMissile = this;
        int[] boxes = getBounds();
        // Half of the bounds' third and fourth values, used as steering tolerances.
        currentMissile.halfHeight = boxes[3] / 2;
        currentMissile.halfWidth = boxes[2] / 2;
    }

    public final void updateFlip() {
        // Flip is 1 while the missile is left of its target.
        flip = (byte) (x < target.x ? 1 : 0);
    }
}
