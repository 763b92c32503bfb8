/*
 * Walks one career through its steps in name order, a to f, so each test starts from the score,
 * level states and owned tanks the test before it left. The phone starts once for the whole class.
 * screen reads the top menu's state id, or -1 when no menu is shown, and fight settles a round by
 * killing tanks directly. A test is skipped through Assume, not failed, when its precondition is
 * missing, such as a level with no opponent or too few points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The career, driven from the main menu and the Controller handlers as a user drives them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    /**
     * Runs once per class, not per test, so the career state carries over from one test to the
     * next.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static int screen() {
        Game menu = Game.getCurrent();
        return menu == null ? -1 : menu.getState();
    }

    /**
     * Fights the current level from its screen. Won: every other tank is put out; lost: the
     * player's, then the player gives up from the pause menu. Ends on the round-over menu.
     */
    private static void fight(boolean won) throws InterruptedException {
        // The caller must already be in the round: phase 3 with five tanks, and the player index
        // the game reports must match the level's player slot.
        assertEquals(3, Controller.getPhase());
        assertEquals(5, Game.getTankCount());
        int player = Game.getPlayerSlot(Game.getCurrentLevel());
        assertEquals(player, Game.getPlayerIndex());
        for (int i = 0; i < 5; i++) {
            // Kills exactly the tanks whose role differs from the outcome wanted: with won true
            // every tank but the player's, with won false only the player's; e.g. player 2 and won
            // false kills only tank 2.
            if ((i == player) != won) {
                Game.getTank(i).kill();
            }
        }
        if (!won) {
            // A lost round reaches round-over only through the pause menu: the test waits up to 60
            // seconds for the pause flag, then cancels, which here is giving up.
            Phone.waitFor(new Phone.Check() {
                public boolean done() {
                    return Controller.paused;
                }
            }, 60000);
            Controller.onCancel();
        }
        // Both paths meet at phase 6, the round-over menu, which callers leave with onCancel or
        // onSkip.
        Phone.waitForPhase(6);
    }

    @Test
    public void a_startShowsTheWarningThenTheLevelsOfWhichOnlyTheFirstIsOpen() throws Exception {
        // Select from the title gives controller state 3, phase 0 and screen 30; back from there
        // reaches screen 5, the level list.
        Phone.press(4);
        assertEquals(3, Controller.getState());
        assertEquals(0, Controller.getPhase());
        assertEquals(30, screen());
        Phone.press(8);
        assertEquals(5, screen());
        // Level 0 at status 3 and level 1 at status 0 mark the first as open and the second as
        // locked; choosing the locked one leaves the phase at 0.
        assertEquals(3, Game.getLevelStatus(0));
        assertEquals(0, Game.getLevelStatus(1));
        Controller.chooseLevel(1);
        assertEquals(0, Controller.getPhase());
    }

    @Test
    public void b_aLevelIsFoughtWithItsTanksAndALostRoundKeepsItsPointsOnGoingOn() throws Exception {
        // Skipped when level 0 has no first opponent, since the asserts below read its team.
        Assume.assumeTrue(Game.getOpponent(0, 0) != null);
        Controller.chooseLevel(0);
        assertEquals(1, Controller.getPhase());
        // Team 1 and tank 0 move the phase from 1 to 2; onNext then starts the level.
        Controller.setTeam(1);
        Controller.takeTank(0);
        assertEquals(2, Controller.getPhase());
        Controller.onNext();
        assertFalse("the chosen team is no tank", Game.isTankOwned(1));
        assertEquals(1 - 1, Game.getOpponent(0, 0).team);
        assertEquals(32, screen());
        MenusTest.choose(0);
        fight(false);
        // After a lost round, cancelling leaves level 0 at status 2, nothing pending, a score of 0
        // and level 1 still locked.
        Controller.onCancel();
        assertEquals(2, Game.getLevelStatus(0));
        assertEquals(0, Game.getPendingCount());
        assertEquals(32, screen());
        assertEquals(0, Game.getCareerScore());
        assertFalse(Game.isLevelOpen(1));
    }

    @Test
    public void c_aWonLevelPaysItsRewardAndOpensTheNext() throws Exception {
        Assume.assumeTrue(Game.getOpponent(0, 0) != null);
        int score = Game.getCareerScore();
        Controller.chooseLevel(0);
        MenusTest.choose(0);
        fight(true);
        Controller.onCancel();
        assertEquals(33, screen());
        // A won level adds 400 plus 500; from a score of 0 that is 900.
        assertEquals(score + 400 + 500, Game.getCareerScore());
        assertEquals(3, Game.getLevelStatus(0));
        assertTrue(Game.isLevelOpen(1));
        // The first entry on screen 33 goes on to level 1 on screen 32; back gives phase 0,
        // leaving the level menu gives phase -1 on screen 31, and back again reaches the main
        // menu, screen 0.
        MenusTest.choose(0);
        assertEquals(1, Game.getCurrentLevel());
        assertEquals(32, screen());
        Phone.press(8);
        assertEquals(0, Controller.getPhase());
        Controller.leaveLevelMenu();
        assertEquals(-1, Controller.getPhase());
        assertEquals(31, screen());
        Phone.press(8);
        assertEquals(0, screen());
    }

    @Test
    public void d_aTankNotOwnedIsBoughtOnThePurchaseScreenWhenItsLevelAndPointsAllow() throws Exception {
        // Needs at least 500 points, which the win in c provides.
        Assume.assumeTrue(Game.getCareerScore() >= 500);
        int score = Game.getCareerScore();
        Controller.openCareer(false);
        Controller.setLevel(1);
        Controller.chooseLevel(1);
        // Tank 2 is not owned, so taking it keeps phase 1 instead of moving to 2.
        Controller.selectTank(2);
        Controller.takeTank(2);
        assertEquals("not owned: not driven", 1, Controller.getPhase());
        Controller.openPurchase();
        assertEquals(34, screen());
        // Item i on screen 34 buys tank index i: items 3 and 2 are refused, item 1 is bought for
        // 500 points, leaving phase 1 with tank 1 selected.
        Game.onItemSelected(34, 3);
        assertFalse("tank 4 needs level 3", Game.isTankOwned(3));
        Game.onItemSelected(34, 2);
        assertFalse("tank 3 costs more", Game.isTankOwned(2));
        Game.onItemSelected(34, 1);
        assertTrue(Game.isTankOwned(1));
        assertEquals(score - 500, Game.getCareerScore());
        assertEquals(1, Controller.getPhase());
        assertEquals(1, Controller.selectedTank);
    }

    @Test
    public void f_aRoundFoughtAgainAtOnceDropsItsPointsAndALaterWinPaysAQuarter() throws Exception {
        Assume.assumeTrue(Game.getOpponent(0, 0) != null);
        int score = Game.getCareerScore();
        Controller.openCareer(false);
        Controller.setLevel(0);
        Controller.chooseLevel(0);
        Controller.takeTank(0);
        Controller.onNext();
        MenusTest.choose(0);
        fight(true);
        // onSkip fights the round again at once; the check below expects 400 + 500 / 4 over the
        // start, integer division giving 400 + 125 = 525.
        Controller.onSkip();
        fight(true);
        Controller.onCancel();
        assertEquals(33, screen());
        assertEquals(score + 400 + 500 / 4, Game.getCareerScore());
    }

    @Test
    public void e_progressSurvivesASaveAndLoad() throws Exception {
        // Saves first, then records the values the load must bring back.
        Game.saveProgress();
        int score = Game.getCareerScore();
        int status = Game.getLevelStatus(0);
        boolean open = Game.isLevelOpen(1);
        boolean owned = Game.isTankOwned(1);
        // Each of the four static stores is set to a blank of its own type: 0 for the boxed int, a
        // new int[4] for an int array, otherwise a new boolean[5]. The asserts after loadProgress
        // can then pass only if the values come from the save.
        for (String name : new String[] {"careerScore", "levelStates", "levelPaid", "tanksOwned"}) {
            java.lang.reflect.Field field = Game.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            field.set(null, value instanceof Integer ? (Object) 0 : value instanceof int[]
                    ? (Object) new int[4] : new boolean[5]);
        }
        Game.loadProgress();
        assertEquals(score, Game.getCareerScore());
        assertEquals(status, Game.getLevelStatus(0));
        assertEquals(open, Game.isLevelOpen(1));
        assertEquals(owned, Game.isTankOwned(1));
    }
}
