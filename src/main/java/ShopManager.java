/** The multiplayer session over MIDP socket connections: the host runs the round, joiners send keys. */
public final class ShopManager {
    public static boolean isHost;
    public static void init(boolean a0) {
    }
    public static boolean isConnected() {
        return false;
    }
    public static void connect() {
    }
    public static void host(int a0, int a1, String a2) {
    }
    public static void join(int a0, int a1) {
    }
    public static void ready(int a0, int a1) {
    }
    public static void refresh() {
    }
    public static void reset() {
    }
    public static void restart() {
    }
    public static void sync() {
    }
    public static void start(int a0, String a1) {
    }
    public static int getPlayerCount() {
        return 0;
    }
    public static Game[] getPlayers() {
        return null;
    }
    public static Game getPlayer(int a0) {
        return null;
    }
    public static void addPlayer(Game a0) {
    }
    public static void updateList() {
    }
    public static boolean isReady() {
        return false;
    }
    public static boolean isServer() {
        return false;
    }
    public static void sendName(int a0, String a1) {
    }
    public static void sendUpdate() {
    }
    public static void receiveUpdate() {
    }
    public static void disconnect(boolean a0) {
    }
    public static void shutdown() {
    }
}
