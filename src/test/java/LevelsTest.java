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
        game.PlayerLive = 0;
        pauseFor(1);
        waitState(STATE.SHOW_LEVEL_RESULTS, 30);
        assertEquals(-1, game.PlayerLive);
        waitFor("lose music", 5, () -> playerState("sndLose") == Player.STARTED);
        assertTrue(playerState("sndWin") != Player.STARTED);
        press(FIRE);
        waitState(STATE.MENU, 5);
        assertEquals(2, lelelAvailable());
    }

    @Test
    public void t02_winningForestOpensDesert() throws Exception {
        loadLevel(0);
        win(50);
        assertEquals(3, lelelAvailable());
    }

    @Test
    public void t03_desertRoadTracedWithATurn() throws Exception {
        loadLevel(1);
        assertEquals(2, game.LoadMapNumber);
        assertRoad(new int[][] {{4, 2}, {4, 3}, {4, 4}, {4, 5}, {4, 6}, {5, 5}, {5, 6}, {6, 5}, {6, 6},
                {6, 7}, {6, 8}, {6, 9}});
        waitFor("level music", 5, () -> playerState("sndLevel3") == Player.STARTED);
        win(55);
        assertEquals(4, lelelAvailable());
    }

    @Test
    public void t04_iceRoadReadFromWayFile() throws Exception {
        loadLevel(1);
        assertEquals(3, game.LoadMapNumber);
        // a road that goes left, which the tracing of maps 0-2 cannot follow
        assertRoad(new int[][] {{6, 2}, {6, 3}, {6, 4}, {6, 5}, {5, 4}, {5, 5}, {4, 4}, {4, 5}, {4, 6},
                {4, 7}, {4, 8}, {4, 9}});
        win(60);
        assertEquals(5, lelelAvailable());
    }

    @Test
    public void t05_downtownRoadReadFromWayFile() throws Exception {
        loadLevel(1);
        assertEquals(4, game.LoadMapNumber);
        assertRoad(STRAIGHT_ROAD);
        win(80);
        assertEquals(5, lelelAvailable());
    }

    /** Plays the map's last wave. */
    private static void win(int waves) throws Exception {
        game.EnemyLevel = waves - 1;
        pauseFor(1);
        waitState(STATE.SHOW_LEVEL_RESULTS, 10);
        waitFor("win music", 5, () -> playerState("sndWin") == Player.STARTED);
        press(FIRE);
        waitState(STATE.MENU, 5);
    }

    private static int lelelAvailable() throws Exception {
        return (Integer) field(game, "LelelAvailable");
    }
}
