/*
 * Plays one MIDlet run through level results: a map lost when lives run out, then maps won one
 * after another, reading LevelAvailable after each result. Each test starts in the main menu where
 * the one before it ended, and loadLevel moves the level chooser relative to the LoadMapNumber
 * left by the previous test, so the tests only work in name order. The road checks count steps:
 * each listed cell must hold the next step number, and the total must match EnemyWayCounter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Results: a lost map, then each won map opening the next; the roads of maps 2-4. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest extends GameRun {

    @Test
    public void t01_livesBelowZeroEndTheMap() throws Exception {
        toMenu();
        loadLevel(1);
        game.EnemyLevel = 10; // lives run out only after ten missed waves
        // With no lives left, the next enemy that gets through takes PlayerLive to -1, which is
        // checked below.
        game.PlayerLive = 0;
        // One frame of pause remains, so the next wave starts at once.
        pauseFor(1);
        waitFor("wave 11 walking", 5, () -> game.WalkTime);
        game.tttt = game.EnemyWayCounter; // the enemy at the end of the road
        waitState(STATE.SHOW_LEVEL_RESULTS, 10);
        assertEquals(-1, game.PlayerLive);
        waitFor("lose music", 5, () -> playerState("sndLose") == Player.STARTED);
        assertTrue(playerState("sndWin") != Player.STARTED);
        press(FIRE);
        waitState(STATE.MENU, 5);
        // After the loss LevelAvailable reads 2, one below the 3 that winning the forest gives in
        // t02.
        assertEquals(2, levelAvailable());
    }

    @Test
    public void t02_winningForestOpensDesert() throws Exception {
        // No move is needed: the chooser still stands on map 1 from t01.
        loadLevel(0);
        // The last waves used here are 50 for the forest, 55 for the desert, 60 for ice and 80 for
        // downtown.
        win(50);
        assertEquals(3, levelAvailable());
    }

    @Test
    public void t03_desertRoadTracedWithATurn() throws Exception {
        loadLevel(1);
        assertEquals(2, game.LoadMapNumber);
        // Column 4, rows 2 to 12, gives steps 1 to 11; the four cells in columns 5 and 6 give
        // steps 12 to 15; column 6, rows 13 to 21, gives steps 16 to 24.
        assertRoad(column(4, 2, 12), new int[][] {{5, 11}, {5, 12}, {6, 11}, {6, 12}}, column(6, 13, 21));
        waitFor("level music", 5, () -> playerState("sndLevel3") == Player.STARTED);
        win(55);
        assertEquals(4, levelAvailable());
    }

    @Test
    public void t04_iceRoadReadFromWayFile() throws Exception {
        loadLevel(1);
        assertEquals(3, game.LoadMapNumber);
        assertWindingRoad(0);
        win(60);
        assertEquals(5, levelAvailable());
    }

    @Test
    public void t05_downtownRoadReadFromWayFile() throws Exception {
        loadLevel(1);
        assertEquals(4, game.LoadMapNumber);
        assertWindingRoad(1);
        win(80);
        // Downtown is the fourth map here, and winning it leaves LevelAvailable at 5.
        assertEquals(5, levelAvailable());
    }

    @Test
    public void t06_winningForestAgainKeepsLaterMapsOpen() throws Exception {
        // Three LEFT presses from map 4 reach map 1.
        loadLevel(-3);
        assertEquals(1, game.LoadMapNumber);
        win(50);
        assertEquals(5, levelAvailable());
    }

    /**
     * The road of map 3, and of map 4 one column to the right: down, across, up, across, down,
     * across and up, which the tracing of maps 0-2 cannot follow.
     */
    private static void assertWindingRoad(int s) throws Exception {
        // For s = 0 the pieces have 16, 5, 12, 5, 12, 5 and 13 cells, so the road ends at step 68.
        assertRoad(column(4 + s, 2, 17), new int[][] {{4 + s, 18}, {5 + s, 17}, {5 + s, 18}, {6 + s, 17}, {6 + s, 18}},
                column(7 + s, 17, 6), new int[][] {{8 + s, 5}, {8 + s, 4}, {9 + s, 5}, {9 + s, 4}, {10 + s, 5}},
                column(10 + s, 6, 17), new int[][] {{10 + s, 18}, {11 + s, 17}, {11 + s, 18}, {12 + s, 17}, {12 + s, 18}},
                column(13 + s, 17, 5));
    }

    /** Plays the map's last wave. */
    private static void win(int waves) throws Exception {
        // The wave after EnemyLevel n is wave n + 1, as t01 shows, so the wave started next is the
        // given last one; for example, 50 on the forest.
        game.EnemyLevel = waves - 1;
        pauseFor(1);
        waitState(STATE.SHOW_LEVEL_RESULTS, 10);
        waitFor("win music", 5, () -> playerState("sndWin") == Player.STARTED);
        press(FIRE);
        waitState(STATE.MENU, 5);
    }

    private static int levelAvailable() throws Exception {
        // The reflected value is cast to Integer and unboxed.
        return (Integer) field(game, "LevelAvailable");
    }
}
