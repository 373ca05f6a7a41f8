package game;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import billing.GM;
import billing.M;
import billing.control.MM;

public class MID extends MIDlet implements GM {
    public static MID instance;
    static GameCanvas mainScreen;
    static TextCheckForm debugConsole;

    /**
     * Exits only when M.onDestroyApp() returns true. Otherwise the app keeps running.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (!M.onDestroyApp()) {
            return;
        }
        notifyDestroyed();
        instance = null;
    }

    /**
     * The pause reaches the game only when M.canDoNext() allows it.
     */
    protected void pauseApp() {
        if (!M.canDoNext()) {
            return;
        }
        GameCanvas.pause();
    }

    /**
     * MM.init runs on every start, before M.onStartApp. A false result from onStartApp leaves the
     * game unstarted.
     */
    protected void startApp() {
        MM.init();

        if (!M.onStartApp(this, 25, 1, 0, 0xffffff, "BOLD", "/hstx.png", "\u611f\u8c22\u60a8\u652f\u6301\u6b63\u7248\u5927\u4f5c\u6a2a\u626b\u5929\u4e0b\u8c79\u5b50\u5934\u6797\u51b2,\u8bf7\u8054\u7f51\u6fc0\u6d3b\u6b63\u5f0f\u7248\u4eab\u53d7\u6e38\u620f\u4e50\u8da3,\u8d44\u8d398\u5143.", "http://", "APP_ID,PRODUCT_ID,CHANNEL,CHANNEL_ID,", 0, false)) {
            return;
        }
        // The first start builds the canvas, and later starts only resume it.
        if (mainScreen == null) {
            mainScreen = new GameCanvas();
            mainScreen.start2();
            return;
        } else {
            GameCanvas.resume();
            return;
        }
    }

    public void kjfRestartApp() throws Exception {
        startApp();
    }

    public void kjfPauseApp() throws Exception {
        pauseApp();
    }

    /**
     * Clearing mainScreen makes the next startApp build a new canvas.
     */
    public void kjfInitApp() {
        debugConsole = new TextCheckForm("debug");
        mainScreen = null;
        instance = this;
    }

}
