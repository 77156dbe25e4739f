import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FarmaMidlet in MicroEmulator the way the host does, presses keys through the
 * emulator and reads what the game did. Each test class is one MIDlet run in a JVM of its
 * own; its tests walk the game in name order.
 */
public abstract class GameRun {
    /**
     * Negative codes are the arrow and fire codes the device sends; 49, 51 and 57 are the ASCII
     * codes of the keys 1, 3 and 9.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
                     KEY_1 = 49, KEY_3 = 51, KEY_9 = 57;
    /**
     * Static because every test in a class drives the same running MIDlet, in name order.
     */
    static GraphElements game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader is used so that the test and the game share one copy of
        // FarmaMidlet and GraphElements; otherwise _theMIDlet and _state would be read from other
        // copies.
        Headless.main(new String[] {"--usesystemclassloader",
                "--device", "org/microemu/device/large/device.xml", "FarmaMidlet"});
        game = (GraphElements) field(FarmaMidlet._theMIDlet, "canvas");
        // Startup plays the logo first, so this wait is long.
        waitState(STATE.IFSOUND, 30);
    }

    /** One clean press, then waits until the game's loop has read it. */
    static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(FarmaMidlet._theMIDlet).getDisplayAccess();
        // Press and release are sent under the canvas monitor, the same one pauseFor writes under.
        synchronized (game) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
        // GameCanvas latches a press until getKeyStates reads it, so a latched state of 0 means
        // the loop has taken the key.
        waitFor("key " + key + " read", 10,
                () -> ((Integer) field(game, GameCanvas.class, "latchedKeyState")) == 0);
        Thread.sleep(100); // the loop acts on the key after reading it
    }

    static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // Multiplying by 1000L keeps the product in long, so large second counts cannot overflow
        // int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            // The condition is checked once before the deadline is; a condition already true never
            // fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitState(int state, int seconds) throws Exception {
        waitFor("state " + state, seconds, () -> GraphElements._state == state);
    }

    static void waitDestroyed() throws Exception {
        waitFor("MIDlet destroyed", 5, () -> (Boolean) field(FarmaMidlet._theMIDlet, MIDlet.class, "destroyed"));
    }

    /** Start, sound question (yes), splash: ends in the main menu. */
    static void toMenu() throws Exception {
        press(RIGHT);
        press(FIRE);
        waitState(STATE.SPLASH, 5);
        press(FIRE);
        waitState(STATE.MENU, 10);
    }

    /** From the main menu, "new game", then the level LoadMapNumber + moves, loaded. */
    static void loadLevel(int moves) throws Exception {
        press(FIRE);
        waitState(STATE.CHOOSELEVEL, 5);
        // Negative moves step left. With 0, the map already shown in the choice is loaded.
        for (int i = 0; i < Math.abs(moves); i++) press(moves > 0 ? RIGHT : LEFT);
        press(FIRE);
        waitState(STATE.START_GAME, 10);
    }

    /** Sets the frames left before the next wave starts. */
    static void pauseFor(int frames) {
        synchronized (game) {
            GraphElements.PauseTimeCounter = frames;
        }
    }

    /** Waits for the pause between waves and holds the game there. */
    static void holdPause() throws Exception {
        // Between waves the pause is active and no enemy is walking. The counter is then pushed
        // far out so that no wave starts during the checks.
        waitFor("pause between waves", 30, () -> game.ActivatePause && !game.WalkTime);
        pauseFor(100000);
    }

    /** Waits until the game has drawn two more frames of play. */
    static void frames() throws Exception {
        for (int i = 0; i < 2; i++) {
            // The counter changes once per frame. The first change may belong to a frame already
            // running, so waiting for two changes ensures one whole frame after the call.
            int timer = game.weatherActivateTimer;
            waitFor("a frame", 5, () -> game.weatherActivateTimer != timer);
        }
    }

    /** Cells {column, row} of a road straight down or up column c, from row to row. */
    static int[][] column(int c, int from, int to) {
        // Both ends are included: column(5, 2, 21) gives 20 cells, and column(7, 17, 6) gives 12
        // cells counting up the screen.
        int[][] cells = new int[Math.abs(to - from) + 1][];
        for (int k = 0; k < cells.length; k++) cells[k] = new int[] {c, from < to ? from + k : from - k};
        return cells;
    }

    /** The enemy's road: the cells {column, row} of its pieces in step order, and no other step on the way. */
    static void assertRoad(int[][]... pieces) throws Exception {
        // The matrix is indexed [column][row] and holds step numbers from 1; a cell that is not on
        // the road holds 0 or less.
        int[][] way = (int[][]) field(game, "EnemyWayMatrix");
        int steps = 0, k = 0;
        for (int[] column : way) {
            for (int step : column) if (step > 0) steps++;
        }
        for (int[][] piece : pieces) {
            // Steps must be numbered 1, 2, 3 … in exactly the order the cells are given.
            for (int[] cell : piece) assertEquals(++k, way[cell[0]][cell[1]]);
        }
        // No step may exist beyond the listed cells, and the counter must match the step count.
        assertEquals(k, steps);
        assertEquals(k, game.EnemyWayCounter);
    }

    static int[][] map() throws Exception {
        return (int[][]) field(game, "farma_map");
    }

    static int playerState(String name) throws Exception {
        return ((Player) field(game, name)).getState();
    }

    /** RGB of the screen buffer the game draws on. */
    static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) field(game, GameCanvas.class, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so the result compares with plain 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /** Waits until the game draws that colour there (screens are redrawn piece by piece). */
    static void waitPixel(String what, int x, int y, int rgb) throws Exception {
        waitFor(what, 5, () -> pixel(x, y) == rgb);
    }

    static Object field(Object o, String name) throws Exception {
        return field(o, o.getClass(), name);
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, so inherited fields need their
        // declaring class, such as GameCanvas or MIDlet.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void assertState(int state) {
        assertEquals(state, GraphElements._state);
    }
}
