/*
 * Base class for objects placed in world coordinates. Every constructor call copies the canvas
 * graphics and viewport into static fields that all objects share. Subclasses supply bounds, a
 * view update, a per-frame tick and a reset.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
    public static Graphics graphics;
    public static Camera camera;
    public short x;
    public short y;
    public short groundOffset;
    public short screenX;
    public short screenY;
    public byte moveStep;
    public byte moveDirection;
    public byte bodyWidth;
    
    public GameObject() {
        GameObject.graphics = GameCanvas.graphics;
        GameObject.camera = GameCanvas.viewport;
    }
    
    public void updateScreenPos() {
        this.screenX = (short)(this.x - GameObject.camera.cameraX);
        // groundOffset is subtracted, so a positive value draws the object higher on screen.
        this.screenY = (short)(this.y - this.groundOffset - GameObject.camera.cameraY);
    }
    
    public abstract int[] getBounds();
    
    public int getY() {
        return this.y;
    }
    
    public abstract void updateView();
    
    public abstract void tick();
    
    public abstract void reset();
}
