package game;

import javax.microedition.lcdui.Image;

public final class ImageCursor {
    Image image;
    int timer;
    int frame;

    public final void reset() {
        this.timer = 0;
        this.frame = 0;
    }
}
