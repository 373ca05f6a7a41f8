package game;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lớp tĩnh chứa các hàm tiện ích cho game:
 * - Xử lý va chạm hình chữ nhật
 * - Sinh số ngẫu nhiên
 * - Render text có hỗ trợ escape codes (\n, \c, \p, \s)
 * - Vẽ menu box, nút bấm
 * - Giao diện xoay ngang (landscape mode)
 */
public final class GameUtils {

	/**
	 * Kiểm tra 2 hình chữ nhật có giao nhau hay không
	 * Sử dụng phương pháp AABB (Axis-Aligned Bounding Box)
	 * 
	 * @param left1 Tọa độ x của rect 1
	 * @param top1 Tọa độ y của rect 1
	 * @param width1 Chiều rộng rect 1
	 * @param height1 Chiều cao rect 1
	 * @param left2 Tọa độ x của rect 2
	 * @param top2 Tọa độ y của rect 2
	 * @param width2 Chiều rộng rect 2
	 * @param height2 Chiều cao rect 2
	 * @return true nếu 2 rect giao nhau
	 */
	static final boolean intersects(
			int left1, int top1, int width1, int height1, 
			int left2, int top2, int width2, int height2) {
		
		// 2 rect giao nhau nếu khoảng cách center < tổng nửa width/height
		if (Math.abs(2 * left1 + width1 - (2 * left2 + width2)) < Math.abs(width1 + width2) 
				&& Math.abs(2 * top1 + height1 - (2 * top2 + height2)) < Math.abs(height1 + height2))
			return true;
		// Reached when the centres are at least the summed half-sizes apart on an axis. Doubled
		// values avoid halving. Left 0 width 10 against left 10 width 10 gives |10 - 30| = 20, not
		// < 20, so rects sharing only an edge do not intersect.
		return false;
	}

	/**
	 * Kiểm tra 2 hình chữ nhật giao nhau bằng mảng tọa độ
	 * Format mảng: [left, top, width, height]
	 * 
	 * @param rect1 Mảng tọa độ rect 1
	 * @param rect2 Mảng tọa độ rect 2
	 * @return true nếu 2 rect giao nhau
	 */
	static final boolean intersects(int[] rect1, int[] rect2) {
		// Both arrays are [x, y, w, h], as from Character.getHitBox, and need at least 4 elements.
		return intersects(rect1[0], rect1[1], rect1[2], rect1[3], 
				rect2[0], rect2[1], rect2[2], rect2[3]);
	}
	
	/**
	 * Tìm tọa độ tâm giao điểm của 2 hình chữ nhật
	 * 
	 * @param left1 Tọa độ x của rect 1
	 * @param top1 Tọa độ y của rect 1
	 * @param width1 Chiều rộng rect 1
	 * @param height1 Chiều cao rect 1
	 * @param left2 Tọa độ x của rect 2
	 * @param top2 Tọa độ y của rect 2
	 * @param width2 Chiều rộng rect 2
	 * @param height2 Chiều cao rect 2
	 * @return Mảng [x_center, y_center] của giao điểm, hoặc null nếu không giao nhau
	 */
	static final int[] intersectionCenter(
			int left1, int top1, int width1, int height1, 
			int left2, int top2, int width2, int height2) {
		
		int[] result = new int[2];
		if (!intersects(left1, top1, width1, height1, left2, top2, width2, height2))
			return null;
		
		// Tính boundaries của giao điểm
		int interLeft = left1 > left2 ? left1 : left2;
		// The overlap runs from the larger left edge to the smaller right edge. 0..10 against
		// 6..20 gives 6..10, centre x 8.
		int interRight = left1 + width1 < left2 + width2 ? left1 + width1 : left2 + width2;
		int interTop = top1 > top2 ? top1 : top2;
		int interBottom = top1 + height1 < top2 + height2 ? top1 + height1 : top2 + height2;
		
		// Tâm của giao điểm
		result[0] = (interLeft + interRight) / 2;
		result[1] = (interTop + interBottom) / 2;
		
		return result;
	}
	
	/**
	 * Tìm hình chữ nhật giao nhau của 2 rect
	 * 
	 * @param left1 Tọa độ x của rect 1
	 * @param top1 Tọa độ y của rect 1
	 * @param width1 Chiều rộng rect 1
	 * @param height1 Chiều cao rect 1
	 * @param left2 Tọa độ x của rect 2
	 * @param top2 Tọa độ y của rect 2
	 * @param width2 Chiều rộng rect 2
	 * @param height2 Chiều cao rect 2
	 * @return Mảng [x, y, width, height] của rect giao nhau, hoặc null nếu không giao nhau
	 */
	static final int[] intersectionRect(
			int left1, int top1, int width1, int height1, 
			int left2, int top2, int width2, int height2) {
		
		int[] result = new int[4];
		if (!intersects(left1, top1, width1, height1, left2, top2, width2, height2))
			return null;
		
		// Tính boundaries của giao điểm
		int interLeft = left1 > left2 ? left1 : left2;
		int interRight = left1 + width1 < left2 + width2 ? left1 + width1 : left2 + width2;
		int interTop = top1 > top2 ? top1 : top2;
		int interBottom = top1 + height1 < top2 + height2 ? top1 + height1 : top2 + height2;
		
		result[0] = interLeft;
		result[1] = interTop;
		// Positive here, since intersects has already ruled out an empty overlap.
		result[2] = interRight - interLeft;
		result[3] = interBottom - interTop;
		
		return result;
	}
	
	/**
	 * Khởi tạo trình sinh số ngẫu nhiên
	 */
	private static Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Sinh số ngẫu nhiên trong khoảng [min, max]
	 * 
	 * @param min Số nhỏ nhất
	 * @param max Số lớn nhất
	 * @return Số ngẫu nhiên trong khoảng [min, max]
	 */
	public static final int randomInt(int min, int max) {
		// Inclusive on both ends, so randomInt(0, 1) gives 0 or 1. The remainder lies in
		// -(n-1)..n-1 and abs folds it into 0..n-1; max must be at least min.
		return Math.abs(random.nextInt() % (max - min + 1)) + min;
	}

	// ==================== Text Rendering ====================
	// Hỗ trợ các escape codes:
	// \n - Xuống dòng
	// \c - Đổi màu text (RRGGBB)
	// \p - Xuống dòng với khoảng cách thêm (1 chữ số)
	// \s - Đổi kiểu căn lề, màu chính và màu viền
	
	/**
	 * Đếm số dòng cần thiết để hiển thị đoạn text
	 * Xử lý word wrap và các escape codes
	 * 
	 * @param font Font chữ
	 * @param text Đoạn text cần đếm
	 * @param maxWidth Chiều rộng tối đa của một dòng
	 * @return Số dòng cần thiết
	 */
	public static int countLines(Font font, String text, int maxWidth) {
		final int STATE_TEXT = 0;       // Đang đọc text bình thường
		final int STATE_CODE = 1;       // Vừa gặp '\' (escape code)
		final int STATE_MAKECOLOR = 2;  // Đang đọc mã màu (\c)
		final int STATE_STYLE = 3;      // Đang đọc style (\s)
		final int STATE_PAUSE = 4;      // Đang xử lý \p
		
		int state = STATE_TEXT;     // Trạng thái hiện tại
		int lineWidth = 0;          // Chiều rộng dòng hiện tại
		int from = 0;               // Vị trí bắt đầu chuỗi con
		int lineCount = 1;          // Số dòng đã đếm
		int tagStart = 0;
		int pauseStart = 0;
		
		for(int i = 0; i < text.length(); i++) {
			switch(state) {
			case STATE_TEXT:
				// Kiểm tra escape code (\x)
				if(text.charAt(i) == '\\') {
					// Width of the segment before the code is banked, because a code can change
					// colour mid-line. from moves only once the code ends.
					lineWidth += font.stringWidth(text.substring(from, i));
					state = STATE_CODE;
				}
				// Kiểm tra word wrap
				else if(font.stringWidth(text.substring(from, i + 1)) + lineWidth > maxWidth) {
					// Wrapping is per character: the character that overflowed starts the next
					// line (from = i), not a word.
					lineWidth = 0;
					from = i;
					lineCount++;
				}
				break;
				
			case STATE_CODE:
				// \n - Xuống dòng
				if(text.charAt(i) == 'n') {
					lineWidth = 0;
					from = i + 1;
					lineCount++;
					state = STATE_TEXT;
				}
				// \c - Đọc mã màu
				else if(text.charAt(i) == 'c') {
					tagStart = i + 1;
					state = STATE_MAKECOLOR;
				}
				// \b - Bỏ qua
				else if(text.charAt(i) == 'b') {
					from = i + 1;
					state = STATE_TEXT;
				}
				// \s - Đọc style
				else if(text.charAt(i) == 's') {
					tagStart = i + 1;
					state = STATE_STYLE;
				}
				// \p - Xuống dòng với khoảng cách thêm
				else if(text.charAt(i) == 'p') {
					lineWidth = 0;
					pauseStart = i + 1;
					state = STATE_PAUSE;
				}
				// Any other letter leaves the parser in code state, so the next character is read
				// as the code letter.
				break;
				
			case STATE_MAKECOLOR:
				// Mã màu có 6 chữ số hex (RRGGBB)
				if(i - tagStart == 5) {
					from = i + 1;
					state = STATE_TEXT;
				}
				break;

			case STATE_STYLE:
				// Style có 15 ký tự (align + RRGGBB + dấu phân cách + RRGGBB)
				if(i - tagStart == 14) {
					from = i + 1;
					state = STATE_TEXT;
				}
				break;
				
			case STATE_PAUSE:
				// 1 chữ số khoảng cách thêm
				if(i - pauseStart == 0) {
					from = i + 1;
					lineCount++;
					state = STATE_TEXT;
				}
				break;
			}
		}
		
		System.out.println("text=" + text);
		System.out.println("count=" + lineCount);
		return lineCount;
	}

	/**
	 * Vẽ text có word wrap và hỗ trợ escape codes
	 * 
	 * @param g Đối tượng Graphics
	 * @param font Font chữ
	 * @param text Đoạn text cần vẽ
	 * @param x Tọa độ x bắt đầu
	 * @param y Tọa độ y bắt đầu (các dòng được vẽ từ trên xuống)
	 * @param width Chiều rộng tối đa
	 * @return Số dòng đã vẽ
	 */
	public static int drawWrappedText(Graphics g, Font font, String text, int x,
			int y, int width) {
		return drawWrappedText(g, font, text, x, y, width, 0, 100);
	}
	
	/**
	 * Vẽ text có word wrap, hỗ trợ escape codes và giới hạn dòng hiển thị
	 * Dùng cho hiệu ứng typewriter hoặc cuộn text
	 * 
	 * @param g Đối tượng Graphics
	 * @param font Font chữ
	 * @param text Đoạn text cần vẽ
	 * @param x Tọa độ x bắt đầu
	 * @param y Tọa độ y bắt đầu
	 * @param width Chiều rộng tối đa
	 * @param beginLine Dòng bắt đầu vẽ
	 * @param endLine Dòng kết thúc vẽ
	 * @return Số dòng đã xử lý
	 */
	public static int drawWrappedText(Graphics g, Font font, String text, int x,
			int y, int width, int beginLine, int endLine) {
		
		final int STATE_TEXT = 0;       // Đang đọc text bình thường
		final int STATE_CODE = 1;       // Vừa gặp '\' (escape code)
		final int STATE_MAKECOLOR = 2;  // Đang đọc mã màu
		final int STATE_STYLE = 3;      // Đang đọc style
		final int STATE_PAUSE = 4;      // Đang xử lý \p
		
		int state = STATE_TEXT;         // Trạng thái hiện tại
		int from = 0;                   // Vị trí bắt đầu chuỗi con
		int lineCount = 1;              // Số dòng hiện tại
		int tagStart = 0;
		int lineX = x;              // Vị trí x của đoạn tiếp theo
		int lineY = y - (font.getHeight() * beginLine);  // Y position
		
		// Các biến style text
		int outlineType = 0;                      // Kiểu viền chữ
		int mainColorR = 255;               // Màu chính R
		int mainColorG = 255;               // Màu chính G
		int mainColorB = 255;               // Màu chính B
		int outlineColorR = 255;            // Màu outline R
		int outlineColorG = 255;            // Màu outline G
		int outlineColorB = 255;            // Màu outline B
		
		g.setFont(font);
		
		for(int i = 0; i < text.length(); i++) {
			switch(state) {
			case STATE_TEXT:
				// Kiểm tra escape code
				if(text.charAt(i) == '\\') {
					// Chỉ vẽ nếu trong vùng hiển thị
					if(lineCount > beginLine && lineCount <= endLine)
						UiPainter.drawText(text.substring(from, i), lineX, lineY, 
								(mainColorR << 16) + (mainColorG << 8) + mainColorB, 
								(outlineColorR << 16) + (outlineColorG << 8) + outlineColorB, 
								Graphics.LEFT | Graphics.TOP, outlineType, g);
					// Segments split by codes are drawn side by side on the same line.
					lineX += font.stringWidth(text.substring(from, i));
					state = STATE_CODE;
				}
				// Kiểm tra word wrap
				else if (font.stringWidth(text.substring(from, i + 1))
						+ lineX > x + width) {
					// Vẽ phần text hiện tại
					if(lineCount > beginLine && lineCount <= endLine)
						UiPainter.drawText(text.substring(from, i), lineX, lineY, 
								(mainColorR << 16) + (mainColorG << 8) + mainColorB, 
								(outlineColorR << 16) + (outlineColorG << 8) + outlineColorB, 
								Graphics.LEFT | Graphics.TOP, outlineType, g);
					// The overflowing character begins the next line, matching countLines.
					from = i;
					lineX = x;
					lineY += font.getHeight();
					lineCount++;
				}
				break;
				
			case STATE_CODE:
				// \n - Xuống dòng
				if (text.charAt(i) == 'n') {
					lineX = x;
					lineY += font.getHeight();
					from = i + 1;
					lineCount++;
					state = STATE_TEXT;
				}
				// \c - Đọc mã màu (6 ký tự hex)
				else if (text.charAt(i) == 'c') {
					tagStart = i + 1;
					state = STATE_MAKECOLOR;
				}
				// \b - Bỏ qua
				else if (text.charAt(i) == 'b') {
					from = i + 1;
					state = STATE_TEXT;
				}
				// \s - Đọc style (15 ký tự)
				else if (text.charAt(i) == 's') {
					tagStart = i + 1;
					state = STATE_STYLE;
				}
				// \p - Đọc khoảng cách thêm
				else if (text.charAt(i) == 'p') {
					tagStart = i + 1;
					state = STATE_PAUSE;
				}
				break;
				
			case STATE_MAKECOLOR:
				// Đọc đủ 6 ký tự hex màu (RRGGBB)
				if (i - tagStart == 5) {
					// \c sets only the main colour and turns the outline off; the outline colour
					// is kept for a later \s.
					outlineType = 0;
					mainColorR = parseHex(text.substring(tagStart, tagStart + 2));
					mainColorG = parseHex(text.substring(tagStart + 2, tagStart + 4));
					mainColorB = parseHex(text.substring(tagStart + 4, tagStart + 6));
					from = i + 1;
					state = STATE_TEXT;
				}
				break;

			case STATE_STYLE:
				// Đọc đủ 15 ký tự (1 align + 1 dấu phân cách + 6 main color + 1 dấu phân cách + 6 outline color)
				if (i - tagStart == 14) {
					// Layout is type digit, separator, six main digits, separator, six outline
					// digits; "\s1,FF0000,000000" sets type 1. The separators are never read.
					outlineType = text.charAt(tagStart) - '0';
					mainColorR = parseHex(text.substring(tagStart + 2, tagStart + 4));
					mainColorG = parseHex(text.substring(tagStart + 4, tagStart + 6));
					mainColorB = parseHex(text.substring(tagStart + 6, tagStart + 8));
					outlineColorR = parseHex(text.substring(tagStart + 9, tagStart + 11));
					outlineColorG = parseHex(text.substring(tagStart + 11, tagStart + 13));
					outlineColorB = parseHex(text.substring(tagStart + 13, tagStart + 15));
					from = i + 1;
					state = STATE_TEXT;
				}
				break;
				
			case STATE_PAUSE:
				// Đọc đủ 1 ký tự (số pixel cách thêm giữa hai dòng)
				if (i - tagStart == 0) {
					lineX = x;
					// The digit adds that many pixels to the line gap: '3' gives height + 3.
					lineY += font.getHeight() + text.charAt(i) - '0';
					from = i + 1;
					lineCount++;
					state = STATE_TEXT;
				}
				break;
			}
		}
		
		// Vẽ phần text còn lại
		if (lineCount > beginLine && lineCount <= endLine)
			UiPainter.drawText(text.substring(from), lineX, lineY, 
					(mainColorR << 16) + (mainColorG << 8) + mainColorB, 
					(outlineColorR << 16) + (outlineColorG << 8) + outlineColorB, 
					Graphics.LEFT | Graphics.TOP, outlineType, g);

		// The count includes lines outside beginLine..endLine.
		return lineCount;
	}
	
	/**
	 * Chuyển chuỗi hex thành số nguyên
	 * 
	 * @param str Chuỗi hex
	 * @return Giá trị số nguyên
	 */
	private static int parseHex(String str) {
		int result = 0;
		// Duyệt qua từng ký tự
		for(int i = 0; i < str.length(); i++) {
			int temp = 0;
			// Ký tự 0-9
			if(str.charAt(i) >= '0' && str.charAt(i) <= '9')
				temp = str.charAt(i) - '0';
			// Ký tự a-f (lowercase)
			else if(str.charAt(i) >= 'a' && str.charAt(i) <= 'f')
				temp = 10 + str.charAt(i) - 'a';
			// Ký tự A-F (uppercase)
			else if(str.charAt(i) >= 'A' && str.charAt(i) <= 'F')
				temp = 10 + str.charAt(i) - 'A';
			// Characters outside 0-9, a-f and A-F count as 0, so "G1" gives 1. Two digits give
			// 0..255.
			result = (result << 4) + temp;
		}
		return result;
	}

	/**
	 * Vẽ menu box với các dòng text
	 * Menu box: hình chữ nhật nền đen, viền màu, và các nút
	 * 
	 * @param g Đối tượng Graphics
	 * @param texts Mảng các dòng text của menu
	 * @param L1 Có hiển thị nút L (menu trái) không
	 * @param R1 Có hiển thị nút R (menu phải) không
	 */
	public static void drawMenuBox(Graphics g, String[] texts, boolean L1, boolean R1) {
		final int CONTENT_HEIGHT = 100;
		
		// Tính chiều cao menu box dựa trên số dòng text
		int textBlockH = Fonts.smallFont.getHeight() * texts.length;
		int boxHeight = CONTENT_HEIGHT;
		// The box is at least 100 px tall and grows to the text plus 40 px. For example, 6 lines
		// at 15 px give 90 + 40 = 130.
		if (CONTENT_HEIGHT < textBlockH + 40)
			boxHeight = textBlockH + 40; // padding 20px mỗi bên
		
		// Vị trí box: căn giữa theo chiều dọc
		int boxY = (Fonts.displayHeight - boxHeight) / 2;
		
		// Vẽ nền đen
		UiPainter.drawOverlayWithColor(g, -10, boxY, 260, boxHeight, 0x00000000);
		
		// Vẽ viền màu bo tròn
		UiPainter.drawRoundedFrame(g, -10, boxY, 260, boxHeight, new int[] {
			0x744E3D, 0x250904, 0xFDE08A });

		// Vẽ các nút L/R
		drawButtons(L1, R1, g, Fonts.displayHeight - boxY - boxHeight + 5);

		// Vẽ các dòng text
		g.setFont(Fonts.smallFont);
		g.setColor(0xffffff);
		// The text block is centred on the display on its own, not on boxY.
		int startY = (Fonts.displayHeight - textBlockH) / 2;
		for (int i = 0; i < texts.length; i++) {
			g.drawString(texts[i], Fonts.displayWidth / 2, startY, Graphics.HCENTER | Graphics.TOP);
			startY += Fonts.smallFont.getHeight();
		}
	}

	/**
	 * Vẽ các nút điều khiển L (trái) và R (phải) ở dưới màn hình
	 * 
	 * @param L1 Có hiển thị nút L không
	 * @param R1 Có hiển thị nút R không
	 * @param g Đối tượng Graphics
	 * @param indentation Độ lệch từ dưới lên
	 */
	public static void drawButtons(boolean L1, boolean R1, Graphics g,
			int indentation) {
		// Resets any earlier clip to a fixed 240x320 area.
		g.setClip(0, 0, 240, 320);
		// With drawMenuBox's indentation, anchorY = boxY + boxHeight - 5, so the buttons' bottom
		// sits 5 px above the box bottom.
		int anchorY = Fonts.displayHeight - indentation;           // Vị trí Y
		int anchorXR = (Fonts.displayWidth - 7);                   // Nút R ở bên phải
	
		if (L1)
			UiDraw.drawSprite(9, 7, anchorY, Graphics.LEFT | Graphics.BOTTOM);
		if (R1)
			UiDraw.drawSprite(26, anchorXR, anchorY, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Vẽ các nút điều khiển L (trái) và R (phải)
	 * Phiên bản có tham số distanceX để tùy chỉnh vị trí; nút R luôn được vẽ
	 * 
	 * @param L1 Có hiển thị nút L không
	 * @param R1 Không dùng
	 * @param g Đối tượng Graphics
	 * @param indentation Độ lệch từ dưới lên
	 * @param distanceX Khoảng cách từ 2 bên
	 */
	public static void drawButtons(boolean L1, boolean R1, Graphics g,
			int indentation, int distanceX) {
		g.setClip(0, 0, 240, 320);
		int anchorY = Fonts.displayHeight - indentation;           // Vị trí Y
		int anchorXR = (Fonts.displayWidth - distanceX);           // Nút R
		
		if (L1)
			UiDraw.drawSprite(9, distanceX, anchorY, Graphics.LEFT | Graphics.BOTTOM);
		UiDraw.drawSprite(26, anchorXR, anchorY, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/**
	 * Vẽ thông báo yêu cầu chuyển sang chế độ chân dung
	 * Dùng khi thiết bị đang ở chế độ xoay ngang
	 * 
	 * @param g Đối tượng Graphics
	 */
	public static void drawLandscapeNotice(Graphics g){
		// Ở chế độ xoay ngang, chiều rộng và chiều cao hoán đổi cho nhau
		g.setClip(0, 0, Fonts.displayHeight, Fonts.displayWidth);		
		g.setColor(0);		

		// Vẽ nền đen toàn màn hình
		g.fillRect(0, 0, Fonts.displayHeight, Fonts.displayWidth);
		g.setFont(Fonts.largeFont);
		g.setColor(0xffffff);
		g.drawString("Game nay ko ho tro che do phong canh", Fonts.displayHeight / 2,
				100, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Chuyen sang che do chan dung dj", Fonts.displayHeight / 2,
				130, Graphics.HCENTER | Graphics.TOP);
	}
}
