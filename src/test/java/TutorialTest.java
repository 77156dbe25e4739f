/*
 * Plays map 0 in one MIDlet run: the road is traced, six dialogs are closed, and a wave is killed.
 * The run checks that the weather draw stays 0 and that the closing dialog comes before the
 * results. Tests run in name order, and each starts where the previous one stopped: the dialogs of
 * t02 must be closed before t03 can build, and t05 continues from the wave that t03 starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial (map 0): its dialogs, a tower that kills, no weather, the closing dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends GameRun {

    @Test
    public void t01_tutorialLoadsWithTracedRoad() throws Exception {
        toMenu();
        loadLevel(0);
        assertEquals(0, game.LoadMapNumber);
        assertRoad(column(5, 2, 9));
        // Map 0 starts with this money and 1000 XP instead of the forest's 50 and 0.
        assertEquals(989898989, game.PlayerMoney);
        assertEquals(1000, game.PlayerXPLevel);
    }

    @Test
    public void t02_sixDialogsEachClosedWithFire() throws Exception {
        waitPixel("first dialog", 13, 35, 0xe6c828); // its caption, in the yellow font
        for (int step = 1; step <= 6; step++) {
            assertEquals(step, game.TutorialStep);
            // Tutorial stays false while a dialog is open and turns true after the sixth is
            // closed.
            assertFalse(game.Tutorial);
            press(FIRE);
            int next = step + 1;
            waitFor("dialog " + step + " closed", 5, () -> game.TutorialStep == next);
        }
        waitFor("play", 5, () -> game.Tutorial);
    }

    @Test
    public void t03_towerBesideRoadKillsEnemy() throws Exception {
        holdPause();
        // One DOWN puts the cursor on column 4, row 8, beside road column 5, whose steps run over
        // rows 2 to 9.
        press(DOWN);
        press(FIRE);
        assertEquals(100, map()[4][8]);
        int xp = game.PlayerXPLevel, money = game.PlayerMoney;
        pauseFor(1);
        // On this map a kill in wave 1 pays 75 XP and 7 money.
        waitFor("wave 1 killed", 30, () -> game.PlayerXPLevel > xp);
        assertEquals(1, game.EnemyLevel);
        assertEquals(xp + 75, game.PlayerXPLevel);
        assertEquals(money + 7, game.PlayerMoney);
        assertEquals(10, game.PlayerLive);
    }

    @Test
    public void t04_noWeatherOnTheTutorial() throws Exception {
        // Ten forced draws must each give 0.
        for (int i = 0; i < 10; i++) {
            game.weatherActivateTimer = 0;
            waitFor("weather chosen", 5, () -> game.weatherActivateTimer > 0);
            assertEquals(0, game.weatherProbable);
        }
    }

    @Test
    public void t05_afterWave8ClosingDialogThenResults() throws Exception {
        holdPause();
        // Setting EnemyLevel to 7 makes the next wave number 8. The pause gives the game time to
        // leave START_GAME if it would do so without FIRE.
        game.EnemyLevel = 7;
        pauseFor(1);
        waitFor("wave 8", 5, () -> game.EnemyLevel == 8);
        Thread.sleep(300);
        assertState(STATE.START_GAME); // the closing dialog waits for FIRE
        press(FIRE);
        waitState(STATE.SHOW_LEVEL_RESULTS, 5);
        waitFor("win music", 5, () -> playerState("sndWin") == Player.STARTED);
        assertTrue(playerState("sndLose") != Player.STARTED);
        press(FIRE);
        waitState(STATE.MENU, 5);
    }
}
