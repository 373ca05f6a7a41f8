// Stand-in for the carrier SMS-billing SDK, which cannot be had: only the members MID uses.
// It answers unpaid: the activation check stays in force; only a test's own call may set it paid.
package billing;

import javax.microedition.midlet.MIDlet;

public class M {
    private static boolean paid;
    private static boolean initialised;

    /** Only tests call this. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Starts the app through the SDK: inits it once, shows the activation notice, says whether the game is paid for. */
    public static boolean onStartApp(MIDlet midlet, int fontSize, int a, int b, int color, String style, String logo,
            String notice, String url, String ids, int c, boolean d) {
        if (!initialised) {
            initialised = true;
            ((GM) midlet).kjfInitApp();
        }
        if (!paid) {
            System.out.println(notice);
        }
        return paid;
    }

    public static boolean canDoNext() {
        return true;
    }

    public static boolean onDestroyApp() {
        return true;
    }
}
