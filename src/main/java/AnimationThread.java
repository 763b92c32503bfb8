/**
 * The game's worker threads, told apart by constructor: five ints make the game thread (load, then
 * the game loop), eight ints the thread that ends the MIDlet.
 */
public final class AnimationThread extends Thread {
    private final boolean exit;

    public AnimationThread(int a, int b, int c, int d, int e) {
        exit = false;
    }

    public AnimationThread(int a, int b, int c, int d, int e, int f, int g, int h) {
        exit = true;
    }

    public void run() {
        if (exit) {
            Controller.stopGame();
            Controller.midlet.notifyDestroyed();
        } else {
            Controller.loadResources();
            Controller.gameLoop();
        }
    }
}
