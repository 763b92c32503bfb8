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

    /** The scene: objects[0] is the level (a kind-0 Tank), then the tanks in the order added. */
    private static final Tank[] objects = new Tank[8];
    private static int objectCount;
    private static boolean running;
    /** 0 without a round, 1 while a tank is driven (the panel's gauges show). */
    private static int stage;
    private static int playerIndex = -1;
    private static int focusIndex = -1;
    private static int updateMode;
    private static int viewX;
    private static int viewY;
    private static int viewWidth = 240;
    private static int viewHeight = 320;
    private static final Game map = new Game(0.0F, 0.0F);
    private static final Game camera = new Game(0.0F, 0.0F);
    private static float cameraPhase;
    private static float cameraX;
    private static float cameraZ;
    private static float zoomMin;
    private static float zoomMax;
    private static float rotationSpeed;
    private static final int[] finishOrder = new int[8];
    private static int finishedCount;
    /** Contact records of Tank: depth, x, z, then the unit normal. */
    private static final float[] contacts = new float[20];
    private static final float[] velocity = new float[2];
    /** Bounce of a hit, the spring (per unit depth and kg) that parts overlaps, damage per impulse. */
    private static final float BOUNCE = 0.3F;
    private static final float PUSH = 300.0F;
    private static final float DAMAGE = 6.0F;

    /** Makes a model of each tank type from the shared placeholder mesh. */
    public static void loadModels() {
        Effects.models = new Tank[Effects.TANK_TYPES.length];
        javax.microedition.m3g.Mesh mesh = Effects.mesh;
        javax.microedition.m3g.Mesh[] lods = {mesh, mesh, mesh, mesh};
        javax.microedition.m3g.Mesh[] tracks = {mesh, mesh, mesh, mesh, mesh, mesh, mesh, mesh};
        for (int i = 0; i < Effects.models.length; i++) {
            float[] spec = Effects.TANK_SPECS[i];
            float halfLength = spec[3];
            Tank tank = new Tank(lods, tracks, 2, spec[0], spec[1], spec[2], halfLength, 0.5F,
                    0.7F * halfLength, 0.7F * halfLength, 0.9F * spec[2], 0.9F * spec[2]);
            tank.setMesh(mesh, null, 0.35F);
            tank.setName(Effects.TANK_TYPES[i]);
            Effects.models[i] = tank;
            Controller.onStartup();
        }
    }

    /** Gives each model its damage texture, which its copies carry. */
    public static void loadTextures() {
        javax.microedition.m3g.Image2D damage = Effects.skins[Effects.skins.length - 1];
        for (int i = 0; i < Effects.models.length; i++) {
            Tank tank = Effects.models[i];
            tank.setMesh(tank.mesh, new javax.microedition.m3g.Texture2D(damage), tank.scale);
            Controller.onStartup();
        }
    }

    /** True once a round has begun: the computer tanks wait for it. */
    public static void setRunning(boolean on) {
        running = on;
    }
    public static boolean isRunning() {
        return running;
    }
    public static int getObjectCount() {
        return objectCount;
    }

    /** One frame of the world: drivers, motion, the arena's edge, tank against tank, damage, deaths. */
    public static void update(int elapsedMs) {
        int[] dead = null;
        synchronized (Game.class) {
            float dt = elapsedMs / 1000.0F;
            int step = elapsedMs * viewWidth / 400;
            scrollOffset = scrollOffset > step ? scrollOffset - step : (scrollOffset < -step ? scrollOffset + step : 0);
            Tank arena = objects[0];
            int count = objectCount;
            for (int i = 1; i < count; i++) {
                Tank tank = objects[i];
                tank.updateControl(dt);
                tank.integrate(dt, false);
                tank.resetForces();
                tank.clearStatus();
            }
            for (int i = 1; i < count; i++) {
                Tank tank = objects[i];
                if (arena != null && arena.collide(tank)) {
                    resolve(null, tank, tank.collectContacts(arena, contacts));
                }
                for (int j = i + 1; j < count; j++) {
                    Tank other = objects[j];
                    if (tank.checkCollision(other)) {
                        int n = tank.collectEdgeContacts(other, false, contacts, 0);
                        resolve(tank, other, n + other.collectEdgeContacts(tank, true, contacts, n * 5));
                    }
                }
            }
            int before = finishedCount;
            for (int i = 1; i < count; i++) {
                Tank tank = objects[i];
                tank.updateCharge(dt);
                if (running && tank.isDead() && !hasFinished(i - 1)) {
                    finish(i - 1);
                }
            }
            if (finishedCount > before) {
                dead = getFinishOrder();
            }
            moveCamera(dt);
        }
        if (dead != null) {
            Controller.markPagesShown(dead.length, dead);
        }
    }

    /**
     * Answers each contact between a (null: the arena, which does not move) and b, whose normal
     * points from a to b: an impulse against the closing speed, a spring that parts the overlap
     * over the next steps, and damage in proportion to the impulse.
     */
    private static void resolve(Tank a, Tank b, int count) {
        for (int k = 0; k < count; k++) {
            int at = k * 5;
            float depth = contacts[at];
            float x = contacts[at + 1];
            float z = contacts[at + 2];
            float nx = contacts[at + 3];
            float nz = contacts[at + 4];
            b.velocityAtLocal(x, z, velocity);
            float closing = velocity[0] * nx + velocity[1] * nz;
            float lever = (z - b.getY()) * nx - (x - b.getX()) * nz;
            float inverseMass = b.getInverseMass();
            float denominator = inverseMass + lever * lever * b.getInverseInertia();
            if (a != null) {
                a.velocityAtLocal(x, z, velocity);
                closing -= velocity[0] * nx + velocity[1] * nz;
                lever = (z - a.getY()) * nx - (x - a.getX()) * nz;
                inverseMass += a.getInverseMass();
                denominator += a.getInverseMass() + lever * lever * a.getInverseInertia();
            }
            float impulse = closing < 0.0F ? -(1.0F + BOUNCE) * closing / denominator : 0.0F;
            float push = PUSH * depth / inverseMass;
            b.applyForce(x, z, impulse * nx, impulse * nz, push * nx, push * nz);
            if (impulse > 0.0F) {
                b.damageAt(DAMAGE * impulse, b.getX() - x, b.getY() - z);
            }
            if (a != null) {
                a.applyForce(x, z, -impulse * nx, -impulse * nz, -push * nx, -push * nz);
                if (impulse > 0.0F) {
                    a.damageAt(DAMAGE * impulse, a.getX() - x, a.getY() - z);
                }
            }
        }
    }

    private static boolean hasFinished(int tank) {
        for (int i = 0; i < finishedCount; i++) {
            if (finishOrder[i] == tank) {
                return true;
            }
        }
        return false;
    }

    private static void finish(int tank) {
        finishOrder[finishedCount++] = tank;
        if (tank == playerIndex) {
            finished = true;
        }
    }

    /** The orbit camera (no focus) turns and zooms between the zoom range; else it follows the tank. */
    private static void moveCamera(float dt) {
        if (focusIndex >= 0 && focusIndex < getTankCount()) {
            Tank tank = getTank(focusIndex);
            camera.distance = Navigator.firstPerson ? 0.0F : 6.0F;
            cameraX = tank.state[3] - camera.distance * (float) Math.sin(tank.state[0]);
            cameraZ = tank.state[4] - camera.distance * (float) Math.cos(tank.state[0]);
        } else {
            cameraPhase += rotationSpeed * dt;
            camera.distance = zoomMin + (zoomMax - zoomMin) * (0.5F + 0.5F * (float) Math.cos(cameraPhase * 0.5F));
            cameraX = camera.distance * (float) Math.sin(cameraPhase);
            cameraZ = camera.distance * (float) Math.cos(cameraPhase);
        }
    }

    /** 0 local, 1 host, 2 client, as setupCamera was told. */
    public static int getUpdateMode() {
        return updateMode;
    }

    public static synchronized void clearScene() {
        for (int i = 0; i < objects.length; i++) {
            objects[i] = null;
        }
        objectCount = 0;
        stage = 0;
        running = false;
        finished = false;
        finishedCount = 0;
        playerIndex = -1;
        focusIndex = -1;
    }

    /** A level takes slot 0 (replacing the one shown); a tank is added at its start place. */
    public static synchronized void addObject(Collidable object) {
        Tank tank = (Tank) object;
        if (objectCount == 0) {
            objectCount = 1;
        }
        if (tank.getKind() == 0) {
            objects[0] = tank;
            map.size = tank.radius;
            return;
        }
        objects[objectCount] = tank;
        place(tank, objectCount - 1, 5);
        objectCount++;
    }

    /** Puts tank i of count on a ring around the centre, facing it. */
    private static void place(Tank tank, int i, int count) {
        float angle = 6.2831855F * i / count;
        float ring = 0.6F * map.size;
        tank.state[3] = ring * (float) Math.sin(angle);
        tank.state[4] = ring * (float) Math.cos(angle);
        tank.state[0] = wrapAngle(angle + 3.1415927F);
    }

    /** Focus is the player's tank (-1: none, the camera orbits); mode is the update mode. */
    public static synchronized void setupCamera(int focus, int mode, int visible) {
        playerIndex = focus;
        focusIndex = focus;
        updateMode = mode;
        zoomMin = zoomMax = camera.distance = 1.2F * map.size;
        cameraPhase = 0.0F;
    }
    public static Game getCamera() {
        return camera;
    }
    public static void setZoomRange(float min, float max) {
        zoomMin = min;
        zoomMax = max;
    }
    /** Radians per second of the orbit camera. */
    public static void setRotationSpeed(float speed) {
        rotationSpeed = speed;
    }

    /** Puts the tanks at their start places and gives the player's tank to the keys. */
    public static synchronized void startScene() {
        int count = getTankCount();
        for (int i = 0; i < count; i++) {
            place(getTank(i), i, count);
        }
        if (playerIndex >= 0 && playerIndex < count) {
            getTank(playerIndex).setController(new SteeringBehavior(0, 0));
        }
        stage = 1;
        cameraPhase = 0.0F;
    }
    public static void focusTank(int tank) {
        focusIndex = tank;
    }

    /** The round begins: the first count tanks but the player's get computer drivers. */
    public static synchronized void beginRound(int count, boolean career) {
        finishedCount = 0;
        finished = false;
        resultCount = 0;
        resultPlayer = -1;
        roundPoints = 0;
        for (int i = 0; i < count && i < getTankCount(); i++) {
            if (i != playerIndex) {
                getTank(i).setController(new SteeringBehavior());
            }
        }
        running = true;
    }

    /** Shows tank in the arena's centre as tank index; the tanks after it leave the scene. */
    public static synchronized void setPreview(Tank tank, int index) {
        objects[index + 1] = tank;
        for (int i = index + 2; i < objectCount; i++) {
            objects[i] = null;
        }
        objectCount = index + 2;
    }

    public static void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    /** Clears the viewport to the level's colour and renders each object through M3G. */
    public static synchronized void drawScene(Graphics g) {
        Tank arena = objects[0];
        g.setColor(arena == null ? 0 : arena.color);
        g.fillRect(viewX, viewY, viewWidth, viewHeight);
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        try {
            for (int i = 0; i < objectCount; i++) {
                Tank object = objects[i];
                if (object != null) {
                    float dx = object.state == null ? cameraX : object.state[3] - cameraX;
                    float dz = object.state == null ? cameraZ : object.state[4] - cameraZ;
                    object.render(g3d, (float) Math.sqrt(dx * dx + dz * dz));
                }
            }
        } finally {
            g3d.releaseTarget();
        }
    }

    /** The level's map: its size is the arena's radius. */
    public static Game getMap() {
        return map;
    }

    /** Drops the hit marks the tanks carry (the computer drivers turn away from hits). */
    public static synchronized void clearEffects() {
        for (int i = 1; i < objectCount; i++) {
            objects[i].clearStatus();
        }
    }

    /** Ends the round: every tank still going finishes now, in order, and is reported. */
    public static void forceFinish() {
        int[] order;
        synchronized (Game.class) {
            for (int i = 0; i < getTankCount(); i++) {
                if (!hasFinished(i)) {
                    getTank(i).kill();
                    finish(i);
                }
            }
            order = getFinishOrder();
        }
        Controller.markPagesShown(order.length, order);
    }

    /** Set when the player's tank is out of the round. */
    public static boolean finished;
    public static int getFinishedCount() {
        return finishedCount;
    }
    /** The tanks out of the round, first out first. */
    public static int[] getFinishOrder() {
        int[] order = new int[finishedCount];
        System.arraycopy(finishOrder, 0, order, 0, finishedCount);
        return order;
    }
    /** The first tank still in the round, or -1. */
    public static int getRemainingTank() {
        for (int i = 0; i < getTankCount(); i++) {
            if (!hasFinished(i)) {
                return i;
            }
        }
        return -1;
    }
    public static int getTankCount() {
        return objectCount > 0 ? objectCount - 1 : 0;
    }
    public static Tank getTank(int i) {
        return objects[i + 1];
    }
    /** The arena: the computer drivers measure the way to its edge (Tank.rayHitDistance). */
    public static Tank getPlayer() {
        return objects[0];
    }
    public static Tank getPlayerTank() {
        return getTank(playerIndex);
    }
    public static int getPlayerIndex() {
        return playerIndex;
    }
    public static int getPlayerSlot(int a0) {
        return 0;
    }
    public static Game getOpponent(int a0, int a1) {
        return null;
    }

    /** The other tanks still going that tank sees, nearest first; returns how many. */
    public static int findNearbyTanks(Tank tank, int[] found) {
        int count = 0;
        for (int i = 0; i < getTankCount(); i++) {
            Tank other = getTank(i);
            if (other == tank || other.isDead() || !tank.canSee(other.state[3], other.state[4])) {
                continue;
            }
            float distance = tank.distanceTo(other.state[3], other.state[4]);
            int at = count < found.length ? count++ : count - 1;
            while (at > 0 && getTank(found[at - 1]).distanceTo(tank.state[3], tank.state[4]) > distance) {
                found[at] = found[at - 1];
                at--;
            }
            found[at] = i;
        }
        return count;
    }

    /** The rows of the results: who drove, which tank, when it was out (-1: still going). */
    private static final String[] resultTags = new String[8];
    private static final String[] resultNames = new String[8];
    private static final float[] resultTimes = new float[8];
    private static int resultCount;
    private static int resultPlayer = -1;
    /** Points of this round: 100 for each tank the player outlasted. */
    private static int roundPoints;

    public static synchronized void addResult(String tag, String name, float time, boolean player, boolean career) {
        if (resultCount < resultTags.length) {
            if (player) {
                resultPlayer = resultCount;
                roundPoints = 100 * resultCount;
            }
            resultTags[resultCount] = tag;
            resultNames[resultCount] = name;
            resultTimes[resultCount++] = time;
        }
    }
    public static void onPlayerFinished() {
    }

    /** Back from driving to the menus' scene: the camera orbits the preview, no round runs. */
    public static synchronized void resumeRound() {
        stage = 0;
        running = false;
        playerIndex = -1;
        focusIndex = -1;
    }
    public static void retryRound() {
    }

    /** The score of the level on show: what was kept with saveScore and the points of this round. */
    public static int getScore() {
        int level = Controller.currentLevel;
        return (level < scores.length ? scores[level] : 0) + roundPoints;
    }
    public static int getCurrentLevel() {
        return 0;
    }
    public static int getStage() {
        return stage;
    }
    public static int getLevelNumber() {
        return Controller.currentLevel + 1;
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

    /** How far the level menu's labels still slide, in pixels (0: centred). */
    private static int scrollOffset;
    public static int getScrollOffset() {
        return scrollOffset;
    }
    public static int getBottomHeight() {
        return 0;
    }
    /** A tank can be taken when it is owned. */
    public static boolean isTankAvailable(int tank) {
        return isTankOwned(tank);
    }
    /** A level can be taken when it is open. */
    public static boolean isRaceAvailable(int level) {
        return isLevelOpen(level);
    }
    public static String getRaceTitle(int a0) {
        return null;
    }
    public static String getRaceInfo(int a0) {
        return null;
    }

    /** Per level: the best time to win in ms (-1: none), the tank it was won with, the score kept. */
    private static final int[] bestTimes = new int[Effects.LEVEL_RADII.length];
    private static final int[] bestTanks = new int[bestTimes.length];
    private static final int[] scores = new int[bestTimes.length];
    static {
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = -1;
        }
    }

    public static void saveScore(int level, int score) {
        scores[level] = score;
        saveProgress();
    }
    public static int getBestTime(int level) {
        return bestTimes[level];
    }
    /** Keeps a new best time (seconds) of the level and the tank it was won with. */
    public static void setRecord(int level, int tank, float time) {
        bestTimes[level] = (int) (time * 1000.0F);
        bestTanks[level] = tank;
        saveProgress();
    }

    /** The effect role (Effects.get): an animation of frames over the shared mesh. */
    private javax.microedition.m3g.Mesh effectMesh;
    private float frameTime;
    private int frames;
    private boolean loop;
    private Transform effectTransform;

    Game(javax.microedition.m3g.Mesh mesh, float frameTime, int frames, boolean loop) {
        effectMesh = mesh;
        this.frameTime = frameTime;
        this.frames = frames;
        this.loop = loop;
        effectTransform = new Transform();
    }

    /** The map and camera roles. */
    private Game(float size, float distance) {
        this.size = size;
        this.distance = distance;
    }

    /** The frame shown at age seconds; an effect that does not loop ends at frame count. */
    public int frameAt(float age) {
        int frame = (int) (age / frameTime);
        return loop ? frame % frames : Math.min(frame, frames);
    }
    /** Renders the frame of age: the mesh grows by half for each frame. */
    public void render(Graphics3D g3d, Transform transform, float age) {
        float scale = 1.0F + 0.5F * frameAt(age);
        effectTransform.set(transform);
        effectTransform.postScale(scale, scale, scale);
        g3d.render(effectMesh, effectTransform);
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
        for (int i = 0; i < bestTimes.length; i++) {
            out.writeInt(bestTimes[i]);
            out.writeByte(bestTanks[i]);
            out.writeInt(scores[i]);
        }
    }

    private static void readRecords(java.io.DataInputStream in) throws java.io.IOException {
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = in.readInt();
            bestTanks[i] = in.readByte();
            scores[i] = in.readInt();
        }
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

    public static void setTankName(int a0, String a1) {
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
    public String name;
    public int team;
    public int tier;
    public int slot;
    public String getDisplayName() {
        return null;
    }
    public void setup(int a0, int a1, String a2) {
    }

    private static boolean selectNet(int listId, int index) {
        return false;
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
