package game;

import javax.microedition.lcdui.Image;

public final class ImageCursor {
    Image image;
    int timer;
    int hits;

    /**
     * Clears timer and hits; the image is kept.
     */
    public final void reset() {
        this.timer = 0;
        this.hits = 0;
    }
}
