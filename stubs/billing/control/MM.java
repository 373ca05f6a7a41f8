// Stand-in for the carrier SMS-billing SDK, which cannot be had: only the members MID uses.
package billing.control;

public class MM {
    /** The SDK's set-up; the stand-in has nothing to do. */
    public static void init() {
    }
}
