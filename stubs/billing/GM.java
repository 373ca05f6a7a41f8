// Stand-in for the carrier SMS-billing SDK, which cannot be had: only the members MID uses.
package billing;

/** The callbacks the SDK makes into the MIDlet. */
public interface GM {
    void kjfRestartApp() throws Exception;

    void kjfPauseApp() throws Exception;

    void kjfInitApp();
}
