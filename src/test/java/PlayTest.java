/*
 * Plays one MIDlet run on the forest map. t01 reaches the menu and loads map 1, and the other
 * tests build on what it leaves behind. The cursor stays where t02 puts it, and t05 builds towers
 * there. The towers placed in t05 are the ones that kill wave 2 in t07. Between waves, holdPause
 * keeps the game in the pause, so presses and field changes happen while no enemy walks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play on the forest map: load, cursor, towers, waves, weather, HUD, pause, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameRun {

    @Test
    public void t01_levelLoadsMapRoadAndPlayer() throws Exception {
        toMenu();
        loadLevel(1);
        holdPause();
        assertEquals(1, game.LoadMapNumber);
        // The cells just above and below the road column hold 90 and 91, and assertRoad checks
        // that column 5, rows 2 to 21, is steps 1 to 20.
        assertEquals(90, map()[5][1]);
        assertEquals(91, map()[5][22]);
        assertRoad(column(5, 2, 21));
        assertEquals(50, game.PlayerMoney);
        assertEquals(0, game.PlayerXPLevel);
        assertEquals(10, game.PlayerLive);
        assertNotNull(game.groundSprite);
        waitFor("level music", 5, () -> playerState("sndLevel1") == Player.STARTED);
        map()[6][9] = 91; // an end block on an odd row is drawn as ground, play goes on
        // Two more frames must be drawn while the cell holds 91; afterwards the cell gets back its
        // ground value 4.
        frames();
        map()[6][9] = 4;
    }

    @Test
    public void t02_cursorMovesAndScrolls() throws Exception {
        // The cursor starts on column 4. Moving right to columns 5 and 6 gives x offsets 3 and 4.
        press(RIGHT);
        assertEquals(5, game.CursorX);
        assertEquals(3, game.screen_x_Offset);
        press(RIGHT);
        assertEquals(6, game.CursorX);
        assertEquals(4, game.screen_x_Offset);
        press(DOWN);
        assertEquals(8, game.CursorY);
        assertEquals(2, game.screen_y_Offset);
        press(LEFT);
        press(LEFT);
        assertEquals(4, game.CursorX);
        // Back on column 4 the offset reads 3, as it did on column 5, so the offset is not simply
        // CursorX - 2.
        assertEquals(3, game.screen_x_Offset);
    }

    @Test
    public void t03_keys1And3PickTheTower() throws Exception {
        // The selection starts at tower 1 and wraps over five towers: KEY_3 goes from 1 to 2,
        // KEY_1 goes from 2 to 1 and then to 5, and KEY_3 goes from 5 back to 1.
        press(KEY_3);
        assertEquals(2, game.TowerSelect);
        press(KEY_1);
        press(KEY_1);
        assertEquals(5, game.TowerSelect);
        press(KEY_3);
        assertEquals(1, game.TowerSelect);
    }

    @Test
    public void t04_enemyWalksTheRoadMissCostsLifeThirdMissPays50() throws Exception {
        // With two misses already counted, this wave's miss is the third in a row. It costs a life
        // (10 to 9), resets the count to 0 and raises money from 50 to 100.
        game.missed_enemies_arow = 2;
        pauseFor(1);
        waitFor("wave 1 walking", 5, () -> game.WalkTime);
        // The enemy walks all 20 steps, so this wait allows up to 60 seconds.
        waitFor("enemy at the last step", 60, () -> game.tttt == game.EnemyWayCounter);
        waitFor("enemy through", 10, () -> game.PlayerLive < 10);
        holdPause();
        assertEquals(9, game.PlayerLive);
        assertEquals(0, game.missed_enemies_arow);
        assertEquals(100, game.PlayerMoney);
    }

    @Test
    public void t05_towerRefusedOffGroundWithoutMoneyOrLockedCostsItsPrice() throws Exception {
        // The cursor is on row 8 from t02. Column 5 is road (value 8), and the game builds nothing
        // there.
        press(RIGHT); // the road
        press(FIRE);
        assertEquals(8, map()[5][8]);
        press(LEFT);
        // At XP 0 tower 2 is locked, so the ground cell keeps 4.
        press(KEY_3); // tower 2, locked
        press(FIRE);
        assertEquals(4, map()[4][8]);
        press(KEY_1);
        // Nine is too little for tower 1; with 50 it is built as 100 and costs 10, leaving 40.
        game.PlayerMoney = 9;
        press(FIRE);
        assertEquals(4, map()[4][8]);
        game.PlayerMoney = 50;
        press(FIRE);
        assertEquals(100, map()[4][8]);
        assertEquals(40, game.PlayerMoney);
        // At XP 550 tower 2 opens; the frames let the loop see the new XP. Two UP presses reach
        // row 6, where tower 2 is built as 101 for 50 (60 leaves 10).
        game.PlayerXPLevel = 550;
        frames();
        press(UP);
        press(UP);
        press(KEY_3);
        game.PlayerMoney = 60;
        press(FIRE);
        assertEquals(101, map()[4][6]);
        assertEquals(10, game.PlayerMoney);
    }

    @Test
    public void t06_xpUnlocksTowers() throws Exception {
        // Towers 3, 4 and 5 open at these XP values. Each one is checked one point below its value
        // and then exactly at it.
        int[] xp = {2500, 5000, 8000};
        for (int i = 0; i < xp.length; i++) {
            game.PlayerXPLevel = xp[i] - 1;
            frames();
            assertFalse(unlocked(i + 3));
            game.PlayerXPLevel = xp[i];
            frames();
            assertTrue(unlocked(i + 3));
        }
        // XP goes back to 0, so t07 can take any rise in XP as a kill.
        game.PlayerXPLevel = 0;
    }

    private static boolean unlocked(int tower) {
        return tower == 3 ? game.Tower3 : tower == 4 ? game.Tower4 : game.Tower5;
    }

    @Test
    public void t07_killPaysXpAndMoney() throws Exception {
        int money = game.PlayerMoney;
        pauseFor(1);
        // The two towers from t05 kill wave 2. It pays 150 XP and 15 money, and no life is lost.
        waitFor("wave 2 killed", 30, () -> game.PlayerXPLevel > 0);
        assertEquals(2, game.EnemyLevel);
        assertEquals(150, game.PlayerXPLevel);
        assertEquals(money + 15, game.PlayerMoney);
        assertEquals(9, game.PlayerLive);
        holdPause();
    }

    @Test
    public void t08_weatherOnForest() throws Exception {
        // Setting the timer to 0 makes the game choose the weather again. Up to 50 draws are taken
        // until one is not 0, and on the forest it must be 1.
        for (int i = 0; i < 50 && game.weatherProbable == 0; i++) {
            game.weatherActivateTimer = 0;
            waitFor("weather chosen", 5, () -> game.weatherActivateTimer > 0);
        }
        assertEquals(1, game.weatherProbable);
        waitFor("rain", 5, () -> game.particles.size() == 30 && game.weatherSprite != null);
    }

    @Test
    public void t09_hudShowsMoneyXpLivesLevel() throws Exception {
        int digits = 0x78c8ff, letters = 0xdcdcdc;
        // Each value is found by its font colour at a fixed point of the top bar; the level
        // caption is near the bottom.
        waitPixel("lives", 38, 8, digits);
        waitPixel("money", 103, 8, digits);
        waitPixel("XP", 181, 8, digits);
        waitPixel("LEVEL:", 4, 245, letters);
    }

    @Test
    public void t10_pauseStopsPlaySwitchesSoundAndContinues() throws Exception {
        press(KEY_9);
        // The cursor and the timer are read with the pause menu open. They must not change, which
        // shows the pause menu takes the arrow keys and the frame timer stands still.
        int cursor = game.CursorX, timer = game.weatherActivateTimer;
        press(DOWN);
        press(RIGHT);
        assertFalse(game.SoundEnable);
        waitFor("level music stopped", 5, () -> playerState("sndLevel1") == Player.PREFETCHED);
        press(LEFT);
        assertTrue(game.SoundEnable);
        waitFor("level music again", 5, () -> playerState("sndLevel1") == Player.STARTED);
        assertEquals(cursor, game.CursorX);
        assertEquals(timer, game.weatherActivateTimer);
        // The first line continues the game; frames() then proves the timer runs again.
        press(UP);
        press(FIRE);
        frames();
        assertState(STATE.START_GAME);
    }

    @Test
    public void t11_exitFromPauseDestroysMidlet() throws Exception {
        press(KEY_9);
        // The pause menu is opened again, and UP then FIRE chooses its exit, which must destroy
        // the MIDlet.
        press(UP);
        press(FIRE);
        waitDestroyed();
    }
}
