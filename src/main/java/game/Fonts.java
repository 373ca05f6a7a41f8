package game;

import javax.microedition.lcdui.Font;

public final class Fonts {
	static int hudWidth = 272;
	static int hudHeight = 352;
	static int itemWidth = 17;
	static int itemHeight = 22;
	static int originX = 0;
	static int originY = 0;
	static int screenWidth = 240;
	static int screenHeight = 320;
	public static int cellSize = 16;
	static int cellPad = 16;
	public static int displayWidth = 240;
	public static int displayHeight = 320;
	public static int panelHeight = 140;
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static Font largeFont;
	static {
		Font.getFont(0, 1, 8);
		largeFont = Font.getFont(0, 1, 16);
		Font.getFont(0, 1, 0);
		Font.getFont(0, 0, 0);
	}
}
