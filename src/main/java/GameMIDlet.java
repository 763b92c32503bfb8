/*
 * Forwards the phone's life cycle to Controller: the first startApp starts it with this MIDlet,
 * later ones resume it, and pause and destroy pause or stop it.
 */
import javax.microedition.midlet.MIDlet;

/** The MIDlet: hands the phone's life cycle to Controller. */
public final class GameMIDlet extends MIDlet {
    /**
     * MIDP calls startApp again after each pauseApp, so this flag tells the first start from a
     * resume.
     */
    private boolean started;

    protected void startApp() {
        if (started) {
            Controller.resume();
        } else {
            started = true;
            Controller.start(this);
        }
    }

    protected void pauseApp() {
        Controller.pause();
    }

    protected void destroyApp(boolean unconditional) {
        Controller.stopGame();
    }
}
