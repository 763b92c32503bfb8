import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game's logic and UI. Its static parts hold the scene and the round, the career, the menus,
 * the texts, the key bindings and the network codec; its instances take roles chosen by
 * constructor: font, menu container, player record, effect, level map and camera.
 */
public final class Game {
    // ==== Menus, texts, fonts, keys, options, saving ====

    /** The main menu's entries, as text keys; the list reports the index. */
    private static final String[] MAIN_MENU = {"_career", "_single", "_host", "_join", "_options", "_rules",
            "_controls", "_about", "_buy", "_wap", "_link", "_exit"};
    private static final String[] OPTIONS = {"_volume", "_vibra", "_sparks", "_overlay", "_shadows", "_bots",
            "_language", "_name", "_keys"};
    private static final Object menuLock = new Object();
    private static Vector menus = new Vector();
    private static boolean[] commands = new boolean[32];
    private static Game menuFont;
    private static Hashtable texts = new Hashtable();
    private static int[] keyBindings = new int[6];
    /** The key bits the player holds down (SlideScreen's actions 0 to 4). */
    public static int keyBits;
    private static String message;

    private Font font;
    private Vector items;
    private int focus = -1;
    private int screenId = -1;
    private String title;
    /** A menu's top edge on the screen; -1 centres it. */
    public int top = -1;
    /** The text keys shown over the left and right soft keys while this menu is on top. */
    public String leftLabel;
    public String rightLabel;

    /** A font: the phone's lcdui font. */
    public Game(Font font) {
        this.font = font;
    }

    /** A menu container; screenId is what getState returns, title a text key or null. */
    public Game(int screenId, String title) {
        this.screenId = screenId;
        this.title = title;
        items = new Vector();
    }

    public static void initScreen() {
        menus = new Vector();
        commands = new boolean[32];
    }

    /** The default key bindings: right, left, up, down, fire and 0. */
    public static void initInput() {
        keyBindings = new int[] {6, 5, 2, 3, 4, 10};
    }

    public static void initLocale() {
        Effects.loadLanguage(Settings.getLanguage());
    }

    /** Reads options, key bindings, records and the career from the record store, if saved. */
    public static void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("tanks", true);
            try {
                if (store.getNumRecords() == 0) {
                    return;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                Settings.setVolume(in.readInt());
                Settings.setVibra(in.readBoolean());
                Settings.setSparks(in.readBoolean());
                Settings.setOverlay(in.readBoolean());
                Settings.setShadows(in.readBoolean());
                Settings.setQuality(in.readInt());
                Settings.setLanguage(in.readInt(), false);
                Settings.setPlayerName(in.readUTF());
                for (int i = 0; i < keyBindings.length; i++) {
                    keyBindings[i] = in.readInt();
                }
                readRecords(in);
                readCareer(in);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /** Writes what loadProgress reads. */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(Settings.getVolume());
            out.writeBoolean(Settings.isVibra());
            out.writeBoolean(Settings.isSparks());
            out.writeBoolean(Settings.isOverlay());
            out.writeBoolean(Settings.isShadows());
            out.writeInt(Settings.getQuality());
            out.writeInt(Settings.getLanguage());
            out.writeUTF(Settings.getPlayerName());
            for (int i = 0; i < keyBindings.length; i++) {
                out.writeInt(keyBindings[i]);
            }
            writeRecords(out);
            writeCareer(out);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("tanks", true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /** Asks whether to play with sound; the answer wakes Settings' lock, which loading waits on. */
    public static void askSound() {
        open(listMenu(14, "_sound_q", new String[] {"_yes", "_no"}, 2));
    }

    public static void setMenuFont(Game font) {
        menuFont = font;
    }

    public static void showMainMenu() {
        open(listMenu(0, null, MAIN_MENU, MAIN_MENU.length));
    }

    public static void setCommandEnabled(int command, boolean enabled) {
        commands[command] = enabled;
    }

    public static boolean isCommandEnabled(int command) {
        return commands[command];
    }

    public static void showProgress() {
        Game menu = new Game(12, null);
        menu.add(new MenuItem(12, "_wait", 20));
        open(menu);
    }

    public static void hideProgress() {
        hideScreen(12);
    }

    /** Releases every key bit the player holds. */
    public static void clearKeys() {
        keyBits = 0;
        Tank player = getPlayerTank();
        if (player != null && player.controller instanceof SteeringBehavior) {
            ((SteeringBehavior) player.controller).reset();
        }
    }

    /** Closes the open menu with that screen id. */
    public static void hideScreen(int screenId) {
        synchronized (menuLock) {
            for (int i = menus.size() - 1; i >= 0; i--) {
                if (((Game) menus.elementAt(i)).screenId == screenId) {
                    menus.removeElementAt(i);
                }
            }
        }
        Navigator.refresh();
    }

    /** Closes every open menu. */
    public static void closePopup() {
        synchronized (menuLock) {
            menus.removeAllElements();
        }
        Navigator.refresh();
    }

    /** Opens a menu on top of the others, its first focusable widget focused. */
    public static void open(Game menu) {
        synchronized (menuLock) {
            menus.addElement(menu);
        }
        menu.moveFocus(1);
        Navigator.refresh();
    }

    public static void setMessage(String text) {
        message = text;
    }

    public static void showMessage() {
        showText(9, message);
    }

    public static void showNotice(String text) {
        showText(11, text);
    }

    /** The rules: a scrolling list of the text's lines, closed with back. */
    public static void showRules() {
        showLines(1, "_rules", wrap(getText("_rules_text"), 210));
    }

    /** The controls: each action with its key. */
    public static void showControls() {
        Vector lines = new Vector();
        for (int i = 0; i < keyBindings.length; i++) {
            lines.addElement(getText(getActionName(i)) + ": " + getText(getKeyName(i)));
        }
        showLines(1, "_controls", lines);
    }

    /** The options: each entry with its value; select changes it. */
    public static void showOptions() {
        hideScreen(3);
        String[] entries = new String[OPTIONS.length];
        for (int i = 0; i < entries.length; i++) {
            String value = optionValue(i);
            entries[i] = value.length() > 0 ? getText(OPTIONS[i]) + ": " + value : getText(OPTIONS[i]);
        }
        Game menu = new Game(3, null);
        MenuItem list = new MenuItem("_options", 3, 220, entries.length);
        for (int i = 0; i < entries.length; i++) {
            list.addItem(entries[i]);
        }
        menu.add(list);
        menu.rightLabel = "_back";
        open(menu);
    }

    private static String optionValue(int option) {
        switch (option) {
            case 0:
                return String.valueOf(Settings.getVolume());
            case 1:
                return getText(Settings.isVibra() ? "_on" : "_off");
            case 2:
                return getText(Settings.isSparks() ? "_on" : "_off");
            case 3:
                return getText(Settings.isOverlay() ? "_on" : "_off");
            case 4:
                return getText(Settings.isShadows() ? "_on" : "_off");
            case 5:
                return String.valueOf(Settings.getQuality());
            case 6:
                return getText("_lang_name");
            case 7:
                return Settings.getPlayerName();
            default:
                return "";
        }
    }

    private static void changeOption(int option) {
        int selected = getCurrent().focusedList().leftEdge;
        switch (option) {
            case 0:
                Settings.setVolume((Settings.getVolume() + 1) % 4);
                break;
            case 1:
                Settings.setVibra(!Settings.isVibra());
                break;
            case 2:
                Settings.setSparks(!Settings.isSparks());
                break;
            case 3:
                Settings.setOverlay(!Settings.isOverlay());
                break;
            case 4:
                Settings.setShadows(!Settings.isShadows());
                break;
            case 5:
                Settings.setQuality((Settings.getQuality() + 1) % 4);
                break;
            case 6:
                Settings.setLanguage((Settings.getLanguage() + 1) % Effects.getLanguages().length, true);
                hideScreen(0);
                showMainMenu();
                break;
            case 7:
                NameBox.open();
                return;
            default:
                showKeys();
                return;
        }
        saveProgress();
        showOptions();
        getCurrent().focusedList().setSelectedIndex(selected);
    }

    /** The controls screen: a row per action with its key; select waits for the new key. */
    public static void showKeys() {
        Game menu = new Game(10, "_keys");
        for (int i = 0; i < keyBindings.length; i++) {
            menu.add(new MenuItem(i, 130, 70, 20));
        }
        menu.rightLabel = "_back";
        open(menu);
    }

    public static String getActionName(int action) {
        return "_act" + action;
    }

    /** Binds key to action; an action that had the key takes the action's old key. */
    public static void setKeyBinding(int action, int key) {
        int other = getKeyAction(key);
        if (other != -1) {
            keyBindings[other] = keyBindings[action];
        }
        keyBindings[action] = key;
        saveProgress();
    }

    public static int getKeyBinding(int action) {
        return keyBindings[action];
    }

    /** The text key of the name of the key bound to action. */
    public static String getKeyName(int action) {
        return "_key" + keyBindings[action];
    }

    /** The action bound to a key code, or -1. */
    public static int getKeyAction(int key) {
        for (int i = 0; i < keyBindings.length; i++) {
            if (keyBindings[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** Sets or clears a key bit and hands it to the player's key-driven SteeringBehavior. */
    public static void setKeyState(boolean pressed, int bit) {
        keyBits = pressed ? keyBits | bit : keyBits & ~bit;
        Tank player = getPlayerTank();
        if (player != null && player.controller instanceof SteeringBehavior
                && ((SteeringBehavior) player.controller).mode == 1) {
            ((SteeringBehavior) player.controller).setFlag(pressed, bit);
        }
    }

    /** The view key: switches between the chase and the first-person camera. */
    public static void toggleView() {
        Navigator.setFirstPerson(!Navigator.firstPerson);
    }

    public static String getText(String key) {
        String text = (String) texts.get(key);
        return text != null ? text : key;
    }

    /** Sets the texts of the chosen language. */
    public static void setTexts(Hashtable table) {
        texts = table;
    }

    /** A text key ("_name") becomes its text; anything else stays. */
    public static String localize(String text) {
        return text != null && text.startsWith("_") ? getText(text) : text;
    }

    /** Same as translate: a label's text with its keys replaced. */
    public static String expand(String text) {
        return translate(text);
    }

    /**
     * Replaces each text key inside text ("_power: 12 _hp") with its text. Returns text itself when
     * it holds no key, so callers can tell a change by identity.
     */
    public static String translate(String text) {
        if (text == null || text.indexOf('_') < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            if (c == '_') {
                while (end < text.length() && (Character.isDigit(text.charAt(end))
                        || Character.isLowerCase(text.charAt(end)) || text.charAt(end) == '_')) {
                    end++;
                }
                out.append(getText(text.substring(i, end)));
            } else {
                out.append(c);
            }
            i = end;
        }
        return out.toString();
    }

    /**
     * Writes value into out (cleared from start): decimals digits after marks' second character,
     * groups of three digits split by its first, padded to two whole digits when pad is set.
     */
    public static void formatNumber(StringBuffer out, int decimals, int value, String marks, boolean pad) {
        out.setLength(0);
        if (value < 0) {
            out.append('-');
            value = -value;
        }
        String digits = String.valueOf(value);
        while (digits.length() <= decimals) {
            digits = "0" + digits;
        }
        int whole = digits.length() - decimals;
        if (pad && whole < 2) {
            out.append('0');
        }
        for (int i = 0; i < whole; i++) {
            if (i > 0 && (whole - i) % 3 == 0) {
                out.append(marks.charAt(0));
            }
            out.append(digits.charAt(i));
        }
        if (decimals > 0) {
            out.append(marks.charAt(1)).append(digits.substring(whole));
        }
    }

    /** A grey of level base less amount: the loading bar's pulse. */
    public static int blendColor(int amount, int base) {
        int level = Math.max(0, Math.min(255, base - amount));
        return (level << 16) | (level << 8) | level;
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    /** The width of text's characters first to last, both included. */
    public int substringWidth(String text, int first, int last) {
        return last < first ? 0 : font.substringWidth(text, first, last - first + 1);
    }

    public void drawString(Graphics g, int x, int y, String text) {
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text's characters first to last, both included. */
    public void drawSubstring(Graphics g, int x, int y, String text, int first, int last) {
        if (last >= first) {
            g.setFont(font);
            g.drawSubstring(text, first, last - first + 1, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawNumber(Graphics g, int x, int y, StringBuffer number) {
        drawString(g, x, y, number.toString());
    }

    public int getTextWidth(String text) {
        return stringWidth(text);
    }

    public void drawText(Graphics g, int x, int y, String text) {
        drawString(g, x, y, text);
    }

    /** Adds a widget to this menu. */
    public void add(GameCanvas item) {
        item.container = this;
        items.addElement(item);
    }

    public void focusNext() {
        moveFocus(1);
    }

    public void focusPrevious() {
        moveFocus(-1);
    }

    /**
     * Moves focus to the next focusable widget in that direction, if there is one. With none, a
     * focused widget that can no longer take focus (an emptied list) loses it.
     */
    private void moveFocus(int step) {
        for (int i = focus + step; i >= 0 && i < items.size(); i += step) {
            GameCanvas item = (GameCanvas) items.elementAt(i);
            if (item.isFocusable()) {
                if (focus >= 0) {
                    ((GameCanvas) items.elementAt(focus)).focusLost();
                }
                focus = i;
                item.focusGained();
                break;
            }
        }
        if (focus >= 0 && !((GameCanvas) items.elementAt(focus)).isFocusable()) {
            ((GameCanvas) items.elementAt(focus)).focusLost();
            focus = -1;
        }
        Navigator.refresh();
    }

    public boolean isFocused(GameCanvas item) {
        return focus >= 0 && items.elementAt(focus) == item;
    }

    /** The focused list, or null. */
    public MenuItem focusedList() {
        return focus >= 0 ? (MenuItem) items.elementAt(focus) : null;
    }

    public int getState() {
        return screenId;
    }

    /** The top open menu, or null. */
    public static Game getCurrent() {
        synchronized (menuLock) {
            return menus.isEmpty() ? null : (Game) menus.lastElement();
        }
    }

    /** Gives a key to the top menu; true when a menu is open, which then takes every key. */
    public static boolean handleMenuKey(int key, boolean pressed) {
        Game menu = getCurrent();
        if (menu == null) {
            return false;
        }
        if (menu.focus >= 0 && ((GameCanvas) menu.items.elementAt(menu.focus)).handleKey(key, pressed)) {
            return true;
        }
        if (pressed && (key == 2 || key == 3)) {
            menu.moveFocus(key == 2 ? -1 : 1);
        } else {
            dispatchKey(menu.screenId, key, pressed);
        }
        return true;
    }

    /** Ticks the open menus, from Navigator's frame thread. */
    public static void tickMenus(int dt) {
        Vector open = openMenus();
        for (int m = 0; m < open.size(); m++) {
            Vector items = ((Game) open.elementAt(m)).items;
            for (int i = 0; i < items.size(); i++) {
                ((GameCanvas) items.elementAt(i)).tick(dt);
            }
        }
    }

    private static Vector openMenus() {
        Vector copy = new Vector();
        synchronized (menuLock) {
            for (int i = 0; i < menus.size(); i++) {
                copy.addElement(menus.elementAt(i));
            }
        }
        return copy;
    }

    /** Paints the open menus over the shown screen, the top one with its soft key labels. */
    public static void drawMenus(Graphics g) {
        Vector open = openMenus();
        for (int m = 0; m < open.size(); m++) {
            ((Game) open.elementAt(m)).drawMenu(g, m == open.size() - 1);
        }
    }

    private void drawMenu(Graphics g, boolean onTop) {
        Game titleFont = menuFont != null ? menuFont : Navigator.getFont(2);
        int titleHeight = title != null ? titleFont.getFontHeight() + 4 : 0;
        int w = title != null ? titleFont.stringWidth(localize(title)) : 0;
        int h = titleHeight + 8;
        for (int i = 0; i < items.size(); i++) {
            GameCanvas item = (GameCanvas) items.elementAt(i);
            w = Math.max(w, item.getComponentWidth());
            h += item.getComponentHeight() + 2;
        }
        w = Math.min(w + 12, Navigator.width);
        int x = (Navigator.width - w) / 2;
        int y = top >= 0 ? top : (Navigator.height - h) / 2;
        g.setColor(0x202840);
        g.fillRect(x, y, w, h);
        g.setColor(0xDC7C00);
        g.drawRect(x, y, w - 1, h - 1);
        if (title != null) {
            String text = localize(title);
            g.setColor(0xFFFF80);
            titleFont.drawString(g, x + (w - titleFont.stringWidth(text)) / 2, y + 4, text);
        }
        y += 4 + titleHeight;
        for (int i = 0; i < items.size(); i++) {
            GameCanvas item = (GameCanvas) items.elementAt(i);
            int ix = x + (w - item.getComponentWidth()) / 2;
            g.translate(ix, y);
            item.draw(g);
            g.translate(-ix, -y);
            y += item.getComponentHeight() + 2;
        }
        if (onTop) {
            Game soft = Navigator.getFont(1);
            g.setColor(0xFFFFFF);
            if (leftLabel != null) {
                soft.drawString(g, 2, Navigator.height - soft.getFontHeight() - 1, getText(leftLabel));
            }
            if (rightLabel != null) {
                String text = getText(rightLabel);
                soft.drawString(g, Navigator.width - soft.stringWidth(text) - 2,
                        Navigator.height - soft.getFontHeight() - 1, text);
            }
        }
    }

    /** A menu holding one list of the given entries (text keys), as many rows shown. */
    public static Game listMenu(int screenId, String title, String[] entries, int rows) {
        Game menu = new Game(screenId, null);
        MenuItem list = new MenuItem(title, screenId, 200, rows);
        for (int i = 0; i < entries.length; i++) {
            list.addItem(getText(entries[i]));
        }
        menu.add(list);
        return menu;
    }

    private static void showLines(int screenId, String title, Vector lines) {
        Game menu = new Game(screenId, null);
        MenuItem list = new MenuItem(title, screenId, 220, Math.min(lines.size(), 14));
        for (int i = 0; i < lines.size(); i++) {
            list.addItem((String) lines.elementAt(i));
        }
        menu.add(list);
        menu.rightLabel = "_back";
        open(menu);
    }

    /** A popup of text (a key or plain), closed with select or a soft key. */
    private static void showText(int screenId, String text) {
        Game menu = new Game(screenId, null);
        Vector lines = wrap(translate(localize(text)), 200);
        for (int i = 0; i < lines.size(); i++) {
            menu.add(new MenuItem(screenId, (String) lines.elementAt(i), 18));
        }
        menu.rightLabel = "_ok";
        open(menu);
    }

    /** Splits text into lines no wider than width in the menus' list font; '|' starts a new line. */
    public static Vector wrap(String text, int width) {
        Game font = Navigator.getFont(2);
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '|') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
            } else if (font.substringWidth(text, start, i) > width && lastSpace > start) {
                lines.addElement(text.substring(start, lastSpace));
                start = lastSpace + 1;
                lastSpace = -1;
            } else if (text.charAt(i) == ' ') {
                lastSpace = i;
            }
        }
        return lines;
    }

    /** A list's select key (MenuItem kind 3): each section's screens take their own ids. */
    public static void onItemSelected(int listId, int index) {
        if (index >= 0 && !selectUi(listId, index) && !selectWorld(listId, index)
                && !selectCareer(listId, index)) {
            selectNet(listId, index);
        }
    }

    /** A key that the open menu's widgets left: each section's screens take their own ids. */
    public static boolean dispatchKey(int screenId, int key, boolean pressed) {
        return keyUi(screenId, key, pressed) || keyWorld(screenId, key, pressed)
                || keyCareer(screenId, key, pressed) || keyNet(screenId, key, pressed);
    }

    private static boolean selectUi(int listId, int index) {
        switch (listId) {
            case 0:
                selectMain(MAIN_MENU[index]);
                return true;
            case 3:
                changeOption(index);
                return true;
            case 14:
                hideScreen(14);
                Settings.wakeAll(index == 0);
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    private static void selectMain(String entry) {
        if (entry == "_options") {
            showOptions();
        } else if (entry == "_rules" || entry == "_controls") {
            Controller.showHelp(entry == "_rules" ? 0 : 1);
        } else if (entry == "_about") {
            showNotice(getText("_about_text") + "|" + getText("_version") + " " + Controller.getVersion());
        } else if (entry == "_buy") {
            Controller.openGameStore();
        } else if (entry == "_wap") {
            Controller.openWap();
        } else if (entry == "_link") {
            Controller.openWapLink();
        } else if (entry == "_exit") {
            Controller.startExit();
        } else {
            hideScreen(0);
            if (entry == "_career") {
                Controller.openCareer(careerWarning());
            } else if (entry == "_single") {
                Controller.openSingleBattle();
            } else {
                Controller.openMultiplayer(entry == "_host");
            }
        }
    }

    /** Back (a soft key) closes the help, options, controls and text screens. */
    private static boolean keyUi(int screenId, int key, boolean pressed) {
        boolean back = pressed && (key == 7 || key == 8 || (key == 4 && screenId >= 8 && screenId <= 11));
        switch (screenId) {
            case 1:
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
                if (back) {
                    hideScreen(screenId);
                }
                return true;
            case 0:
            case 12:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /** The player's name, typed into an lcdui TextBox. */
    private static final class NameBox extends TextBox implements CommandListener {
        private final Command ok = new Command(getText("_ok"), Command.OK, 1);

        private NameBox() {
            super(getText("_name"), Settings.getPlayerName(), 16, TextField.ANY);
            addCommand(ok);
            addCommand(new Command(getText("_back"), Command.BACK, 1));
            setCommandListener(this);
        }

        static void open() {
            Navigator.show(new NameBox());
        }

        public void commandAction(Command c, Displayable d) {
            if (c == ok && getString().length() > 0) {
                Controller.renamePlayer(-1, getString());
                saveProgress();
                showOptions();
            }
            Navigator.show(null);
        }
    }

    // ==== The arena, rounds, camera, single battle menus and records ====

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
        Mesh mesh = Effects.mesh;
        Mesh[] lods = {mesh, mesh, mesh, mesh};
        Mesh[] tracks = {mesh, mesh, mesh, mesh, mesh, mesh, mesh, mesh};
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
        Image2D damage = Effects.skins[Effects.skins.length - 1];
        for (int i = 0; i < Effects.models.length; i++) {
            Tank tank = Effects.models[i];
            tank.setMesh(tank.mesh, new Texture2D(damage), tank.wheelRadius);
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
            Controller.reportFinished(dead.length, dead);
        }
    }

    /**
     * Answers each contact between a (null: the arena, which does not move) and b, whose normal
     * points from a to b: an impulse against the closing speed, a spring that parts the overlap
     * over the next steps, and damage in proportion to the impulse, to the side that the push
     * comes from (a push backwards is a hit at the front).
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
                hit(b, DAMAGE * impulse, nx, nz);
            }
            if (a != null) {
                a.applyForce(x, z, -impulse * nx, -impulse * nz, -push * nx, -push * nz);
                if (impulse > 0.0F) {
                    hit(a, DAMAGE * impulse, -nx, -nz);
                }
            }
        }
    }

    /** Damages a tank; the phone vibrates when it is the player's. */
    private static void hit(Tank tank, float amount, float x, float z) {
        tank.damageAt(amount, x, z);
        if (tank == getPlayerTank()) {
            MusicController.vibrate();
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

    /**
     * Clears the viewport to the level's colour and renders each object through M3G; with no
     * level (the multiplayer screens) the menus' backdrop fills the screen instead.
     */
    public static synchronized void drawScene(Graphics g) {
        Tank arena = objects[0];
        if (arena == null) {
            g.drawImage(Effects.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(arena.color);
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
        Controller.reportFinished(order.length, order);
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
    public static Tank getArena() {
        return objects[0];
    }
    public static Tank getPlayerTank() {
        return getTank(playerIndex);
    }
    public static int getPlayerIndex() {
        return playerIndex;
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
                roundPoints = ROUND_POINTS * resultCount;
                if (career) {
                    addCareerResult(resultCount);
                }
            }
            resultTags[resultCount] = tag;
            resultNames[resultCount] = name;
            resultTimes[resultCount++] = time;
        }
    }

    /** Back from driving to the menus' scene: the camera orbits the preview, no round runs. */
    public static synchronized void resumeRound() {
        stage = 0;
        running = false;
        playerIndex = -1;
        focusIndex = -1;
    }

    /**
     * The score of the level on show: what was kept with saveScore and the points of this round;
     * in the career, the career's.
     */
    public static int getScore() {
        if (Controller.getState() == 3) {
            return getCareerScore();
        }
        int level = Controller.currentLevel;
        return (level < scores.length ? scores[level] : 0) + roundPoints;
    }
    public static int getStage() {
        return stage;
    }
    public static int getLevelNumber() {
        return Controller.currentLevel + 1;
    }
    /** Which kind the next showPauseMenu opens: the pause menu (true) or the round-over menu. */
    private static boolean pauseMenu;
    /** The pause menu's rows: 0 continue, 1 restart, 2 quit, 3 give up or finish. */
    private static int[] pauseActions = new int[4];
    private static float recordTime;

    public static void setPauseMenu(boolean pause) {
        pauseMenu = pause;
    }

    /** The pause (or round-over) menu; restart needs command 8 and quit command 9. */
    public static void showPauseMenu() {
        hideScreen(4);
        int[] actions = pauseMenu ? new int[] {0, 1, 2, 3} : new int[] {1, 3, 2};
        String[] keys = pauseMenu ? new String[] {"_continue", "_restart", "_quit", "_give_up"}
                : new String[] {"_again", "_finish", "_quit"};
        String[] rows = new String[actions.length];
        int count = 0;
        for (int i = 0; i < actions.length; i++) {
            if ((actions[i] != 1 || isCommandEnabled(8)) && (actions[i] != 2 || isCommandEnabled(9))) {
                pauseActions[count] = actions[i];
                rows[count++] = keys[i];
            }
        }
        String[] shown = new String[count];
        System.arraycopy(rows, 0, shown, 0, count);
        Game menu = listMenu(4, pauseMenu ? "_pause" : "_round_over", shown, count);
        menu.rightLabel = "_back";
        open(menu);
    }

    /** The results of the round, winner first, and the score. */
    public static void showResults() {
        hideScreen(21);
        Game menu = new Game(21, "_results");
        for (int i = resultCount - 1; i >= 0; i--) {
            MenuItem row = new MenuItem(21, 16, new int[] {20, 70, 50, 60});
            row.setColumnText(0, String.valueOf(resultCount - i));
            row.setColumnText(1, resultTags[i]);
            row.setColumnText(2, resultNames[i]);
            row.setColumnText(3, resultTimes[i] < 0.0F ? "_winner" : formatTime((int) (resultTimes[i] * 1000.0F)));
            row.setRowColor(i == resultPlayer ? 0xFFFF80 : 0xFFFFFF);
            menu.add(row);
        }
        menu.add(new MenuItem(21, "_score: " + getScore(), 18));
        menu.top = 4;
        menu.rightLabel = "_ok";
        open(menu);
    }

    /** Seconds with two decimals, from milliseconds. */
    private static String formatTime(int ms) {
        StringBuffer text = new StringBuffer();
        formatNumber(text, 2, ms / 10, " .", false);
        return text.toString();
    }

    /** The level menu: left and right choose the level, select takes it (the career's line is on the panel). */
    public static void showLevelMenu() {
        closePopup();
        int level = Controller.currentLevel;
        Game menu = new Game(5, null);
        menu.add(new MenuItem(5, "< " + getLevelTitle(level) + " >", 20));
        if (Controller.getState() != 3) {
            menu.add(new MenuItem(5, getLevelInfo(level), 18));
        }
        openAtBottom(menu);
    }

    /** The tank menu: left and right choose the tank, the list its colour; select takes it. */
    public static void showTankMenu() {
        closePopup();
        Game menu = new Game(6, null);
        menu.add(new MenuItem(6, "< " + Effects.TANK_TYPES[Controller.selectedTank] + " >", 20));
        MenuItem colours = new MenuItem(null, 6, 100, 2);
        colours.addItem(getText("_red"));
        colours.addItem(getText("_blue"));
        menu.add(colours);
        openAtBottom(menu);
        colours.setSelectedIndex(Controller.selectedTeam);
    }

    /** The chosen tank: fight, test drive or back. */
    public static void showTankChosen() {
        closePopup();
        Game menu = listMenu(20, Effects.TANK_TYPES[Controller.selectedTank],
                new String[] {"_fight", "_test_drive", "_back"}, 3);
        menu.rightLabel = "_back";
        open(menu);
    }

    /** Keeps the new best time (seconds) that showRecordScreen shows. */
    public static void setRecordTime(float time) {
        recordTime = time;
    }
    public static void showRecordScreen() {
        Game menu = new Game(22, "_record");
        menu.add(new MenuItem(22, getLevelTitle(Controller.currentLevel), 20));
        menu.add(new MenuItem(22, formatTime((int) (recordTime * 1000.0F)) + " _sec", 20));
        menu.rightLabel = "_ok";
        open(menu);
    }

    /** Opens a menu at the bottom of the screen, above the soft key labels. */
    private static void openAtBottom(Game menu) {
        int height = 8;
        for (int i = 0; i < menu.items.size(); i++) {
            height += ((GameCanvas) menu.items.elementAt(i)).getComponentHeight() + 2;
        }
        menu.top = Navigator.height - height - Navigator.getFont(1).getFontHeight() - 2;
        menu.rightLabel = "_back";
        open(menu);
    }

    /** How far the level menu's labels still slide, in pixels (0: centred). */
    private static int scrollOffset;
    public static int getScrollOffset() {
        return scrollOffset;
    }
    /** The height below the top menu when it sits at the bottom, else 0. */
    public static int getBottomHeight() {
        Game menu = getCurrent();
        return menu != null && menu.top > Navigator.height / 2 ? Navigator.height - menu.top : 0;
    }
    /** A tank can be taken when it is owned. */
    public static boolean isTankAvailable(int tank) {
        return isTankOwned(tank);
    }
    /** A level can be taken when it is open. */
    public static boolean isLevelAvailable(int level) {
        return isLevelOpen(level);
    }
    /** The level's name, with text keys for translate. */
    public static String getLevelTitle(int level) {
        return "_level " + (level + 1);
    }
    /** The level's best time (in the career, its status), with text keys for translate. */
    public static String getLevelInfo(int level) {
        if (Controller.getState() == 3) {
            return getCareerInfo(level);
        }
        int best = level < bestTimes.length ? bestTimes[level] : -1;
        return "_best: " + (best < 0 ? "-" : formatTime(best) + " _sec");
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
    private Mesh effectMesh;
    private float frameTime;
    private int frames;
    private boolean loop;
    private Transform effectTransform;

    Game(Mesh mesh, float frameTime, int frames, boolean loop) {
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
        switch (listId) {
            case 4:
                int action = pauseActions[index];
                if (action == 0) {
                    Controller.hideMenu();
                } else if (action == 1) {
                    Controller.onSkip();
                } else if (action == 2) {
                    Controller.onMenuAction();
                } else {
                    Controller.onCancel();
                }
                return true;
            case 6:
                if (isTankOwned(Controller.selectedTank)) {
                    Controller.setTeam(index);
                    Controller.takeTank(Controller.selectedTank);
                } else if (Controller.getState() == 3) {
                    Controller.openPurchase();
                }
                return true;
            case 20:
                if (index == 0) {
                    Controller.onNext();
                } else if (index == 1) {
                    closePopup();
                    Controller.onHome();
                } else {
                    Controller.onBack();
                }
                return true;
            default:
                return false;
        }
    }

    /** Left and right scroll the level and tank menus; the soft keys go back; select closes texts. */
    private static boolean keyWorld(int screenId, int key, boolean pressed) {
        boolean back = pressed && (key == 7 || key == 8);
        int step = pressed && (key == 5 || key == 6) ? (key == 5 ? -1 : 1) : 0;
        switch (screenId) {
            case 4:
                if (back) {
                    Controller.hideMenu();
                }
                return true;
            case 5:
                if (step != 0) {
                    int count = Effects.LEVEL_RADII.length;
                    Controller.setLevel((Controller.currentLevel + step + count) % count);
                    scrollOffset = step * viewWidth / 2;
                    showLevelMenu();
                } else if (pressed && key == 4) {
                    Controller.chooseLevel(Controller.currentLevel);
                } else if (back) {
                    Controller.leaveLevelMenu();
                }
                return true;
            case 6:
                if (step != 0) {
                    int count = Effects.TANK_TYPES.length;
                    Controller.selectTank((Controller.selectedTank + step + count) % count);
                    scrollOffset = step * viewWidth / 2;
                    showTankMenu();
                } else if (back) {
                    Controller.onBack();
                }
                return true;
            case 20:
                if (back) {
                    Controller.onBack();
                }
                return true;
            case 21:
                if (back || pressed && key == 4) {
                    hideScreen(21);
                }
                return true;
            case 22:
                if (back || pressed && key == 4) {
                    hideScreen(22);
                    showMainMenu();
                }
                return true;
            default:
                return false;
        }
    }

    private static void writeRecords(DataOutputStream out) throws IOException {
        for (int i = 0; i < bestTimes.length; i++) {
            out.writeInt(bestTimes[i]);
            out.writeByte(bestTanks[i]);
            out.writeInt(scores[i]);
        }
    }

    private static void readRecords(DataInputStream in) throws IOException {
        for (int i = 0; i < bestTimes.length; i++) {
            bestTimes[i] = in.readInt();
            bestTanks[i] = in.readByte();
            scores[i] = in.readInt();
        }
    }

    // ==== Career progress, tanks to own ====

    /** The career's levels: the player's start slot and the four computer drivers ("Name/tier"). */
    private static final int[] CAREER_SLOTS = {2, 0, 3, 4};
    private static final String[][] CAREER_DRIVERS = {
            {"Ivan/0", "Olga/0", "Boris/1", "Anna/1"}, {"Olga/0", "Pavel/1", "Igor/2", "Vera/2"},
            {"Boris/1", "Oleg/2", "Yuri/3", "Lena/3"}, {"Igor/2", "Gleb/3", "Nina/4", "Petr/4"}};
    /** Points for a level's first reward; each later one pays a quarter. */
    private static final int[] REWARDS = {500, 800, 1200, 2000};
    /** What each tank type costs; at level l the tanks up to l + 1 can be bought. */
    private static final int[] TANK_COSTS = {0, 500, 1000, 1600, 2500};
    /** Points for each tank that the player outlasted in a round. */
    private static final int ROUND_POINTS = 100;

    /** Per level: 0 not fought, 1 won with its reward waiting, 2 fought and not won, 3 won and paid. */
    private static int[] levelStates = new int[CAREER_SLOTS.length];
    /** Per level: how many of its rewards were paid. */
    private static int[] levelPaid = new int[CAREER_SLOTS.length];
    private static boolean[] tanksOwned = {true, false, false, false, false};
    private static int careerScore;
    private static int careerRounds;
    private static int careerLevel;
    /** The tank type and team the career drives (chosen in the tank menu). */
    private static int careerTank;
    private static int careerTeam;
    /** Points of the last career round; they count when the player goes on (keepRoundScore). */
    private static int roundScore;
    private static boolean levelFresh = true;
    private static int lastReward;
    private static int purchaseLevel;

    /** Level 0 is open; each further level opens once the one before it is won and its reward paid. */
    public static boolean isLevelOpen(int level) {
        return level == 0 || (level > 0 && level < levelPaid.length && levelPaid[level - 1] > 0);
    }

    /**
     * 0 closed, 1 won with a reward to collect, 2 fought and not won (the level screen comes
     * straight up), 3 not fought or won and paid (the tank menu comes first).
     */
    public static int getLevelStatus(int level) {
        if (!isLevelOpen(level)) {
            return 0;
        }
        return levelStates[level] == 0 ? 3 : levelStates[level];
    }

    /** How many levels hold a reward not yet collected. */
    public static int getPendingCount() {
        int count = 0;
        for (int i = 0; i < levelStates.length; i++) {
            if (levelStates[i] == 1) {
                count++;
            }
        }
        return count;
    }

    public static boolean isTankOwned(int tank) {
        return tank >= 0 && tank < tanksOwned.length && tanksOwned[tank];
    }

    public static void setTankOwned(int tank, boolean owned) {
        tanksOwned[tank] = owned;
        saveProgress();
    }

    /** At the purchase screen's level, a tank not owned, of a type up to one above it, for enough points. */
    static boolean canBuy(int tank) {
        return !isTankOwned(tank) && tank <= purchaseLevel + 1 && careerScore >= TANK_COSTS[tank];
    }

    /** The career takes the tank (in the tank menu's team), buying it first if it is not owned. */
    public static void buyTank(int tank) {
        if (!isTankOwned(tank)) {
            if (!canBuy(tank)) {
                return;
            }
            careerScore -= TANK_COSTS[tank];
            tanksOwned[tank] = true;
        }
        careerTank = tank;
        careerTeam = Controller.selectedTeam;
        saveProgress();
    }

    /** Makes level the current one; fresh shows it to fight, else as won (its reward follows). */
    public static void prepareLevel(int level, boolean fresh) {
        careerLevel = level;
        levelFresh = fresh;
        Controller.selectedTank = careerTank;
        Controller.selectedTeam = careerTeam;
    }

    /** The current level's reward: in full the first time, a quarter after. */
    public static int getReward() {
        return levelPaid[careerLevel] > 0 ? REWARDS[careerLevel] / 4 : REWARDS[careerLevel];
    }

    /** Pays the reward into the score; the level stands won and paid. */
    public static void payReward(int reward) {
        lastReward = reward;
        careerScore += reward;
        levelPaid[careerLevel]++;
        levelStates[careerLevel] = 3;
        saveProgress();
    }

    /** Goes on to the next level, when it is open. */
    public static void goToNextLevel() {
        if (isLevelOpen(careerLevel + 1)) {
            careerLevel++;
            Controller.setLevel(careerLevel);
        }
    }

    /** The purchase screen shows what can be bought at level. */
    public static void setPurchaseLevel(int level) {
        purchaseLevel = level;
    }

    public static int getCurrentLevel() {
        return careerLevel;
    }

    /** The player's place among a career level's tanks. */
    public static int getPlayerSlot(int level) {
        return CAREER_SLOTS[level];
    }

    /** Tank i of the level's five: its computer drivers, and the player at the level's slot. */
    public static Game getOpponent(int level, int i) {
        Game record = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        int slot = CAREER_SLOTS[level];
        if (i == slot) {
            record.setup(careerTank, careerTeam, Settings.getPlayerName());
        } else {
            String driver = CAREER_DRIVERS[level][i < slot ? i : i - 1];
            int cut = driver.indexOf('/');
            record.setup(driver.charAt(cut + 1) - '0', 1 - careerTeam, driver.substring(0, cut));
        }
        return record;
    }

    /**
     * The player's row of a career round: points for each tank outlasted; a player still in the
     * round (not finished) won the level.
     */
    public static void addCareerResult(int outlasted) {
        careerRounds++;
        roundScore = ROUND_POINTS * outlasted;
        if (!finished) {
            levelStates[careerLevel] = 1;
        }
        saveProgress();
    }

    /** The player's tank is out: in the career the level is not won this time (a waiting reward stays). */
    public static void onPlayerFinished() {
        if (Controller.getState() != 3) {
            return;
        }
        if (levelStates[careerLevel] != 1) {
            levelStates[careerLevel] = 2;
        }
        saveProgress();
    }

    /** Going on after a round keeps its points; fighting again at once drops them. */
    public static void keepRoundScore() {
        careerScore += roundScore;
        roundScore = 0;
        saveProgress();
    }

    public static int getCareerScore() {
        return careerScore;
    }

    /** The level menu's line of a career level: how it stands. */
    public static String getCareerInfo(int level) {
        int status = getLevelStatus(level);
        if (status == 3) {
            return levelPaid[level] > 0 ? "_won" : "_new";
        }
        return new String[] {"_closed", "_reward", "_lost"}[status];
    }

    public static void showStats() {
        int won = 0;
        int owned = 0;
        for (int i = 0; i < levelPaid.length; i++) {
            won += levelPaid[i] > 0 ? 1 : 0;
        }
        for (int i = 0; i < tanksOwned.length; i++) {
            owned += tanksOwned[i] ? 1 : 0;
        }
        showCareer(31, "_stats", new String[] {"_levels_won: " + won + "/" + levelPaid.length,
                "_score: " + careerScore, "_tanks: " + owned + "/" + tanksOwned.length,
                "_rounds: " + careerRounds}, null);
    }

    /** The current level: its tanks, the score, and fight, next level (once open) and the levels. */
    public static void showLevelScreen() {
        String[] lines = new String[7];
        for (int i = 0; i < 5; i++) {
            Game tank = getOpponent(careerLevel, i);
            lines[i] = (i == CAREER_SLOTS[careerLevel] ? "> " : "") + tank.getDisplayName();
        }
        lines[5] = levelFresh ? getCareerInfo(careerLevel) : "_won";
        lines[6] = "_score: " + careerScore;
        showCareer(32, translate(getLevelTitle(careerLevel)), lines, isLevelOpen(careerLevel + 1)
                ? new String[] {"_fight", "_next", "_levels"} : new String[] {"_fight", "_levels"});
    }

    public static void showRewardScreen() {
        showCareer(33, "_won", new String[] {"_reward_paid: " + lastReward, "_score: " + careerScore},
                isLevelOpen(careerLevel + 1) ? new String[] {"_next", "_ok"} : new String[] {"_ok"});
    }

    /** Every tank type with its cost, or owned; select buys one that can be bought. */
    public static void showPurchase() {
        String[] rows = new String[tanksOwned.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getText("_tank") + " " + (i + 1) + ": " + (isTankOwned(i) ? getText("_owned")
                    : TANK_COSTS[i] + (i > purchaseLevel + 1 ? " (" + getText("_level") + " " + i + ")" : ""));
        }
        showCareer(34, "_shop", new String[] {"_score: " + careerScore}, rows);
    }

    /** Why the career starts with a word first: only a career that has not fought yet. */
    public static void showWarning() {
        showCareer(30, "_career", wrapLines(getText("_career_text")), null);
    }

    private static String[] wrapLines(String text) {
        Vector lines = wrap(text, 200);
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** A career screen: lines of text, then a list of entries (text keys or texts), back on the right. */
    private static void showCareer(int screenId, String title, String[] lines, String[] entries) {
        Game menu = new Game(screenId, title);
        for (int i = 0; i < lines.length; i++) {
            menu.add(new MenuItem(screenId, lines[i], 18));
        }
        if (entries != null) {
            MenuItem list = new MenuItem(null, screenId, 200, entries.length);
            for (int i = 0; i < entries.length; i++) {
                list.addItem(localize(entries[i]));
            }
            menu.add(list);
        }
        menu.rightLabel = "_back";
        open(menu);
    }

    private static boolean selectCareer(int listId, int index) {
        switch (listId) {
            case 32:
                if (index == 0) {
                    Controller.startCareerRound();
                } else if (index == 1 && isLevelOpen(careerLevel + 1)) {
                    Controller.openNextLevel();
                } else {
                    Controller.backToLevelMenu();
                }
                return true;
            case 33:
                if (index == 0 && isLevelOpen(careerLevel + 1)) {
                    Controller.openNextLevel();
                } else {
                    Controller.retryCurrent();
                }
                return true;
            case 34:
                if (canBuy(index)) {
                    buyTank(index);
                    Controller.selectTank(index);
                    closePurchase();
                }
                return true;
            default:
                return false;
        }
    }

    private static void closePurchase() {
        hideScreen(34);
        Controller.openTankMenu(false);
    }

    /** Back: the warning and statistics close, the level screen goes to the levels, the reward to its level. */
    private static boolean keyCareer(int screenId, int key, boolean pressed) {
        if (screenId < 30 || screenId > 39) {
            return false;
        }
        if (pressed && (key == 7 || key == 8 || (key == 4 && screenId <= 31))) {
            if (screenId <= 31) {
                hideScreen(screenId);
            } else if (screenId == 32) {
                Controller.backToLevelMenu();
            } else if (screenId == 33) {
                Controller.retryCurrent();
            } else {
                closePurchase();
            }
        }
        return true;
    }

    private static void writeCareer(DataOutputStream out) throws IOException {
        for (int i = 0; i < levelStates.length; i++) {
            out.writeByte(levelStates[i]);
            out.writeInt(levelPaid[i]);
        }
        for (int i = 0; i < tanksOwned.length; i++) {
            out.writeBoolean(tanksOwned[i]);
        }
        out.writeInt(careerScore);
        out.writeInt(careerRounds);
        out.writeByte(careerLevel);
        out.writeByte(careerTank);
        out.writeByte(careerTeam);
    }

    private static void readCareer(DataInputStream in) throws IOException {
        for (int i = 0; i < levelStates.length; i++) {
            levelStates[i] = in.readByte();
            levelPaid[i] = in.readInt();
        }
        for (int i = 0; i < tanksOwned.length; i++) {
            tanksOwned[i] = in.readBoolean();
        }
        careerScore = in.readInt();
        careerRounds = in.readInt();
        careerLevel = in.readByte();
        careerTank = in.readByte();
        careerTeam = in.readByte();
    }

    /** Whether starting the career shows its warning first (the warn argument of Controller.openCareer). */
    public static boolean careerWarning() {
        return careerRounds == 0;
    }

    // ==== Multiplayer players and lobby ====

    /** A player's name, changed during a round, shown on its tank. */
    public static void setTankName(int index, String name) {
        Tank tank = getTank(index);
        if (tank != null) {
            tank.setTag(name);
        }
    }
    /** The list of the open lobby (2) or connect screen (40). */
    private static MenuItem netList;

    /** Leaves the multiplayer session. */
    public static void closeGame() {
        ShopManager.shutdown();
    }

    /** Leaving play: no key stays held. */
    public static void setPlaying(boolean playing) {
        if (!playing) {
            clearKeys();
        }
    }

    /** Fills the open lobby with the players, or the connect screen with the games found. */
    public static void updatePlayers(Game[] players, int count) {
        hideScreen(41);
        MenuItem list = netList;
        if (list == null) {
            return;
        }
        list.clearItems();
        for (int i = 0; i < count; i++) {
            Game player = players[i];
            list.addItem(list.id == 40 ? player.name : player.tier < 0 ? player.name
                    : player.name + " - " + getText("_ready"));
        }
        Game menu = list.getContainer();
        if (menu.focus < 0) {
            menu.moveFocus(1);
        }
    }

    /** A player's record changed: the lobby shows the list again. */
    public static void updatePlayer(int index, Game player) {
        updatePlayers(ShopManager.getPlayers(), ShopManager.getPlayerCount());
    }

    /** The connect screen: the games found; select joins, left searches again, right leaves. */
    public static void showConnectScreen() {
        openNet(40, "_join", "_games", "_search");
    }

    /** The search's notice over the connect screen, until the games found arrive. */
    public static void showConnecting() {
        Game menu = new Game(41, null);
        menu.add(new MenuItem(41, "_searching", 20));
        menu.rightLabel = "_back";
        open(menu);
    }

    /** The host's lobby: the players as they join; left (or select) starts, right leaves. */
    public static void showLobby() {
        openNet(2, "_host", "_players", "_start");
    }

    public static void resetSearch() {
        if (netList != null) {
            netList.clearItems();
        }
    }

    public static void showExitConfirm() {
        open(listMenu(7, "_leave_q", new String[] {"_yes", "_no"}, 2));
    }

    /** The session's rounds are used up. */
    public static void showLimitReached() {
        Game menu = new Game(42, null);
        Vector lines = wrap(getText("_limit"), 200);
        for (int i = 0; i < lines.size(); i++) {
            menu.add(new MenuItem(42, (String) lines.elementAt(i), 18));
        }
        menu.rightLabel = "_ok";
        open(menu);
    }

    /** Back to the title and its main menu. */
    public static void showRoot() {
        Controller.resetToMain();
    }

    public static void refreshMenu() {
        Navigator.refresh();
    }

    private static void openNet(int screenId, String title, String listTitle, String left) {
        Game menu = new Game(screenId, title);
        netList = new MenuItem(listTitle, screenId, 200, 5);
        menu.add(netList);
        menu.leftLabel = left;
        menu.rightLabel = "_back";
        open(menu);
    }

    /** The lobby's start: with nobody joined it says so. */
    private static void startRound() {
        int joined = ShopManager.getPlayerCount() - 1;
        if (joined > 0) {
            Controller.onResult(joined);
        } else {
            Controller.showText("_srchf");
        }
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
                Controller.setSelected(Controller.currentLevel);
            }
        } else if (listId == 7) {
            if (index == 0) {
                Controller.openMenu();
            } else {
                hideScreen(7);
            }
        } else if (listId == 2) {
            startRound();
        } else {
            return false;
        }
        return true;
    }

    /** The soft keys (7 left, 8 right) of the multiplayer screens. */
    private static boolean keyNet(int screenId, int key, boolean pressed) {
        boolean left = pressed && key == 7;
        boolean right = pressed && key == 8;
        switch (screenId) {
            case 40:
                if (left) {
                    Controller.goBack();
                }
                // fall through: right leaves
            case 41:
                if (right) {
                    Controller.onClose();
                }
                return true;
            case 2:
                if (left) {
                    startRound();
                } else if (right) {
                    showExitConfirm();
                }
                return true;
            case 7:
            case 42:
                if (left || right || (pressed && key == 4)) {
                    hideScreen(screenId);
                }
                return true;
            default:
                return false;
        }
    }

    // ==== Sounds ====

    /** The sound ids the code plays; the i-th one's player is Effects.getPlayer(i + 1), after the music track. */
    private static final int[] SOUND_IDS = {5, 6, 9, 14, 24};

    /** Makes every player, so that the first sounds start without delay. */
    public static void initAudio() {
        for (int i = 0; i < Effects.getPlayerCount(); i++) {
            Effects.getPlayer(i);
        }
    }

    /** Plays a sound at the options' volume level (0 to 3, as 0 to 100); level 0 plays nothing. */
    public static void playSound(int id) {
        int level = Settings.getVolume();
        for (int i = 0; i < SOUND_IDS.length && level != 0; i++) {
            Player player;
            if (SOUND_IDS[i] == id && (player = Effects.getPlayer(i + 1)) != null) {
                javax.microedition.media.control.VolumeControl volume =
                        (javax.microedition.media.control.VolumeControl) player.getControl("VolumeControl");
                if (volume != null) {
                    volume.setLevel(100 * level / 3);
                }
                try {
                    player.start();
                } catch (MediaException ex) {
                }
            }
        }
    }

    // ==== Math and the network codec ====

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

    /** atan2 for CLDC, which lacks it: a rational approximation, within about 0.005 rad. */
    public static float atan2(float y, float x) {
        if (x == 0.0F) {
            return y > 0.0F ? 1.5707964F : (y < 0.0F ? -1.5707964F : 0.0F);
        }
        float z = y / x;
        if (Math.abs(z) < 1.0F) {
            float angle = z / (1.0F + 0.28F * z * z);
            return x > 0.0F ? angle : (y < 0.0F ? angle - 3.1415927F : angle + 3.1415927F);
        }
        float angle = 1.5707964F - z / (z * z + 0.28F);
        return y < 0.0F ? angle - 3.1415927F : angle;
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
        appearance.setCompositingMode(new CompositingMode());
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

    /** A player record; setup fills it. */
    public Game(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n) {
    }
}
