/*
 * Plays single battles through simulated key presses on one MIDlet started for the class. Other
 * tests build a scene by hand and step the world with Game.update while the game loop is paused.
 * Tests run in no fixed order, so backToTitle puts every test back on main-menu state 0. The menu
 * steps poll Game.getCurrent() for state numbers, and the round steps poll Controller's phase.
 * kill and scene let a test end tanks or place them without playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.VertexArray;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Single battle, its round, results, records, pause and test drive. */
public class SingleBattleTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @After
    public void backToTitle() throws Exception {
        // resume undoes the Controller.pause() that scene() leaves on; screen(0) then waits up to
        // 10 s for the main menu.
        Controller.resetToMain();
        Controller.resume();
        screen(0);
    }

    private static void screen(final int id) throws InterruptedException {
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                Game menu = Game.getCurrent();
                // Game.getCurrent() is null while a round runs, as pauseContinueAndGiveUp asserts,
                // so the null check keeps polling instead of failing.
                return menu != null && menu.getState() == id;
            }
        }, 10000);
    }

    /** From the main menu: single battle opens the level menu, then the round ("fight" calls onNext). */
    private static void fight(int level) throws Exception {
        // Down then select from the main menu; state 5 is the level menu.
        Phone.press(3);
        Phone.press(4);
        screen(5);
        // Key 6 steps currentLevel: in chooseLevelAndTank two presses take it from 3 to 1.
        while (Controller.currentLevel != level) {
            Phone.press(6);
        }
        // onNext is called directly rather than by a key; phase 3 is the running round.
        Controller.onNext();
        Phone.waitForPhase(3);
    }

    private static void kill(final int tank) throws InterruptedException {
        // Setting damage[2] to 500 ends the tank; the wait passes once it is the latest entry of
        // the finish order, so kills register one at a time in call order.
        Game.getTank(tank).damage[2] = 500.0F;
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return Game.getFinishedCount() > 0 && Game.getFinishOrder()[Game.getFinishedCount() - 1] == tank;
            }
        }, 5000);
    }

    @Test
    public void chooseLevelAndTank() throws Exception {
        Phone.press(3);
        Phone.press(4);
        screen(5);
        assertEquals(0, Controller.getPhase());
        Phone.press(5);
        // Key 5 on the level menu selects level 3, scrolls to a negative offset and loads a map of
        // size 55.
        assertEquals(3, Controller.currentLevel);
        assertTrue(Game.getScrollOffset() < 0);
        assertEquals(55.0F, Game.getMap().size, 0.0F);
        Phone.press(6);
        Phone.press(6);
        assertEquals(1, Controller.currentLevel);
        Phone.press(4);
        // Select moves to state 6 only when level 1 is available; setSelected(1) then forces state
        // 6 either way.
        screen(Game.isLevelAvailable(1) ? 6 : 5);
        Controller.setSelected(1);
        screen(6);
        Phone.press(6);
        assertEquals(1, Controller.selectedTank);
        assertEquals("T-20", Game.getTank(0).getName());
        Phone.press(4);
        // Likewise, state 20 follows only if tank 1 is available.
        screen(Game.isTankAvailable(1) ? 20 : 6);
    }

    @Test
    public void fightTheComputerTanksToTheResultAndRecord() throws Exception {
        fight(0);
        // The score is taken before the round, so the check after four kills sees exactly the 400
        // the win adds.
        int kept = Game.getScore();
        assertEquals(5, Game.getTankCount());
        assertEquals(0, Game.getPlayerIndex());
        assertTrue(Game.isRunning());
        // The player tank's SteeringBehavior has mode 1, while computer tank 3 has mode -1.
        assertEquals(1, ((SteeringBehavior) Game.getPlayerTank().controller).mode);
        assertEquals(-1, ((SteeringBehavior) Game.getTank(3).controller).mode);
        // Kill order 3, 1, 4, 2 leaves only the player, which brings phase 6 and result state 21.
        kill(3);
        kill(1);
        kill(4);
        kill(2);
        Phone.waitForPhase(6);
        screen(21);
        assertEquals(kept + 400, Game.getScore());
        Phone.press(4);
        screen(4);
        Phone.press(3);
        Phone.press(4);
        // From state 4, down and select open state 22, where level 0 shows a best time above zero
        // and "_sec" in its info text.
        screen(22);
        assertTrue(Game.getBestTime(0) > 0);
        assertTrue(Game.getLevelInfo(0).indexOf("_sec") > 0);
        Phone.press(4);
        screen(0);
    }

    @Test
    public void pauseContinueAndGiveUp() throws Exception {
        fight(0);
        // Soft key 7 pauses into state 4; select resumes, and no menu is current while the round
        // runs.
        Phone.press(7);
        screen(4);
        assertTrue(Controller.paused);
        Phone.press(4);
        assertFalse(Controller.paused);
        assertEquals(null, Game.getCurrent());
        Phone.press(8);
        screen(4);
        // Two downs and select on the soft-key-8 menu end the round without kills; phase 6 and
        // state 21 still follow.
        Phone.press(3);
        Phone.press(3);
        Phone.press(4);
        Phone.waitForPhase(6);
        screen(21);
        Phone.press(8);
        screen(4);
        assertEquals(Game.getText("_again"), Game.getCurrent().focusedList().getItem(0));
        assertEquals(2, Game.getCurrent().focusedList().getItemCount());
    }

    @Test
    public void testDriveAndBack() throws Exception {
        // showTankChosen opens state 20; down and select start a test drive, Controller state 1
        // with one tank.
        Game.showTankChosen();
        screen(20);
        Phone.press(3);
        Phone.press(4);
        assertEquals(1, Controller.getState());
        assertEquals(1, Game.getTankCount());
        // Key 2 is held rather than pressed so the tank keeps accelerating until its forward speed
        // passes 1, then released.
        Navigator.key(2, true);
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                return Game.getPlayerTank().getForwardSpeed() > 1.0F;
            }
        }, 5000);
        Navigator.key(2, false);
        // Soft key 7 leaves the drive back to state 20, with phase 2 and stage 0.
        Phone.press(7);
        screen(20);
        assertEquals(2, Controller.getPhase());
        assertEquals(0, Game.getStage());
    }

    /** A bare tank (not owned) takes a skin later; the sparks of a black arena stay dark. */
    @Test
    public void aBareTankTakesASkinAndDarkSparksStayDark() throws Exception {
        // getTankModel(-1) gives a tank that only gets a texture once setImage is called.
        Tank bare = Effects.getTankModel(-1);
        bare.setImage(new Image2D(Image2D.RGB, Image.createImage(8, 8)));
        assertNotNull(bare.texture);
        final byte[][] shades = new byte[1][];
        // The private colors field is swapped by reflection for a VertexArray of 480 vertices with
        // 3 byte components whose set keeps the passed array, so setColor(0) can be checked for
        // all-zero shades.
        Tank arena = new Tank(Effects.mesh, Effects.mesh, 40.0F);
        Field colors = Tank.class.getDeclaredField("colors");
        colors.setAccessible(true);
        colors.set(arena, new VertexArray(480, 3, 1) {
            public void set(int first, int count, byte[] values) {
                shades[0] = values;
            }
        });
        arena.setColor(0);
        for (byte shade : shades[0]) {
            assertEquals(0, shade);
        }
    }

    /** Runs the world by hand while the game loop is paused. */
    private static Tank[] scene(int tanks, int player) {
        // Pausing first means the Game.update calls in run are what move the world here; the scene
        // is rebuilt under the Game class lock.
        Controller.pause();
        Controller.selectedTank = 0;
        synchronized (Game.class) {
            Game.clearScene();
            Game.addObject(Effects.getLevel(0));
            for (int i = 0; i < tanks; i++) {
                // Models alternate 0 and 1 by i % 2; player is passed to setupCamera, and -1 is
                // used in the collision test.
                Game.addObject(Effects.getTankModel(i % 2));
            }
            Game.setupCamera(player, 0, -1);
        }
        Tank[] all = new Tank[tanks];
        for (int i = 0; i < tanks; i++) {
            all[i] = Game.getTank(i);
        }
        return all;
    }

    private static void run(int frames) {
        while (frames-- > 0) {
            // Each frame passes 40 to update, so run(40) is 40 × 40 = 1600 units of game time.
            Game.update(40);
        }
    }

    @Test
    public void collisionPushesApartAndDamagesTheSideHit() throws Exception {
        // Two tanks, no player; t[1] is turned by π/2 (1.5707964F) and t[0] starts at state[4] =
        // -3 with state[9] = 8.
        Tank[] t = scene(2, -1);
        t[0].state[0] = 0.0F;
        t[0].state[3] = 0.0F;
        t[0].state[4] = -3.0F;
        t[0].state[9] = 8.0F;
        t[1].state[0] = 1.5707964F;
        t[1].state[3] = 0.0F;
        t[1].state[4] = 0.0F;
        run(40);
        // After the contact they must be apart, with t[1] moved past 1 on state[4], t[0]'s
        // state[9] below 4, and t[1]'s damage[2] more than five times t[0]'s damage[0].
        assertFalse(t[0].checkCollision(t[1]));
        assertTrue(t[1].state[4] > 1.0F);
        assertTrue(t[0].state[9] < 4.0F);
        assertTrue(t[0].damage[0] > 0.0F);
        assertTrue(t[1].damage[2] > 5.0F * t[0].damage[0]);
        t[0].state[3] = 0.0F;
        // Restarting t[0] at state[4] = 36 with state[9] = 10, forty more frames must keep it
        // within 40 of the origin and bring state[9] under 0.5.
        t[0].state[4] = 36.0F;
        t[0].state[9] = 10.0F;
        run(40);
        assertTrue(t[0].distanceTo(0.0F, 0.0F) < 40.0F);
        assertTrue(t[0].state[9] < 0.5F);
    }

    @Test
    public void finishOrderAndTheRest() throws Exception {
        Tank[] t = scene(3, 0);
        // A frame runs after each kill so the finish order records tank 2, then tank 0;
        // forceFinish then appends tank 1, and no tank remains (-1).
        Game.startScene();
        Game.beginRound(3, false);
        t[2].kill();
        run(1);
        t[0].kill();
        run(1);
        assertEquals(2, Game.getFinishedCount());
        assertEquals(2, Game.getFinishOrder()[0]);
        assertEquals(0, Game.getFinishOrder()[1]);
        assertEquals(1, Game.getRemainingTank());
        assertTrue(Game.finished);
        Game.forceFinish();
        assertEquals(1, Game.getFinishOrder()[2]);
        assertEquals(-1, Game.getRemainingTank());
    }

    @Test
    public void aSlowerWinKeepsTheBestTime() throws Exception {
        // setRecord(1, 2, 0.01F) seeds a record for level 1 before the win; best time 10 is
        // expected both after the round and after loadProgress reloads it.
        Game.setRecord(1, 2, 0.01F);
        fight(1);
        for (int i = 1; i < 5; i++) {
            kill(i);
        }
        Phone.waitForPhase(6);
        screen(21);
        Phone.press(4);
        // Select on the result, then down and select, return to the main menu.
        Phone.press(3);
        Phone.press(4);
        screen(0);
        assertEquals(10, Game.getBestTime(1));
        Game.loadProgress();
        assertEquals(10, Game.getBestTime(1));
    }
}
