/*
 * Places an animated sprite in world space and plays its animation. spawn loads the sheet for an
 * object type and starts an animation, tick advances it and loops it, and updateScreenPos converts
 * the world position to a screen position and passes it to the animator. spawn must run before
 * tick or updateScreenPos, because spawn creates the animator.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedObject extends GameObject {
    private static Camera camera2;
    private Sprite spriteSheet;
    private Animator animator;
    

    AnimatedObject(final Graphics g, final Camera camera) {
        // The camera is static, so every instance uses the one passed to the most recent
        // constructor call.
        AnimatedObject.camera2 = camera;
    }
    
    final void spawn(final short objType, final byte anim, final short x, final short y) {
        this.spriteSheet= ImageCache.getSprite(objType);
        this.animator = new Animator(this.spriteSheet);
        
        this.x = x;
        this.y = y;
        this.groundOffset = 0;
        this.animator.setAnimation(anim);
    }
    
    public final int getY() {
        return this.y;
    }

    @Override
    public final void updateView() {
    	this.screenX =(short) (this.x - AnimatedObject.camera2.cameraX);
    	this.screenY = (short)(this.y - AnimatedObject.camera2.cameraY);
    }
    /**
     * Adds the frame box's signed offsets to the world position and reads width and height
     * unsigned. For example, box {-8, -16, 16, 32} at (100, 50) gives {92, 34, 16, 32}.
     */
    public final int[] getBounds() {
        final byte[] boxes;
        if ((boxes = this.animator.getFrameBounds()) == null) {
            return null;
        }
        final int[] rect = new int[4];
        rect[2] = (boxes[2] & 0xFF);
        rect[3] = (boxes[3] & 0xFF);
        rect[0] = this.x + boxes[0];
        rect[1] = this.y + boxes[1];
        return rect;
    }
	public final void updateScreenPos() {
		this.screenX =(short) (this.x - AnimatedObject.camera2.cameraX);
    	this.screenY = (short)(this.y - AnimatedObject.camera2.cameraY);
		this.animator.setPending(this.screenX,this.screenY,(byte)0);
        this.animator.applyPending();
		
	}
    @Override
	public final void tick() {
        this.animator.advance();
        // Rewinding to frame 0 when the animation ends makes it loop.
        if (this.animator.isAnimDone()) {
            this.animator.frameIndex = 0;
        }
    }
    @Override
    public final void reset() {}
}
