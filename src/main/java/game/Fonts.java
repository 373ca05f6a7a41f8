/*
 * Keeps screen, cell and tile-buffer sizes and the two fonts other classes use as shared static
 * settings.
 */
package game;

import javax.microedition.lcdui.Font;

public final class Fonts {
	/**
	 * 272 x 352 is exactly 17 columns by 22 rows of 16-pixel cells, so these four values must
	 * change together with cellSize.
	 */
	static int tileBufferWidth = 272;
	static int tileBufferHeight = 352;
	static int bufferColumns = 17;
	static int bufferRows = 22;
	static int originX = 0;
	static int originY = 0;
	static int screenWidth = 240;
	static int screenHeight = 320;
	public static int cellSize = 16;
	static int cellPad = 16;
	public static int displayWidth = 240;
	public static int displayHeight = 320;
	public static int panelHeight = 140;
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font largeFont;
	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}
}
