import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;

/**
 * The multiplayer session over MIDP socket connections. The host listens on the JAD's Net-Port,
 * keeps the player list and runs the round; a joiner searches the hosts of the JAD's Net-Hosts,
 * joins one, sends its key bits and shows the host's state. Player i of the list drives tank i;
 * the host is player 0, joiners follow with slot = index, computer players (slot -1) come last.
 * Its instances are the session's threads (a link's reader, the host's listener, the search) and
 * the calls into Controller, which run on the lcdui event thread.
 */
public final class ShopManager implements Runnable {
    /** Messages: a type byte, then its fields. */
    private static final int QUERY = 1, INFO = 2, HELLO = 3, LIST = 4, READY = 5, KEYS = 6, STATE = 7,
            NAME = 8, SYNC = 9, ACK = 10, BYE = 11;
    /** Calls into Controller. */
    private static final int FOUND = 1, CHANGED = 2, RENAMED = 3, GONE = 4, GO = 5, LOST = 6, LIMIT = 7,
            NONE = 8, CLOSE = 9;
    private static final int MAX_PLAYERS = 4;
    private static final int TANK_BYTES = 52;

    public static boolean isHost;
    private static Game[] players = new Game[MAX_PLAYERS];
    /** The host's link to each joiner by player index; a joiner's link to its host is links[0]. */
    private static ShopManager[] links = new ShopManager[MAX_PLAYERS];
    private static boolean[] ready = new boolean[MAX_PLAYERS];
    private static int count;
    private static int self = -1;
    private static int level;
    private static ServerSocketConnection server;
    private static Game[] found = new Game[8];
    private static int foundCount;
    private static String[] foundHosts = new String[8];
    private static String chosen;
    /** Host: a round was asked for. */
    private static boolean started;
    private static boolean synced;
    private static int acks;
    private static byte[] state = new byte[0];
    private static final Object stateLock = new Object();
    private static boolean stateNew;
    private static int sentKeys;
    /** Bumped when a session or a link ends, so that its threads call nothing any more. */
    private static int session;

    private final int generation;
    private int event;
    private int index;
    private StreamConnection connection;
    private DataInputStream in;
    private DataOutputStream out;
    private ShopManager[] closing;

    private ShopManager(int event, int index) {
        this.generation = session;
        this.event = event;
        this.index = index;
    }

    public static synchronized void init(boolean host) {
        shutdown();
        isHost = host;
    }

    /** Host: a joiner is linked; joiner: the host took it in. */
    public static synchronized boolean isConnected() {
        if (isHost) {
            for (int i = 1; i < count; i++) {
                if (links[i] != null) {
                    return true;
                }
            }
            return false;
        }
        return links[0] != null && self >= 0;
    }

    /** Joiner: searches the hosts of Net-Hosts for games; Controller.showList lists them. */
    public static void connect() {
        synchronized (ShopManager.class) {
            foundCount = 0;
        }
        new Thread(new ShopManager(0, -2)).start();
    }

    /** Joiner: links to the found game at index; showEnd's sync then waits for its welcome. */
    public static void select(int index) {
        try {
            ShopManager link = open("socket://" + foundHosts[index] + ":" + port());
            synchronized (ShopManager.class) {
                self = -1;
                links[0] = link;
            }
            link.send(HELLO, 0, Settings.getPlayerName());
            new Thread(link).start();
        } catch (IOException ex) {
            Controller.handleError(true);
        }
    }

    /** Host: the host's own player for the next round. */
    public static synchronized void host(int tier, int team, String name) {
        setOwn(tier, team, name);
    }

    /** Host: opens the lobby with the host as player 0 and listens for joiners. */
    public static void openLobby(int tier, int team) {
        synchronized (ShopManager.class) {
            if (count == 0) {
                count = 1;
            }
            setOwn(tier, team, Settings.getPlayerName());
            self = 0;
            SteeringBehavior.clearBuffer(MAX_PLAYERS);
        }
        try {
            if (server == null) {
                server = (ServerSocketConnection) Connector.open("socket://:" + port());
                new Thread(new ShopManager(0, -1)).start();
            }
            call(FOUND, 0);
        } catch (IOException ex) {
            call(LOST, 0);
        }
    }

    /** Joiner: tells the host its tank. */
    public static void ready(int tier, int team) {
        ShopManager link = links[0];
        if (link != null) {
            link.send(READY, tier, team, Settings.getPlayerName());
        }
    }

    /** Host: drops the players whose phones left. */
    public static synchronized void refresh() {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (i == 0 || players[i].slot < 0 || links[i] != null) {
                players[kept] = players[i];
                links[kept] = links[i];
                ready[kept] = ready[i];
                if (links[kept] != null) {
                    links[kept].index = kept;
                    players[kept].slot = kept;
                }
                kept++;
            }
        }
        for (int i = kept; i < count; i++) {
            players[i] = null;
            links[i] = null;
        }
        count = kept;
    }

    /** Host: back to the level menu; the next round is asked for by start. */
    public static synchronized void reset() {
        started = false;
        dropComputers();
    }

    /** Host: the same players again; updateList starts the round on every phone. */
    public static synchronized void restart() {
        started = true;
        dropComputers();
    }

    private static void dropComputers() {
        while (count > 1 && players[count - 1].slot < 0) {
            players[--count] = null;
        }
    }

    /**
     * Brings the phones' player lists together: the host sends its list to every joiner and waits
     * for their answers, a joiner asks the host for it.
     */
    public static void sync() {
        synchronized (ShopManager.class) {
            synced = false;
            acks = 0;
            if (isHost) {
                for (int i = 1; i < count; i++) {
                    if (links[i] != null && sendList(i, false, true)) {
                        acks++;
                    }
                }
                synced = acks == 0;
            } else if (links[0] != null) {
                links[0].send(SYNC, 0, null);
            } else {
                synced = true;
            }
            long end = System.currentTimeMillis() + 3000;
            while (!synced && System.currentTimeMillis() < end) {
                try {
                    ShopManager.class.wait(100);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /** Host: the round is asked for on the level; it begins once every joiner is ready. */
    public static void start(int level, String name) {
        synchronized (ShopManager.class) {
            ShopManager.level = level;
            started = true;
            players[0].name = name;
        }
        Controller.onItemChanged(0, players[0]);
    }

    public static int getPlayerCount() {
        return count;
    }

    public static Game[] getPlayers() {
        return players;
    }

    public static Game getPlayer(int index) {
        return players[index];
    }

    /** Host: a computer player (Controller.fillItems). */
    public static synchronized void addPlayer(Game player) {
        if (count < MAX_PLAYERS) {
            ready[count] = true;
            players[count++] = player;
        }
    }

    /** Host: sends the list to every joiner; when the round can begin, it begins on theirs. */
    public static void updateList() {
        synchronized (ShopManager.class) {
            if (!isHost) {
                return;
            }
            boolean go = isReady();
            if (go) {
                SteeringBehavior.clearBuffer(MAX_PLAYERS);
            }
            for (int i = 1; i < count; i++) {
                sendList(i, go, false);
            }
        }
    }

    /** Host: a round was asked for and every player has chosen a tank. */
    public static synchronized boolean isReady() {
        for (int i = 0; i < count; i++) {
            if (!ready[i] && links[i] != null) {
                return false;
            }
        }
        return started && count > 0;
    }

    public static boolean isServer() {
        return isHost;
    }

    /** A name changed: a joiner's own goes to the host, the host passes every one on. */
    public static void sendName(int index, String name) {
        if (!isHost) {
            ShopManager link = links[0];
            if (link != null) {
                link.send(NAME, 0, name);
            }
            return;
        }
        int at = index < 0 ? 0 : index;
        synchronized (ShopManager.class) {
            if (at < count) {
                players[at].name = name;
            }
            for (int i = 1; i < count; i++) {
                if (links[i] != null) {
                    links[i].send(NAME, at, name);
                }
            }
        }
    }

    /**
     * Host, each frame of a round: the tank of each linked joiner reads its key bits from the
     * shared buffer, and every tank's state goes to every joiner.
     */
    public static void sendUpdate() {
        int tanks = Game.getTankCount();
        started = false;
        for (int i = 1; i < count && i < tanks; i++) {
            Tank tank = Game.getTank(i);
            if (links[i] != null && !(tank.controller instanceof SteeringBehavior
                    && ((SteeringBehavior) tank.controller).mode == 0)) {
                tank.setController(new SteeringBehavior(i));
            }
        }
        byte[] buffer = new byte[tanks * TANK_BYTES];
        int[] position = new int[1];
        for (int i = 0; i < tanks; i++) {
            Game.getTank(i).serialize(position, buffer);
        }
        for (int i = 1; i < count; i++) {
            ShopManager link = links[i];
            if (link != null) {
                link.sendState(buffer);
            }
        }
    }

    /**
     * Joiner, each frame of a round: the tanks move only as the host's latest state says (the
     * deaths included), and this phone's key bits go to the host when they change.
     */
    public static void receiveUpdate() {
        int tanks = Game.getTankCount();
        synchronized (stateLock) {
            int[] position = new int[1];
            for (int i = 0; i < tanks; i++) {
                Tank tank = Game.getTank(i);
                if (i != self) {
                    tank.setController(null);
                }
                if (stateNew && position[0] + TANK_BYTES <= state.length) {
                    tank.deserialize(position, state);
                    if (tank.getDeathTime() > 0.0F && !tank.isDead()) {
                        tank.kill();
                    }
                }
            }
            stateNew = false;
        }
        ShopManager link = links[0];
        Tank own = self >= 0 && self < tanks ? Game.getTank(self) : null;
        if (own != null && own.controller != null && link != null) {
            int keys = own.controller.update(own, 0.0F);
            if (keys != sentKeys) {
                sentKeys = keys;
                link.send(KEYS, keys, null);
            }
        }
    }

    /** Host: stops taking joiners, and with all drops them too; joiner: leaves its host. */
    public static void disconnect(boolean all) {
        synchronized (ShopManager.class) {
            closeServer();
            if (isHost && !all) {
                return;
            }
            session++;
            for (int i = 0; i < MAX_PLAYERS; i++) {
                if (links[i] != null) {
                    links[i].send(BYE, 0, null);
                    links[i].close();
                    links[i] = null;
                }
            }
            if (!isHost) {
                count = 0;
                self = -1;
            }
        }
    }

    /**
     * Ends the session. The joiners are told after the current event, so that they learn whether
     * the host stopped at the round limit (its limit screen is then on top).
     */
    public static void shutdown() {
        ShopManager closer = new ShopManager(CLOSE, 0);
        synchronized (ShopManager.class) {
            session++;
            closeServer();
            closer.closing = new ShopManager[MAX_PLAYERS];
            for (int i = 0; i < MAX_PLAYERS; i++) {
                closer.closing[i] = links[i];
                links[i] = null;
                players[i] = null;
                ready[i] = false;
            }
            count = 0;
            self = -1;
            started = false;
            foundCount = 0;
        }
        post(closer);
    }

    private static void setOwn(int tier, int team, String name) {
        if (players[0] == null) {
            players[0] = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        players[0].setup(tier, team, name);
        players[0].slot = 0;
        ready[0] = true;
    }

    private static void closeServer() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ex) {
            }
            server = null;
        }
    }

    private static int port() {
        return Integer.parseInt(Controller.midlet.getAppProperty("Net-Port").trim());
    }

    private static ShopManager open(String address) throws IOException {
        return link((StreamConnection) Connector.open(address), 0);
    }

    private static ShopManager link(StreamConnection connection, int index) throws IOException {
        ShopManager link = new ShopManager(0, index);
        link.connection = connection;
        link.in = connection.openDataInputStream();
        link.out = connection.openDataOutputStream();
        return link;
    }

    /** Runs a call into Controller on the lcdui event thread. */
    private static void call(int event, int index) {
        post(new ShopManager(event, index));
    }

    private static void post(ShopManager call) {
        Display.getDisplay(Controller.midlet).callSerially(call);
    }

    /** The list as joiner i sees it: its own index, the level, whether the round begins. */
    private static boolean sendList(int i, boolean go, boolean ask) {
        ShopManager link = links[i];
        if (link == null) {
            return false;
        }
        synchronized (link) {
            try {
                link.out.writeByte(LIST);
                link.out.writeByte(i);
                link.out.writeByte(level);
                link.out.writeBoolean(go);
                link.out.writeBoolean(ask);
                link.out.writeByte(count);
                for (int p = 0; p < count; p++) {
                    link.out.writeUTF(players[p].name);
                    link.out.writeByte(players[p].tier);
                    link.out.writeByte(players[p].team);
                    link.out.writeByte(players[p].slot);
                }
                link.out.flush();
                return true;
            } catch (IOException ex) {
                link.close();
                return false;
            }
        }
    }

    /** Writes a message of a type with an int and a text, each where the type has one. */
    private synchronized void send(int type, int value, String text) {
        send(type, value, -1, text);
    }

    private synchronized void send(int type, int value, int other, String text) {
        try {
            out.writeByte(type);
            if (type == KEYS || type == READY || (type == NAME && isHost) || type == BYE) {
                out.writeInt(value);
            }
            if (type == READY) {
                out.writeInt(other);
            }
            if (text != null) {
                out.writeUTF(text);
            }
            out.flush();
        } catch (IOException ex) {
            close();
        }
    }

    private synchronized void sendState(byte[] buffer) {
        try {
            out.writeByte(STATE);
            out.writeShort(buffer.length);
            out.write(buffer);
            out.flush();
        } catch (IOException ex) {
            close();
        }
    }

    private void close() {
        try {
            connection.close();
        } catch (IOException ex) {
        }
    }

    public void run() {
        if (event != 0) {
            if (generation == session || event == CLOSE) {
                dispatch();
            }
        } else if (index == -1) {
            listen();
        } else if (index == -2) {
            search();
        } else {
            try {
                while (true) {
                    if (isHost) {
                        readFromJoiner(in.readUnsignedByte());
                    } else {
                        readFromHost(in.readUnsignedByte());
                    }
                }
            } catch (IOException ex) {
            } catch (GameException ex) {
            }
            lost();
        }
    }

    /** A call into Controller, on the lcdui event thread. */
    private void dispatch() {
        switch (event) {
            case FOUND:
                if (isHost) {
                    Controller.showList(players, count);
                } else {
                    Controller.showList(found, foundCount);
                }
                break;
            case CHANGED:
                if (index < count) {
                    Controller.onItemChanged(index, players[index]);
                }
                break;
            case RENAMED:
                if (index < count) {
                    Controller.renamePlayer(index, players[index].name);
                }
                break;
            case GONE:
                if (Controller.getPhase() == 3) {
                    Controller.onDisconnected(index);
                }
                break;
            case GO:
                sentKeys = -1;
                Controller.currentLevel = level;
                Controller.showFullList(players, count, self);
                break;
            case LOST:
                Controller.handleError(true);
                Controller.onRetry();
                break;
            case LIMIT:
                Controller.resetToMain();
                Controller.showMenuRoot();
                break;
            case NONE:
                Controller.showDialog("_srchf");
                break;
            default:
                Game top = Game.getCurrent();
                int reason = top != null && top.getState() == 42 ? 1 : 0;
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    if (closing[i] != null) {
                        closing[i].send(BYE, reason, null);
                        closing[i].close();
                    }
                }
        }
    }

    /** Host: takes joiners until the server closes. */
    private void listen() {
        ServerSocketConnection listening = server;
        try {
            while (true) {
                ShopManager link = link(listening.acceptAndOpen(), -3);
                new Thread(link).start();
            }
        } catch (IOException ex) {
        }
    }

    /** Joiner: asks each host of Net-Hosts for its game. */
    private void search() {
        String hosts = Controller.midlet.getAppProperty("Net-Hosts") + ",";
        int at = 0;
        int n = 0;
        while (at < hosts.length() && n < found.length) {
            int end = hosts.indexOf(',', at);
            String host = hosts.substring(at, end).trim();
            at = end + 1;
            if (host.length() == 0) {
                continue;
            }
            try {
                ShopManager link = open("socket://" + host + ":" + port());
                link.send(QUERY, 0, null);
                if (link.in.readUnsignedByte() == INFO) {
                    Game game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    game.setup(link.in.readByte(), 0, link.in.readUTF() + "@" + host);
                    foundHosts[n] = host;
                    found[n++] = game;
                }
                link.close();
            } catch (IOException ex) {
            }
        }
        synchronized (ShopManager.class) {
            if (generation == session) {
                foundCount = n;
            }
        }
        call(n > 0 ? FOUND : NONE, 0);
    }

    private void readFromJoiner(int type) throws IOException {
        if (index == -3) {
            welcome(type);
            return;
        }
        switch (type) {
            case READY:
                int tier = in.readInt();
                int team = in.readInt();
                String name = in.readUTF();
                synchronized (ShopManager.class) {
                    players[index].setup(tier, team, name);
                    players[index].slot = index;
                    ready[index] = true;
                }
                call(CHANGED, index);
                break;
            case KEYS:
                SteeringBehavior.setBufferValue(index, in.readInt());
                break;
            case NAME:
                players[index].name = in.readUTF();
                call(RENAMED, index);
                break;
            case SYNC:
                sendList(index, false, false);
                break;
            case ACK:
                synchronized (ShopManager.class) {
                    if (--acks <= 0) {
                        synced = true;
                        ShopManager.class.notifyAll();
                    }
                }
                break;
            case BYE:
                in.readInt();
                throw new IOException();
            default:
                throw new GameException(players[index], "message " + type, type);
        }
    }

    /** Host: a new link's first message: a search's question, or a joiner's hello. */
    private void welcome(int type) throws IOException {
        if (type == QUERY) {
            synchronized (this) {
                out.writeByte(INFO);
                out.writeByte(count);
                out.writeUTF(players[0].name);
                out.flush();
            }
            throw new IOException();
        }
        Game player = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        player.setup(-1, 0, "?");
        if (type != HELLO) {
            throw new GameException(player, "message " + type, type);
        }
        player.name = in.readUTF();
        synchronized (ShopManager.class) {
            if (server == null || count >= MAX_PLAYERS || count == 0 || players[count - 1].slot < 0
                    || Controller.getPhase() == 3) {
                send(BYE, 0, null);
                throw new IOException();
            }
            index = count;
            player.slot = index;
            ready[index] = false;
            links[index] = this;
            players[count++] = player;
            sendList(index, false, false);
        }
        call(FOUND, 0);
    }

    private void readFromHost(int type) throws IOException {
        switch (type) {
            case LIST:
                int me = in.readUnsignedByte();
                int onLevel = in.readUnsignedByte();
                boolean go = in.readBoolean();
                boolean ask = in.readBoolean();
                int n = in.readUnsignedByte();
                Game[] list = new Game[MAX_PLAYERS];
                for (int p = 0; p < n; p++) {
                    list[p] = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    String name = in.readUTF();
                    list[p].setup(in.readByte(), in.readByte(), name);
                    list[p].slot = in.readByte();
                }
                synchronized (ShopManager.class) {
                    players = list;
                    count = n;
                    self = me;
                    level = onLevel;
                    Controller.currentLevel = onLevel;
                    synced = true;
                    ShopManager.class.notifyAll();
                }
                if (go) {
                    synchronized (stateLock) {
                        stateNew = false;
                    }
                }
                if (ask) {
                    send(ACK, 0, null);
                }
                if (go) {
                    call(GO, 0);
                }
                break;
            case STATE:
                byte[] buffer = new byte[in.readUnsignedShort()];
                in.readFully(buffer);
                synchronized (stateLock) {
                    state = buffer;
                    stateNew = true;
                }
                break;
            case NAME:
                int at = in.readInt();
                String name = in.readUTF();
                if (at < count) {
                    players[at].name = name;
                    call(RENAMED, at);
                }
                break;
            case BYE:
                if (in.readInt() == 1) {
                    session++;
                    call(LIMIT, 0);
                }
                throw new IOException();
            default:
                throw new GameException(players[0], "message " + type, type);
        }
    }

    /** A link ended: a joiner's tank goes on offline in a round, else the joiner leaves the list. */
    private void lost() {
        close();
        if (generation != session) {
            return;
        }
        if (!isHost) {
            synchronized (ShopManager.class) {
                links[0] = null;
                synced = true;
                ShopManager.class.notifyAll();
            }
            call(LOST, 0);
            return;
        }
        if (index < 0) {
            return;
        }
        synchronized (ShopManager.class) {
            if (links[index] != this) {
                return;
            }
            links[index] = null;
            ready[index] = false;
            if (--acks == 0) {
                synced = true;
                ShopManager.class.notifyAll();
            }
        }
        if (Controller.getPhase() == 3) {
            call(GONE, index);
        } else {
            refresh();
            call(FOUND, 0);
        }
    }
}
