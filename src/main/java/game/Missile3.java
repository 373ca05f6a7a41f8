/*
 * A projectile that moves sideways by speed on each updateView, plays its Animator, and counts
 * down a life that starts at 40. It ends, as isExpired reports, when life runs out, when a
 * non-looping animation finishes, or when checkHit lands on a Player2. The box methods turn the
 * current frame's byte rectangles into world rectangles mirrored by flip, and checkHit uses the
 * AttackCalculator to decide whether and how the target is hurt.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Missile3 extends GameObject {
    public Animator animation;
    private AttackCalculator attack;
    byte flip;
    /**
     * Updates remaining; setting it to 0 ends the missile.
     */
    public short life;
    public byte speed;
    /**
     * Animation that restarts from frame 0 when done instead of ending the missile.
     */
    public short loopAnimId;

    public Missile3(Graphics graphics, Camera camera, Animator anim, short animId, AttackCalculator attack) {
        this(graphics, camera, anim, animId, (short)-1, attack);
    }

    /**
     * Graphics, camera and the short argument are not stored; the animation starts at animId,
     * which is also recorded as the looping one.
     */
    private Missile3(Graphics graphics, Camera camera, Animator anim, short animId, short unused, AttackCalculator attack) {
        this.attack = attack;
        this.life = 40;
        this.animation = anim;
        this.loopAnimId = animId;
        this.animation.setAnimation(animId);
    }

    public final void updateScreenPos() {
        super.updateScreenPos();
        // Hands the new screen position and flip to the animator and applies them at once.
        this.animation.setPending(this.screenX, this.screenY, this.flip);
        this.animation.applyPending();
    }

    public final int getY() {
        return this.y;
    }

    public final boolean isExpired() {
        return this.life <= 0;
    }

    public void updateView() {
        // Direction 2 moves left, any other value moves right; with speed 5 and x 100, direction 2
        // gives x 95.
        if (this.moveDirection == 2) {
            this.x -= this.speed;
        } else {
            this.x += this.speed;
        }
        --this.life;
        if (this.animation.isAnimDone()) {
            System.out.println("AnimationIndex=" + this.animation.animId);
            if (this.animation.animId == this.loopAnimId) {
                this.animation.frameIndex = 0;
            } else {
                System.out.println("missle removed here");
                this.life = 0;
            }
        }
    }

    public final int[] getBounds() {
        // Frame boxes are bytes: signed x and y offsets, then width and height read unsigned as 0
        // to 255; null means the frame has no box.
        byte[] box = this.animation.getFrameBounds();
        if (box == null) {
            return null;
        }
        int[] bounds = new int[4];
        bounds[2] = box[2] & 255;
        bounds[3] = box[3] & 255;
        // Flip bit 1 mirrors horizontally: a box at offset 4 with width 10 on x 100 starts at 104
        // unflipped but at 100 - 10 - 4 = 86 flipped; bit 2 does the same vertically.
        if ((this.flip & 1) == 0) {
            bounds[0] = this.x + box[0];
        } else {
            bounds[0] = this.x - bounds[2] - box[0];
        }
        if ((this.flip & 2) == 0) {
            bounds[1] = this.y + box[1];
        } else {
            bounds[1] = this.y - bounds[3] - box[1];
        }
        return bounds;
    }

    public final void tick() {
        System.out.println("Missile::updateAnimation");
        this.animation.advance();
    }

    public final int[] getDefenseBox() {
        // Same conversion as getBounds, applied to the frame's defense rectangle.
        byte[] box = this.animation.getDefenseRect();
        if (box == null) {
            return null;
        }
        int[] bounds = new int[4];
        bounds[2] = box[2] & 255;
        bounds[3] = box[3] & 255;
        if ((this.flip & 1) == 0) {
            bounds[0] = this.x + box[0];
        } else {
            bounds[0] = this.x - bounds[2] - box[0];
        }
        if ((this.flip & 2) == 0) {
            bounds[1] = this.y + box[1];
        } else {
            bounds[1] = this.y - bounds[3] - box[1];
        }
        return bounds;
    }

    public void updateFlip() {
        // Direction 1 sets the horizontal mirror bit; any other direction clears flip entirely,
        // vertical bit included.
        this.flip = (byte)(this.moveDirection == 1 ? 1 : 0);
    }

    final void checkHit(Player2 target) {
        // Targets more than 20 units away vertically are skipped before any box math.
        if (Math.abs(this.y - target.y) > 20) {
            return;
        }
        // attack box in world coordinates, mirrored like the other bounds
        int[] attackBox;
        byte[] box = this.animation.getAttackRect();
        if (box == null) {
            attackBox = null;
        } else {
            attackBox = new int[4];
            attackBox[2] = box[2] & 255;
            attackBox[3] = box[3] & 255;
            if ((this.flip & 1) == 0) {
                attackBox[0] = this.x + box[0];
            } else {
                attackBox[0] = this.x - attackBox[2] - box[0];
            }
            if ((this.flip & 2) == 0) {
                attackBox[1] = this.y + box[1];
            } else {
                attackBox[1] = this.y - attackBox[3] - box[1];
            }
        }
        int[] defenseBox = target.getDefenseBox();
        if (attackBox == null || defenseBox == null) {
            return;
        }
        GameUtils.intersectionCenter(attackBox[0], attackBox[1], attackBox[2], attackBox[3], defenseBox[0], defenseBox[1], defenseBox[2], defenseBox[3]);
        if (GameUtils.intersects(attackBox, defenseBox)) {
            // resolveAttack fills the static AttackCalculator fields read below; a nonzero missed
            // means no damage and the missile keeps flying.
            this.attack.resolveAttack(target.defender);

            if (AttackCalculator.missed != 0) return;

            System.out.println("hit character!");
            target.center[0] = (short)(defenseBox[0] + defenseBox[2] / 2);
            target.center[1] = (short)(defenseBox[1] + defenseBox[3] / 2);
            // 1 when the missile is left of or level with the target, else 2; passed to the
            // target's knockback or hit reaction.
            int direction = this.x <= target.x ? 1 : 2;
            target.takeDamage(AttackCalculator.damageDealt, AttackCalculator.hitFlags);
            // Damage is always applied, but the reaction runs only when the target has no active
            // move or that move can be interrupted.
            if (target.activeMove == null || target.activeMove.interruptible) {
                // Knockdown attacks launch the target unless it is knockback-immune; otherwise it
                // gets a plain hit push.
                if (this.attack.knockdown && !target.knockbackImmune) {
                    target.takeKnockback((byte)direction, 0, (byte)this.attack.pushSpeed, (byte)this.attack.launchSpeed);
                } else {
                    target.takeHit((byte)direction, 0, this.attack.pushSpeed);
                }
            }
            // A landed hit always ends the missile, even if the target did not react.
            this.life = 0;
        }
    }

    public final void reset() {
    }
}
