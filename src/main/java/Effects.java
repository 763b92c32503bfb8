import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/** The game's assets: resources, fonts, images, levels, tank models and names, languages and texts, sounds, effects. */
public final class Effects {
    // ==== UI: resources, fonts, images, languages and texts ====

    private static final String[] LANGUAGES = {"en", "ru"};
    private static final String[] IMAGES = {"/panel.png", "/speed.png", "/heat.png", "/throttle.png", "/backdrop.png"};
    private static final Game[] fonts = new Game[4];
    private static final Image[] images = new Image[IMAGES.length];

    /** Streams a resource of the MIDlet jar, or null when there is none. */
    public static DataInputStream load(String name) {
        InputStream in = Effects.class.getResourceAsStream("/" + name);
        return in == null ? null : new DataInputStream(in);
    }

    /** Reads an image stored as its length (unsigned short) and its PNG bytes. */
    public static Image readImage(DataInputStream in) throws IOException {
        byte[] png = new byte[in.readUnsignedShort()];
        in.readFully(png);
        return Image.createImage(png, 0, png.length);
    }

    /** The phone's fonts: 0 the panel's numbers, 1 labels, 2 lists and menus, 3 small texts; then the images. */
    public static void loadFonts() {
        fonts[0] = new Game(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        fonts[1] = new Game(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        fonts[2] = new Game(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        fonts[3] = new Game(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < IMAGES.length; i++) {
            try {
                images[i] = Image.createImage(IMAGES[i]);
            } catch (IOException ex) {
                images[i] = Image.createImage(1, 1);
            }
            Controller.onStartup();
        }
    }

    public static Game getFont(int index) {
        return fonts[index];
    }

    /** 0 the round's panel, 1 to 3 its speed, heat and throttle bars, 4 the menus' backdrop. */
    public static Image getImage(int index) {
        return images[index];
    }

    public static String[] getLanguages() {
        return LANGUAGES;
    }

    /** The language of a locale such as "ru-RU"; English when there is none. */
    public static int findTrack(String locale) {
        for (int i = 0; locale != null && i < LANGUAGES.length; i++) {
            if (locale.startsWith(LANGUAGES[i])) {
                return i;
            }
        }
        return 0;
    }

    /** Loads the texts of a language: UTF-8 lines "key=value". */
    public static void loadTrack(int language) {
        Hashtable table = new Hashtable();
        try {
            Reader in = new InputStreamReader(load("lang_" + LANGUAGES[language] + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); ; c = in.read()) {
                if (c == '\n' || c == -1) {
                    String text = line.toString();
                    int equals = text.indexOf('=');
                    if (equals > 0) {
                        table.put(text.substring(0, equals), text.substring(equals + 1));
                    }
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException ex) {
        }
        Game.setTexts(table);
    }

    // ==== end UI ====

    // ==== WORLD: meshes, levels, tank models and names, effects ====

    public static void loadMeshes() {
    }
    public static void loadMaterials() {
    }
    public static Collidable getLevel(int a0) {
        return null;
    }
    public static Tank getTankModel(int a0) {
        return null;
    }
    public static String[] getTankNames() {
        return null;
    }
    public static int getTier(String a0) {
        return 0;
    }
    public static String getLabel(String a0) {
        return null;
    }
    public static int collectNames(String[] a0, int a1, int a2, int a3) {
        return 0;
    }
    public static Game get(int a0) {
        return null;
    }

    // ==== end WORLD ====

    // ==== AUDIO: sound players ====

    public static int getPlayerCount() {
        return 0;
    }
    public static Player getPlayer(int a0) {
        return null;
    }

    // ==== end AUDIO ====
}
