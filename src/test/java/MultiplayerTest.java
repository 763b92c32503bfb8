import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * This JVM's phone plays with another copy of the game, a second MicroEmulator in its
 * own JVM, driven through its stdin ("Class.method args": run on its event thread, result back).
 * Both read a copy of the JAD whose Net-Port is a free port of this machine.
 */
public class MultiplayerTest {
    private static String jad;
    private Process other;
    private PrintStream toOther;
    private BufferedReader fromOther;

    /** The other phone: starts the game, then runs the calls read from stdin. */
    public static void main(String[] args) throws Exception {
        try {
            Phone.start(args[0]);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null;) {
                System.out.println("= " + call(line));
            }
        } finally {
            System.exit(0);
        }
    }

    @BeforeClass
    public static void startThisPhone() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            jad = "target/net-" + free.getLocalPort() + ".jad";
            try (FileWriter out = new FileWriter(jad)) {
                out.write(new String(Files.readAllBytes(Paths.get("target/tanks.jad")), "UTF-8")
                        .replaceAll("Net-Port: \\d+", "Net-Port: " + free.getLocalPort()));
            }
        }
        Phone.start(jad);
    }

    @After
    public void leave() throws Exception {
        if (other != null) {
            other.destroy();
        }
        call("Controller.resetToMain");
    }

    /** A lobby, the other phone finds it, joins, is ready; start; the host leaves. */
    @Test
    public void hostAndJoin() throws Exception {
        hostLobby();
        // The lobby's rows hold no '@': they are drawn whole.
        Game.getCurrent().focusedList().draw(Image.createImage(240, 320).getGraphics());
        joinOther();
        Phone.press(7);
        assertEquals(3, Controller.getPhase());
        awaitOther("Controller.getPhase", "3");
        assertEquals("2", other("ShopManager.getPlayerCount"));
        call("Game.showExitConfirm");
        choose(0);
        assertEquals(0, Game.getCurrent().getState());
        awaitOther("MultiplayerTest.screen", "9:");
    }

    /** The joiner's keys drive its tank on the host; both show the host's state; names travel. */
    @Test
    public void playTogether() throws Exception {
        hostLobby();
        joinOther();
        Phone.press(7);
        awaitOther("Game.getUpdateMode", "2");
        assertEquals(1, Game.getUpdateMode());
        float startZ = Game.getTank(1).state[4];
        other("Navigator.key 2 true");
        Phone.waitFor(() -> ((SteeringBehavior) Game.getTank(1).controller).readBuffer(null, 0) != 0, 5000);
        Thread.sleep(1000);
        other("Navigator.key 2 false");
        assertTrue(Math.abs(Game.getTank(1).state[4] - startZ) > 0.1F);
        Thread.sleep(300);
        assertEquals(Game.getTank(1).state[4], Float.parseFloat(other("MultiplayerTest.z 1")), 0.5F);
        other("Controller.renamePlayer -1 ZED");
        Phone.waitFor(() -> "ZED".equals(Game.getTank(1).getTag()), 5000);
    }

    /** Again with the same players, back to the level menu keeping them, then the limit. */
    @Test
    public void roundsUntilTheLimit() throws Exception {
        hostLobby();
        joinOther();
        Phone.press(7);
        awaitOther("Game.getTankCount", "2");
        Settings.setQuality(2);
        call("Controller.onSkip");
        assertEquals(4, Game.getTankCount());
        awaitOther("Game.getTankCount", "4");
        call("Controller.onMenuAction");
        assertEquals(0, Controller.getPhase());
        assertEquals(2, ShopManager.getPlayerCount());
        call("Controller.onNext");
        assertEquals(3, Controller.getPhase());
        awaitOther("Controller.getPhase", "3");
        call("Controller.onCancel");
        await("42:");
        awaitOther("MultiplayerTest.screen", "42:");
        Settings.setQuality(0);
    }

    /** A joiner drops out, its tank goes on without a driver; the host's round goes on. */
    @Test
    public void joinerDropsOut() throws Exception {
        hostLobby();
        joinOther();
        Phone.press(7);
        Phone.waitFor(() -> Game.getTank(1).controller instanceof SteeringBehavior, 5000);
        other.destroy();
        Phone.waitFor(() -> Game.getTank(1).controller == null, 5000);
        assertEquals(3, Controller.getPhase());
    }

    /** The host's phone goes away: the joiner's session ends, it says so. */
    @Test
    public void hostLostEndsTheSession() throws Exception {
        startOther();
        other("MultiplayerTest.choose 2");
        other("Controller.onNext");
        choose(3);
        await("40:PLAYER@localhost");
        Phone.press(4);
        call("Controller.onNext");
        other("Phone.press 7");
        Phone.waitFor(() -> Controller.getPhase() == 3, 5000);
        other.destroy();
        await("9:");
        assertEquals(-1, Controller.getPhase());
    }

    /** Protocol: a search's question, a joiner's hello and leave; a broken message drops the peer. */
    @Test
    public void joinLeaveAndABrokenPeer() throws Exception {
        hostLobby();
        try (Socket search = peer()) {
            DataOutputStream out = new DataOutputStream(search.getOutputStream());
            DataInputStream in = new DataInputStream(search.getInputStream());
            out.writeByte(1);
            assertEquals(2, in.readByte());
            assertEquals(1, in.readByte());
            assertEquals("PLAYER", in.readUTF());
        }
        Socket joiner = peer();
        DataOutputStream out = new DataOutputStream(joiner.getOutputStream());
        out.writeByte(3);
        out.writeUTF("RAW");
        await("2:PLAYER - " + Game.getText("_ready") + "|RAW");
        joiner.close();
        await("2:PLAYER - " + Game.getText("_ready"));
        try (Socket broken = peer()) {
            out = new DataOutputStream(broken.getOutputStream());
            out.writeByte(3);
            out.writeUTF("BAD");
            await("2:PLAYER - " + Game.getText("_ready") + "|BAD");
            out.writeByte(99);
            await("2:PLAYER - " + Game.getText("_ready"));
        }
    }

    /** Protocol: start waits for every joiner's tank; then the round begins and states flow. */
    @Test
    public void startWaitsUntilEveryoneIsReady() throws Exception {
        hostLobby();
        try (Socket joiner = peer()) {
            DataOutputStream out = new DataOutputStream(joiner.getOutputStream());
            DataInputStream in = new DataInputStream(joiner.getInputStream());
            out.writeByte(3);
            out.writeUTF("RAW");
            assertEquals(4, in.readByte());
            assertFalse(readList(in));
            await("2:PLAYER - " + Game.getText("_ready") + "|RAW");
            Phone.press(7);
            assertEquals(5, Controller.getPhase());
            out.writeByte(5);
            out.writeInt(0);
            out.writeInt(1);
            out.writeUTF("RAW");
            int type;
            boolean go = false;
            while ((type = in.readByte()) == 4) {
                go = readList(in);
            }
            assertTrue(go);
            assertEquals(7, type);
            assertEquals(2 * 52, in.readShort());
            assertEquals(3, Controller.getPhase());
        }
    }

    /** Searching again finds fewer games: the connect list selects one that is there. */
    @Test
    public void aSearchWithFewerGamesSelectsAGameFound() throws Exception {
        Game.showConnectScreen();
        Game a = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        a.setup(-1, 0, "A@a");
        Game b = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        b.setup(-1, 0, "B@b");
        Game.updatePlayers(new Game[] {a, b}, 2);
        Phone.press(3);
        assertEquals(1, Game.getCurrent().focusedList().leftEdge);
        Game.updatePlayers(new Game[] {a}, 1);
        assertEquals(0, Game.getCurrent().focusedList().leftEdge);
    }

    /** Protocol: a tank's state survives Tank.serialize and deserialize, its death included. */
    @Test
    public void stateCodecRoundTrip() {
        Tank sent = Effects.getTankModel(0);
        Tank shown = Effects.getTankModel(1);
        float[] values = {3.0F, -1.5F, 0.25F, 12.345F, -40.5F, 0, 0, 0, 7.5F, -2.25F, 2.5F, -0.5F, 1.0F, 3.125F};
        System.arraycopy(values, 0, sent.state, 0, values.length);
        sent.damage[2] = 42.5F;
        sent.killAt(12.5F);
        byte[] buffer = new byte[52];
        int[] at = {0};
        sent.serialize(at, buffer);
        assertEquals(52, at[0]);
        at[0] = 0;
        shown.deserialize(at, buffer);
        for (int i : new int[] {0, 1, 2, 3, 4, 8, 9, 10, 11, 12, 13}) {
            assertEquals("state " + i, values[i], shown.state[i], 0.001F);
        }
        assertEquals(42.5F, shown.damage[2], 0.001F);
        assertEquals(12.5F, shown.getDeathTime(), 0.001F);
    }

    /** This phone hosts from the main menu and opens its lobby once its tank is chosen. */
    private void hostLobby() throws Exception {
        choose(2);
        assertEquals(0, Controller.getPhase());
        call("Controller.onNext");
        await("2:PLAYER - " + Game.getText("_ready"));
    }

    /** The other phone joins from its main menu, picks the game found, then its tank. */
    private void joinOther() throws Exception {
        startOther();
        other("MultiplayerTest.choose 3");
        awaitOther("MultiplayerTest.screen", "40:PLAYER@localhost");
        other("Phone.press 4");
        assertEquals("1", other("Controller.getPhase"));
        other("Controller.onNext");
        Phone.waitFor(() -> screen().endsWith("|PLAYER - " + Game.getText("_ready")), 5000);
    }

    private void startOther() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        other = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "MultiplayerTest", jad).redirectErrorStream(true).start();
        toOther = new PrintStream(other.getOutputStream(), true);
        fromOther = new BufferedReader(new InputStreamReader(other.getInputStream()));
        other("Controller.getPhase");
    }

    /** Picks entry index of the top menu's list. */
    public static void choose(int index) throws InterruptedException {
        Game.getCurrent().focusedList().setSelectedIndex(index);
        Phone.press(4);
    }

    /** The top menu's screen id and the rows of its list: "2:row|row". */
    public static String screen() {
        Game menu = Game.getCurrent();
        StringBuffer text = new StringBuffer().append(menu == null ? -1 : menu.getState()).append(':');
        MenuItem list = menu == null ? null : menu.focusedList();
        for (int i = 0; list != null && i < list.getItemCount(); i++) {
            text.append(i > 0 ? "|" : "").append(list.getItem(i));
        }
        return text.toString();
    }

    /** Runs "Class.method args" on this phone's event thread; its result as text. */
    private static String call(String line) throws Exception {
        String[] parts = line.split(" ");
        int dot = parts[0].lastIndexOf('.');
        Method method = null;
        for (Method m : Class.forName(parts[0].substring(0, dot)).getMethods()) {
            if (m.getName().equals(parts[0].substring(dot + 1)) && m.getParameterCount() == parts.length - 1) {
                method = m;
            }
        }
        Object[] args = new Object[parts.length - 1];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            args[i] = type == int.class ? (Object) Integer.valueOf(parts[i + 1])
                    : type == boolean.class ? (Object) Boolean.valueOf(parts[i + 1]) : parts[i + 1];
        }
        final Method chosen = method;
        FutureTask<Object> task = new FutureTask<>(() -> chosen.invoke(null, args));
        Display.getDisplay(Controller.midlet).callSerially(task);
        try {
            return String.valueOf(task.get());
        } catch (ExecutionException ex) {
            return String.valueOf(ex.getCause().getCause());
        }
    }

    /** A LIST message after its type: whether the round begins. */
    private static boolean readList(DataInputStream in) throws IOException {
        in.readFully(new byte[2]);
        boolean go = in.readBoolean();
        in.readBoolean();
        for (int n = in.readByte(); n > 0; n--) {
            in.readUTF();
            in.readFully(new byte[3]);
        }
        return go;
    }

    private static Socket peer() throws IOException {
        return new Socket("localhost", Integer.parseInt(Controller.midlet.getAppProperty("Net-Port")));
    }

    /** Tank i's z, as this phone shows it. */
    public static float z(int i) {
        return Game.getTank(i).state[4];
    }

    private String other(String line) throws Exception {
        toOther.println(line);
        for (String answer; (answer = fromOther.readLine()) != null;) {
            if (answer.startsWith("= ")) {
                return answer.substring(2);
            }
        }
        throw new AssertionError("the other phone ended");
    }

    private static void await(String expected) throws InterruptedException {
        try {
            Phone.waitFor(() -> screen().equals(expected), 5000);
        } catch (AssertionError timedOut) {
            assertEquals(expected, screen());
        }
    }

    private void awaitOther(String line, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String answer;
        while (!(answer = other(line)).equals(expected)) {
            assertTrue(line + " gave " + answer, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
