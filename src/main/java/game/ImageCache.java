/*
 * Lazily loads and caches images and sprites by numeric id, so each resource is read once until a
 * clear call drops it. Fixed array sizes bound the ids: sprite images 0..69, plain images 0..19
 * and sprites 0..49; larger ids throw. Background and map images use slots that remember one id
 * and are replaced whenever a different id is asked for.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static Image[] spriteImages = new Image[70];
	private static Image[] images = new Image[20];
	private static Sprite[] sprites = new Sprite[50];
	private static int[] spriteRefs = new int[50];

	private static Image[] mapImages = new Image[3];
	private static int[] mapIds = new int[] { -1, -1, -1 };

	private static Image background = null;
	private static int backgroundId = -1;

	private static Sprite effectSprite;

	static Image getBackground(int id) {// background
		if (backgroundId != id) {
			String str = "/background" + id + ".png";
			try {
				background = Image.createImage(str);
			} catch (IOException io) {
				io.printStackTrace();
			}
			// The id is recorded even when loading fails, so repeat calls return the old or null
			// image instead of retrying.
			backgroundId = id;
		}
		return background;
	}

	/**
	 * Each of the three slots keeps one map image; asking a slot for a new id replaces it, with
	 * the same failure rule as getBackground.
	 */
	static Image getMapImage(int id, int slot) {

		if (mapIds[slot] != id) {
			String str = "/Mapimage" + id + ".png";
			try {
				mapImages[slot] = Image.createImage(str);
			} catch (IOException io) {
				io.printStackTrace();
			}
			mapIds[slot] = id;
		}
		
		
		return mapImages[slot];
	}

	static Image getSpriteImage(int id) {
		if (spriteImages[id] == null) {
			String str = "/Spriteimage" + String.valueOf(id) + ".png";
			try {
				spriteImages[id] = Image.createImage(str);
			} catch (IOException io) {
				System.out.println(str);
				io.printStackTrace();
				// On failure the slot stays null, so the next call retries.
				return null;
			}
		}
		return spriteImages[id];
	}

	static void clearSpriteCache() {
		for (int i = 0; i < sprites.length; i++)
			sprites[i] = null;

		for (int i = 0; i < spriteImages.length; i++)
			spriteImages[i] = null;
	}

	static void clearMapCaches() {
		for (int i = 0; i < mapImages.length; i++) {
			mapImages[i] = null;
			mapIds[i] = -1;
		}
		//cleamer bg
		background = null;
		backgroundId = -1;
	}

	static Image getImage(int id) {
		if (images[id] == null) {
			String str = "/img" + String.valueOf(id) + ".png";
			try {
				images[id] = Image.createImage(str);
			} catch (IOException io) {
				System.out.println(str);
				io.printStackTrace();
				return null;
			}
		}
		return images[id];
	}

	static Sprite getSprite(int id) {
		System.out.println(id);
		if (sprites[id] == null) {
			String str = "/Sprite" + String.valueOf(id);
			
            long start = System.currentTimeMillis();   // thoi gian them sprite vao cache
            sprites[id] = new Sprite(GameCanvas.graphics, str);
            long end = System.currentTimeMillis();
            
            // The load time in milliseconds is appended to the path, so "/Sprite5" taking 12 ms
            // logs "/Sprite512".
            str = str + (end - start);
            MID.debugConsole.append(str);
		}
		// Counted on every call, cached or not; clearSpriteCache leaves these counts as they are.
		spriteRefs[id]++;
		return sprites[id];
	}

	/**
	 * Loaded once and kept; neither clear method drops it.
	 */
	static Sprite getEffectSprite() {
		if (effectSprite == null) {
			effectSprite = new Sprite(GameCanvas.graphics, "/spriteeffect");
		}
		return effectSprite;
	}

}
