/*
 * Abstract base for effects attached to a Character: it stores the owner and an icon offset, and
 * subclasses supply drawing, per-tick updates, activation, deactivation and a finished check.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class Buff {
    private static Graphics graphics;
    public static Sprite buffImages;
    public Character owner;
    public int iconOffsetY;

    public Buff(Character target) {
        this.owner = target;
        // The offset is the fourth value of the first sprite's bounds at the owner's state frame,
        // plus 2.
        this.iconOffsetY = target.sprites[0].sprite.getFrameBounds(target.stateOffset, 0)[3] + 2;
    }

    /**
     * Must run before any buff uses buffImages, which it loads from GameCanvas.graphics.
     */
    public static void loadResources() {
        graphics = GameCanvas.graphics;
        buffImages = new Sprite(graphics, "/buff");
    }

    public abstract void draw();

    public abstract void update();

    public abstract void activate();

    public abstract void deactivate();

    public abstract boolean isFinished();
}
