/*
 * Two-pass drawing contract: implementers paint a front layer and a back layer.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract interface Drawable {

    public void drawFront(Graphics g);
    
    public void drawBack(Graphics g);
}
