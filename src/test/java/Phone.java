import org.microemu.app.Headless;

/** Runs the game's MIDlet in MicroEmulator, headless, in this JVM, and drives it as a user would. */
public final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet from the built JAD, answers the sound question, waits for the main menu. */
    public static void start() throws Exception {
        start("target/tanks.jad");
    }

    /** The same, with the JAD's properties taken from another file. */
    public static void start(String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet",
                "--propertiesjad", jad});
        waitFor(new Check() {
            public boolean done() {
                Game menu = Game.getCurrent();
                return menu != null && menu.getState() == 14
                        && Controller.gameThread.getState() == Thread.State.WAITING;
            }
        }, 20000);
        press(4);
        waitFor(new Check() {
            public boolean done() {
                Game menu = Game.getCurrent();
                return menu != null && menu.getState() == 0;
            }
        }, 20000);
    }

    public interface Check {
        boolean done();
    }

    public static void waitFor(Check check, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until Controller's phase is the given one. */
    public static void waitForPhase(final int phase) throws InterruptedException {
        waitFor(new Check() {
            public boolean done() {
                return Controller.getPhase() == phase;
            }
        }, 60000);
    }

    /** Presses and releases a game key (2 up, 3 down, 4 select, 7 and 8 soft keys). */
    public static void press(int key) throws InterruptedException {
        Navigator.key(key, true);
        Navigator.key(key, false);
        Thread.sleep(50);
    }
}
