import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Issue 7: this JVM's phone plays with another copy of the game, a second MicroEmulator in its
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
        startPhone(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            System.out.println("= " + call(line));
        }
        System.exit(0);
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
        startPhone(jad);
    }

    @After
    public void leave() throws Exception {
        if (other != null) {
            other.destroy();
        }
        ui("Controller.resetToMain");
    }

    /** Job 1 and 2: the host opens its lobby, the other phone finds it, joins, is ready; start. */
    @Test
    public void hostAndJoin() throws Exception {
        hostLobby();
        joinOther();
        Phone.press(7);
        assertEquals(3, Controller.getPhase());
        awaitOther("Controller.getPhase", "3");
        assertEquals("2", other("ShopManager.getPlayerCount"));
    }

    /** This phone hosts from the main menu and opens its lobby once its tank is chosen. */
    private void hostLobby() throws Exception {
        choose(2);
        assertEquals(0, Controller.getPhase());
        ui("Controller.onNext");
        assertEquals("2:PLAYER - " + Game.getText("_ready"), screen());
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

    // ---- helpers ----

    /** Phone.start with the JAD given: answers the sound question, waits for the main menu. */
    private static void startPhone(String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet",
                "--propertiesjad", jad});
        Phone.waitFor(() -> Game.getCurrent() != null && Game.getCurrent().getState() == 14, 20000);
        Phone.press(4);
        Phone.waitFor(() -> Game.getCurrent() != null && Game.getCurrent().getState() == 0, 20000);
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
        final String[] parts = line.split(" ");
        int dot = parts[0].lastIndexOf('.');
        Method method = null;
        for (Method m : Class.forName(parts[0].substring(0, dot)).getMethods()) {
            if (m.getName().equals(parts[0].substring(dot + 1)) && m.getParameterCount() == parts.length - 1) {
                method = m;
            }
        }
        final Object[] args = new Object[parts.length - 1];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            args[i] = type == int.class ? (Object) Integer.valueOf(parts[i + 1])
                    : type == boolean.class ? (Object) Boolean.valueOf(parts[i + 1]) : parts[i + 1];
        }
        final Method chosen = method;
        final Object[] result = new Object[2];
        Display.getDisplay(Controller.midlet).callSerially(() -> {
            try {
                result[0] = chosen.invoke(null, args);
            } catch (Exception ex) {
                result[0] = ex.getCause();
            }
            synchronized (result) {
                result[1] = "done";
                result.notifyAll();
            }
        });
        synchronized (result) {
            while (result[1] == null) {
                result.wait();
            }
        }
        return String.valueOf(result[0]);
    }

    private static void ui(String line) throws Exception {
        call(line);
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

    private void awaitOther(String line, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String answer;
        while (!(answer = other(line)).equals(expected)) {
            assertTrue(line + " gave " + answer, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
