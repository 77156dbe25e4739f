import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, sound question, splash, main menu, help, about, level choice, memory readout, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameRun {

    @Test
    public void t01_startPlaysLogoThenAsksForSound() throws Exception {
        // startMidlet has already waited for this state.
        assertState(STATE.IFSOUND);
        waitFor("sound question sprite", 5, () -> game.soundOnOffSprite != null);
        // By now the logo sprite has been released.
        assertNull(game.logoSprite);
    }

    @Test
    public void t02_soundQuestionLeftNoRightYesFireGoesOn() throws Exception {
        press(RIGHT);
        assertTrue(game.SoundEnable);
        press(LEFT);
        assertFalse(game.SoundEnable);
        press(RIGHT);
        assertTrue(game.SoundEnable);
        assertState(STATE.IFSOUND);
        press(FIRE);
        waitFor("title music", 5, () -> playerState("sndTitle") == Player.STARTED);
        assertState(STATE.SPLASH);
    }

    @Test
    public void t03_splashFireOpensMenu() throws Exception {
        waitFor("splash image", 5, () -> game.splashSprite != null); // the title music starts before it loads
        press(FIRE);
        waitState(STATE.MENU, 10);
    }

    @Test
    public void t04_menuSoundLineRightOffLeftOn() throws Exception {
        // The sound line is the second line of the menu.
        press(DOWN);
        press(RIGHT);
        // A stopped Player goes back to PREFETCHED, so this state means the music was stopped, not
        // closed.
        waitFor("title music stopped", 5, () -> playerState("sndTitle") == Player.PREFETCHED);
        waitFor("sound off", 5, () -> !game.SoundEnable);
        press(FIRE); // FIRE does nothing on the sound line
        // The pause gives the loop time to leave the menu if it were going to.
        Thread.sleep(200);
        assertState(STATE.MENU);
        press(LEFT);
        assertTrue(game.SoundEnable);
        waitFor("title music again", 5, () -> playerState("sndTitle") == Player.STARTED);
    }

    @Test
    public void t05_helpAndBack() throws Exception {
        press(DOWN);
        press(FIRE);
        waitState(STATE.HELP, 5);
        press(FIRE);
        waitState(STATE.MENU, 5);
    }

    @Test
    public void t06_aboutAndBack() throws Exception {
        press(UP); // the menu starts again on its first line; UP wraps to exit, UP again to about
        press(UP);
        press(FIRE);
        waitState(STATE.ABOUT, 5);
        press(FIRE);
        waitState(STATE.MENU, 5);
    }

    @Test
    public void t07_chooseLevelRefusesLockedOpensOpen() throws Exception {
        // The first line is "new game".
        press(FIRE);
        waitState(STATE.CHOOSELEVEL, 5);
        // On a first run the choice starts at map 0.
        assertEquals(0, game.LoadMapNumber);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        // Three steps right from map 0.
        assertEquals(3, game.LoadMapNumber);
        press(FIRE); // desert and beyond are locked at the start
        press(LEFT);
        assertEquals(2, game.LoadMapNumber);
        press(FIRE);
        // The pause gives a refused choice time to show it was ignored.
        Thread.sleep(300);
        assertState(STATE.CHOOSELEVEL);
        press(LEFT);
        waitPixel("desert drawn locked", 190, 250, 0x969696); // the lock placeholder
        waitPixel("forest drawn open", 110, 250, 0x3c783c); // the maps placeholder
        // The forest is the only map open at the start.
        press(FIRE);
        waitState(STATE.START_GAME, 10);
        assertEquals(1, game.LoadMapNumber);
    }

    @Test
    public void t08_memoryReadoutOnScreensThatCallIt() throws Exception {
        // back to the menu through the pause menu, whose "main menu" opens the splash
        press(KEY_9);
        // The third line of the pause menu is "main menu".
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(STATE.SPLASH, 5);
        // The memory readout is drawn in the top-left corner.
        int digits = 0x78c8ff; // the digits font placeholder
        waitPixel("memory readout on the splash", 1, 1, digits);
        press(FIRE);
        waitState(STATE.MENU, 10);
        waitPixel("memory readout on the menu", 1, 1, digits);
    }

    @Test
    public void t09_exitFromMenuDestroysMidlet() throws Exception {
        // From the first line, UP wraps round to "exit".
        press(UP);
        press(FIRE);
        waitDestroyed();
    }
}
