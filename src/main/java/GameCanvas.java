import javax.microedition.lcdui.Graphics;

/**
 * Base of the game's screens (shown by Navigator: render, update, keyEvent, onHide, onShow)
 * and of its menu widgets (held by a Game menu container: draw, tick, handleKey, focus). It is
 * not a Displayable: Navigator's one canvas paints whatever is shown.
 */
public class GameCanvas {
    public int id;
    public Game container;
    public int layout;

    public GameCanvas() {
        this(-1);
    }

    public GameCanvas(int id) {
        this.id = id;
    }

    /** The game thread's frame: the scene changed, so the canvas is painted again. */
    public static void tick() {
        Navigator.refresh();
    }

    /** Wakes Navigator's frame thread, so a held screen is painted at once. */
    public static void wakeUp() {
        Navigator.wake();
    }

    public void invalidate() {
        Navigator.refresh();
    }

    public void requestRepaint() {
        Navigator.refresh();
    }

    public Game getContainer() {
        return container;
    }

    public int getScreenWidth() {
        return Navigator.width;
    }

    public int getScreenHeight() {
        return Navigator.height;
    }

    public boolean handleKey(int key, boolean pressed) {
        return false;
    }

    public void focusGained() {
    }

    public void focusLost() {
    }

    public void tick(int delta) {
    }

    public int getLayout() {
        return layout;
    }

    public boolean isFocusable() {
        return false;
    }

    public int getComponentWidth() {
        return 0;
    }

    public int getComponentHeight() {
        return 0;
    }

    public void draw(Graphics g) {
    }

    public void render(Graphics g) {
    }

    public void update(int dt) {
    }

    public void keyEvent(int key, boolean pressed) {
    }

    public void onHide() {
    }

    public void onShow() {
    }
}
