import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one lcdui canvas, full screen, and its frame thread. It paints the shown screen and
 * the open menus over it, and turns device keys into the game's key codes: 2 up, 3 down, 4
 * select/fire, 5 left, 6 right, 7 and 8 the soft keys, 10 to 19 the digits, 20 star, 21 pound.
 */
public final class Navigator extends Canvas implements Runnable {
    public static int width;
    public static int height;
    public static boolean firstPerson;
    private static Navigator canvas;
    private static Display display;
    private static GameCanvas screen;
    private static Thread thread;
    private static volatile boolean running;
    private static final Game[] fonts = new Game[4];
    private static int upKey;
    private static int rightKey;
    private static int backKey;

    private Navigator() {
        setFullScreenMode(true);
    }

    /** The three ints are device key codes taken for up, right and the back soft key. */
    public static void init(Display d, int w, int h, int up, int right, int back) {
        display = d;
        width = w;
        height = h;
        upKey = up;
        rightKey = right;
        backKey = back;
        canvas = new Navigator();
        display.setCurrent(canvas);
        running = true;
        thread = new Thread(canvas);
        thread.start();
    }

    public static void refresh() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    static void wake() {
        synchronized (fonts) {
            fonts.notifyAll();
        }
    }

    public static void shutdown() {
        running = false;
        wake();
    }

    /**
     * A GameCanvas becomes the shown screen (the one it replaces is told it is hidden, it that it is
     * shown), a Displayable is set current, null returns to the game canvas.
     */
    public static void show(Object target) {
        if (target instanceof GameCanvas) {
            GameCanvas hidden = screen;
            if (target != hidden) {
                screen = (GameCanvas) target;
                if (hidden != null) {
                    hidden.onHide();
                }
                screen.onShow();
            }
            target = null;
        }
        Displayable next = target == null ? canvas : (Displayable) target;
        if (display.getCurrent() != next) {
            display.setCurrent(next);
        }
        refresh();
    }

    public static void setFont(int index, Game font) {
        fonts[index] = font;
    }

    public static Game getFont(int index) {
        return fonts[index];
    }

    public static void setFirstPerson(boolean on) {
        firstPerson = on;
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            int dt = (int) (now - last);
            last = now;
            if (dt > 0) {
                GameCanvas shown = screen;
                if (shown != null) {
                    shown.update(dt);
                }
                Game.tickMenus(dt);
                Controller.onStartup();
            }
            repaint();
            synchronized (fonts) {
                try {
                    fonts.wait(40);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    protected void paint(Graphics g) {
        GameCanvas shown = screen;
        if (shown != null) {
            shown.render(g);
        }
        Game.drawMenus(g);
    }

    /** Maps a device key code to the game's key code, or -1. */
    public int toGameKey(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 10 + keyCode - '0';
        }
        if (keyCode == '*' || keyCode == '#') {
            return keyCode == '*' ? 20 : 21;
        }
        if (keyCode == -6 || keyCode == -7 || keyCode == backKey) {
            return keyCode == -6 ? 7 : 8;
        }
        if (keyCode == upKey || keyCode == rightKey) {
            return keyCode == upKey ? 2 : 6;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return -1;
        }
        switch (action) {
            case UP:
                return 2;
            case DOWN:
                return 3;
            case FIRE:
                return 4;
            case LEFT:
                return 5;
            case RIGHT:
                return 6;
            default:
                return -1;
        }
    }

    /** The top menu takes a key first, else the shown screen does. */
    public static void key(int gameKey, boolean pressed) {
        if (gameKey < 0 || Game.handleMenuKey(gameKey, pressed)) {
            return;
        }
        GameCanvas shown = screen;
        if (shown != null) {
            shown.keyEvent(gameKey, pressed);
        }
    }

    protected void keyPressed(int keyCode) {
        key(toGameKey(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        key(toGameKey(keyCode), false);
    }

    protected void hideNotify() {
        GameCanvas shown = screen;
        if (shown != null) {
            shown.onHide();
        }
    }

    protected void showNotify() {
        GameCanvas shown = screen;
        if (shown != null) {
            shown.onShow();
        }
    }
}
