/*
 * Loads a layered tile map from a resource and draws it through a wrapping off-screen buffer that
 * follows the camera. loadMap must run before refresh or isBlocked: it reads the layer count,
 * height, width, one image id per layer and two bytes per tile per layer, then works out how many
 * tiles fit across and down each layer's image. Each refresh redraws into the buffer only the
 * tiles the camera newly exposed, copies the buffer to the screen in four wrapped pieces, draws
 * the scrolling background, then redraws on screen the tile rows that lie within the background
 * image's height. The buffer, camera and graphics fields are static and shared by all instances.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private ScrollingBackground scroller;
    private int layerCount;
    short mapWidth;
    short mapHeight;
    /**
     * Two bytes per cell, stored layer by layer and row by row; tileIndex gives the offset.
     */
    private byte[] tileData;
    private Image[] tileImages;
    /**
     * Tiles per row in each layer's image, used to turn a tile id into a source position.
     */
    private int[] tileColumns;
    private int[] tileRows;
    /**
     * Camera pixel position at the previous refresh; compared with the current one to tell which
     * buffer edges need new tiles.
     */
    private static int lastCamX;
    private static int lastCamY;
    /**
     * Camera tile position at the previous refresh; -1 for both axes forces a full buffer redraw.
     */
    private static int lastTileX;
    private static int lastTileY;
    private static int originX;
    private static int originY;
    private static int viewWidth;
    private static int viewHeight;
    private static int camX;
    private static int camY;
    private static Image buffer;
    private static Graphics bufferGraphics;
    private static Graphics screenGraphics;
    private static Camera camera;

    /**
     * Creates the shared buffer cleared to black and resets every tracking field to -1, so the
     * first refresh redraws the whole buffer.
     */
    TileMap(Graphics screen, Camera cam) {
        camera = cam;
        screenGraphics = screen;
        buffer = Image.createImage(Fonts.tileBufferWidth, Fonts.tileBufferHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, Fonts.tileBufferWidth, Fonts.tileBufferHeight);
        camX = -1;
        camY = -1;
        lastTileX = -1;
        lastTileY = -1;
        lastCamX = -1;
        lastCamY = -1;
        originX = 0;
        originY = 0;
        viewWidth = Fonts.screenWidth;
        viewHeight = Fonts.screenHeight;
    }

    /**
     * Draws columns startCol to endCol - 1 and rows startRow to endRow - 1, clamped to the map,
     * into the buffer at positions taken modulo the buffer size, so the buffer is a wrapping
     * window over the map. Layers are drawn in order from 0, so later layers cover earlier ones.
     */
    private void drawTiles(int startCol, int startRow, int endCol, int endRow) {
        int col;
        int row;
        if (endCol > this.mapWidth) {
            endCol = this.mapWidth;
        }
        if (startCol < 0) {
            startCol = 0;
        }
        if (endRow > this.mapHeight) {
            endRow = this.mapHeight;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        // Nothing is left to draw after clamping.
        if (startCol == endCol || startRow == endRow) {
            return;
        }
        bufferGraphics.setClip(0, 0, Fonts.tileBufferWidth, Fonts.tileBufferHeight);
        int layer = 0;
        while (layer < this.layerCount) {
            row = startRow;
            while (row < endRow) {
                col = startCol;
                while (col < endCol) {
                    int tileIndex = this.tileIndex(layer, col, row);
                    // If cells were 16 wide and the buffer 256 wide, column 17 would land at 272
                    // mod 256 = 16, reusing the slot of column 1.
                    int drawX = col * Fonts.cellSize % Fonts.tileBufferWidth;
                    int drawY = row * Fonts.cellPad % Fonts.tileBufferHeight;
                    this.drawTile(bufferGraphics, tileIndex, layer, drawX, drawY);
                    ++col;
                }
                ++row;
            }
            ++layer;
        }
    }

    private void drawTile(Graphics graphics, int offset, int layer, int x, int y) {
        // Both bytes -1 marks an empty cell, which draws nothing.
        if (this.tileData[offset] == -1 && this.tileData[offset + 1] == -1) {
            return;
        }
        // first byte: flip flags in bits 0x80 and 0x40, upper five bits of the tile id below them
        byte flags = this.tileData[offset];
        int flipHorizontal = 0;
        int flipVertical = 0;
        if ((flags & 64) > 0) {
            flipVertical = 1;
        }
        if ((flags & 128) > 0) {
            flipHorizontal = 1;
        }
        // Both flips give 3, horizontal alone 2, vertical alone 1, none 0; this is the transform
        // passed to UiPainter.drawRegionSafe.
        int transform = flipHorizontal != 0 && flipVertical != 0 ? 3 : (flipHorizontal != 0 ? 2 : (flipVertical != 0 ? 1 : 0));
        byte highByte = this.tileData[offset];
        byte lowByte = this.tileData[offset + 1];
        byte high = highByte;
        if ((lowByte & 255) + ((high & 31) << 8) == 2560) {
            System.out.println(high);
            System.out.println(lowByte);
        }
        // The id takes 13 bits: the low byte plus the first byte's low five bits shifted up by 8,
        // so bytes 0x02 and 0x05 give 5 + 512 = 517.
        int tileId = (lowByte & 255) + ((high & 31) << 8);
        // With 10 tiles per image row, id 517 is source column 517 mod 10 = 7 and row 517 / 10 =
        // 51.
        int srcX = Fonts.cellSize * (tileId % this.tileColumns[layer]);
        int srcY = Fonts.cellPad * (tileId / this.tileColumns[layer]);
        UiPainter.drawRegionSafe(graphics, this.tileImages[layer], srcX, srcY, Fonts.cellSize, Fonts.cellPad, transform, x, y, 20);
    }

    /**
     * Shrinks the destination rectangle to the view at (originX, originY) of size viewWidth by
     * viewHeight, e.g. x -10 with width 50 becomes x 0 with width 40, then draws the whole buffer
     * at (imageX, imageY) with the clip limiting it to that rectangle; skipped when nothing
     * remains.
     */
    private static void drawBufferClipped(int x, int y, int width, int height, int imageX, int imageY) {
        if (x < originX) {
            width -= originX - x;
            x = originX;
        }
        if (y < originY) {
            height -= originY - y;
            y = originY;
        }
        if (x + width > originX + viewWidth) {
            width = originX + viewWidth - x;
        }
        if (y + height > originY + viewHeight) {
            height = originY + viewHeight - y;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        screenGraphics.setClip(x, y, width, height);
        screenGraphics.drawImage(buffer, imageX, imageY, 20);
    }

    public final void loadMap(int mapId, int backgroundId) {
        this.loadMapFile("/Map" + String.valueOf(mapId) + ".map", backgroundId);
    }

    private void loadMapFile(String path, int backgroundId) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        try {
            this.layerCount = stream.readByte();
            this.tileImages = new Image[this.layerCount];
            this.mapHeight = stream.readShort();
            this.mapWidth = stream.readShort();
            this.scroller = new ScrollingBackground(screenGraphics, camera, backgroundId);
            for (int i = 0; i < this.layerCount; ++i) {
                byte imageId = stream.readByte();
                this.tileImages[i] = ImageCache.getMapImage(imageId, i);
            }
            // Multiplication binds tighter than the shift, so this is layers * width * height * 2;
            // two layers of a 30 by 20 map need 2400 bytes.
            this.tileData = new byte[this.layerCount * this.mapWidth * this.mapHeight << 1];
            stream.readFully(this.tileData);
            if (this.tileData.length != this.layerCount * this.mapWidth * this.mapHeight << 1) {
                System.out.println("Map data error: " + path);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Computed from each layer's image size: width over cellSize gives tiles across, height
        // over cellPad gives tiles down.
        this.tileColumns = new int[this.layerCount];
        this.tileRows = new int[this.layerCount];
        for (int i = 0; i < this.layerCount; ++i) {
            this.tileColumns[i] = this.tileImages[i].getWidth() / Fonts.cellSize;
            this.tileRows[i] = this.tileImages[i].getHeight() / Fonts.cellPad;
        }
    }

    public final void refresh() {
        int cameraX = camera.cameraX;
        int cameraY = camera.cameraY;
        camX = cameraX;
        camY = cameraY;
        int tileX = cameraX >> 4;
        int tileY = cameraY >> 4;
        int oldTileX = lastCamX >> 4;
        int oldTileY = lastCamY >> 4;
        // Camera still inside the same tile on both axes: the buffer already holds the right
        // tiles.
        if (tileX == lastTileX && tileY == lastTileY) {
            lastCamX = cameraX;
            lastCamY = cameraY;
        } else if ((lastTileX == -1 && lastTileY == -1) || Math.abs(tileX - oldTileX) >= Fonts.bufferColumns || Math.abs(tileY - oldTileY) >= Fonts.bufferRows) {
            System.out.println(new StringBuffer().append("[CDB] Invalidate Tiles: ").append(tileX).append(" ").append(tileY).toString());
            this.drawTiles(tileX, tileY, tileX + Fonts.bufferColumns, tileY + Fonts.bufferRows);
        } else {
            // redraw only the newly exposed column strip and row strip
            int minTileX = cameraX >= lastCamX ? oldTileX : tileX;
            int minTileY = cameraY >= lastCamY ? oldTileY : tileY;
            int maxTileX = tileX + oldTileX - minTileX;
            int maxTileY = tileY + oldTileY - minTileY;
            // Moving right from tile 10 to 12 with 16 buffer columns draws columns 26 and 27;
            // moving left from 12 to 10 draws columns 10 and 11.
            int colStart = lastCamX < cameraX ? minTileX + Fonts.bufferColumns : minTileX;
            int colEnd = colStart - minTileX + maxTileX;
            // Same tile column but the camera still moved sideways: one edge column is redrawn
            // anyway.
            if (colStart == colEnd) {
                if (cameraX > lastCamX) {
                    --colStart;
                } else if (cameraX < lastCamX) {
                    ++colEnd;
                }
            }
            // The column strip spans the new window's rows.
            int colRowStart = lastCamY <= cameraY ? maxTileY : minTileY;
            this.drawTiles(colStart, colRowStart, colEnd, colRowStart + Fonts.bufferRows);
            int rowStart = lastCamY < cameraY ? minTileY + Fonts.bufferRows : minTileY;
            int rowEnd = lastCamY < cameraY ? maxTileY + Fonts.bufferRows : maxTileY;
            if (rowStart == rowEnd) {
                if (cameraY > lastCamY) {
                    --rowStart;
                } else if (cameraY < lastCamY) {
                    ++rowEnd;
                }
            }
            // The row strip skips the columns the column strip just covered, so no tile is drawn
            // twice.
            this.drawTiles(maxTileX, rowStart, minTileX + Fonts.bufferColumns, rowEnd);
        }
        lastTileX = tileX;
        lastTileY = tileY;
        lastCamX = cameraX;
        lastCamY = cameraY;
        // The offset is where the camera's left edge falls in the wrapped buffer: with a 256-wide
        // buffer and camX 300 it is 44, so buffer columns 44 to 255 reach screen x 0 to 211 and
        // columns 0 to 43 reach screen x 212 to 255.
        int offsetX = camX % Fonts.tileBufferWidth;
        int offsetY = camY % Fonts.tileBufferHeight;
        int leftWidth = Fonts.tileBufferWidth - offsetX;
        int rightWidth = Fonts.tileBufferWidth - leftWidth;
        int topHeight = Fonts.tileBufferHeight - offsetY;
        int bottomHeight = Fonts.tileBufferHeight - topHeight;
        TileMap.drawBufferClipped(0, 0, leftWidth, topHeight, 0 - offsetX, 0 - offsetY);
        TileMap.drawBufferClipped(0 + leftWidth, 0, rightWidth, topHeight, 0 + leftWidth, 0 - offsetY);
        TileMap.drawBufferClipped(0, 0 + topHeight, leftWidth, bottomHeight, 0 - offsetX, 0 + topHeight);
        TileMap.drawBufferClipped(0 + leftWidth, 0 + topHeight, rightWidth, bottomHeight, 0 + leftWidth, 0 + topHeight);
        // Background first, then the tiles within its height are painted over it.
        this.scroller.draw();
        this.drawVisible();
    }

    /**
     * Draws straight to the screen the tiles from the camera's top row down to the row at the
     * background image's height, or nothing when the camera is below that height. It uses a fixed
     * 240-pixel view width and a 240 by 320 clip rather than viewWidth and viewHeight: with camX
     * 100 and 16-pixel cells, columns 6 to 21 are drawn, since (100 + 240 + 15) / 16 = 22.
     */
    private void drawVisible() {
        if (camera.cameraY > this.scroller.getImageHeight()) {
            return;
        }
        int startCol = camera.cameraX >> 4;
        int startRow = camera.cameraY >> 4;
        int endCol = (camera.cameraX + 240 + Fonts.cellSize - 1) / Fonts.cellSize;
        int endRow = this.scroller.getImageHeight() >> 4;
        if (endCol > this.mapWidth) {
            endCol = this.mapWidth;
        }
        if (startCol < 0) {
            startCol = 0;
        }
        if (endRow > this.mapHeight) {
            endRow = this.mapHeight;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (startCol == endCol || startRow == endRow) {
            return;
        }
        screenGraphics.setClip(0, 0, 240, 320);
        int layer = 0;
        while (layer < this.layerCount) {
            int row = startRow;
            while (row < endRow) {
                int col = startCol;
                while (col < endCol) {
                    int offset;
                    // Skips offsets outside tileData and empty cells.
                    if ((offset = this.tileIndex(layer, col, row)) + 1 < this.tileData.length && offset >= 0
                            && (this.tileData[offset] != -1 || this.tileData[offset + 1] != -1)) {
                        int drawX = col * Fonts.cellSize - camera.cameraX;
                        int drawY = row * Fonts.cellPad - camera.cameraY;
                        this.drawTile(screenGraphics, offset, layer, drawX, drawY);
                    }
                    ++col;
                }
                ++row;
            }
            ++layer;
        }
    }

    /**
     * Only layer 0 decides passability, and any cell outside the map counts as blocked, so the map
     * edges act as walls.
     */
    public final boolean isBlocked(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= this.mapWidth || ty >= this.mapHeight) {
            return true;
        }
        int offset = this.tileIndex(0, tx, ty);
        int high = this.tileData[offset] & 255;
        int low = this.tileData[offset + 1] & 255;
        // an empty tile (0xFFFF) or one with bit 0x20 set blocks movement
        if (high == 255 && low == 255) {
            return true;
        }
        if ((high & 32) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Byte offset of a cell's two-byte entry, (layer * width * height + y * width + x) * 2 since +
     * binds tighter than the shift; width 30, height 20, layer 1, x 3, y 2 gives (600 + 60 + 3) *
     * 2 = 1326.
     */
    private int tileIndex(int layer, int x, int y) {
        return layer * (this.mapWidth * this.mapHeight) + y * this.mapWidth + x << 1;
    }
}
