import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * The game's logic and UI. Its static parts hold the scene and the round, the career, the menus,
 * the texts, the key bindings and the network codec; its instances take roles chosen by
 * constructor: font, menu container, player record, effect, level map and camera.
 */
public final class Game {
    // ==== UI: menus, texts, fonts, keys, options, saving (issues 2, 3, 4) ====

    public static void initScreen() {
    }
    public static void initInput() {
    }
    public static void initLocale() {
    }
    public static void loadProgress() {
    }
    public static void saveProgress() {
    }
    public static void applySavedLevel() {
    }
    public static void closePopup() {
    }
    public static void setMenuFont(Game a0) {
    }
    public static void showMainMenu() {
    }
    public static void setCommandEnabled(int a0, boolean a1) {
    }
    public static void showProgress() {
    }
    public static void hideProgress() {
    }
    public static void clearKeys() {
    }
    public static void hideScreen(int a0) {
    }
    public static void setMessage(String a0) {
    }
    public static void showMessage() {
    }
    public static void showNotice(String a0) {
    }
    public static void showRules() {
    }
    public static void showControls() {
    }
    public static String getActionName(int a0) {
        return null;
    }
    public static void setKeyBinding(int a0, int a1) {
    }
    public static int getKeyBinding(int a0) {
        return 0;
    }
    public static String getKeyName(int a0) {
        return null;
    }
    public static int getKeyAction(int a0) {
        return 0;
    }
    public static void setKeyState(boolean a0, int a1) {
    }
    public static void triggerAction() {
    }
    public static String getText(String a0) {
        return null;
    }
    public static String localize(String a0) {
        return null;
    }
    public static String expand(String a0) {
        return null;
    }
    public static String translate(String a0) {
        return null;
    }
    public static void formatNumber(StringBuffer a0, int a1, int a2, String a3, boolean a4) {
    }
    public static int blendColor(int a0, int a1) {
        return 0;
    }
    public int getFontHeight() {
        return 0;
    }
    public int stringWidth(String a0) {
        return 0;
    }
    public int charWidth(char a0) {
        return 0;
    }
    public int substringWidth(String a0, int a1, int a2) {
        return 0;
    }
    public void drawString(Graphics a0, int a1, int a2, String a3) {
    }
    public void drawSubstring(Graphics a0, int a1, int a2, String a3, int a4, int a5) {
    }
    public void drawNumber(Graphics a0, int a1, int a2, StringBuffer a3) {
    }
    public int getTextWidth(String a0) {
        return 0;
    }
    public void drawText(Graphics a0, int a1, int a2, String a3) {
    }
    public void focusNext() {
    }
    public void focusPrevious() {
    }
    public boolean isFocused(GameCanvas a0) {
        return false;
    }
    public int getState() {
        return 0;
    }
    public static Game getCurrent() {
        return null;
    }

    /** Gives a key to the top menu; true when the menu took it. */
    public static boolean handleMenuKey(int key, boolean pressed) {
        return false;
    }

    /** Ticks the open menus, from Navigator's frame thread. */
    public static void tickMenus(int dt) {
    }

    /** Paints the open menus over the shown screen. */
    public static void drawMenus(Graphics g) {
    }

    /** A list's select key (MenuItem kind 3): each section's screens take their own ids. */
    public static void onItemSelected(int listId, int index) {
        if (!selectUi(listId, index) && !selectWorld(listId, index) && !selectCareer(listId, index)) {
            selectNet(listId, index);
        }
    }

    /** A key that the open menu's items left: each section's screens take their own ids. */
    public static boolean dispatchKey(int screenId, int key, boolean pressed) {
        return keyUi(screenId, key, pressed) || keyWorld(screenId, key, pressed)
                || keyCareer(screenId, key, pressed) || keyNet(screenId, key, pressed);
    }

    private static boolean selectUi(int listId, int index) {
        return false;
    }

    private static boolean keyUi(int screenId, int key, boolean pressed) {
        return false;
    }

    // ==== end UI ====

    // ==== WORLD: the arena, rounds, camera, single battle menus and records (issue 5) ====

    public static void loadModels() {
    }
    public static void loadTextures() {
    }
    public static void setRunning(boolean a0) {
    }
    public static boolean isRunning() {
        return false;
    }
    public static int getObjectCount() {
        return 0;
    }
    public static void update(int a0) {
    }
    public static int getUpdateMode() {
        return 0;
    }
    public static void clearScene() {
    }
    public static void addObject(Collidable a0) {
    }
    public static void setupCamera(int a0, int a1, int a2) {
    }
    public static Game getCamera() {
        return null;
    }
    public static void setZoomRange(float a0, float a1) {
    }
    public static void setRotationSpeed(float a0) {
    }
    public static void startScene() {
    }
    public static void focusTank(int a0) {
    }
    public static void beginRound(int a0, boolean a1) {
    }
    public static void setPreview(Tank a0, int a1) {
    }
    public static void setViewport(int a0, int a1, int a2, int a3) {
    }
    public static void drawScene(Graphics a0) {
    }
    public static Game getMap() {
        return null;
    }
    public static void clearEffects() {
    }
    public static void forceFinish() {
    }
    public static boolean finished;
    public static int getFinishedCount() {
        return 0;
    }
    public static int[] getFinishOrder() {
        return null;
    }
    public static int getRemainingTank() {
        return 0;
    }
    public static int getTankCount() {
        return 0;
    }
    public static Tank getTank(int a0) {
        return null;
    }
    public static Tank getPlayer() {
        return null;
    }
    public static Tank getPlayerTank() {
        return null;
    }
    public static int getPlayerIndex() {
        return 0;
    }
    public static int getPlayerSlot(int a0) {
        return 0;
    }
    public static Game getOpponent(int a0, int a1) {
        return null;
    }
    public static int findNearbyTanks(Tank a0, int[] a1) {
        return 0;
    }
    public static void addResult(String a0, String a1, float a2, boolean a3, boolean a4) {
    }
    public static void onPlayerFinished() {
    }
    public static void resumeRound() {
    }
    public static void retryRound() {
    }
    public static int getScore() {
        return 0;
    }
    public static int getCurrentLevel() {
        return 0;
    }
    public static int getStage() {
        return 0;
    }
    public static int getLevelNumber() {
        return 0;
    }
    public static void setPauseMenu(boolean a0) {
    }
    public static void showPauseMenu() {
    }
    public static void showResults() {
    }
    public static void showMenuScreen() {
    }
    public static void showLevelBuy() {
    }
    public static void showLevelResult() {
    }
    public static void showRecord(float a0) {
    }
    public static void showRecordScreen() {
    }
    public static int getScrollOffset() {
        return 0;
    }
    public static int getBottomHeight() {
        return 0;
    }
    public static boolean isTankAvailable(int a0) {
        return false;
    }
    public static boolean isRaceAvailable(int a0) {
        return false;
    }
    public static String getRaceTitle(int a0) {
        return null;
    }
    public static String getRaceInfo(int a0) {
        return null;
    }
    public static void saveScore(int a0, int a1) {
    }
    public static int getBestTime(int a0) {
        return 0;
    }
    public static void setRecord(int a0, int a1, float a2) {
    }
    public int frameAt(float a0) {
        return 0;
    }
    public void render(Graphics3D a0, Transform a1, float a2) {
    }
    public float size;
    public float distance;

    private static boolean selectWorld(int listId, int index) {
        return false;
    }

    private static boolean keyWorld(int screenId, int key, boolean pressed) {
        return false;
    }

    private static void writeRecords(java.io.DataOutputStream out) throws java.io.IOException {
    }

    private static void readRecords(java.io.DataInputStream in) throws java.io.IOException {
    }

    // ==== end WORLD ====

    // ==== CAREER: career progress, tanks to own (issue 6) ====

    public static boolean isLevelOpen(int a0) {
        return false;
    }
    public static int getLevelStatus(int a0) {
        return 0;
    }
    public static int getPendingCount() {
        return 0;
    }
    public static boolean isTankOwned(int a0) {
        return false;
    }
    public static void setTankOwned(int a0, boolean a1) {
    }
    public static void buyTank(int a0) {
    }
    public static void prepareLevel(int a0, boolean a1) {
    }
    public static int getReward() {
        return 0;
    }
    public static void showReward(int a0) {
    }
    public static void unlockNext() {
    }
    public static void selectLevel(int a0) {
    }
    public static void showStats() {
    }
    public static void showLevelScreen() {
    }
    public static void showRewardScreen() {
    }
    public static void showPurchase() {
    }
    public static void showWarning() {
    }

    private static boolean selectCareer(int listId, int index) {
        return false;
    }

    private static boolean keyCareer(int screenId, int key, boolean pressed) {
        return false;
    }

    private static void writeCareer(java.io.DataOutputStream out) throws java.io.IOException {
    }

    private static void readCareer(java.io.DataInputStream in) throws java.io.IOException {
    }

    // ==== end CAREER ====

    // ==== NET: multiplayer players and lobby (issue 7) ====

    /** A player's name, changed during a round, shown on its tank. */
    public static void setTankName(int index, String name) {
        Tank tank = getTank(index);
        if (tank != null) {
            tank.setTag(name);
        }
    }
    public static void closeGame() {
    }
    public static void setPlaying(boolean a0) {
    }
    public static void updatePlayers(Game[] a0, int a1) {
    }
    public static void updatePlayer(int a0, Game a1) {
    }
    public static void showSettings() {
    }
    public static void showConnecting() {
    }
    public static void showSearchScreen() {
    }
    public static void resetSearch() {
    }
    public static void showExitConfirm() {
    }
    public static void showLimitReached() {
    }
    public static void showRoot() {
    }
    public static void refreshMenu() {
    }
    /** A player record: the name (a found game's "name@address"), the tank's tier and team. */
    public String name;
    public int team;
    public int tier;
    /** Where the player's key bits travel: its index for a phone, -1 for a computer player. */
    public int slot;

    /** The name without the address of a found game. */
    public String getDisplayName() {
        int at = name.indexOf('@');
        return at < 0 ? name : name.substring(0, at);
    }

    /** Fills the record as a computer player's; a phone's slot is set after. */
    public void setup(int tier, int team, String name) {
        this.tier = tier;
        this.team = team;
        this.name = name;
        slot = -1;
    }

    /**
     * The connect screen (40): the chosen game is joined, then its tank is picked. The exit
     * confirmation (7): yes leaves the session, no stays.
     */
    private static boolean selectNet(int listId, int index) {
        if (listId == 40 && index >= 0) {
            ShopManager.select(index);
            Controller.showEnd();
            if (ShopManager.isConnected()) {
                Controller.setLevelBuy(true);
            }
        } else if (listId == 7) {
            if (index == 0) {
                Controller.openMenu();
            } else {
                hideScreen(7);
            }
        } else {
            return listId == 2;
        }
        return true;
    }

    private static boolean keyNet(int screenId, int key, boolean pressed) {
        return false;
    }

    // ==== end NET ====

    // ==== AUDIO: sounds (issue 9) ====

    public static void initAudio() {
    }
    public static void playSound(int a0) {
    }

    // ==== end AUDIO ====

    // ==== CORE: math and the network codec ====

    /** cos 45 degrees: the unit diagonal of a box corner. */
    public static float diagonal = 0.70710677F;

    public static float toRadians(float degrees) {
        return degrees * 0.017453292F;
    }

    public static float toDegrees(float radians) {
        return radians * 57.29578F;
    }

    /** Scales the 2D vector at v[offset], v[offset + 1] to unit length; a zero vector stays. */
    public static void normalize(float[] v, int offset) {
        float length = (float) Math.sqrt(v[offset] * v[offset] + v[offset + 1] * v[offset + 1]);
        if (length > 0.0F) {
            v[offset] /= length;
            v[offset + 1] /= length;
        }
    }

    public static float sign(float value) {
        return value > 0.0F ? 1.0F : (value < 0.0F ? -1.0F : 0.0F);
    }

    /** Clamps value to -limit..limit. */
    public static float clamp(float value, float limit) {
        return value > limit ? limit : (value < -limit ? -limit : value);
    }

    public static float atan2(float y, float x) {
        return (float) Math.atan2(y, x);
    }

    /** The angle brought into -pi..pi. */
    public static float wrapAngle(float angle) {
        while (angle > 3.1415927F) {
            angle -= 6.2831855F;
        }
        while (angle < -3.1415927F) {
            angle += 6.2831855F;
        }
        return angle;
    }

    public static float normalizeAngle(float angle) {
        return wrapAngle(angle);
    }

    public static Appearance createAppearance(int flags) {
        Appearance appearance = new Appearance();
        appearance.setCompositingMode(new javax.microedition.m3g.CompositingMode());
        return appearance;
    }

    /** A value of the state codec: three bytes, big-endian, signed; position[0] moves on. */
    public static void writeValue(byte[] buffer, int[] position, int value) {
        int at = position[0];
        buffer[at] = (byte) (value >> 16);
        buffer[at + 1] = (byte) (value >> 8);
        buffer[at + 2] = (byte) value;
        position[0] = at + 3;
    }

    public static int readValue(byte[] buffer, int[] position) {
        int at = position[0];
        position[0] = at + 3;
        return (buffer[at] << 16) | ((buffer[at + 1] & 255) << 8) | (buffer[at + 2] & 255);
    }

    public static void writeInt(byte[] buffer, int[] position, int value) {
        writeValue(buffer, position, value >> 8);
        buffer[position[0]++] = (byte) value;
    }

    public static int readInt(byte[] buffer, int[] position) {
        int high = readValue(buffer, position);
        return (high << 8) | (buffer[position[0]++] & 255);
    }

    /** Angles travel wrapped to -pi..pi, in ten-thousandths of a radian. */
    public static int encodeAngle(float angle) {
        return (int) (wrapAngle(angle) * 10000.0F);
    }

    public static float decodeAngle(int value) {
        return value / 10000.0F;
    }

    /** Other values travel in thousandths, up to about 8388 either way. */
    public static int encodeFixed(float value) {
        return (int) (value * 1000.0F);
    }

    public static float decodeFixed(int value) {
        return value / 1000.0F;
    }

    // ==== end CORE ====

    /** A player record; setup fills it. */
    public Game(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n) {
    }
}
