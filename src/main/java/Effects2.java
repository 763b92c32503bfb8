import javax.microedition.lcdui.Image;

/** The menus' backdrop. */
public final class Effects2 {
    public static Image background;

    public static void setBackground(Image image) {
        background = image;
    }
}
