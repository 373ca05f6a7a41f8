/*
 * Draws frames from one shared UI sprite sheet onto the canvas graphics, either whole or clipped
 * to a rectangle. init must run once before any drawing, because every method reads the static
 * sheet.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDraw {
    private static Sprite sheet;
    private static String[] sheetPath;
    public static final int[] tileIds = new int[] {4, 36, 35, 34, 33, 11, 47, 18, 6};
    
    /**
     * Loads the sheet only on the first call; later calls keep the existing one.
     */
    public static void init(final Graphics g) {
        if (UiDraw.sheet == null) {
        	(sheetPath = new String[1])[0] = "/ui.png";
            UiDraw.sheet = new Sprite(g, "/ui",sheetPath);
        }
    }
    
    public static void drawFrame(final int frameId, final int screenX, final int screenY, final int unused, final int anchor, final int clipX, final int clipY, final int clipW, final int clipH) {
    	// Frame data gives which image to use, the source origin, and the width and height. Width
    	// and height are stored as bytes and read unsigned, so values up to 255 fit.
    	final Image image = sheet.images[UiDraw.sheet.moduleImage[frameId]];
        final short moduleX = UiDraw.sheet.moduleX[frameId];
        final short moduleY = UiDraw.sheet.moduleY[frameId];
        final int[] intersectionRect;
        // Nothing is drawn when the frame and the clip rectangle don't overlap. Otherwise only the
        // overlap is drawn, with the source origin moved by how far the overlap starts inside the
        // frame. For example, a frame at screenX 10 clipped from x 14 is read from moduleX + 4.
        if ((intersectionRect = GameUtils.intersectionRect(screenX, screenY, UiDraw.sheet.moduleWidth[frameId] & 0xFF, UiDraw.sheet.moduleHeight[frameId] & 0xFF, clipX, clipY, clipW, clipH)) != null) {
            final int n = intersectionRect[0];
            final int n2 = intersectionRect[1];
            final int n3 = intersectionRect[2];
            final int n4 = intersectionRect[3];
            UiPainter.drawRegionSafe(GameCanvas.graphics, image, moduleX + n - screenX, moduleY + n2 - screenY, n3, n4, 0, n, n2, anchor);
        }
    }
    
    /**
     * Works like drawSprite but passes a transform through to the region draw.
     */
    public static void drawTile(final int frameId, final int screenX, final int screenY, final int transform, final int anchor) {
        final Image image = UiDraw.sheet.images[UiDraw.sheet.moduleImage[frameId]];
        final short moduleX = UiDraw.sheet.moduleX[frameId];
        final short moduleY = UiDraw.sheet.moduleY[frameId];
        final int n = UiDraw.sheet.moduleWidth[frameId] & 0xFF;
        final int n2 = UiDraw.sheet.moduleHeight[frameId] & 0xFF;
        UiPainter.drawRegionSafe(GameCanvas.graphics, image, moduleX, moduleY, n, n2, transform, screenX, screenY, anchor);
    }
    
    public static void drawSprite(final int frameId, final int screenX, final int screenY, final int anchor) {
        final Image image = UiDraw.sheet.images[UiDraw.sheet.moduleImage[frameId]];
        final short n = UiDraw.sheet.moduleX[frameId];
        final short n2 = UiDraw.sheet.moduleY[frameId];
        final int n3 = UiDraw.sheet.moduleWidth[frameId] & 0xFF;
        final int n4 = UiDraw.sheet.moduleHeight[frameId] & 0xFF;
        UiPainter.drawRegionSafe(GameCanvas.graphics, image, n, n2, n3, n4, 0, screenX, screenY, anchor);
    }
    
    public static int getWidth(final int frameId) {
        return UiDraw.sheet.moduleWidth[frameId] & 0xFF;
    }
    
    public static int getHeight(final int frameId) {
        return UiDraw.sheet.moduleHeight[frameId] & 0xFF;
    }
}
