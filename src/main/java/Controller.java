/*
 * Coordinates the whole game through static state shared by the UI callbacks and a background game
 * thread. start sets up the display, locale, settings, saved progress and audio, then starts the
 * thread. loadResources shows an intro while assets load and then opens the title scene. gameLoop
 * advances the world in roughly 40 ms frames and, while phase is 3, polls for the end of a round
 * and exchanges network updates. The menu callbacks move the game through state values (0 set by
 * returnToTitle, 1 by onHome, 2 by openSingleBattle, 3 by openCareerMenu, 4 by openMultiplayer)
 * and phase values (-2 before the first title, -1 at the title, 0 level menu, 1 tank menu, 2 tank
 * chosen, 3 in play, 4 connect screen, 5 lobby, 6 results). Each callback rebuilds the scene
 * through Game and Effects to match the new state and phase.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Main game controller that manages game lifecycle, menus, and transitions. */
public final class Controller {
    /**
     * openWapLink uses this only when gamesStore is false; while it is null, the built address is
     * used instead.
     */
    private static final String fallbackWapLink = null;
    private static final String gameStoreUrl = null;
    /**
     * Milliseconds left until checkRoundEnd next tests the round. It counts down by each frame's
     * time and is set back to 3000 after each test and after each reportFinished call. A pending
     * reset sets it to 0 so the test runs on that same frame.
     */
    private static int checkDelay = 3000;
    /**
     * Number of finish-order entries already turned into results. reportFinished adds only the
     * entries from this index up to its count. resetRound sets it to 0, and enterMenu shows
     * results only when it is above 0.
     */
    private static int reportedCount;
    /**
     * Condition of the gameLoop while loop. startGameThread sets it before the thread starts, and
     * stopGame clears it so the loop ends.
     */
    public static boolean running = false;
    /**
     * Besides being the thread that gets joined, this object is the monitor gameLoop holds for its
     * whole run and waits on to pace frames.
     */
    public static Thread gameThread = null;
    public static MIDlet midlet;
    public static SlideScreen world;
    public static int prevState;
    public static int state;
    /**
     * Volatile because the game thread reads it every frame while the menu callbacks change it.
     * onStartup acts only while it still holds the initial -2.
     */
    public static volatile int phase = -2;
    public static volatile boolean paused;
    public static int selectedTank = 0;
    public static int selectedTeam = 0;
    public static int currentLevel = 0;
    /**
     * Four opponent names filled by distribute or fillItems. addOpponents and the bot setup read
     * them.
     */
    private static String[] opponentNames = new String[4];
    /**
     * Scratch buffer. filterByTier or Effects.collectNames fill it, and shuffleInto then removes
     * names from it as it picks them.
     */
    private static String[] tempNames = new String[4];
    /**
     * Score taken by endRound when the results open. onSkip and onCancel save this value instead
     * of the live score.
     */
    private static int savedScore;
    /**
     * Index of the tank left alive when a round ends. resetRound sets it to -1, and it stays -1
     * when every tank finished.
     */
    public static int survivor;
    /**
     * Death time of the last tank to finish, in seconds as a float. onCancel scales it to
     * hundredths to compare it with a stored best time.
     */
    private static float winTime;
    /**
     * Five slots hold the four finishers and the appended survivor of a five-tank round.
     */
    public static int[] finishOrder = new int[5];
    /**
     * Set by menu callbacks on the UI side and read by checkRoundEnd on the game thread, so it is
     * volatile. Only resetRound clears it.
     */
    private static volatile boolean resetPending;
    private static boolean outMenuShown;
    /**
     * openMultiplayer copies this into countdown. Each countDown call then uses up one, and on
     * reaching 0 it ends the session through finishLevel.
     */
    private static int initialCount = 3;
    private static int countdown;
    /**
     * True when the GamesStore property is present or the Code property is missing. It selects the
     * store URL path in openGameStore and skips fallbackWapLink in openWapLink.
     */
    public static boolean gamesStore;

    /**
     * Initializes the MIDlet, sets up the display, and starts the game thread.
     * @param app the MIDlet instance
     */
    public static void start(MIDlet app) {
        midlet = app;
        Display display;
        // Display is kept in a local because MusicController.setDisplay needs the same instance
        // further down.
        Navigator.init(display = Display.getDisplay(midlet), 240, 320, -1, -4, -11);
        Game.initScreen();
        Game.initInput();
        String locale;
        // The MobiLeap-Locale application property takes precedence over the device locale. If
        // reading the system property throws, locale stays null and Settings.initialize receives
        // null.
        if ((locale = midlet.getAppProperty("MobiLeap-Locale")) == null) {
            try {
                locale = System.getProperty("microedition.locale");
            } catch (Exception ex) {
            }
        }
        gamesStore = midlet.getAppProperty("GamesStore") != null || midlet.getAppProperty("Code") == null;
        // Settings must exist before progress and locale text are loaded, because the later calls
        // read the chosen locale and language through it.
        Settings.initialize(locale);
        Game.loadProgress();
        Game.initLocale();
        MusicController.setDisplay(display);
        Game.initAudio();
        // Started last, so the thread begins only after the display, settings, progress and audio
        // are in place.
        startGameThread();
    }

    /** Refreshes the current screen. */
    public static void resumeGame() {
        Navigator.refresh();
    }

    /** Stops the game, joins the game thread, and halts music. */
    public static void stopGame() {
        // Clearing the flag lets the gameLoop while loop exit. join then waits for that thread to
        // return before music is halted and the navigator is shut down. An interrupt during the
        // join is ignored.
        running = false;
        try {
            gameThread.join();
        } catch (InterruptedException ex) {
        }
        MusicController.halt();
        Navigator.shutdown();
    }

    /** Pauses the game and mutes music. */
    public static void pause() {
        setPaused(true);
        MusicController.mute();
    }

    /** Resumes the game, restores music, and navigates to menu if needed. */
    public static void resume() {
        setPaused(false);
        MusicController.applyLevel();
        // Coming back while a round is in play (phase 3) opens the pause menu. In state 4 the menu
        // is skipped, because enterMenu would leave multiplayer unpaused anyway.
        if (getPhase() == 3 && getState() != 4) {
            enterMenu();
        }
    }

    /** Returns the current application phase. */
    public static int getPhase() {
        return phase;
    }

    private static void setPhase(int value) {
        phase = value;
    }

    /** Returns the current application state. */
    public static synchronized int getState() {
        return state;
    }

    private static synchronized int getPrevState() {
        return prevState;
    }

    /**
     * The old state is kept so that state 1 can be left by restoring whatever was active before
     * it, as endRound and enterMenu do.
     */
    private static synchronized void setState(int value) {
        prevState = state;
        state = value;
    }

    private static boolean isPaused() {
        return paused;
    }

    private static void setPaused(boolean value) {
        paused = value;
    }

    /** Starts a new {@link AnimationThread}. */
    public static void startExit() {
        new AnimationThread(0, 0, 0, 0, 0, 0, 0, 0).start();
    }

    private static synchronized void startGameThread() {
        // Runs under the class lock. gameThread is assigned before running is set and before
        // start, so the loop can read both as soon as it runs.
        gameThread = new AnimationThread(0, 0, 0, 0, 0);
        running = true;
        gameThread.start();
    }

    /**
     * Shows the intro screen while loading resources, then opens the title screen.
     */
    public static void loadResources() {
        SlideScreen intro;
        Navigator.show(intro = new SlideScreen(Effects.load("intro.dat")));
        Navigator.refresh();
        // Waits until the intro has drawn a frame, so the intro is visible during the long loads
        // that follow.
        intro.waitForFrame();
        Effects.loadMeshes();
        Effects.loadMaterials();
        Effects.loadFonts();
        // After meshes, materials and fonts are loaded, the intro is marked skipped, and the rest
        // of the loading continues behind it.
        intro.markSkipped();
        // Fonts 0 and 1 go to the slide screens, and fonts 1 and 3 to navigator slots 2 and 1.
        // Font 2 is kept for the menu further down.
        SlideScreen.primary = Effects.getFont(0);
        SlideScreen.secondary = Effects.getFont(1);
        Navigator.setFont(2, Effects.getFont(1));
        Navigator.setFont(1, Effects.getFont(3));
        Game.loadModels();
        Game.loadTextures();
        // Image 4 is the effects background. Images 0 to 3 are the slide screen's background and
        // its speed, heat and throttle bars.
        Effects.setBackground(Effects.getImage(4));
        SlideScreen.background = Effects.getImage(0);
        SlideScreen.speedBar = Effects.getImage(1);
        SlideScreen.heatBar = Effects.getImage(2);
        SlideScreen.throttleBar = Effects.getImage(3);
        // With a nonzero saved volume the sound question comes before the menu opens, and this
        // waits on the settings lock until it is answered.
        if (Settings.getVolume() != 0) {
            Game.askSound();
            Settings.waitLock();
        }
        Game.closePopup();
        // The intro finishes its exit animation before the world screen is created and shown.
        intro.flipOutAndWait();
        Game.setMenuFont(Effects.getFont(2));
        world = new SlideScreen();
        world.updateClip();
        // quitToTitle sets phase -1 and state 0, builds the level-select scene and starts music
        // before the main menu is shown over it.
        quitToTitle();
        Game.showMainMenu();
        Navigator.show(world);
        // Intro frames are dropped only once the world screen has replaced the intro.
        intro.clearFrames();
    }

    /** Main game loop, running at about 40 ms per frame. */
    public static void gameLoop() {
        int elapsed = 0;
        // The monitor is held across the whole loop. Each wait call releases it while the thread
        // sleeps.
        synchronized (gameThread) {
            while (running) {
                long startTime = System.currentTimeMillis();
                // With no scene objects, or while paused, nothing is updated, but the frame is
                // still paced below.
                if (Game.getObjectCount() > 0
                        && !isPaused()) {
                    GameCanvas.tick();
                    Game.update(elapsed);
                    // The round-end test and network exchange run only in play. An update mode of
                    // 1 sends state, 2 receives it, and any other value does neither.
                    if (phase == 3) {
                        checkRoundEnd(elapsed);
                        int mode;
                        if ((mode = Game.getUpdateMode()) == 1) {
                            ShopManager.sendUpdate();
                        } else if (mode == 2) {
                            ShopManager.receiveUpdate();
                        }
                    }
                }
                int frameTime;
                // A frame that took 15 ms waits the remaining 25 ms. When a frame runs over 40 ms,
                // receive mode still waits a full 40 ms, and other modes only yield.
                if ((frameTime = (int) (System.currentTimeMillis() - startTime)) < 40) {
                    try {
                        gameThread.wait(40 - frameTime);
                    } catch (InterruptedException ex) {
                    }
                } else if (Game.getUpdateMode() == 2) {
                    try {
                        gameThread.wait(40L);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    Thread.yield();
                }
                // Elapsed time includes the wait, so the next update and the round-end countdown
                // get the whole frame length, about 40 ms at steady rate.
                elapsed = (int) (System.currentTimeMillis() - startTime);
            }
        }
    }

    /** Every 3 seconds, records finished tanks and ends the round once at most one remains. */
    private static void checkRoundEnd(int elapsed) {
        // A pending reset forces every tank to finish and makes the test below run on this frame.
        // The flag stays set until resetRound.
        if (resetPending) {
            Game.forceFinish();
            checkDelay = 0;
        }
        if ((checkDelay -= elapsed) <= 0) {
            // outMenuShown makes the menu open only once per round. resetRound clears it.
            if (Game.finished && !outMenuShown) {
                enterMenu();
                outMenuShown = true;
            }
            int count = Game.getFinishedCount();
            int total = Game.getTankCount();
            // The round ends when at most one tank is left. For example, with 5 tanks and 4
            // finished, the last survivor is appended as the fifth entry. finishOrder holds 5, so
            // count must not exceed 5.
            if (count >= total - 1) {
                // Only the first count entries are copied. When count equals total, every tank
                // finished and no survivor is appended.
                System.arraycopy(Game.getFinishOrder(), 0, finishOrder, 0, count);
                if (count == total - 1) {
                    survivor = Game.getRemainingTank();
                    // winTime takes the death time of the last tank to finish, not the survivor's.
                    winTime = Game.getTank(finishOrder[count - 1]).getDeathTime();
                    Tank tank;
                    Game.addResult((tank = Game.getTank(survivor)).getTag(), tank.getName(), tank.getDeathTime(),
                            (survivor == Game.getPlayerIndex()), (getState() == 3));
                    finishOrder[count] = survivor;
                }
                endRound();
            }
            // The delay is restored after each test, whether or not the round ended.
            checkDelay = 3000;
        }
    }

    /**
     * Adds the results of the tanks that finished since the last report; the player's own finish
     * is passed on to Game.
     * @param count number of tanks finished so far
     * @param order the finished tanks' indices, in finishing order
     */
    public static void reportFinished(int count, int[] order) {
        // Outside play the call is ignored and reportedCount keeps its value, so those finishers
        // are reported by a later call in phase 3.
        if (phase == 3) {
            int current = Game.getPlayerIndex();
            // For example, with reportedCount 2 and count 4, only order[2] and order[3] become
            // results. Entries already added are not repeated.
            for (int index = reportedCount; index < count; index++) {
                int finisher;
                Tank tank;
                Game.addResult((tank = Game.getTank(finisher = order[index])).getTag(), tank.getName(),
                        tank.getDeathTime(), (finisher == current), (getState() == 3));
                if (finisher == current) {
                    Game.onPlayerFinished();
                }
            }
            // Each report pushes the next round-end test 3 seconds further away.
            checkDelay = 3000;
            reportedCount = count;
        }
    }

    private static void endRound() {
        // The world is hidden and effects cleared before the branch, in both the state 1 case and
        // the results case.
        world.shown = false;
        Game.clearEffects();
        int currentState;
        // State 1 is set by onHome. Leaving it restores the previous state and resumes the round
        // instead of showing results.
        if ((currentState = getState()) == 1) {
            setState(getPrevState());
            showTankChosen();
            Game.resumeRound();
            return;
        }
        // Phase 6 marks the results. The score is read here, before prepareCamera clears the scene
        // down to the level alone.
        setPhase(6);
        savedScore = Game.getScore();
        prepareCamera();
        setPaused(false);
        // Unlike enterMenu, this opens the pause screen in its non-pause mode (false), with
        // command 9 available only in multiplayer.
        Game.setCommandEnabled(8, true);
        Game.setCommandEnabled(9, (currentState == 4));
        Game.setPauseMenu(false);
        Game.showPauseMenu();
        Game.showResults();
    }

    public static void onStartup() {
        // Acts only before quitToTitle first moves the phase to -1.
        if (getPhase() == -2) {
            SlideScreen.bump();
        }
    }

    public static void setViewport(int x1, int y1, int x2, int y2) {
        Game.setViewport(x1, y1, x2, y2);
    }

    public static void enterMenu() {
        Game.clearEffects();
        world.shown = false;
        int currentState;
        if ((currentState = getState()) == 1) {
            setState(getPrevState());
            showTankChosen();
            Game.resumeRound();
            return;
        }
        // Multiplayer is not paused, so the game loop keeps updating and exchanging network state
        // while the menu is open.
        if (currentState != 4) {
            setPaused(true);
        }
        // In multiplayer command 8 is off and command 9 is on. Otherwise command 8 follows
        // Game.finished, and command 9 is on only outside the results while the player has not
        // finished.
        Game.setCommandEnabled(8, (currentState == 4) ? false : Game.finished);
        Game.setCommandEnabled(9, (currentState == 4) ? true : (((getPhase() != 6) && !Game.finished) ? true : false));
        Game.setPauseMenu(true);
        Game.showPauseMenu();
        // Results are shown only once at least one finisher has been reported through
        // reportFinished.
        if (reportedCount > 0) {
            Game.showResults();
        }
    }

    /**
     * Adds an opponent tank per name, in a team colour. Consecutive names of the same tier
     * alternate teams 1, 0, 1, and a new tier restarts at 1. Because of the short-circuit, team is
     * not decremented when the tier changes.
     */
    private static void addOpponents(int count, String[] names) {
        int lastTier = -1;
        int team = 1;
        for (int index = 0; index < count; index++) {
            String name;
            int tier = Effects.getTier(name = names[index]);
            // lastTier starts at -1, so the first name always takes team 1.
            if (lastTier != tier || --team < 0) {
                team = 1;
            }
            // A name whose tier equals selectedTank overrides the alternation with 1 - selectedTeam.
            if (tier == selectedTank) {
                team = 1 - selectedTeam;
            }
            Tank tank;
            (tank = Effects.getTankModel(team)).setTag(Effects.getLabel(name));
            // Opponents are added after the level and any tanks already in the scene, so their
            // scene indices follow those tanks.
            Game.addObject(tank);
            lastTier = tier;
        }
    }

    private static int shuffleInto(String[] source, int sourceCount, String[] target, int targetIndex, int picks) {
        // Seeded from the clock, so each call draws a new sequence.
        Random random = new Random(System.currentTimeMillis());
        // Picks without replacement. Preconditions: sourceCount must be above 0 on every pick, or
        // nextInt throws, and picks must not exceed it. The returned index lets the next call
        // append right after these picks.
        while (picks-- > 0) {
            int chosen = random.nextInt(sourceCount);
            target[targetIndex++] = source[chosen];
            if (chosen < sourceCount - 1) {
                // The chosen name is removed by shifting the tail left one place. For example,
                // choosing index 0 of [A, B, C] leaves [B, C] with a count of 2. The source array
                // is changed in place.
                System.arraycopy(source, chosen + 1, source, chosen, sourceCount - chosen - 1);
            }
            sourceCount--;
        }
        return targetIndex;
    }

    private static int filterByTier(String[] source, String[] target, int start, int low, int high) {
        int outIndex = start;
        // Stops when the target is full, so at most target.length names are collected. The return
        // value is the next free target index.
        for (int index = 0; index < source.length && outIndex < target.length; index++) {
            String name;
            int digit;
            // The tier is the digit right after the first '/'. For "X/2..." it is 2. With no '/',
            // indexOf gives -1 and the first character is used.
            if ((digit = (name = source[index]).charAt(name.indexOf('/') + 1) - '0') >= low && digit <= high) {
                target[outIndex++] = source[index];
            }
        }
        return outIndex;
    }

    /** Picks random names from each tier into target; which tiers and how many depend on mode. */
    public static void distribute(String[] source, String[] target, int mode) {
        int count;
        int end;
        switch (mode) {
            default:
                break;
            // Tiers picked: 0, 1, 1, 2.
            case 0:
                count = filterByTier(source, tempNames, 0, 0, 0);
                end = shuffleInto(tempNames, count, target, 0, 1);
                count = filterByTier(source, tempNames, 0, 1, 1);
                end = shuffleInto(tempNames, count, target, end, 2);
                count = filterByTier(source, tempNames, 0, 2, 2);
                shuffleInto(tempNames, count, target, end, 1);
                break;
            // Tiers picked: 0, 1, 2, 2.
            case 1:
                count = filterByTier(source, tempNames, 0, 0, 0);
                end = shuffleInto(tempNames, count, target, 0, 1);
                count = filterByTier(source, tempNames, 0, 1, 1);
                end = shuffleInto(tempNames, count, target, end, 1);
                count = filterByTier(source, tempNames, 0, 2, 2);
                shuffleInto(tempNames, count, target, end, 2);
                break;
            // Tiers picked: 1, 2, 3, 3.
            case 2:
                count = filterByTier(source, tempNames, 0, 1, 1);
                end = shuffleInto(tempNames, count, target, 0, 1);
                count = filterByTier(source, tempNames, 0, 2, 2);
                end = shuffleInto(tempNames, count, target, end, 1);
                count = filterByTier(source, tempNames, 0, 3, 3);
                shuffleInto(tempNames, count, target, end, 2);
                break;
            // Tiers picked: 1, 2, 3, then 4 when level 3 is open, or 3 again otherwise. Every
            // filter overwrites tempNames from index 0, so only names of the current tier can be
            // drawn.
            case 3:
                count = filterByTier(source, tempNames, 0, 1, 1);
                end = shuffleInto(tempNames, count, target, 0, 1);
                count = filterByTier(source, tempNames, 0, 2, 2);
                end = shuffleInto(tempNames, count, target, end, 1);
                count = filterByTier(source, tempNames, 0, 3, 3);
                end = shuffleInto(tempNames, count, target, end, 1);
                count = Game.isLevelOpen(mode) ? filterByTier(source, tempNames, 0, 4, 4) : filterByTier(
                        source, tempNames, 0, 3, 3);
                shuffleInto(tempNames, count, target, end, 1);
                break;
        }
    }

    private static void showLevelSelect() {
        // The scene is rebuilt under the Game class lock, so the clear and the additions happen as
        // one block.
        synchronized (Game.class) {
            Game.clearScene();
            Game.addObject(Effects.getLevel(currentLevel));
            // A negative selected team falls back to team 0 for the preview tank.
            Game.addObject(Effects.getTankModel((selectedTeam >= 0) ? selectedTeam : 0));
            distribute(Effects.getTankNames(), opponentNames, currentLevel);
            addOpponents(4, opponentNames);
            Game.setupCamera(-1, 0, -1);
            // Zoom runs from 10 out to the distance the camera has just been set to.
            Game.setZoomRange(10.0F, (Game.getCamera().distance));
            Game.setRotationSpeed(0.05235988F);
        }
    }

    private static void showResultScreen() {
        synchronized (Game.class) {
            Game.clearScene();
            Game.addObject(Effects.getLevel(currentLevel));
            // Only the level and the player's tank are added, so focusTank(0) centres on the
            // player.
            Game.addObject(Effects.getTankModel(selectedTeam));
            Game.setupCamera(0, 0, -1);
            Game.startScene();
            Game.focusTank(0);
            world.shown = true;
        }
    }

    private static void prepareCamera() {
        synchronized (Game.class) {
            Game.clearScene();
            Game.addObject(Effects.getLevel(currentLevel));
            Game.setupCamera(-1, 0, -1);
            // Only the level is shown, with a wider zoom range of 1 to 15 and slower rotation than
            // the tank menu.
            Game.setZoomRange((1.0F), (15.0F));
            Game.setRotationSpeed(0.10471976F);
        }
    }

    private static void buildSingleRound() {
        synchronized (Game.class) {
            // resetRound clears the counters first, so finishers from a previous round are not
            // reported again.
            resetRound();
            Game.addObject(Effects.getLevel(currentLevel));
            Tank tank;
            (tank = Effects.getTankModel(selectedTeam)).setTag((Settings.getPlayerName()));
            Game.addObject(tank);
            distribute(Effects.getTankNames(), opponentNames, currentLevel);
            addOpponents(4, opponentNames);
            Game.setupCamera(0, 0, -1);
            Game.startScene();
            Game.focusTank(0);
            world.shown = true;
        }
        // Five tanks: the player plus the four opponents addOpponents added.
        Game.beginRound(5, false);
    }

    private static void buildNetworkRound(boolean isHost, Game[] games, int count, int selected) {
        synchronized (Game.class) {
            resetRound();
            Game.addObject(Effects.getLevel(currentLevel));
            int visible = 0;
            for (int index = 0; index < count; index++) {
                Game game;
                Tank tank;
                (tank = Effects.getTankModel((game = games[index]).team)).setTag(game.name);
                Game.addObject(tank);
                // Entry 0 is always counted, and the others only when their slot is not negative.
                // The total goes to setupCamera.
                if (index == 0 || game.slot >= 0) {
                    visible++;
                }
            }
            Game.setupCamera(selected, (isHost ? 1 : 2),
                    visible);
            Game.startScene();
            Game.focusTank(selected);
            world.shown = true;
        }
        Game.beginRound(count, false);
    }

    private static void buildCareerRound() {
        synchronized (Game.class) {
            resetRound();
            int level;
            // The career level comes from Game and also becomes currentLevel, so retries and score
            // saving use it.
            currentLevel = level = Game.getCurrentLevel();
            int playerSlot = Game.getPlayerSlot(level);
            Game.addObject(Effects.getLevel(level));
            // Five tanks, indices 0 to 4. Unlike buildSingleRound, the player's tank is whichever
            // one getPlayerSlot names.
            for (int index = 0; index <= 4; index++) {
                Game game;
                Tank tank;
                (tank = Effects.getTankModel((game = Game.getOpponent(level,
                        index)).team)).setTag(game.getDisplayName());
                Game.addObject(tank);
            }
            Game.setupCamera(playerSlot, 0, -1);
            Game.startScene();
            Game.focusTank(playerSlot);
            world.shown = true;
        }
        Game.beginRound(5, true);
    }

    private static void resetRound() {
        // survivor -1 means no survivor yet. Clearing resetPending stops the previous round's
        // forced finish from carrying into this round.
        reportedCount = 0;
        survivor = -1;
        resetPending = false;
        outMenuShown = false;
        Game.clearEffects();
        Game.clearScene();
    }

    private static void returnToTitle() {
        MusicController.stop();
        setPaused(false);
        setState(0);
        showLevelSelect();
    }

    private static void openCareerMenu() {
        setPaused(false);
        setState(3);
        openLevelMenu();
    }

    public static void openSingleBattle() {
        setPaused(false);
        setState(2);
        openLevelMenu();
    }

    public static void openMultiplayer(boolean host) {
        // The session countdown is reloaded on each entry into multiplayer.
        countdown = initialCount;
        MusicController.stop();
        setPaused(false);
        setState(4);
        ShopManager.init(host);
        // The host chooses the level first. A client goes straight to the connect screen.
        if (host) {
            openLevelMenu();
            return;
        }
        openConnectScreen();
    }

    private static void quitToTitle() {
        setPhase(-1);
        returnToTitle();
        // Music restarts after every return to the title, since returnToTitle stops it.
        MusicController.startMusic();
    }

    private static void openLevelMenu() {
        setPhase(0);
        prepareCamera();
        // Phase 0 shows the level menu over a scene holding only the level.
        Game.showLevelMenu();
    }

    public static void openTankMenu(boolean withScene) {
        setPhase(1);
        if (withScene) {
            prepareCamera();
        }
        // A tank that is not owned is previewed with model -1 instead of the selected team.
        Game.setPreview(Effects.getTankModel(Game.isTankOwned(selectedTank) ? selectedTeam : -1), 0);
        Game.setZoomRange((2.0F), (6.0F));
        Game.setRotationSpeed(0.20943952F);
        Game.showTankMenu();
    }

    private static void showTankChosen() {
        Game.setPreview(Effects.getTankModel(selectedTeam), 0);
        Game.setZoomRange((2.0F), (6.0F));
        Game.setRotationSpeed(0.20943952F);
        setPhase(2);
        Game.showTankChosen();
    }

    private static void openConnectScreen() {
        setPhase(4);
        Game.clearScene();
        Game.showConnectScreen();
        // Connects only when not already connected, with the connecting notice shown meanwhile.
        if (!ShopManager.isConnected()) {
            Game.showConnecting();
            ShopManager.connect();
        }
    }

    private static void openLobby() {
        setPhase(5);
        Game.clearScene();
        // When connected, this side hosts. With another player present, bots fill the free places,
        // the players sync while progress is shown, and the game starts on currentLevel. Alone, it
        // returns to the main menu with the "_srchf" message.
        if (ShopManager.isConnected()) {
            ShopManager.host(selectedTank, selectedTeam, Settings.getPlayerName());
            ShopManager.refresh();
            if (ShopManager.getPlayerCount() > 1) {
                fillItems();
                Game.showProgress();
                ShopManager.sync();
                Game.hideProgress();
                ShopManager.start(currentLevel, Settings.getPlayerName());
            } else {
                showDialog("_srchf");
            }
        } else {
            // Without a connection, the lobby is shown and a search is opened for the selected
            // tank and team.
            Game.showLobby();
            Game.resetSearch();
            ShopManager.openLobby(selectedTank, selectedTeam);
        }
    }

    public static void chooseLevel(int index) {
        // A closed level does nothing, not even a sound.
        if (Game.isLevelOpen(index)) {
            Game.playSound(5);
            // In state 3, a level with status 2 or any pending entries is retried directly instead
            // of opening the tank menu.
            if (getState() == 3
                    && (Game.getLevelStatus(index) == 2 || Game.getPendingCount() > 0)) {
                retryLevel();
                return;
            }
            openTankMenu(false);
        }
    }

    public static void setLevel(int level) {
        currentLevel = level;
        Game.addObject(Effects.getLevel(level));
    }

    public static void leaveLevelMenu() {
        int currentState;
        // A connected multiplayer session asks for confirmation instead of leaving.
        if ((currentState = getState()) == 4 && ShopManager.isConnected()) {
            Game.showExitConfirm();
            return;
        }
        // Career returns to the main menu with stats. Other states play a sound and go to the
        // title, but do not open the main menu here.
        if (currentState == 3) {
            Game.closePopup();
            quitToTitle();
            Game.showMainMenu();
            Game.showStats();
            return;
        }
        Game.playSound(5);
        quitToTitle();
    }

    private static void retryLevel() {
        showCareerLevel(currentLevel);
    }

    private static void showCareerLevel(int index) {
        int status;
        // Status 0 does nothing. Status 1 also pays and shows the reward, and every other nonzero
        // status prepares the level with the flag set.
        if ((status = Game.getLevelStatus(index)) != 0) {
            Game.closePopup();
            prepareCamera();
            Game.prepareLevel(currentLevel, (status != 1));
            Game.showLevelScreen();
            if (status == 1) {
                Game.payReward(
                        Game.getReward());
                Game.showRewardScreen();
            }
        }
    }

    public static void backToLevelMenu() {
        Game.closePopup();
        Game.clearKeys();
        openLevelMenu();
    }

    public static void openNextLevel() {
        Game.closePopup();
        Game.clearKeys();
        // The level index moves on first, so the career screen shows the new current level.
        Game.goToNextLevel();
        showCareerLevel(Game.getCurrentLevel());
    }

    public static void openPurchase() {
        Game.playSound(24);
        Game.hideScreen(6);
        Game.setPurchaseLevel(
                Game.getCurrentLevel());
        Game.showPurchase();
    }

    public static void retryCurrent() {
        showCareerLevel(Game.getCurrentLevel());
    }

    public static void selectTank(int index) {
        selectedTank = index;
        // Each newly selected tank starts on team 0. A tank that is not owned is previewed with
        // model -1.
        selectedTeam = 0;
        Tank tank;
        (tank = Effects.getTankModel(Game.isTankOwned(index) ? 0 : -1)).state[6] = -0.5F;
        tank.state[7] = 0.1F;
        Game.setPreview(tank, 0);
    }

    public static void takeTank(int index) {
        // A tank that is not owned cannot be taken. In career it is bought at this point.
        if (Game.isTankOwned(index)) {
            if (getState() == 3) {
                Game.buyTank(index);
            }
            Game.playSound(6);
            showTankChosen();
        }
    }

    public static void onBack() {
        // A multiplayer client must confirm before leaving. Others go back to the level menu.
        if (getState() == 4
                && !ShopManager.isHost) {
            Game.showExitConfirm();
            return;
        }
        Game.playSound(6);
        openLevelMenu();
    }

    public static void openCareer(boolean warn) {
        openCareerMenu();
        if (warn) {
            Game.showWarning();
        }
    }

    public static void onHome() {
        Game.saveProgress();
        // Entering state 1 stores the current state as prevState. endRound or enterMenu later
        // restore it.
        setState(1);
        showResultScreen();
    }

    public static void onNext() {
        Game.playSound(9);
        // Multiplayer confirms the tank over the network. Career marks the tank owned and reopens
        // the level. Otherwise a single round starts.
        if (getState() == 4) {
            confirmNetworkTank();
            return;
        }
        if (getState() == 3) {
            Game.setTankOwned(selectedTank, true);
            retryLevel();
            return;
        }
        startSingleRound();
    }

    private static void startSingleRound() {
        Game.closePopup();
        Game.setCommandEnabled(26, true);
        MusicController.stop();
        setPhase(3);
        buildSingleRound();
    }

    private static void confirmNetworkTank() {
        // The server goes on to the lobby. A client syncs while progress is shown, then reports
        // its tank and team as ready.
        if (ShopManager.isServer()) {
            Game.setCommandEnabled(26, true);
            openLobby();
            return;
        }
        Game.setCommandEnabled(26, false);
        Game.showProgress();
        ShopManager.sync();
        Game.hideProgress();
        Game.clearScene();
        ShopManager.ready(selectedTank, selectedTeam);
    }

    public static void startCareerRound() {
        Game.closePopup();
        Game.setCommandEnabled(26, true);
        MusicController.stop();
        setPhase(3);
        buildCareerRound();
    }

    public static void onMenuAction() {
        Game.closePopup();
        Game.clearKeys();
        if (getState() == 4) {
            // Only the server counts down here. When the countdown runs out, the session ends with
            // finishLevel.
            if (ShopManager.isServer()) {
                if (countDown()) {
                    finishLevel();
                    return;
                }
                ShopManager.reset();
                ShopManager.refresh();
                // More than one player means the session continues: the server disconnects with
                // false and returns to the level menu.
                if (ShopManager.getPlayerCount() > 1) {
                    ShopManager.disconnect(false);
                    openLevelMenu();
                } else {
                    showDialog("_srchf");
                }
            } else {
                resetToMain();
            }
        } else if (getState() == 3) {
            // In state 3 the round is not quit here. The next frame of checkRoundEnd forces every
            // tank to finish.
            resetPending = true;
            hideMenu();
        } else {
            quitToTitle();
            Game.showMainMenu();
        }
    }

    public static void onSkip() {
        Game.closePopup();
        Game.clearKeys();
        // Here the countdown is used up by server and client alike before the role is checked.
        if (getState() == 4) {
            if (countDown()) {
                finishLevel();
                return;
            }
            if (ShopManager.isServer()) {
                setPhase(5);
                ShopManager.restart();
                ShopManager.refresh();
                if (ShopManager.getPlayerCount() > 1) {
                    fillItems();
                    ShopManager.updateList();
                    startNetworkRound(ShopManager.getPlayers(), ShopManager.getPlayerCount(),
                            0);
                    Game.startScene();
                } else {
                    showDialog("_srchf");
                }
            } else {
                resetToMain();
            }
        } else {
            // The phase is read before it is overwritten with 3, so the results case below can
            // still be detected.
            int previous = getPhase();
            setPhase(3);
            if (getState() == 3) {
                buildCareerRound();
            } else {
                // Coming from the results phase uses the score captured in endRound, not the
                // live one.
                Game.saveScore(currentLevel, (previous == 6) ? savedScore : Game
                        .getScore());
                buildSingleRound();
            }
            setPaused(false);
        }
    }

    public static void hideMenu() {
        // While results are shown (phase 6), the menu stays open and the game stays paused.
        if (getPhase() != 6) {
            Game.hideScreen(4);
            setPaused(false);
            world.shown = true;
        }
    }

    public static void setTeam(int index) {
        selectedTeam = index;
        Game.setPreview(Effects.getTankModel(selectedTeam), 0);
    }

    public static void onClose() {
        resetToMain();
    }

    public static void resetToMain() {
        Game.clearKeys();
        Game.closePopup();
        // The network session is shut down before returning to the title.
        ShopManager.shutdown();
        quitToTitle();
        Game.showMainMenu();
    }

    public static void showDialog(String text) {
        resetToMain();
        // A null text only resets to the main menu. Otherwise the message key is shown over it.
        if (text != null) {
            Game.setMessage(text);
            Game.showMessage();
        }
    }

    public static void onCancel() {
        Game.closePopup();
        Game.clearKeys();
        // States 0 and 1 fall through the switch, so the call only closes the popup and clears
        // keys.
        switch (getState()) {
            case 3:
                // From the results, career keeps the round's score and reopens the current level.
                // During play, the round is forced to end instead.
                if (getPhase() == 6) {
                    Game.keepRoundScore();
                    retryLevel();
                    return;
                }
                resetPending = true;
                hideMenu();
                return;
            case 4:
                if (countDown()) {
                    finishLevel();
                    return;
                }
                if (ShopManager.isServer()) {
                    ShopManager.reset();
                    ShopManager.refresh();
                    if (ShopManager.getPlayerCount() > 1) {
                        ShopManager.disconnect(false);
                        openLevelMenu();
                    } else {
                        showDialog("_srchf");
                    }
                } else {
                    // A multiplayer client goes back to the connect screen.
                    openSettingsPage();
                }
                break;
            case 2:
                if (getPhase() == 6) {
                    // A record needs the player's tank 0 to be the survivor. A negative best time means
                    // none is stored. The stored value is divided by 10 and compared with winTime in
                    // hundredths. For example, winTime 12.34 gives 1234, and a best of 12400 gives
                    // 1240, so it counts as a new record.
                    int newRecord = 0;
                    Game.saveScore(currentLevel, savedScore);
                    int bestTime;
                    if (survivor == 0 && ((bestTime = Game.getBestTime(currentLevel)) < 0
                            || bestTime / 10 > (int) (winTime * 100.0F))) {
                        Game.setRecord(currentLevel, selectedTank, winTime);
                        newRecord = 1;
                    }
                    Game.setPlaying(false);
                    quitToTitle();
                    if (newRecord == 1) {
                        Game.setRecordTime(winTime);
                        Game.showRecordScreen();
                        return;
                    }
                    Game.showMainMenu();
                    return;
                }
                resetPending = true;
                hideMenu();
                return;
        }
    }

    private static boolean countDown() {
        // Decrements before testing, so starting from 3 the third call returns true. Nothing here
        // reloads it; only openMultiplayer does.
        if (--countdown <= 0) {
            return true;
        }
        return false;
    }

    private static void finishLevel() {
        resetToMain();
        Game.showLimitReached();
    }

    public static void handleError(boolean flag) {
        Game.playSound(14);
        Game.hideScreen(12);
        // A false flag also returns to the title.
        if (!flag) {
            quitToTitle();
        }
    }

    public static void onRetry() {
        showDialog("_cl");
    }

    public static void showText(String text) {
        Game.showNotice(text);
    }

    public static void showHelp(int kind) {
        if (kind == 0) {
            Game.showRules();
        } else {
            Game.showControls();
        }
    }

    public static void showEnd() {
        Game.showProgress();
        ShopManager.sync();
        Game.hideProgress();
    }

    private static void fillItems() {
        int botCount;
        // Bots fill the free places of four, capped by the quality setting. For example, quality 2
        // with 3 players gives 1 bot, and 4 players give none.
        if ((botCount = Math.min(
                Settings.getQuality(),
                4 - ShopManager.getPlayerCount())) > 0) {
            int count = Effects.collectNames(tempNames, 0, 0,
                    0);
            shuffleInto(tempNames, count, opponentNames, 0, botCount);
            for (int index = 0; index < botCount; index++) {
                String name;
                int slash = (name = opponentNames[index]).indexOf('/');
                // As in filterByTier, the digit after the slash is the tier (48 is '0').
                int tier = name.charAt(slash + 1) - 48;
                int team = 1;
                // A bot takes the opposite team of the first player with the same tier, or team 1
                // if there is none.
                for (int item = 0; item < ShopManager.getPlayerCount(); item++) {
                    Game game;
                    if ((game = ShopManager.getPlayer(item)).tier == tier) {
                        team = 1 - game.team;
                        break;
                    }
                }
                // The text before the slash becomes the bot's name.
                Game game;
                (game = new Game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                        ).setup(tier, team,
                        name.substring(0, slash));
                ShopManager.addPlayer(game);
            }
        }
    }

    public static void onResult(int count) {
        // With no players found, the screen is hidden and the game returns to the title.
        if (count > 0) {
            fillItems();
            ShopManager.sync();
            ShopManager.start(currentLevel, Settings.getPlayerName());
        } else {
            Game.hideScreen(2);
            quitToTitle();
        }
    }

    public static void onDisconnected(int index) {
        new StringBuffer().append("Disconnected: ").append(
                ShopManager.getPlayer(index).name).toString();
        // The leaving player's tank is marked offline.
        Game.getTank(
                index).setOffline(true);
    }

    public static void setSelected(int index) {
        currentLevel = index;
        openTankMenu(true);
    }

    public static void startNetworkRound(Game[] games, int count, int selected) {
        Game.closePopup();
        Game.hideScreen(2);
        setPhase(3);
        buildNetworkRound(ShopManager.isHost, games, count, selected);
    }

    public static void showList(Game[] games, int count) {
        Game.updatePlayers(games, count);
    }

    public static void showFullList(Game[] games, int count, int selected) {
        startNetworkRound(games, count, selected);
    }

    public static void renamePlayer(int index, String text) {
        int own;
        // A negative index means the local name changed. It is saved as the player's name and
        // applied to the player's own tank.
        if ((own = index < 0 ? 1 : 0) == 1) {
            Settings.setPlayerName(text);
        }
        if (getPhase() == 3) {
            int current = Game.getPlayerIndex();
            if (own == 1) {
                Game.setTankName(current, text);
            } else if (index != current) {
                Game.setTankName(index, text);
            }
            // In multiplayer, the new name is sent on when it is the local name or when this side
            // is the server.
            if (getState() == 4
                    && (own == 1 || ShopManager.isServer())) {
                ShopManager.sendName(index, text);
            }
        }
    }

    public static void onItemChanged(int index, Game game) {
        ShopManager.updateList();
        // Once everyone is ready, the round starts with slot 0 selected. Before that, only that
        // player's entry is updated.
        if (ShopManager.isReady()) {
            startNetworkRound(ShopManager.getPlayers(), ShopManager.getPlayerCount(),
                    0);
            return;
        }
        Game.updatePlayer(index, game);
    }

    public static void openSettingsPage() {
        world.shown = false;
        Game.closePopup();
        Game.clearKeys();
        // The session is dropped before the connect screen opens, so openConnectScreen starts a
        // new connection.
        ShopManager.disconnect(false);
        openConnectScreen();
    }

    public static void goBack() {
        openSettingsPage();
    }

    public static void openMenu() {
        Game.closeGame();
        Game.setPlaying(false);
        Game.hideScreen(7);
        Game.showRoot();
        Game.refreshMenu();
    }

    public static void showMenuRoot() {
        Game.showLimitReached();
    }

    private static boolean launchUrl(String url, boolean force) {
        try {
            // By MIDP, a true result means the MIDlet must exit before the request is handled.
            // With force set, it exits in any case. The result is true unless the request throws.
            if (midlet.platformRequest(url) || force) {
                startExit();
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private static String getDomainSuffix() {
        // The language code selected in Settings picks the address suffix.
        if ((Effects.getLanguages()[Settings.getLanguage()].equals("ru"))) {
            return ".ru";
        }
        return ".com";
    }

    public static String getVersion() {
        String version;
        if ((version = midlet.getAppProperty("MIDlet-Version")) == null) {
            version = "UNKNOWN";
        }
        return version;
    }

    public static void openWap() {
        String wap;
        // The wap application property replaces the built address.
        if ((wap = midlet.getAppProperty("wap")) == null) {
            wap = (new StringBuffer()).append("http://jag.gamevendor")
                    .append(getDomainSuffix()).append(".example").toString();
        }
        launchUrl(wap, true);
    }

    public static void openWapLink() {
        String link = null;
        String linkName;
        // WapLinkName holds the name of another application property, and that property holds the
        // link.
        if ((linkName = midlet.getAppProperty("WapLinkName")) != null) {
            link = midlet.getAppProperty(linkName);
        }
        if (link == null) {
            if (gamesStore || (link = fallbackWapLink) == null) {
                link = (new StringBuffer()).append("http://wap.gamevendor")
                        .append(getDomainSuffix()).append(".example").toString();
            }
        }
        launchUrl(link, true);
    }

    public static void openGameStore() {
        // Store builds open a URL. Other builds show the purchase form with its localized title.
        if (gamesStore) {
            String storeUrl;
            if ((storeUrl = gameStoreUrl) == null) {
                storeUrl = (new StringBuffer()).append("http://wap.gamevendor")
                        .append(getDomainSuffix()).append(".example/game/ca").toString();
            }
            launchUrl(storeUrl, true);
        } else {
            Navigator.show(new PurchaseForm(Game
                    .getText("_game_order_title")));
        }
    }
}
