/*
 * Draws one background image tiled across a 240-pixel clip, scrolling at a third of the camera's x
 * and one to one with its y, and skips drawing once the camera is below the image. graphics and
 * the camera are static, so the newest instance's values serve every instance.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground
{

	private Image	image;

	private int		yOffset	= 0;

	private static Graphics	graphics;

	private static Camera	pov;

	ScrollingBackground( Graphics graphics, Camera camera, int imageType )
	{
		ScrollingBackground.graphics = graphics;
		ScrollingBackground.pov = camera;
		image = ImageCache.getBackground( imageType );
	}

	final void draw()
	{
		boolean drawSky = false;
		if( pov.cameraY < yOffset + image.getHeight() )
			drawSky = true;
		if( !drawSky )
			return;
		int currentY = -pov.cameraY;
		// Example: cameraX 300 with a 200-wide image gives -(100 % 200) = -100, then one more tile
		// at 100 covers the right edge.
		int currentX = -(pov.cameraX / 3) % image.getWidth();
		graphics.setClip( 0, 0, 240, 240 );
		graphics.drawImage( image, currentX, currentY, 20 );
		while( currentX + image.getWidth() < 240 )
		{
			currentX += image.getWidth();
			graphics.drawImage( image, currentX, currentY, 20 );
		}
	}

	final int getImageHeight()
	{
		return yOffset + image.getHeight();
	}
}
