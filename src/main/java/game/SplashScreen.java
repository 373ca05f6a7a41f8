/*
 * Scrolls a story tip over a splash image between two black bars, then moves on. The static page
 * picks both the text and the outcome. Page 0 goes to stage 1's scene. Page 1 swaps to a
 * completion message chosen by difficulty and, on confirm, unlocks stage 9 and saves. load must
 * run before render to set the scroll limit and the image.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
	private int scrollY; // offset cuộn
	private int scrollTarget;

	private String[] tips = {
			"Bac Tong, Hoang de ngu ngoc, mot ke phan boi trong kha nang "
					+ "con tau nghieng trai, thoi ky kho khan. ",
			"Trong khi cac luc luong cua thu doan xau xa, nhung ma "
					+ "thuat di, tu do la chan muoi tam tram ngoi sao cuoi cung "
					+ "da danh bai mot nhom khac cua Gao Qiu am muu phan boi. " };

	private Image splashImage;

	public static int page;

	public static boolean textDone = false;

	private static String[][] completionMessages = {
			{ "Chuc mung ban da hoan thanh kho khan binh thuong.",
					"Bay gio ban co the tiep tuc tro choi",
					"Lua chon kho khan trong tro choi" },
			{ "Chuc mung ban da hoan thanh kho khan nhat" } };

	public final void load() {
		// Starts at 62, the bar height. Text y is displayHeight - scrollY, so the text scrolls
		// until its last line passes under the top bar. For example, 4 lines of 12 px on a 320 px
		// screen give a target of 48 + 258 = 306.
		scrollY = 62;
		scrollTarget = Fonts.smallFont
				.getHeight()
				* GameUtils.countLines(Fonts.smallFont, tips[page],
						Fonts.displayWidth - 20) + Fonts.displayHeight - 62;

		try {
			splashImage = Image.createImage("/splash.png");
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
		g.drawImage(splashImage, 0, -35, Graphics.TOP | Graphics.LEFT);

		UiPainter.drawOverlay(g, 0, 0, Fonts.displayWidth, Fonts.displayHeight);

		if (!SplashScreen.textDone || SplashScreen.page != 1) {
			g.setColor(0);
			GameUtils.drawWrappedText(g, Fonts.smallFont, tips[SplashScreen.page],
					10, Fonts.displayHeight - this.scrollY,
					Fonts.displayWidth - 20);
		} else {
			GameUtils.drawMenuBox(g,
					completionMessages[Player2.difficulty], true, false);
		}

		// Bars are painted after the text so they cover any lines outside the middle band.
		g.setColor(0);
		g.fillRect(0, 0, Fonts.displayWidth, 62);
		g.fillRect(0, Fonts.displayHeight - 62, Fonts.displayWidth,
				62);

		int[] lineColors = { 7622205, 2427140, 16638090 };
		for (int i = 0; i < lineColors.length; i++) {
			g.setColor(lineColors[i]);
			g.drawLine(0, 62 - i, Fonts.displayWidth, 62 - i);
			g.drawLine(0, Fonts.displayHeight - 62 + i,
					Fonts.displayWidth, Fonts.displayHeight - 62 + i);
		}

		// scrollY rises by 5 in total per frame until it passes the target.
		if (this.scrollY <= this.scrollTarget) {
			this.scrollY += 2;
			this.scrollY += 3;
		} else if (SplashScreen.page == 0) {
			GameCanvas.stageId = 1;

			GameCanvas.setScene((byte) 4);
			MapMenu.clearImage();

		} else if (SplashScreen.page == 1) {
			SplashScreen.textDone = true;
		}

		if (GameCanvas.isPressed(786944)) {
			if (SplashScreen.page == 0) {
				GameCanvas.stageId = 1;
				GameCanvas.setScene((byte) 4);
				MapMenu.clearImage();

				splashImage = null;
			} else if (SplashScreen.page == 1) {
				// On page 1 the first press only ends the scroll; the second press saves and
				// exits.
				if (SplashScreen.textDone) {
					GameCanvas.mapInfo.unlockStage(9);
					SaveManager.save();
					GameCanvas.setScene((byte) 3);
				} else {
					SplashScreen.textDone = true;
				}
			}
		}
	}

	static void reset() {
		page = 0;
	}
}
