package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BishaEffect implements Drawable {

    /**
     * One image is shared by all instances. If loading fails it stays null, and the next
     * constructor tries again.
     */
    private static Image bishaImage = null;
    private static int bishaRows = 4;
    private byte stage = 0;

    public BishaEffect() {
        if (bishaImage == null) {
            try {
                bishaImage = Image.createImage("/Bisha.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Strip i is copied to (70, 50 + i * frameHeight). The first repeat strips stack downward
     * whatever x and y are given.
     */
    private static void drawBisha(Graphics g, int x, int y, int repeat) {
        int width = bishaImage.getWidth();
        // The image is bishaRows strips stacked vertically. A height of 200 gives strips of 50
        // pixels.
        int frameHeight = bishaImage.getHeight() / bishaRows;
        // The full-display clip keeps an earlier clip from cutting the effect.
        g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
        for (int i = 0; i < repeat; i++) {
            UiPainter.drawRegionSafe(g, bishaImage, 0, i * frameHeight, width, frameHeight, 0, 70, 50 + frameHeight * i, 20);
        }
    }

    @Override
    public final void drawBack(Graphics g) {
        // Each call moves one stage forward, so drawBack must run before drawFront in a frame.
        // Overlays build from one to three, stage 5 fills white, and later stages draw no back.
        this.stage = (byte) (this.stage + 1);
        if (this.stage == 1) {
            for (int i = 0; i <= 0; i++) {
                UiPainter.drawOverlayAt(g, 1, 0, 0, 240, 320);
            }
            return;
        }
        if (this.stage == 2) {
            for (int i = 0; i <= 0; i++) {
                UiPainter.drawOverlayAt(g, 1, 0, 0, 240, 320);
            }
            return;
        }
        if (this.stage == 3) {
            for (int i = 0; i < 2; i++) {
                UiPainter.drawOverlayAt(g, 1, 0, 0, 240, 320);
            }
            return;
        }
        if (this.stage == 4) {
            for (int i = 0; i < 3; i++) {
                UiPainter.drawOverlayAt(g, 1, 0, 0, 240, 320);
            }
            return;
        }
        if (this.stage == 5) {
            UiPainter.fillScreen(g, 0, 0, 240, 320, 16777215);
        }
    }

    @Override
    public final void drawFront(Graphics g) {
        // One more strip is shown per stage up to four. Four are held through stage 7, and nothing
        // is drawn after that.
        if (this.stage == 1) {
            drawBisha(g, 70, 50, 1);
        } else if (this.stage == 2) {
            drawBisha(g, 70, 50, 2);
        } else if (this.stage == 3) {
            drawBisha(g, 70, 50, 3);
        } else if (this.stage == 4) {
            drawBisha(g, 70, 50, 4);
        } else if (this.stage >= 5 && this.stage <= 7) {
            drawBisha(g, 70, 50, 4);
        }
    }
}
