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
