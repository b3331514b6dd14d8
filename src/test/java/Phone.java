import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: starts GameAppBase in MicroEmulator headless (once per test JVM) and
 * plays it with the game's raw key codes.
 */
public class Phone {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, BACK = -22;
    public static final int K1 = 49, K2 = 50, K3 = 51, K4 = 52, K5 = 53, K6 = 54, K7 = 55, K8 = 56;

    static GameCanvas game;

    /** Starts the MIDlet and waits for the main menu. */
    public static GameCanvas start() {
        if (game == null) {
            Headless.main(new String[] {"--device", "device/device.xml", "--appclassloader", "system",
                    "--rms", "memory", "GameAppBase"});
            waitUntil("main menu", () -> display() != null && display().getCurrent() instanceof GameCanvas
                    && ((GameCanvas) display().getCurrent()).currentScreen instanceof MainMenuScreen);
            game = (GameCanvas) display().getCurrent();
        }
        return game;
    }

    /** Starts a new game of faction 0 from the main menu, going back there first when a game is running. */
    public static GameScreen2 newGame() {
        start();
        if (game.currentScreen instanceof BattleScreen) {
            BattleScreen battle = (BattleScreen) game.currentScreen;
            waitUntil("the player's turn", () -> battle.state == 1 && battle.playerTurn);
            battleMenu(battle);
            press(DOWN, DOWN, SELECT);
            waitUntil("the map", () -> game.currentScreen == game.gameScreen);
        }
        if (game.currentScreen instanceof GameScreen2) {
            toMainMenu(game.gameScreen);
        }
        press(SELECT);
        waitUntil("faction choice", () -> game.gameScreen != null && game.currentScreen == game.gameScreen
                && game.gameScreen.state == 8 && game.gameScreen.frame > 28);
        GameScreen2 map = game.gameScreen;
        press(SELECT);
        waitForMenu(map);
        return map;
    }

    /** Moves the battle's cursor up off the unit it is on and opens the battle menu there. */
    public static void battleMenu(BattleScreen battle) {
        int y = battle.cursorY;
        holdUntil(UP, "the cursor moved", () -> battle.cursorY != y);
        press(SELECT);
    }

    /** A new game of faction 0, played on to the first command menu of the given phase. */
    public static GameScreen2 newGameInPhase(int phase) {
        GameScreen2 map = newGame();
        // a seed with no AI siege on the way through the summer
        game.random = new Random(1);
        toPhase(map, phase);
        return map;
    }

    /** Waits until a city of the player's shows its command menu with orders left. */
    public static void waitForMenu(GameScreen2 map) {
        try {
            waitUntil("the player's command menu", () -> game.currentScreen == map && map.state == map.turnPhase
                    && map.turns > 0 && map.cities[map.cityIndex - 1].faction == map.playerFaction);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", still in state " + map.state + " of city " + map.cityIndex);
        }
    }

    /** Ends the orders of the player's cities until the given phase's menu opens. */
    public static void toPhase(GameScreen2 map, int phase) {
        waitForMenu(map);
        while (map.turnPhase != phase) {
            press(K5);
            waitForMenu(map);
        }
    }

    /** System menu, third entry: back to the main menu. */
    public static void toMainMenu(GameScreen2 map) {
        waitForMenu(map);
        press(K8, DOWN, DOWN, SELECT);
        waitUntil("main menu", () -> game.currentScreen == game.mainMenu);
    }

    /** Makes the following rolls of GameCanvas.randomInt(min, max) come out as min + each value. */
    public static void rolls(final int... values) {
        game.random = new Random() {
            int next;

            public int nextInt() {
                return next < values.length ? values[next++] : 0;
            }
        };
    }

    /** Reads a private field of one of the game's objects. */
    public static Object field(Object of, String name) {
        try {
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases each key, giving the game a few frames after each. */
    public static void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = display();
            display.keyPressed(key);
            display.keyReleased(key);
            sleep(250);
        }
    }

    /** Holds a key down for a number of milliseconds. */
    public static void hold(int key, int millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(250);
    }

    /** Holds a key down until something happens. */
    public static void holdUntil(int key, String what, BooleanSupplier condition) {
        display().keyPressed(key);
        try {
            waitUntil(what, condition);
        } finally {
            display().keyReleased(key);
            sleep(250);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
