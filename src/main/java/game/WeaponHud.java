package game;

import javax.microedition.lcdui.Graphics;

/**
 * Lớp phủ khi Lâm Xung đổi binh khí (chiêu biến hình): làm tối nền trong lúc ra chiêu.
 */
public final class WeaponHud implements Drawable {
	/** Đã đổi sang binh khí thứ hai */
	public static boolean showSecondary;

	public final void drawBack(Graphics g) {
		// Darkens the whole display. drawFront draws nothing, so only the back layer changes.
		UiPainter.drawOverlayAt(g, 1, 0, 0, Fonts.displayWidth, Fonts.displayHeight);
	}

	public final void drawFront(Graphics g) {
	}
}
