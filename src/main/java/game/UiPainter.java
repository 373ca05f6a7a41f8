/*
 * Static drawing helpers for the lcdui Graphics used by the game screens: outlined text, alpha
 * gradients built as ARGB int buffers and drawn with drawRGB, layered rounded frames, translucent
 * overlay tiles, a tab strip, a scroll bar, panels and numbers drawn from a digit strip image.
 * Tiles and sprites are drawn through UiDraw by integer handle, and many layouts use fixed screen
 * coordinates in a 240x320 space. Two pieces of static state set an order of calls: initOverlays
 * must run before drawOverlay, drawOverlayAt or drawOverlayWithColor, and loadNumberImages before
 * drawStyledNumber. Some methods save and restore the caller's clip, while others leave it reset
 * to the full screen.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiPainter {
	
	/**
	 * Four 32x32 translucent ARGB images built once by initOverlays; the array is indexed without
	 * a null check, so drawing an overlay before initOverlays throws NullPointerException.
	 */
	private static Image[] overlayImages; // 遮罩画刷
	/**
	 * RGB per overlay index; initOverlays ORs alpha 0xBB into index 0 and 0x88 into the rest, so
	 * index 3 has the same black as index 0 but lighter.
	 */
	private final static int[] overlayColors = { 0x000000, 0xFFFFFF, 0x068FF9, 0x000000 };
	/**
	 * Two digit strips filled by loadNumberImages and chosen by the style argument of
	 * drawStyledNumber.
	 */
	private static Image[] numberImages; // 数字图片

    public static void drawRegionSafe(Graphics g, Image src,
            int x_src, int y_src, int width, int height,
            int transform,
            int x_dest, int y_dest,
            int anchor) {
		// Any exception from drawRegion, such as a source region running past the image edge, is
		// caught, so one bad glyph or tile logs the image size and region instead of ending the
		// frame.
		try {
			g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
		} catch (Exception e) {
			System.out.println(src.getWidth() +" "+ src.getHeight() +" "+ x_src +" "+ y_src
				+" "+ width +" "+ height);
			e.printStackTrace();
		}
    }
	
	/**
	 *  用纯色重画整个屏幕背景
	 */
	public static void fillScreen (Graphics g, int w1, int r1, int w2, int h2, int c) {
		
		// The clip is replaced by the full 240x320 screen and stays that way after return.
		g.setClip (0, 0, 240, 320);
		
		g.setColor (c);
		g.fillRect (0, 0, 240, 320);
	}
	
	/**
	 * 平铺图片 (32x32 的图块)
	 */
	private static void tileImage (Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int transform, int x2, int y2, int w2, int h2) {
		
		// A null image draws nothing, which lets callers pass an overlay slot that was never
		// filled.
		if (img == null) return;
		
		// The grid steps by 32 pixels and draws the whole image at each cell, relying on the clip
		// to cut it to the cell.
		final int w = 32;
		final int h = 32;
		
		int h1 = h;
		for (int i = y2, end = y2 + h2; i < end; i += h) {
			// Only the last row is shortened; for example h2=70 gives rows at 0, 32 and 64, the
			// last one 6 pixels tall.
			if ((end - i) < h)
				h1 = end - i;
			// Width is reset each row because the inner loop narrows it for the last column;
			// without the reset every later row would start with that narrowed width.
			int w1 = w;
			for (int j = x2, end1 = x2 + w2; j < end1; j += w) {
				if ((end1 - j) < w)
					w1 = end1 - j;
				// setClip replaces the caller's clip, so tiles are limited only to their cell; the
				// clip left behind is the last cell, which is why drawOverlay and drawOverlayAt
				// reset it.
				g.setClip (j, i, w1, h1);
				g.clipRect (j, i, w1, h1);
				g.drawImage (img, j, i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * 绘制文字 <br> 添加描边和附加颜色设置
	 */
	static void drawText (String text, int x, int y, int color, int outlineColor, int anchor, int outlineType, Graphics g) {
		
		// The font is always forced to the small font, whatever the caller had set.
		g.setFont (Fonts.smallFont);
		
		// Type 1 paints the outline color at four one-pixel offsets before the text, type 2 paints
		// a single shadow at +1,+1, and any other value draws plain text and ignores outlineColor.
		switch (outlineType) {
			default:
			    g.setColor (color);
			    g.drawString (text, x, y, anchor);
			    break;
			    
			case 1: // stroke
			    g.setColor (outlineColor);
			    g.drawString (text, x - 1, y, anchor);
			    g.drawString (text, x + 1, y, anchor);
			    g.drawString (text, x, y - 1, anchor);
			    g.drawString (text, x, y + 1, anchor);

			    g.setColor (color);
			    g.drawString (text, x, y, anchor);
			    break;

			case 2: // shadow
			    g.setColor (outlineColor);
			    g.drawString (text, x + 1, y + 1, anchor);

			    g.setColor (color);
			    g.drawString (text, x , y, anchor);
			    break;
		}
	}
	
	/**
	 * 绘制进度条 <br> 在x=128处绘制一个长度为98,高度为5的渐变线条
	 */
	public final static void drawProgressBar (Graphics g, int indColor, int glowGrad, int x, int y, int w, int h) {
		
		// The caller's clip is saved here and restored at the end, since setClip below replaces
		// it.
		final int x0 = g.getClipX();
		final int y0 = g.getClipY();

		final int w0 = g.getClipWidth();
		final int h0 = g.getClipHeight();
		
		int dy = 0;

		final int barX = 128;
		final int barW = 98;
		final int barH = 5;
		
		// The horizontal layout gives a buffer 98 columns wide and 32 rows tall, with alpha fading
		// from left to right.
		int[] grad = createGradient (indColor, barW, true);
	    
		g.setClip (barX, y, barW, barH);
		g.setColor (glowGrad);
		g.fillRect (barX, y, barW, barH);

		int dx = 32;
		// The buffer only holds 32 rows, so taller bars would be drawn in 32-row chunks; with a
		// height of 5 one pass draws rows y..y+4.
		for (int gy = y, end = y + barH; gy < end; gy += dx) {
	    	if ((dy = end - gy) > dx)
	    		dy = dx;
	    	// The scan length of 98 matches the row width of the horizontal buffer (grad[step +
	    	// len * y1]), so each drawn row repeats the same left-to-right fade.
	    	g.drawRGB (grad, 0, barW, barX, gy, barW, dy, true);
	    }
		g.setClip (x0, y0, w0, h0);	    
	}
	
	/**
	 * 画渐变矩形 <br> 渐变由 <code> createGradient </code> 生成
	 * @param indColor 渐变色
	 * @param glowGrad 底色
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public final static void drawGradientRect (Graphics g, int indColor, int glowGrad, int x, int y, int w, int h) {
		
		final int x0 = g.getClipX();
		final int y0 = g.getClipY();

		final int w0 = g.getClipWidth();
		final int h0 = g.getClipHeight();
		
		// Vertical layout: h rows of 32 pixels, each row one color, so alpha fades from top to
		// bottom.
		int[] grad = createGradient (indColor, h, false);
		    
		g.setColor (glowGrad);
		// clipRect intersects with the caller's clip rather than replacing it, so the fill never
		// spills outside either area.
		g.clipRect (x, y, w, h);
		g.fillRect (x, y, w, h);

		int dx;
		// Strips are 32 pixels wide to match the buffer width, with the last one narrowed; w=70
		// gives strips of 32, 32 and 6.
		for (int gx = x, end = x + w; gx < end && (dx = end - gx) >= 0; gx += 32) {
			if (gx >= 0) // the host's drawRGB ignores the clip: skip what slides in from off screen
	    	g.drawRGB (grad, 0, 32, gx, y, dx > 32 ? 32 : dx, h, true);
	    }    
		g.setClip (x0, y0, w0, h0);
	}
	
	public final static void drawOverlayWithColor (Graphics g, int x, int y, int w, int h, int color) {
		// The color stays set on g for later drawing; the overlay itself comes from the pixels of
		// overlayImages[0].
		g.setColor (color);
		drawOverlay (g, x, y, w, h);
	}
	
	/**
	 * 创建梯度色
	 * @param indColorFull
	 */
	public final static int[] createGradient (int indColorFull, int len, boolean horizontal) {
		
		// len*32 ints, read row-major as len wide by 32 tall when horizontal, or 32 wide by len
		// tall otherwise; len of zero throws ArithmeticException at the division below.
		int[] grad = new int[ (len << 5) ];
	    final int radFade = 128;
	    
	    int attStepCur = -127;
	    // Fixed-point step in units of 1/10000, so len steps add up to about 255 whole units;
	    // whole units move into attStepCur once more than 10000 has piled up.
	    int attStepDelta = 2550000 / len;
	    int attStepSum = 0;
	    int attStepFact = 0;
	    
		for (int step = 0, end = len; step < end; step++)	{
			attStepSum += attStepDelta;
			int diff = attStepSum - attStepFact;
			if (diff > 10000)	{
				// For len=98 the step is 26020: step 0 moves cur from -127 to -125 (alpha 253),
				// step 1 to -122 (alpha 250), and the last step reaches 127 (alpha 1).
				attStepCur += diff / 10000;
				attStepFact += diff / 10000 * 10000;
			}
	    
			// Alpha is 128 - attStepCur, falling from near opaque to near transparent; any bits in
			// the top byte of indColorFull are ORed into that alpha.
			int c = (radFade - attStepCur) << 24 | indColorFull;	    								/** <pre> 透明度色值 </pre> */

	        if (horizontal == true) {
				for (int y1 = 0, end1 = 32; y1 < end1; y1++) {
					grad[step + len * y1] = c;
				}
	        }
	        else {
		    	for (int x1 = 0, end1 = 32; x1 < end1; x1++) {
					grad[ (step << 5) + x1] = c;
		        }
	        }
		}
		return grad;
	}
	
	/** 
	 * 逐层填充圆角矩形, 每层使用 colors 中的一种颜色
	 */
	public final static void fillRoundedGradient (Graphics g, int x, int y, int w, int h, int[] colors, int radius, int round) {
		
		// Layer j is inset j pixels on each side, so later colors paint over the middle of earlier
		// ones; with three colors and w=50 the widths are 50, 48 and 46, and the arc size is
		// always 4.
		for (int j = 0, len = colors.length; j < len; j++)	{

			g.setColor (colors[j]);    
			g.fillRoundRect (x + j, y + j, w - (j << 1), h - (j << 1), 4, 4);
		}
	}
	
	public final static void drawRoundedFrame (Graphics g, int x, int y, int w, int h, int[] colors) {

		int radius = 4;	
		int len = colors.length;
		// The loop runs one step past the last color so the final step can finish the corners of
		// the last outline.
		for (int j = 0; j <= len; j++)	{

			if (j < len) {
				g.setColor (colors[j]);           
				g.drawRoundRect (x, y, w, h, radius, radius);
			}

			// After the inset, these four pixels are the square corners of the next outline, which
			// drawRoundRect leaves open; they are plugged with the previous color so no gap shows
			// between rings.
			if (j > 0) {

				g.setColor (colors[j - 1]);           
				g.drawLine (x, y, x, y);															/** <pre> 左上|右上|左下|右下 </pre> */
				g.drawLine (x + w, y, x + w, y);
				g.drawLine (x, y + h, x, y + h);
				g.drawLine (x + w, y + h, x + w, y + h);
			}

			x++;
			y++;
			w -= 2;
			h -= 2;
		} 
	}
    
    /**
	 * 初始化遮罩画刷数据
	 */
	public final static void initOverlays () {
		
		int dataSize = 32 * 32;
		
		// Images are built only on the first call; later calls keep the existing ones.
		if (UiPainter.overlayImages == null) {
			UiPainter.overlayImages = new Image[4];
			for (int i = 0; i < 4; i++) {
				int[] rawData = new int[dataSize];
				if (i == 0) {
					for (int j = 0; j < dataSize; j++) {
						rawData[j] = 0xbb000000 | overlayColors[i];
					}
				}
				else {
					for (int j = 0; j < dataSize; j++) {
						rawData[j] = 0x88000000 | overlayColors[i];
					}
				}
				// processAlpha true keeps the per-pixel alpha, which is what makes the tiles
				// translucent.
				overlayImages[i] = Image.createRGBImage(rawData, 32, 32, true);
			}
		}
	}

	/**
	 * 使用遮罩画刷画遮罩
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public final static void drawOverlay (Graphics g, int x, int y, int w, int h) {
		
		tileImage (g, UiPainter.overlayImages[0], 0, 0, 32, 32, 0, x, y, w, h);
		// The clip is set to the full display size from Fonts, not to whatever the caller had
		// before.
		g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
	}
	
	/**
	 * 使用指定画刷画遮罩
	 * @param g
	 * @param startIndex
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public final static void drawOverlayAt (Graphics g, int startIndex, int x, int y, int w, int h) {
		
		// startIndex picks one of the four overlays, so values outside 0..3 throw
		// ArrayIndexOutOfBoundsException.
		tileImage (g, UiPainter.overlayImages[startIndex], 0, 0, 32, 32, 0, x, y, w, h);
		g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
	}
	
	/**
	 * <br> 绘制tab
	 * @param g
	 * @param x
	 * @param y
	 * @param current 当前标签
	 * @param h
	 * @param tabsBg 各标签图标, 其后依次为普通标签边角、当前标签左边、当前标签右边、箭头
	 * @param tabTextColors
	 * @param tabs
	 * @param frame 动画帧
	 */
	public final static void drawTabs (Graphics g, int x, int y, int current, int h, int[] tabsBg, int[] tabTextColors, String[] tabs, int frame) {
		
		g.setFont (Fonts.smallFont);
		
        // A bad index is logged and replaced by the first tab instead of throwing.
        if (current >= tabs.length || current < 0) {
			System.out.println ("get the wrong current tab");
			current = 0;
		}
		
		// tabsBg holds one icon per tab followed by four frame tiles, so it needs at least
		// tabs.length + 4 entries.
		final int tn = tabs.length;
        final int tibg0 = tabsBg[tn];
        final int tibg1 = tabsBg[tn + 1];
        final int tibg2 = tabsBg[tn + 2];
        final int tibg3 = tabsBg[tn + 3];
        
        // An inactive tab is its corner tile plus 17 pixels; the active tab is both edge tiles
        // plus 48 pixels.
        int dw0 = UiDraw.getWidth (tibg0) + 17; 
        int dw1 = UiDraw.getWidth (tibg1) + UiDraw.getWidth (tibg2) + 48;
        
        // tabX is where the next tab starts; curX follows it only until the active tab, which is
        // drawn at curX.
        int tabX = 25;
        int curX = 25;
        
        boolean ok = false;
        
        for (int i = 0; i < tn; i++) {
        	if (i == current) {
				UiDraw.drawTile (tibg1, curX, 5, 0, Graphics.TOP | Graphics.LEFT);
				UiDraw.drawTile (tibg2, curX + dw1, 5, 0, Graphics.TOP | Graphics.RIGHT);
				
				// The active tab uses tabTextColors 0, 1, 2, 8, 9, 10 and 11 and the inactive ones
				// use 3, so the array needs at least 12 entries.
				g.setColor (tabTextColors[6]);
				g.fillRect (curX + UiDraw.getWidth (tibg1), 9, dw1 - UiDraw.getWidth (tibg1) - UiDraw.getWidth (tibg2) + 1, 22);
				
				g.setColor (tabTextColors[0]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 5, curX + dw1 - UiDraw.getWidth (tibg2), 5);

				g.setColor (tabTextColors[1]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 6, curX + dw1 - UiDraw.getWidth (tibg2), 6);

				g.setColor (tabTextColors[2]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 7, curX + dw1 - UiDraw.getWidth (tibg2), 7);

				g.setColor (tabTextColors[8]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 8, curX + dw1 - UiDraw.getWidth (tibg2), 8);

				g.setColor (tabTextColors[9]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 9, curX + dw1 - UiDraw.getWidth (tibg2), 9);

				g.setColor (tabTextColors[10]);
				g.drawLine (curX + UiDraw.getWidth (tibg1), 30, curX + dw1 - UiDraw.getWidth (tibg2), 30);

				UiDraw.drawTile (tabsBg[i], curX + UiDraw.getWidth (tibg1) - 1, 14, 0, Graphics.TOP | Graphics.LEFT);
				g.setColor (tabTextColors[11]);
				g.drawString (tabs[i], curX + UiDraw.getWidth (tibg1) - 1 + UiDraw.getWidth (tabsBg[i]), 11, Graphics.TOP | Graphics.LEFT);
				
				// The edges move outward by 0, 1, 2 and 1 pixels over four frames; a negative
				// frame gives a negative remainder and falls to the default with no offset.
				int edge1 = curX;
				int edge2 = curX + dw1 - 2;
				
				// 箭头的晃动动画
				switch (frame % 4) {
					case 1:
						edge1 -= 1;
						edge2 += 1;
						break;
					
					case 2:
						edge1 -= 2;
						edge2 += 2;
						break;
					
					case 3:
						edge1 -= 1;
						edge2 += 1;
						break;
					
					default:
						break;
				}
				
				// An arrow is drawn only toward a side that has another tab.
				if (i > 0) {
					UiDraw.drawTile (tibg3, edge1, 17, 0, Graphics.TOP | Graphics.LEFT);
				}
				if (i < tn - 1) {
					UiDraw.drawTile (tibg3, edge2, 17, 2, Graphics.TOP | Graphics.RIGHT);
				}
				// One pixel of gap follows the active tab, and ok switches the remaining tabs to
				// the right-hand layout.
				tabX += dw1 + 1;
				ok = true;
        	}
        	else {
				if (ok == false) {
					// 当前标签左侧的标签
					UiDraw.drawTile (tibg0, tabX, 9, 2, Graphics.TOP | Graphics.LEFT);
					
					g.setColor (tabTextColors[0]);
					g.drawLine (tabX + UiDraw.getWidth (tibg0), 9, tabX + dw0, 9);
					
					g.setColor (tabTextColors[1]);
					g.drawLine (tabX + UiDraw.getWidth (tibg0), 10, tabX + dw0, 10);
							
					g.setColor (tabTextColors[2]);
					g.drawLine (tabX + UiDraw.getWidth (tibg0), 11, tabX + dw0, 11);

					g.setColor (tabTextColors[3]);
					g.drawLine (tabX + UiDraw.getWidth (tibg0), 12, tabX + dw0, 12);

					g.setColor (tabTextColors[6]);
					g.fillRect (tabX + UiDraw.getWidth (tibg0), 13, dw0 - UiDraw.getWidth (tibg0) + 1, 15);

					UiDraw.drawTile (tabsBg[i], tabX + UiDraw.getWidth (tibg0) + 2, 14, 0, Graphics.TOP | Graphics.LEFT);

					// Tabs left of the active one sit with no gap, and curX moves with them so the
					// active tab starts right after.
					tabX += dw0;
					curX += dw0;
				}
				else {
					// 当前标签右侧的标签
					g.setColor (tabTextColors[0]);
					g.drawLine (tabX, 9, tabX + dw0 - UiDraw.getWidth (tibg0), 9);
					
					g.setColor (tabTextColors[1]);
					g.drawLine (tabX, 10, tabX + dw0 - UiDraw.getWidth (tibg0), 10);

					g.setColor (tabTextColors[2]);
					g.drawLine (tabX, 11, tabX + dw0 - UiDraw.getWidth (tibg0), 11);

					g.setColor (tabTextColors[3]);
					g.drawLine (tabX, 12, tabX + dw0 - UiDraw.getWidth (tibg0), 12);

					g.setColor (tabTextColors[6]);
					g.fillRect (tabX, 13, dw0 - UiDraw.getWidth (tibg0) + 1, 15);

					// Right-hand tabs put the corner tile on their right edge, mirroring the
					// left-hand ones.
					UiDraw.drawTile (tibg0, tabX + dw0, 9, 0, Graphics.TOP | Graphics.RIGHT);
					UiDraw.drawTile (tabsBg[i], tabX + 3, 14, 0, Graphics.TOP | Graphics.LEFT);

					// Each right-hand tab is followed by one pixel of gap.
					tabX += dw0 + 1;
				}
        	}
        }
	}
	
	/**
	 * 在x=99处绘制一条高度为4的纹理条
	 */
	public final static void drawTexturedBar (Graphics g, int x, int y, int w, int h, int[] colors, Image texture) {
		
		final int x0 = g.getClipX();
		final int y0 = g.getClipY();

		final int w0 = g.getClipWidth();
		final int h0 = g.getClipHeight();
		
		// Only y and w come from the caller; the clip trims the texture to w by 4 pixels.
		g.setClip (99, y, w, 4);
		g.setColor (colors[1]);
		g.fillRect (99, y, w, 4);
		// With a height of 4 this loop draws the texture once.
		for (int ty = y; ty < y + 4; ty += 32) {
			g.drawImage (texture, 99, ty, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip (x0, y0, w0, h0);
	}
	
	/**
	 * 绘制固定位置的标题框并居中显示文字
	 */
	public final static void drawTitleBox (Graphics g, int x, int y, int w, int h, int[] colors, String title) {
		
		// The box is fixed at 65,34, 102x22: colors[0] rounded outline, colors[3] face, colors[1]
		// light top and left edges, colors[2] dark bottom and right edges.
		g.setColor (colors[0]);
		g.fillRoundRect (65, 34, 102, 22, 4, 4);
		g.setColor (colors[3]);
		g.fillRect (67, 36, 98, 18);
		g.setColor (colors[1]);
		g.drawLine (66, 37, 66, 52);
		g.drawLine (67, 35, 164, 35);
		g.setColor (colors[2]);
		g.drawLine (165, 37, 165, 52);
		g.drawLine (67, 54, 164, 54);
		g.setColor (colors[1]);
		g.drawLine (66, 36, 67, 36);
		g.drawLine (164, 36, 165, 36);
		g.setColor (colors[2]);
		g.drawLine (66, 53, 67, 53);
		g.drawLine (164, 53, 165, 53);
		// Centered at x=116, the middle of the box, and vertically by the current font height; a
		// 14-pixel font gives y = (22-14)/2 + 34 = 38.
		drawText (title, 116, (22 - g.getFont().getHeight()) / 2 + 34, colors[5], colors[6], Graphics.TOP | Graphics.HCENTER, 1, g);
	}
	
	/**
	 * 在x=70处绘制带立体边框的图标框
	 */
	public final static void drawIconFrame (Graphics g, int x, int y, int w, int h, int[] colors, int icon) {
		
		// Two rings of bevel: outer colors 0 (top, left) and 1 (bottom, right), inner colors 2 and
		// 3, each with clipped corners.
		g.setColor (colors[0]);
		g.drawLine (70, y + 2, 70, y + h - 3);
		g.drawLine (71, y, 70 + w - 2, y);
		g.setColor (colors[1]);
		g.drawLine (w + 70 - 1, y + 2, w + 70 - 1, y + h - 3);
		g.drawLine (71, y + h - 1, w + 70 - 2, y + h - 1);
		g.setColor (colors[0]);
		g.drawLine (70, y + 1, 71, y + 1);
		g.drawLine (w + 70 - 2, y + 1, w + 70 - 1, y + 1);
		g.setColor (colors[1]);
		g.drawLine (70, y + h - 2, 71, y + h - 2);
		g.drawLine (w + 70 - 2, y + h - 2, w + 70 - 1, y + h - 2);
		g.setColor (colors[2]);
		g.drawLine (71, y + 3, 71, y + h - 4);
		g.drawLine (72, y + 1, w + 70 - 3, y + 1);
		g.setColor (colors[3]);
		g.drawLine (w + 70 - 2, y + 3, w + 70 - 2, y + h - 4);
		g.drawLine (72, y + h - 2, w + 70 - 3, y + h - 2);
		g.setColor (colors[2]);
		g.drawLine (71, y + 2, 72, y + 2);
		g.drawLine (w + 70 - 3, y + 2, w + 70 - 2, y + 2);
		g.setColor (colors[3]);
		g.drawLine (71, y + h - 3, 72, y + h - 3);
		g.drawLine (w + 70 - 3, y + h - 3, w + 70 - 2, y + h - 3);
		// The icon sits inside the two-pixel border.
		UiDraw.drawSprite (icon, 72, y + 2, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * 绘制滚动条
	 * @param scrollPos 当前位置
	 * @param visible 可见数量
	 * @param total 总数量
	 */
	public final static void drawScrollBar (Graphics g, int x, int y, int w, int h, int scrollStep, int scrollPos, int visible, int total, int[] colors) {
		
		// Handle 10 caps both ends; the bottom copy is anchored at y+h.
		UiDraw.drawSprite (10, x, y, Graphics.TOP | Graphics.LEFT);
		UiDraw.drawTile (10, x, y + h, 3, Graphics.BOTTOM | Graphics.LEFT);
		int barX = x;
		int barY = y + UiDraw.getHeight (10) + 1;
		int barH = h - 2 * UiDraw.getHeight (10) - 1;
		g.setColor (colors[3]);
		g.fillRect (x, barY, w, barH);
		// Thumb offset and length scale by scrollPos/total and visible/total with integer math;
		// barH=100, total=20, visible=5, scrollPos=10 gives offset 50 and height 25, and total of
		// 0 throws ArithmeticException.
		fillRoundedGradient (g, barX, barY + barH * scrollPos / total, w, barH * visible / total, new int[] { colors[0], colors[1], colors[2] }, 4, 4);
	}
	
	/**
	 * 绘制两端带边角的标题栏
	 */
	public final static void drawHeaderBar (Graphics g, int x, int y, int w, int h, int[] colors) {
		
		// Handle 48 caps both ends, and the bar's height follows that tile rather than h.
		UiDraw.drawTile (48, x, y, 3, Graphics.TOP | Graphics.LEFT);
		UiDraw.drawTile (48, x + w, y, 0, Graphics.TOP | Graphics.RIGHT);
		g.setColor (colors[0]);
		g.drawLine (x + UiDraw.getWidth (48), y, x + w - UiDraw.getWidth (48), y);
		g.setColor (colors[1]);
		g.drawLine (x + UiDraw.getWidth (48), y + 1, x + w - UiDraw.getWidth (48), y + 1);
		g.setColor (colors[2]);
		g.drawLine (x + UiDraw.getWidth (48), y + UiDraw.getHeight (48) - 1, x + w - UiDraw.getWidth (48), y + UiDraw.getHeight (48) - 1);
		g.setColor (colors[3]);
		// The fill covers the rows between the two top lines and the bottom line.
		g.fillRect (x + UiDraw.getWidth (48), y + 2, w - (UiDraw.getWidth (48) << 1), UiDraw.getHeight (48) - 3);
	}
	
	/**
	 * 绘制面板 <br> 圆角边框、平铺背景, 并按 cornerMask 绘制四角装饰
	 */
	public final static void drawPanel (Graphics g, int x, int y, int w, int h, int[] colors, int tile, int corner, int cornerMask) {
		
		// The clip is reset to the full screen before and after, so the caller's clip is not kept.
		g.setClip (0, 0, 240, 320);
		fillRoundedGradient (g, x, y, w, h, colors, 4, 4);
		int len = colors.length;
		// Each border color takes one pixel, so the background is clipped to the area inside all
		// border layers.
		g.setClip (x + len, y + len, w - (len << 1), h - (len << 1));
		int ty = y + len;
		// A negative tile skips the background, leaving the last border color showing.
		if (tile >= 0) {
			int tileW = UiDraw.getWidth (tile);
			int tileH = UiDraw.getHeight (tile);
			for (; ty < y + h - len; ty += tileH) {
				for (int tx = x + len; tx < x + w - len; tx += tileW) {
					UiDraw.drawFrame (tile, tx, ty, 0, Graphics.TOP | Graphics.LEFT, x + len, y + len, w - (len << 1), h - (len << 1));
				}
			}
		}
		g.setClip (0, 0, 240, 320);
		// A negative corner skips the corner decorations.
		if (corner < 0) {
			return;
		}
		// Bits 1, 2, 4 and 8 select top-left, top-right, bottom-left and bottom-right, each inset
		// 3 pixels; handle 2 uses a different set of transforms from other handles.
		if (corner == 2) {
			if ((cornerMask & 1) != 0) {
				UiDraw.drawTile (corner, x + 3, y + 3, 2, Graphics.TOP | Graphics.LEFT);
			}
			if ((cornerMask & 2) != 0) {
				UiDraw.drawTile (corner, x + w - 3, y + 3, 0, Graphics.TOP | Graphics.RIGHT);
			}
			if ((cornerMask & 4) != 0) {
				UiDraw.drawTile (corner, x + 3, y + h - 3, 3, Graphics.BOTTOM | Graphics.LEFT);
			}
			if ((cornerMask & 8) != 0) {
				UiDraw.drawTile (corner, x + w - 3, y + h - 3, 5, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
		}
		else {
			if ((cornerMask & 1) != 0) {
				UiDraw.drawTile (corner, x + 3, y + 3, 3, Graphics.TOP | Graphics.LEFT);
			}
			if ((cornerMask & 2) != 0) {
				UiDraw.drawTile (corner, x + w - 3, y + 3, 6, Graphics.TOP | Graphics.RIGHT);
			}
			if ((cornerMask & 4) != 0) {
				UiDraw.drawTile (corner, x + 3, y + h - 3, 2, Graphics.BOTTOM | Graphics.LEFT);
			}
			if ((cornerMask & 8) != 0) {
				UiDraw.drawTile (corner, x + w - 3, y + h - 3, 0, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}
	
	/**
	 * 加载数字图片
	 */
	public final static void loadNumberImages () {
		
		// A new array is made on each call; if the first load fails the second is skipped and both
		// slots stay null.
		numberImages = new Image[2];
		try {
			numberImages[0] = Image.createImage ("/Number0.png");
			numberImages[1] = Image.createImage ("/Number1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public final static void drawStyledNumber (Graphics g, int style, int value, int x, int y, int anchor) {
		// style indexes numberImages, so loadNumberImages must have run and style must be 0 or 1.
		drawNumber (g, numberImages[style], value, x, y, anchor);
	}
	
	/**
	 * 用数字图片绘制整数 <br> 图片横向包含 0-9 和负号共 11 个字符
	 */
	public final static void drawNumber (Graphics g, Image digits, int value, int x, int y, int anchor) {
		
		int count = 0;
		int rest = value;
		if (value < 0) {
			rest = -value;
			count++;
		}
		// The do-while counts at least one digit, so 0 gets one slot; -305 counts 1 for the sign
		// plus 3 digits.
		do {
			count++;
		} while ((rest /= 10) > 0);
		
		byte[] chars = new byte[count];
		int n = value;
		if (value < 0) {
			n = -value;
			chars[0] = 10; // 负号
		}
		int pos = chars.length - 1;
		// Digits are written from the right; for 0 the loop never runs and the array's default 0
		// draws the single digit, and -305 becomes [10, 3, 0, 5].
		for (; n > 0; n /= 10) {
			chars[pos--] = (byte) (n % 10);
		}
		
		// Glyph i is taken from x = i * digitW in the strip, with digitW rounded down.
		int digitW = digits.getWidth() / 11;
		int height = digits.getHeight();
		int dx = x;
		int dy = y;
		// Horizontal flags are checked left, center, right; with four glyphs of width 8, HCENTER
		// at x=100 gives dx=84, and no horizontal flag leaves dx at x.
		if ((anchor & Graphics.LEFT) > 0) {
			dx = x;
		}
		else if ((anchor & Graphics.HCENTER) > 0) {
			dx = x - digitW * chars.length / 2;
		}
		else if ((anchor & Graphics.RIGHT) > 0) {
			dx = x - digitW * chars.length;
		}
		// BASELINE or no vertical flag leaves dy at y.
		if ((anchor & Graphics.TOP) > 0) {
			dy = y;
		}
		else if ((anchor & Graphics.VCENTER) > 0) {
			dy = y - height / 2;
		}
		else if ((anchor & Graphics.BOTTOM) > 0) {
			dy = y - height;
		}
		for (int i = 0; i < chars.length; i++) {
			// Each glyph is drawn top-left so the anchor math above alone sets the position.
			drawRegionSafe (g, digits, chars[i] * digitW, 0, digitW, height, 0, dx + i * digitW, dy, Graphics.TOP | Graphics.LEFT);
		}
	}
}
