/*
 * Runs the world-map selection screen. load fetches the background and decides how many fixed
 * entries come before the stages. render draws the map, marker and texts each frame, and also
 * reads keys to move the cursor or switch scenes. unlockStage updates progress after a level and
 * sometimes opens a popup. All of this state is static and shared. One cursor position covers both
 * the fixed entries and the stages, and toIndex converts it to a stage index.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMenu {
	private static Image mapImage;
	private String[] options;
	private int state;
	/**
	 * Holds one rating per stage in slots 1 to 8. Slot 0 is read while a fixed entry is selected,
	 * because toIndex returns -1 there.
	 */
	static int[] ratings;
	static int selectedIndex;
	public static int maxUnlocked;
	/**
	 * Number of fixed entries ahead of the first stage in the cursor range. load sets it to 2 once
	 * more than one stage is unlocked, and to 0 otherwise.
	 */
	private static int offset;
	public static boolean bonusUnlocked;
	private static short[] nodeX;
	private static short[] nodeY;
	private static short[] startX;
	private static short[] startY;
	private static String[] descriptions;
	private static String[] headers;
	private static String[] headerDescriptions;
	private static String[] titles;
	private static String[][] subOptions;
	private static int[] descriptionBoxColors;

	public MapMenu() {
		MainMenuScreen.loadMainMenuImages();
	}

	public final void resetState() {
		state = 0;
	}

	public final void load() {
		System.out.println("m_curIndex=" + selectedIndex);

		try {
			mapImage = Image.createImage("/MapMenu_Background.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (maxUnlocked > 1) {
			offset = 2;
		} else {
			offset = 0;
		}

		// Progress is saved every time the map is opened.
		SaveManager.save();
	}

	public final void render(Graphics graphics, int tick) {
		graphics.setColor(4856837);
		graphics.fillRect(0, 0, 240, 320);
		UiPainter.drawPanel(graphics, 9, 3, 222, 32, new int[] { 8944501, 7622205, 2491649, 15915407 }, 3, 2, 9);
		UiPainter.drawText(selectedIndex < offset ? headers[selectedIndex] : titles[toIndex(selectedIndex)], 120, 10, 16774075, 2491649, 17, 1, graphics);
		UiPainter.fillRoundedGradient(graphics, 9, 38, 222, 154, new int[] { 8944501, 7622205, 2491649, 15915407 }, 4, 4);
		graphics.setClip(13, 42, 214, 146);
		graphics.drawImage(mapImage, 13, 42, 20);
		graphics.setClip(0, 0, 240, 320);
		int markerX;
		int markerY;
		// Marker positions are stored relative to the map image, which is drawn at (13, 42).
		if (selectedIndex < offset) {
			markerX = startX[selectedIndex] + 13;
			markerY = startY[selectedIndex] + 42;
		} else {
			markerX = nodeX[toIndex(selectedIndex)] + 13;
			markerY = nodeY[toIndex(selectedIndex)] + 42;
		}

		// the marker bobs up and down with the tick
		switch (tick % 4) {
			case 1:
				markerY--;
				break;
			case 2:
				markerY -= 2;
				break;
			case 3:
				markerY--;
				break;
			default:
				break;
		}

		UiDraw.drawSprite(20, markerX, markerY, 33);
		UiPainter.drawPanel(graphics, 9, 195, 222, 100, new int[] { 8944501, 7622205, 2491649, 15915407 }, 3, 2, 2);
		UiDraw.drawSprite(15, 231, 295, 40);
		UiPainter.drawText("Xin chon muc", 17, 203, 16774075, 2491649, 20, 0, graphics);
		StringBuffer ratingBuffer;
		(ratingBuffer = new StringBuffer()).append("Danh gia diem:");
		String ratingText = ratingBuffer.append(ResultScreen.ratings[ratings[toIndex(selectedIndex) + 1]]).toString();
		UiPainter.drawText(ratingText, 17, 286, 16774075, 2491649, 36, 0, graphics);
		UiPainter.fillRoundedGradient(graphics, 24, 229, 192, 22, descriptionBoxColors, 4, 4);
		UiPainter.drawText(selectedIndex < offset ? headerDescriptions[selectedIndex] : descriptions[toIndex(selectedIndex)], 120, 232, 16774075, 2491649, 17, 1, graphics);
		int arrowOffset = 0;
		switch (tick % 4) {
			case 1:
				arrowOffset = 1;
				break;
			case 2:
				arrowOffset = 2;
				break;
			case 3:
				arrowOffset = 1;
				break;
			default:
		}

		int upArrowY = 224 - arrowOffset;
		// The up arrow hides on the first entry, and the down arrow hides on the last reachable
		// one, maxUnlocked + offset - 1. For example, maxUnlocked 3 with offset 2 allows cursor
		// positions 0 to 4.
		if (selectedIndex != 0) {
			UiDraw.drawSprite(0, 120, upArrowY, 33);
		}

		if (selectedIndex < maxUnlocked + offset - 1) {
			UiDraw.drawTile(0, 120, arrowOffset + 256, 3, 17);
		}

		// State 1 shows the popup chosen by unlockStage and takes input only to close it.
		if (state == 1) {
			GameUtils.drawMenuBox(graphics, options, true, false);
		} else {
			GameUtils.drawButtons(true, true, graphics, 4, 7);
		}

		switch (state) {
			case 0:
				if (GameCanvas.isPressed(786944)) {
					// Fixed entry 0 opens scene 16, and fixed entry n > 0 starts stageId n - 1. A
					// stage at cursor 0, which happens only with no fixed entries, rewinds the
					// splash text and opens scene 21. Any other stage starts stageId toIndex + 1.
					if (selectedIndex < offset) {
						if (selectedIndex != 0) {
							GameCanvas.stageId = (short) (selectedIndex - 1);
							GameCanvas.setScene((byte) 4);
							// The map image is dropped before entering a stage, and load reloads
							// it next time.
							clearImage();
						} else {
							GameCanvas.setScene((byte) 16);
						}
					} else if (selectedIndex == 0) {
						SplashScreen.page = 0;
						SplashScreen.textDone = false;
						GameCanvas.setScene((byte) 21);
					} else {
						GameCanvas.stageId = (short) (toIndex(selectedIndex) + 1);
						GameCanvas.setScene((byte) 4);
						clearImage();
					}
				} else if (GameCanvas.isPressed(65)) {
					if (selectedIndex > 0) {
						--selectedIndex;
					}
				} else if (GameCanvas.isPressed(4098)) {
					if (selectedIndex < offset + maxUnlocked - 1) {
						++selectedIndex;
					}
				} else if (GameCanvas.isPressed(131072)) {
					GameCanvas.setScene((byte) 3);
				}
				break;
			case 1:
				if (GameCanvas.isPressed(786944)) {
					state = 0;
				}
			default:
		}

	}

	/**
	 * Takes the level just reached. Reaching 2, 5 or 7 right after the previous level, or reaching
	 * 9 once with 8 unlocked, opens a popup with the matching sub-options and sets the cursor to
	 * 1. Otherwise a newly reached level up to 8 moves the cursor onto it; for example, offset 2
	 * and level 4 give cursor 5. Level 9 never raises maxUnlocked.
	 */
	public final void unlockStage(int selectedLevel) {
		if (maxUnlocked == 1 && selectedLevel == 2) {
			state = 1;
			options = subOptions[0];
			selectedIndex = 1;
		} else if (maxUnlocked == 4 && selectedLevel == 5) {
			state = 1;
			options = subOptions[1];
			selectedIndex = 1;
		} else if (maxUnlocked == 6 && selectedLevel == 7) {
			state = 1;
			options = subOptions[2];
			selectedIndex = 1;
		} else if (maxUnlocked == 8 && !bonusUnlocked && selectedLevel == 9) {
			state = 1;
			bonusUnlocked = true;
			options = subOptions[3];
			selectedIndex = 1;
			// The bonus also records the highest difficulty cleared so far.
			Player2.clearedDifficulty = (byte) Math.max(Player2.clearedDifficulty, Player2.difficulty);
		} else if (maxUnlocked < selectedLevel && selectedLevel <= 8) {
			selectedIndex = offset + selectedLevel - 1;
		}

		if (selectedLevel <= 8) {
			maxUnlocked = Math.max(maxUnlocked, selectedLevel);
		}

	}

	static void clearImage() {
		mapImage = null;
	}

	static {
		String[] mainMenuScreen = { "easy", "normal", "hard", "insane" };
		mapImage = null;
		ratings = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		selectedIndex = 0;
		maxUnlocked = 1;
		offset = 1;
		bonusUnlocked = false;
		// Map coordinates of the eight stage markers, indexed by toIndex. startX and startY hold
		// the fixed entries.
		nodeX = new short[] { 14, 102, 38, 130, 130, 168, 47, 44 };
		nodeY = new short[] { 95, 122, 49, 19, 44, 66, 12, 104 };
		startX = new short[] { 95, 158 };
		startY = new short[] { 82, 105 };
		descriptions = new String[] { "Vong dau: loi nguyen tu Tokyo", "Vong hai: Dawn of High House", "Vong ba: blazing", "Vong bon: Juyi Liangshan", "Vong nam: chien dau Wang Lun", "Vong sau: Chuang Zhu lon pha vo", "Vong bay: bien nhung thu xung quanh", "Diba Hui: noi day chong Bian Leung Shing" };
		headers = new String[] { "Store", "Trang chu" };
		titles = new String[] { "Duong pho Tokyo", "Nha cao", "Ye Zhulin", "Yangsan", "Yangsan", "Chuang Zhu", "Gao Tangzhou", "Cung dien hoang gia" };
		headerDescriptions = new String[] { "Ban hang rong", "Trang chu" };
		subOptions = new String[][] { { "Trong nha co the dc va than tin", "Tiep can voi su tro giup cua ho", "Tang qua hoac vien tro de hoan thanh vien tro", "Tang favorability", "Tang cuong nang luc" }, { "Them nha hang tu Mo Song" }, { "Tre em Akei tu gia dinh tham gia" }, { "Li Shishi vo nha rieng" } };
		descriptionBoxColors = new int[] { 5516828, 15040308 };
	}

	/**
	 * Maps a cursor position to a stage index, or to -1 for a fixed entry. With offset 2, position
	 * 2 is stage 0.
	 */
	private static int toIndex(int position) {
		return position < offset ? -1 : position - offset;
	}
}
