import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** The game's assets: resources, fonts, images, levels, tank models and names, languages and texts, sounds, effects. */
public final class Effects {
    // ==== Resources, fonts, images, languages and texts ====

    private static final String[] LANGUAGES = {"en", "ru"};
    private static final String[] IMAGES = {"/panel.png", "/speed.png", "/heat.png", "/throttle.png", "/backdrop.png"};
    private static final Game[] fonts = new Game[4];
    private static final Image[] images = new Image[IMAGES.length];
    /** The menus' backdrop. */
    public static Image background;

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

    public static void setBackground(Image image) {
        background = image;
    }

    public static String[] getLanguages() {
        return LANGUAGES;
    }

    /** The language of a locale such as "ru-RU"; English when there is none. */
    public static int findLanguage(String locale) {
        for (int i = 0; locale != null && i < LANGUAGES.length; i++) {
            if (locale.startsWith(LANGUAGES[i])) {
                return i;
            }
        }
        return 0;
    }

    /** Loads the texts of a language: UTF-8 lines "key=value". */
    public static void loadLanguage(int language) {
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

    // ==== Meshes, levels, tank models and names, effects ====

    /** Tank types, one per tier: name, then mass (kg), engine power (hp), half width, half length. */
    static final String[] TANK_TYPES = {"T-10", "T-20", "T-30", "T-40", "T-50"};
    static final float[][] TANK_SPECS = {
            {900.0F, 70.0F, 0.8F, 1.5F}, {1100.0F, 90.0F, 0.85F, 1.6F}, {1300.0F, 110.0F, 0.9F, 1.7F},
            {1500.0F, 130.0F, 0.95F, 1.8F}, {1800.0F, 150.0F, 1.0F, 1.9F}};
    /** The two team colours that the tank menu offers. */
    private static final int[] COLOURS = {0xE04030, 0x3060E0};
    /** Levels: the arena's radius and its ground colour. */
    static final float[] LEVEL_RADII = {40.0F, 45.0F, 50.0F, 55.0F};
    private static final int[] LEVEL_COLOURS = {0x5A7A3A, 0x8A7A50, 0x6A6A70, 0xA0A8B0};
    /** The computer drivers as "Name/tier"; Controller.distribute picks up to two of a tier. */
    private static final String[] DRIVERS = {"Ivan/0", "Olga/0", "Boris/1", "Anna/1", "Pavel/1",
            "Igor/2", "Vera/2", "Oleg/2", "Yuri/3", "Lena/3", "Gleb/3", "Nina/4", "Petr/4"};

    /** The one tiny placeholder mesh that models, levels and effects share (art is not made). */
    static Mesh mesh;
    /** Blank placeholder images: the team skins, then the damage image. */
    static Image2D[] skins;
    /** The tank models, one per type, made by Game.loadModels and copied per use. */
    static Tank[] models;
    private static final Tank[] levels = new Tank[LEVEL_RADII.length];
    private static final Game[] effects = new Game[2];

    /** Makes the shared placeholder mesh: one triangle. */
    public static void loadMeshes() {
        VertexArray positions = new VertexArray(3, 3, 2);
        positions.set(0, 3, new short[] {-1, 0, 0, 1, 0, 0, 0, 0, 1});
        VertexBuffer vertices = new VertexBuffer();
        vertices.setPositions(positions, 1.0F, null);
        mesh = new Mesh(vertices,
                new TriangleStripArray(0, new int[] {3}),
                new Appearance());
        Controller.onStartup();
    }

    /** Makes the blank skins of the team colours and the blank damage image. */
    public static void loadMaterials() {
        skins = new Image2D[COLOURS.length + 1];
        for (int i = 0; i < skins.length; i++) {
            skins[i] = new Image2D(Image2D.RGB,
                    Image.createImage(8, 8));
            Controller.onStartup();
        }
    }

    /** The arena of level i (levels past the table reuse it in turn): a kind-0 Tank. */
    public static Collidable getLevel(int i) {
        i %= levels.length;
        if (levels[i] == null) {
            levels[i] = new Tank(mesh, mesh, LEVEL_RADII[i]);
            levels[i].setColor(LEVEL_COLOURS[i]);
        }
        return levels[i];
    }

    /**
     * A fresh copy of the chosen tank type (Controller.selectedTank) in team colour i, or with
     * i = -1 as a tank not owned: black and bare.
     */
    public static Tank getTankModel(int i) {
        Tank tank = models[Controller.selectedTank].copy();
        tank.updateTexture(i < 0 ? null : skins[i]);
        tank.setDarkColor(i < 0 ? 0 : COLOURS[i]);
        return tank;
    }

    public static String[] getTankNames() {
        return DRIVERS;
    }

    /** The tier digit after the '/' of a "Name/tier" string. */
    public static int getTier(String name) {
        return name.charAt(name.indexOf('/') + 1) - '0';
    }

    /** The name part of a "Name/tier" string. */
    public static String getLabel(String name) {
        return name.substring(0, name.indexOf('/'));
    }

    /** Copies the drivers of tiers low to high into target from start; returns the next index. */
    public static int collectNames(String[] target, int start, int low, int high) {
        for (int i = 0; i < DRIVERS.length && start < target.length; i++) {
            int tier = getTier(DRIVERS[i]);
            if (tier >= low && tier <= high) {
                target[start++] = DRIVERS[i];
            }
        }
        return start;
    }

    /** Effect 0 is the blast of a dying tank, effect 1 the smoke of its wreck. */
    public static Game get(int i) {
        if (effects[i] == null) {
            effects[i] = i == 0 ? new Game(mesh, 0.6F, 1, false) : new Game(mesh, 0.2F, 4, true);
        }
        return effects[i];
    }

    // ==== Sound players ====

    /** The sound resources: 0 the music track (it loops), then the sounds that Game.playSound plays. */
    private static final String[] SOUNDS = {"/music.mid", "/sound.wav", "/sound.wav", "/sound.wav", "/sound.wav",
            "/sound.wav"};
    private static final Player[] players = new Player[SOUNDS.length];

    /** Forgets a player that closed itself at its end (MicroEmulator's do), so it is made anew at its next use. */
    private static final PlayerListener closed = new PlayerListener() {
        public void playerUpdate(Player player, String event, Object data) {
            synchronized (players) {
                for (int i = 0; i < players.length; i++) {
                    if (players[i] == player && player.getState() == Player.CLOSED) {
                        players[i] = null;
                    }
                }
            }
        }
    };

    public static int getPlayerCount() {
        return SOUNDS.length;
    }

    /** The player of a sound resource, made at its first use; null where the phone can't play it. */
    public static Player getPlayer(int index) {
        synchronized (players) {
            if (players[index] == null) {
                String name = SOUNDS[index];
                try {
                    Player player = javax.microedition.media.Manager.createPlayer(
                            Effects.class.getResourceAsStream(name), name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
                    if (index == 0) {
                        player.setLoopCount(-1);
                    }
                    player.prefetch();
                    player.addPlayerListener(closed);
                    players[index] = player;
                } catch (Exception ex) {
                }
            }
            return players[index];
        }
    }
}
