/*
 * Checks that a game saved through the system menu and loaded from the main menu comes back field
 * for field. The test saves during the second city's orders, then spends another order so the live
 * game differs from the save before it quits and loads. The saved helper flattens every compared
 * value into one int row, so a single array comparison covers them all.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Random;

import org.junit.Test;

public class SaveLoadTest {
    /** Everything a save holds, in one row. */
    static int[] saved(GameScreen2 map) {
        // factionPower is private, so it is read through reflection.
        byte[] power = (byte[]) Phone.field(map, "factionPower");
        // Five header values, then five per city and three per general.
        int[] row = new int[5 + power.length + 5 * map.cities.length + 3 * map.generals.length];
        int n = 0;
        row[n++] = map.year;
        row[n++] = map.turnPhase;
        row[n++] = map.cityIndex;
        row[n++] = map.turns;
        row[n++] = map.playerFaction;
        for (int i = 0; i < power.length; i++) {
            row[n++] = power[i];
        }
        for (int i = 0; i < map.cities.length; i++) {
            CityInfo c = map.cities[i];
            row[n++] = c.faction;
            row[n++] = c.agriculture;
            row[n++] = c.commerce;
            row[n++] = c.gold;
            row[n++] = c.food;
        }
        for (int i = 0; i < map.generals.length; i++) {
            row[n++] = map.generals[i].faction;
            row[n++] = map.generals[i].cityId;
            row[n++] = map.generals[i].unit.soldiers;
        }
        return row;
    }

    @Test
    public void loadRestoresTheSavedGameAndResumesThere() {
        GameScreen2 first = Phone.newGame();
        Phone.game.random = new Random(11);
        Phone.press(Phone.K1, Phone.SELECT);
        Phone.waitForMenu(first);
        Phone.press(Phone.K5);
        Phone.waitForMenu(first);
        Phone.press(Phone.K4, Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.SELECT);
        Phone.waitForMenu(first);
        Phone.press(Phone.K8, Phone.DOWN, Phone.SELECT);
        Phone.waitForMenu(first);
        int[] saved = saved(first);
        // This farmland order comes after the save and must be missing from the loaded game.
        Phone.press(Phone.K1, Phone.SELECT);
        Phone.waitForMenu(first);
        Phone.toMainMenu(first);

        // The second main menu entry loads.
        Phone.press(Phone.RIGHT, Phone.SELECT);
        GameCanvas game = Phone.game;
        Phone.waitUntil("the loaded game", () -> game.currentScreen == game.gameScreen);
        GameScreen2 loaded = game.gameScreen;
        assertNotSame(first, loaded);
        Phone.waitForMenu(loaded);
        assertEquals(2, loaded.cityIndex);
        assertArrayEquals(saved, saved(loaded));
        // The label is the very String of season 0, so on load it comes from the season names.
        assertSame(loaded.getSeasonName(0), loaded.turnLabel);
    }
}
