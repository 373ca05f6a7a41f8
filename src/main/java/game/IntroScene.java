/*
 * Plays a timed intro driven only by a frame counter: advance adds one per tick and paint picks a
 * scene from the frame's range (0–9, 10–19, 20–23, 24–37, 38–43, 44–57, 58–63, 64–77, 78–82,
 * 83–99, then 100 on). loadAssets loads one group of assets per index. Index 7 builds animators
 * from the sprites that index 6 made, so index 6 must run first, and every index must be loaded
 * before paint uses its group. On frames 24, 44 and 64, one group of three animator rows is
 * restarted and then stepped on each later frame of that scene. After every scene, paint applies
 * per-frame overlay flashes and checks for a key that changes the scene.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene {
	/**
	 * advance increments this and every branch of paint reads it; it starts at 0, so a new
	 * IntroScene begins at the first scene.
	 */
	private int frame = 0;
	private Image[] portraits;
	private Image logoA;
	private Image logoB;
	private Image splash;
	private Image[] banners;
	/**
	 * Indexed like spriteIds; actors row r holds one Animator for each sprite index listed in
	 * actorSprites[r].
	 */
	private Sprite[] sprites;
	private Animator[][] actors;
	/**
	 * In vertical mode drawBanners divides banner i's width by bannerCounts[i]; for example, a
	 * banner 180 px wide cut into 9 slices gives 20 px columns.
	 */
	private static int[] bannerCounts = { 9, 5, 8 };
	/**
	 * Per-frame flash markers for frames 0–99, rebuilt on every loadAssets call; paint draws
	 * overlay 2 on frames set in flagsA and overlay 1 on frames set in flagsB.
	 */
	private boolean[] flagsA;
	private boolean[] flagsB;
	/**
	 * Non-negative entries load "/Sprite" plus the id; -1 and -2 load two named sheets instead, so
	 * sprites[1] and sprites[2] come from those.
	 */
	private static int[] spriteIds = { 6, -1, -2, 9, 7, 8, 5 };
	private static int[][] actorSprites = { { 0 }, { 1, 2 }, { 3 }, { 4 },
			{ 3 }, { 5 }, { 5 }, { 6 }, { 0 } };
	/**
	 * Animation number that each animator switches to when its row's scene starts, parallel to
	 * actorSprites.
	 */
	private static int[][] actorFrames = { { 51 }, { 30, 30 }, { 27 }, { 9 },
			{ 45 }, { 9 }, { 41 }, { 44 }, { 37 } };

	/**
	 * Loads one asset group per index; an index outside 0–7 only rebuilds the flag arrays. An
	 * IOException is printed and the rest of that group is left unloaded.
	 */
	public final void loadAssets(int index) {
		this.flagsA = new boolean[100];
		this.flagsA[26] = true;
		this.flagsA[32] = true;
		this.flagsA[46] = true;
		this.flagsA[52] = true;
		this.flagsA[57] = true;
		this.flagsA[67] = true;
		this.flagsA[73] = true;
		this.flagsA[76] = true;
		this.flagsB = new boolean[100];
		this.flagsB[22] = true;
		this.flagsB[42] = true;
		this.flagsB[62] = true;

		try {
			switch (index) {
			case 0:
				this.portraits = new Image[7];

				for (int i = 0; i < this.portraits.length; ++i) {
					this.portraits[i] = Image.createImage("/Portrait" + i
							+ ".png");
				}
				break;
			case 1:
				this.banners = new Image[3];

				for (int i = 0; i < this.banners.length; ++i) {
					this.banners[i] = Image
							.createImage("/Banner" + i + ".png");
				}
				break;
			case 2:
				this.logoA = Image.createImage("/logo_a.png");
				break;
			case 3:
				this.logoB = Image.createImage("/logo_b.png");
				break;
			case 4:
				this.splash = Image.createImage("/splash.png");
				break;
			case 5:
				UiPainter.initOverlays();
				break;
			case 6:
				this.sprites = new Sprite[7];

				for (int i = 0; i < this.sprites.length; ++i) {
					if (spriteIds[i] >= 0) {
						this.sprites[i] = new Sprite(GameCanvas.graphics,
								"/Sprite" + spriteIds[i]);
					} else if (spriteIds[i] == -1) {
						this.sprites[i] = new Sprite(GameCanvas.graphics,
								"/spritechar");
					} else if (spriteIds[i] == -2) {
						this.sprites[i] = new Sprite(GameCanvas.graphics,
								"/weapon1");
					}
				}
				break;
			case 7:
				// Reads this.sprites, which case 6 fills; each row gets exactly as many animators
				// as actorSprites lists for it.
				this.actors = new Animator[9][];

				for (int i = 0; i < 9; ++i) {
					this.actors[i] = new Animator[actorSprites[i].length];

					for (int j = 0; j < actorSprites[i].length; ++j) {
						this.actors[i][j] = new Animator(
								this.sprites[actorSprites[i][j]]);
					}
				}
			default:
				break;
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	public final void advance() {
		++this.frame;
	}

	/**
	 * Clears the whole display to black and resets the clip, then draws the current frame's scene;
	 * it never changes frame itself.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Fonts.displayWidth, Fonts.displayHeight);
		g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
		if (this.frame < 10) {
			// Three 100 px bands, 110 px apart, each slide 300 px per frame (row 1 leftward), and
			// a second copy trails four frames behind. At frame 5, row 0 is at x = -1100 + 1500 =
			// 400 and its copy is at x = -800.
			int[] bandStartX = new int[] { -1100, 870, -100 };
			int[] bandSpeed = new int[] { 300, -300, 300 };
			g.setColor(1088748);

			for (int r = 0; r < 3; ++r) {
				g.fillRect(bandStartX[r] + bandSpeed[r] * this.frame, r * 110,
						550, 100);
				g.fillRect(bandStartX[r] + bandSpeed[r] * (this.frame - 4),
						r * 110, 550, 100);
			}

			// Position tables indexed by frame, so each needs exactly ten entries for frames 0–9;
			// portraits 5 and 6 glide over the first four frames and then hold still.
			int[] heroX = new int[] { 120, 120, 120, 120, 120, 120, 120, 120,
					120, 120 };
			int[] heroY = new int[] { 210, 210, 210, 210, 210, 210, 210, 210,
					210, 210 };
			int[] portrait5X = new int[] { 100, 140, 160, 170, 180, 180, 180,
					180, 180, 180 };
			int[] portrait5Y = new int[] { 160, 240, 280, 300, 320, 320, 320,
					320, 320, 320 };
			int[] portrait6X = new int[] { 140, 100, 80, 70, 60, 60, 60, 60,
					60, 60 };
			int[] portrait6Y = new int[] { 260, 180, 140, 120, 100, 100, 100,
					100, 100, 100 };
			// The centre portrait joins only from frame 3 on.
			if (this.frame >= 3) {
				UiPainter.drawRegionSafe(
						g,
						this.portraits[0],
						0,
						0,
						this.portraits[0].getWidth(),
						this.portraits[0].getHeight(),
						0,
						heroX[this.frame],
						heroY[this.frame],
						Graphics.HCENTER | Graphics.BOTTOM);
			}

			UiPainter.drawRegionSafe(
					g,
					this.portraits[5],
					0,
					0,
					this.portraits[5].getWidth(),
					this.portraits[5].getHeight(),
					2,
					portrait5X[this.frame],
					portrait5Y[this.frame],
					Graphics.HCENTER | Graphics.BOTTOM);
			UiPainter.drawRegionSafe(
					g,
					this.portraits[6],
					0,
					0,
					this.portraits[6].getWidth(),
					this.portraits[6].getHeight(),
					2,
					portrait6X[this.frame],
					portrait6Y[this.frame],
					Graphics.HCENTER | Graphics.BOTTOM);
		} else if (this.frame < 20) {
			// logoA slides 60 px left per frame, from x = 250 at frame 10 to x = -290 at frame 19.
			g.drawImage(this.logoA, 250 - 60 * (this.frame - 10), 120, 20);
			int[] cellX = new int[] { 60, 180, 60, 180 };
			int[] cellY = new int[] { 110, 110, 310, 310 };
			// Steps after frame 10 at which each cell appears: cells 1 and 2 appear at frame 11,
			// cells 0 and 3 at frame 14.
			int[] revealFrame = new int[] { 4, 1, 1, 4 };

			for (int i = 0; i < 4; ++i) {
				int elapsed;
				// elapsed counts from frame 10. Cell 0 appears at frame 14 with three overlays,
				// gets two at frame 15, one at 16 and none from 17 on.
				if ((elapsed = this.frame - 10) >= revealFrame[i]) {
					g.setColor(13421772);
					g.fillRect(cellX[i] - 50, cellY[i] - 100, 100, 100);
					g.drawImage(this.portraits[i + 1], cellX[i], cellY[i],
							Graphics.HCENTER | Graphics.BOTTOM);
					// one overlay less on each of the first frames after the cell appears
					if (elapsed - revealFrame[i] == 0) {
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
					} else if (elapsed - revealFrame[i] == 1) {
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
					} else if (elapsed - revealFrame[i] == 2) {
						UiPainter.drawOverlayAt(g, 1, cellX[i] - 50,
								cellY[i] - 100, 100, 100);
					}
				}
			}
		} else if (this.frame < 24) {
			// Shift binds looser than minus, so top = 240 - 2 * (frame - 20); the 80-row splash
			// strip rises 2 px per frame, with tops 240, 238, 236 and 234.
			int top = 240 - (this.frame - 20 << 1);
			this.drawSplash(g, top, top + 80);
		} else if (this.frame < 38) {
			// Frames 24–37 show three colour bands, scrolling banner columns and animator rows
			// 0–2.
			this.fillBands(g, new int[] { 4072813, 2376298, 7021619 });
			int step = this.frame - 24;
			// Two vertical banner-2 columns move in opposite directions at 5 px per frame, and a
			// banner-0 column moves up 2 px per frame.
			this.drawBanners(g, 2, 5, -step * 5, true, 5);
			this.drawBanners(g, 2, 219, step * 5 - 100, true, 5);
			this.drawBanners(g, 0, 30, (-step << 1) - 50, true, 3);
			short[] x = new short[] { 180, 120, 180 };
			short[] y = new short[] { 90, 200, 310 };
			short[] validFrame = new short[] { 27, 25, 27 };
			byte[] flipX = new byte[] { 0, 0, 0 };
			// Only on the scene's first frame do rows 0–2 switch to their actorFrames animation
			// and jump to a start frame; later frames just step them.
			if (this.frame == 24) {
				for (int row = 0; row < 3; ++row) {
					for (int col = 0; col < this.actors[row].length; ++col) {
						this.actors[row][col].setAnimation(actorFrames[row][col]);
						this.actors[row][col].frameIndex = validFrame[row];
					}
				}
			}

			// Position and flip are passed again on every frame, so changing x, y or flipX here
			// moves that row for the whole scene.
			for (int row = 0; row < 3; ++row) {
				for (int col = 0; col < this.actors[row].length; ++col) {
					this.actors[row][col].setPending(x[row], y[row],
							flipX[row]);
					this.actors[row][col].advance();
					this.actors[row][col].applyPending();
				}
			}
		} else if (this.frame < 44) {
			// Same strip as frames 20–23 but starting 40 px higher, with tops from 200 down to
			// 190.
			int top = 200 - (this.frame - 38 << 1);
			this.drawSplash(g, top, top + 80);
		} else if (this.frame < 58) {
			this.fillBands(g, new int[] { 5413803, 11184976, 6662993 });
			int step = this.frame - 44;
			// Here banner 2 runs as two horizontal rows moving in opposite directions, and banner
			// 0 runs as a column moving down 5 px per frame.
			this.drawBanners(g, 2, -step * 5, 5, false, 5);
			this.drawBanners(g, 2, step * 5 - 100, 295, false, 5);
			this.drawBanners(g, 0, 180, step * 5 - 50, true, 3);
			short[] x = new short[] { 80, 160, 80 };
			short[] y = new short[] { 90, 200, 310 };
			// These tables are read with row - 3 because this scene drives rows 3–5.
			short[] validFrame = new short[] { 8, 10, 10 };
			byte[] flipX = new byte[] { 1, 0, 1 };
			if (this.frame == 44) {
				for (int row = 3; row < 6; ++row) {
					for (int col = 0; col < this.actors[row].length; ++col) {
						System.out.println("switch to " + actorFrames[row][col]);
						this.actors[row][col].setAnimation(actorFrames[row][col]);
						this.actors[row][col].frameIndex = validFrame[row - 3];
					}
				}
			}

			for (int row = 3; row < 6; ++row) {
				for (int col = 0; col < this.actors[row].length; ++col) {
					this.actors[row][col].setPending(x[row - 3], y[row - 3],
							flipX[row - 3]);
					this.actors[row][col].advance();
					this.actors[row][col].applyPending();
				}
			}
		} else if (this.frame < 64) {
			// Third splash strip, with tops from 160 down to 150.
			int top = 160 - (this.frame - 58 << 1);
			this.drawSplash(g, top, top + 80);
		} else if (this.frame < 78) {
			this.paintEnding(g);
		} else if (this.frame < 83) {
			// Frame 78 shows the strip at rows 120–200. After that a white box grows 30 px upward
			// each frame while its bottom edge stays at y = 320; for example, at step 2 it starts
			// at y = 60 with height 260.
			int step = this.frame - 78;
			if (step == 0) {
				this.drawSplash(g, 120, 200);
			} else {
				g.setColor(16777215);
				g.fillRect(0, 120 - step * 30, Fonts.displayWidth, 200 + step * 30);
			}
		} else if (this.frame < 100) {
			if (this.frame == 83) {
				// The colour is still 0 from the clear at the top of paint, so this frame is plain
				// black.
				g.fillRect(0, 0, Fonts.displayWidth, Fonts.displayHeight);
			} else {
				// remaining runs from 16 at frame 84 down to 1 at frame 99. The logos sit 4 *
				// remaining² px off their resting x (1024 px at frame 84, 4 px at frame 99) and
				// land exactly at frame 100.
				int remaining = 100 - this.frame;
				this.drawSplash(g, 0, Fonts.displayHeight);
				g.drawImage(this.logoA, 8 - remaining * 4 * remaining, 9, 20);
				g.drawImage(this.logoB, 29 + remaining * 4 * remaining, 247, 20);
			}
		} else {
			this.drawSplash(g, 0, Fonts.displayHeight);
			g.drawImage(this.logoA, 8, 9, 20);
			g.drawImage(this.logoB, 29, 247, 20);
			// The text is skipped on every fifth frame, which makes it blink.
			if (this.frame % 5 > 0) {
				UiPainter.drawText("\u63095\u952e\u7ee7\u7eed", 120,
						280, 16776960, 0, 17, 1, g);
			}
		}

		// The flag arrays cover only frames 0–99, so this bound keeps later frames from indexing
		// past them.
		if (this.frame < this.flagsB.length) {
			if (this.flagsB[this.frame]) {
				UiPainter.drawOverlayAt(g, 1, 0, 0, Fonts.displayWidth, Fonts.displayHeight);
			}

			if (this.flagsA[this.frame]) {
				UiPainter.drawOverlayAt(g, 2, 0, 0, Fonts.displayWidth, Fonts.displayHeight);
			}
		}

		// Checked after drawing on every frame, so the key press leaves the intro from any scene.
		if (GameCanvas.isPressed(262656)) {
			GameCanvas.setScene((byte) 3);
		}

	}

	/**
	 * Frames 64–77 show four banner rows scrolling right at 8, 6, 5 and 8 px per frame, with
	 * animator rows 6–8 restarted on frame 64 and stepped on each frame.
	 */
	private void paintEnding(Graphics g) {
		this.fillBands(g, new int[] { 281039, 9578292, 9792034 });
		int index = this.frame - 64;
		this.drawBanners(g, 1, (index << 3) - 100, 5, false, 5);
		this.drawBanners(g, 2, index * 6 - 150, 115, false, 5);
		this.drawBanners(g, 0, index * 5 - 200, 225, false, 3);
		this.drawBanners(g, 1, (index << 3) - 100, 295, false, 5);
		short[] x = new short[] { 40, 120, 40 };
		short[] y = new short[] { 90, 200, 310 };
		short[] validFrame = new short[] { 8, 8, 8 };
		byte[] flipX = new byte[] { 1, 0, 1 };
		if (this.frame == 64) {
			for (int row = 6; row < 9; ++row) {
				for (int col = 0; col < this.actors[row].length; ++col) {
					this.actors[row][col].setAnimation(actorFrames[row][col]);
					this.actors[row][col].frameIndex = validFrame[row - 6];
				}
			}
		}

		for (int row = 6; row < 9; ++row) {
			for (int col = 0; col < this.actors[row].length; ++col) {
				this.actors[row][col].setPending(x[row - 6], y[row - 6], flipX[row - 6]);
				this.actors[row][col].advance();
				this.actors[row][col].applyPending();
			}
		}

	}

	/**
	 * Copies splash rows top to bottom onto the same screen rows at full display width; bottom
	 * must exceed top for a non-empty strip.
	 */
	private void drawSplash(Graphics g, int top, int bottom) {
		UiPainter.drawRegionSafe(g, this.splash, 0, top, Fonts.displayWidth,
				bottom - top, 0, 0, top,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws count copies of a banner. In vertical mode each copy is cut into bannerCounts slices
	 * of width / count px, stacked top to bottom, so a copy is height * count tall and the next
	 * copy starts that far below. Otherwise copies are laid left to right, one image width apart.
	 * Integer division drops any leftover columns.
	 */
	private void drawBanners(Graphics g, int imageId, int x, int y,
			boolean vertical, int count) {
		int currentX = x;
		int currentY = y;

		for (int b = 0; b < count; ++b) {
			if (vertical) {
				int segmentWidth = this.banners[imageId].getWidth()
						/ bannerCounts[imageId];
				int segmentHeight = this.banners[imageId].getHeight();

				for (int s = 0; s < bannerCounts[imageId]; ++s) {
					UiPainter.drawRegionSafe(
							g,
							this.banners[imageId],
							s * segmentWidth,
							0,
							segmentWidth,
							segmentHeight,
							0,
							currentX,
							currentY + segmentHeight * s,
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				g.drawImage(this.banners[imageId], currentX, currentY,
						Graphics.TOP | Graphics.LEFT);
			}

			if (vertical) {
				currentY += this.banners[imageId].getHeight()
						* bannerCounts[imageId];
			} else {
				currentX += this.banners[imageId].getWidth();
			}
		}

	}

	/**
	 * One 100 px band per colour at a 110 px pitch, leaving 10 px gaps of the black that paint
	 * cleared to.
	 */
	private static void fillBands(Graphics g, int[] colors) {
		for (int band = 0; band < colors.length; ++band) {
			g.setColor(colors[band]);
			g.fillRect(0, band * 110, Fonts.displayWidth, 100);
		}

	}
}
