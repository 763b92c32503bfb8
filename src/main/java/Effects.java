import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/** The game's assets: resources, fonts, images, levels, tank models and names, languages and texts, sounds, effects. */
public final class Effects {
    // ==== UI: resources, fonts, images, languages and texts ====

    public static DataInputStream load(String a0) {
        return null;
    }
    public static Image readImage(DataInputStream a0) {
        return null;
    }
    public static void loadFonts() {
    }
    public static Game getFont(int a0) {
        return null;
    }
    public static Image getImage(int a0) {
        return null;
    }
    public static String[] getLanguages() {
        return null;
    }
    public static int findTrack(String a0) {
        return 0;
    }
    public static void loadTrack(int a0) {
    }

    // ==== end UI ====

    // ==== WORLD: meshes, levels, tank models and names, effects ====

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
    static javax.microedition.m3g.Mesh mesh;
    /** Blank placeholder images: the team skins, then the damage image. */
    static javax.microedition.m3g.Image2D[] skins;
    /** The tank models, one per type, made by Game.loadModels and copied per use. */
    static Tank[] models;
    private static final Tank[] levels = new Tank[LEVEL_RADII.length];
    private static final Game[] effects = new Game[2];

    /** Makes the shared placeholder mesh: one triangle. */
    public static void loadMeshes() {
        javax.microedition.m3g.VertexArray positions = new javax.microedition.m3g.VertexArray(3, 3, 2);
        positions.set(0, 3, new short[] {-1, 0, 0, 1, 0, 0, 0, 0, 1});
        javax.microedition.m3g.VertexBuffer vertices = new javax.microedition.m3g.VertexBuffer();
        vertices.setPositions(positions, 1.0F, null);
        mesh = new javax.microedition.m3g.Mesh(vertices,
                new javax.microedition.m3g.TriangleStripArray(0, new int[] {3}),
                new javax.microedition.m3g.Appearance());
        Controller.onStartup();
    }

    /** Makes the blank skins of the team colours and the blank damage image. */
    public static void loadMaterials() {
        skins = new javax.microedition.m3g.Image2D[COLOURS.length + 1];
        for (int i = 0; i < skins.length; i++) {
            skins[i] = new javax.microedition.m3g.Image2D(javax.microedition.m3g.Image2D.RGB,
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
     * A fresh copy of the chosen tank type (Controller.selectedItem) in team colour i, or with
     * i = -1 as a tank not owned: black and bare.
     */
    public static Tank getTankModel(int i) {
        Tank tank = models[Controller.selectedItem].copy();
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
