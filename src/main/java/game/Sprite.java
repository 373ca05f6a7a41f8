package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The data has four levels. Modules are image regions, frames are module lists with rects, afr
 * entries pick a frame with a duration and flags, and animations are runs of afr entries.
 */
public final class Sprite {

    private boolean initialized = false;
    Image[] images;
    private int[] imageIds;
    private byte imageCount;
    private short moduleCount = 0;
    public short[] moduleX = null;
    public short[] moduleY = null;
    public byte[] moduleWidth = null;
    public byte[] moduleHeight = null;
    public byte[] moduleImage = null;
    private short frameModuleTotal = 0;
    private byte[] frameModuleIndex = null;
    private byte[] frameModuleDx = null;
    private byte[] frameModuleDy = null;
    private byte[] frameModuleFlags = null;
    private short frameRectCount = 0;
    private byte[][] frameRects = null;
    private short frameCount = 0;
    private short[] frameModuleCounts = null;
    private short[] frameFirstModule = null;
    private short[] frameFirstRect = null;
    private byte[] rectsPerFrame = null;
    private short animFrameCount = 0;
    private byte[][] frameBounds = null;
    private short afrCount = 0;
    private short[] afrFrame = null;
    public byte[] afrDuration = null;
    private short[] afrOffsetX = null;
    private short[] afrOffsetY = null;
    private byte[] afrFlags = null;
    private short animationCount = 0;
    public short[] animationFrameCount = null;
    public short[] animationFirstFrame = null;
    /**
     * Both statics are shared by every Sprite. reader is only set during a constructor, and all
     * sprites draw through the Graphics passed to the most recent constructor.
     */
    private static ResourceReader reader = null;
    private static Graphics canvasGraphics = null;
    private boolean compressed = false;

    static {
        (new int[1][][])[0] = new int[][]{{0, 0, 6, 9},
        {6, 0, 16, 9},
        {22, 0, 7, 9}};
    }

    public Sprite(Graphics g, String path) {
        System.out.println(new StringBuffer().append("[Loading] sprite: ").append(path).toString());
        canvasGraphics = g;
        reader = new ResourceReader(path.concat(".bsprite"));
        load();
        reader = null;
        loadImages(this.imageIds);
    }

    /**
     * Images come from these paths, and the ids in the file are ignored. A failed load leaves that
     * slot and all later ones null.
     */
    public Sprite(Graphics g, String path, String[] imagePaths) {
        System.out.println(new StringBuffer().append("[Loading] sprite: ").append(path).toString());
        canvasGraphics = g;
        reader = new ResourceReader(path.concat(".bsprite"));
        load();
        reader = null;
        this.images = new Image[imagePaths.length];
        try {
            for (int i = 0; i < imagePaths.length; i++) {
                this.images[i] = Image.createImage(imagePaths[i]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    final void setImage(int index, Image img) {
        // The index is not range-checked here.
        if (this.imageCount <= 0) {
            System.out.println(new StringBuffer().append("[Sprite] change image error: ").append(index).toString());
            return;
        }
        this.images[index] = img;
    }

    /**
     * Reads must follow the .bsprite layout exactly: images, modules, frame modules, rects,
     * frames, bounds, afr, animations. Any change in order or width shifts every later field.
     */
    private void load() {
        this.imageCount = reader.readByte();
        // The high bit marks a compressed sprite. Clearing bit 7 turns byte 0x82 (-126) into 2
        // images.
        if (this.imageCount < 0) {
            this.compressed = true;
            this.imageCount &= -129;
        }
        System.out.println(this.imageCount);
        this.imageIds = new int[this.imageCount];
        for (int i = 0; i < this.imageCount; i++) {
            this.imageIds[i] = reader.readByte();
            System.out.println(this.imageIds[i]);
        }
        this.moduleCount = reader.readShort();
        System.out.println(new StringBuffer().append("module count: ").append(this.moduleCount).toString());
        this.moduleImage = new byte[this.moduleCount];
        this.moduleX = new short[this.moduleCount];
        this.moduleY = new short[this.moduleCount];
        this.moduleWidth = new byte[this.moduleCount];
        this.moduleHeight = new byte[this.moduleCount];
        for (int i = 0; i < this.moduleCount; i++) {
            this.moduleImage[i] = reader.readByte();
            this.moduleX[i] = reader.readShort();
            this.moduleY[i] = reader.readShort();
            this.moduleWidth[i] = reader.readByte();
            this.moduleHeight[i] = reader.readByte();
        }
        this.frameModuleTotal = reader.readShort();
        System.out.println(new StringBuffer().append("frame module count: ").append(this.frameModuleTotal).toString());
        this.frameModuleIndex = new byte[this.frameModuleTotal];
        this.frameModuleDx = new byte[this.frameModuleTotal];
        this.frameModuleDy = new byte[this.frameModuleTotal];
        this.frameModuleFlags = new byte[this.frameModuleTotal];
        for (int i = 0; i < this.frameModuleTotal; i++) {
            this.frameModuleIndex[i] = reader.readByte();
            this.frameModuleDx[i] = reader.readByte();
            this.frameModuleDy[i] = reader.readByte();
            this.frameModuleFlags[i] = reader.readByte();
        }
        this.frameRectCount = reader.readShort();
        this.frameRects = new byte[this.frameRectCount][];
        System.out.println(new StringBuffer().append("frame rect count: ").append(this.frameRectCount).toString());
        for (int i = 0; i < this.frameRectCount; i++) {
            this.frameRects[i] = reader.readBytes(4);
        }
        this.frameCount = reader.readShort();
        this.frameModuleCounts = new short[this.frameCount];
        this.frameFirstModule = new short[this.frameCount];
        this.frameFirstRect = new short[this.frameCount];
        this.rectsPerFrame = new byte[this.frameCount];
        // First-rect offsets come from a running sum, not from the file. Rect counts 2, 1, 3 give
        // offsets 0, 2, 3.
        short now = 0;
        System.out.println(new StringBuffer().append("frame count: ").append(this.frameCount).toString());
        for (int i = 0; i < this.frameCount; i++) {
            this.frameModuleCounts[i] = reader.readShort();
            this.frameFirstModule[i] = reader.readShort();
            this.frameFirstRect[i] = now;
            this.rectsPerFrame[i] = reader.readByte();
            now = (short) (now + this.rectsPerFrame[i]);
        }
        // There is exactly one 4-byte bounds record per frame.
        this.animFrameCount = this.frameCount;
        this.frameBounds = new byte[this.animFrameCount][];
        for (int i = 0; i < this.animFrameCount; i++) {
            this.frameBounds[i] = reader.readBytes(4);
        }
        this.afrCount = reader.readShort();
        System.out.println(new StringBuffer().append("afr count: ").append(this.afrCount).toString());
        this.afrFrame = new short[this.afrCount];
        this.afrDuration = new byte[this.afrCount];
        this.afrOffsetX = new short[this.afrCount];
        this.afrOffsetY = new short[this.afrCount];
        this.afrFlags = new byte[this.afrCount];
        for (int i = 0; i < this.afrCount; i++) {
            this.afrFrame[i] = reader.readShort();
            this.afrDuration[i] = reader.readByte();
            this.afrOffsetX[i] = reader.readShort();
            this.afrOffsetY[i] = reader.readShort();
            this.afrFlags[i] = reader.readByte();
        }
        this.animationCount = reader.readShort();
        System.out.println(new StringBuffer().append("animation count: ").append(this.animationCount).toString());
        this.animationFrameCount = new short[this.animationCount];
        this.animationFirstFrame = new short[this.animationCount];
        for (int i = 0; i < this.animationCount; i++) {
            this.animationFrameCount[i] = reader.readShort();
            this.animationFirstFrame[i] = reader.readShort();
        }
    }

    /**
     * The attack rect is the frame's second rect, or null when the frame has fewer than two.
     */
    final byte[] getAttackRect(int animId, int frame) {
        int firstFrame = findAfr(animId, frame);
        if (firstFrame == -1) {
            return null;
        }
        if (this.rectsPerFrame[firstFrame] < 2) {
            return null;
        }
        return this.frameRects[this.frameFirstRect[firstFrame] + 1];
    }

    /**
     * The defense rect is the frame's first rect. It is null when the frame has none or its third
     * and fourth bytes are both 0.
     */
    final byte[] getDefenseRect(int animId, int frame) {
        int firstFrame = findAfr(animId, frame);
        if (firstFrame == -1) {
            return null;
        }
        if (this.rectsPerFrame[firstFrame] <= 0) {
            return null;
        }
        if (this.frameRects[this.frameFirstRect[firstFrame]][2] == 0 && this.frameRects[this.frameFirstRect[firstFrame]][3] == 0) {
            return null;
        }
        return this.frameRects[this.frameFirstRect[firstFrame]];
    }

    final byte[] getFrameBounds(int animId, int frame) {
        int firstFrame = findAfr(animId, frame);
        if (firstFrame == -1) {
            return null;
        }
        return this.frameBounds[firstFrame];
    }

    /**
     * Returns the frame index behind an animation's local frame, or -1 for a negative id or an afr
     * index at or past afrCount.
     */
    private int findAfr(int animId, int frame) {
        int sheetFrame;
        if (animId < 0 || animId > this.animationCount) {
            return -1;
        }
        short firstFrame = this.animationFirstFrame[animId];
        if ((sheetFrame = firstFrame + frame) >= this.afrCount) {
            return -1;
        }
        return this.afrFrame[sheetFrame];
    }

    /**
     * Flag bit 1 mirrors horizontally and bit 2 mirrors vertically. Offsets are negated under a
     * mirror.
     */
    private void paintModules(int frameIdx, int baseX, int baseY, int flags) {
        // Only the low 8 bits of the count are used, so at most 255 modules per frame.
        int moduleCount = this.frameModuleCounts[frameIdx] & 255;
        for (int j = 0; j < moduleCount; j++) {
            int globalModuleIdx = this.frameFirstModule[frameIdx] + j;
            int mFlags = this.frameModuleFlags[globalModuleIdx] & 255;
            int moduleIdx = this.frameModuleIndex[globalModuleIdx] & 255;
            // Offsets are signed, from -128 to 127.
            int dx = this.frameModuleDx[globalModuleIdx];
            int dy = this.frameModuleDy[globalModuleIdx];
            int drawX = (flags & 1) != 0 ? baseX - dx : baseX + dx;
            int drawY = (flags & 2) != 0 ? baseY - dy : baseY + dy;
            // Bit 16 makes the entry a nested frame, drawn recursively with the flips combined.
            // Frame data must not refer back to itself.
            if ((mFlags & 16) != 0) {
                paintModules(moduleIdx, drawX, drawY, flags ^ (mFlags & 15));
            } else {
                int w = this.moduleWidth[moduleIdx] & 255;
                int h = this.moduleHeight[moduleIdx] & 255;
                // A mirrored module is shifted by its size so it lands as the reflection. baseX
                // 100, dx 10, width 20 gives 70..90, mirroring 110..130.
                if ((flags & 1) != 0) {
                    drawX -= w;
                }
                if ((flags & 2) != 0) {
                    drawY -= h;
                }
                int combinedFlags = flags ^ (mFlags & 15);
                Image img = this.images[this.moduleImage[moduleIdx]];
                short srcX = this.moduleX[moduleIdx];
                short srcY = this.moduleY[moduleIdx];
                int regionW = this.moduleWidth[moduleIdx] & 255;
                int regionH = this.moduleHeight[moduleIdx] & 255;
                try {
                    // In MIDP, codes 0 to 3 match TRANS_NONE, TRANS_MIRROR_ROT180, TRANS_MIRROR
                    // and TRANS_ROT180, and anchor 20 is TOP | LEFT.
                    if ((combinedFlags & 1) != 0) {
                        if ((combinedFlags & 2) != 0) {
                            UiPainter.drawRegionSafe(canvasGraphics, img, srcX, srcY, regionW, regionH, 3, drawX, drawY, 20);
                        } else {
                            UiPainter.drawRegionSafe(canvasGraphics, img, srcX, srcY, regionW, regionH, 2, drawX, drawY, 20);
                        }
                    } else if ((combinedFlags & 2) != 0) {
                        UiPainter.drawRegionSafe(canvasGraphics, img, srcX, srcY, regionW, regionH, 1, drawX, drawY, 20);
                    } else {
                        UiPainter.drawRegionSafe(canvasGraphics, img, srcX, srcY, regionW, regionH, 0, drawX, drawY, 20);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The afr entry's own flips are XORed with the caller's. An out-of-range frame draws nothing.
     */
    final void paintAnimFrame(int animId, int frame, int x, int y, int flipFlags) {
        try {
            int combinedFlipFlags;
            short firstFrame = this.animationFirstFrame[animId];
            if ((frame += firstFrame) >= this.afrCount) {
                return;
            }
            int frameIdx = this.afrFrame[frame];
            combinedFlipFlags = flipFlags ^ (this.afrFlags[frame] & 15);
            paintModules(frameIdx, x, y, combinedFlipFlags);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadImages(int[] imageIds) {
        this.images = new Image[imageIds.length];
        int i = 0;
        // Compressed sprites fetch their images through ImageCache.getImage, and others through
        // getSpriteImage.
        if (this.compressed) {
            while (true) {
                if (i < imageIds.length) {
                    this.images[i] = ImageCache.getImage(imageIds[i]);
                    i++;
                } else {
                    return;
                }
            }
        } else {
            while (true) {
                if (i < imageIds.length) {
                    this.images[i] = ImageCache.getSpriteImage(imageIds[i]);
                    i++;
                } else {
                    return;
                }
            }
        }
    }
}
