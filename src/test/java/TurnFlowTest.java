/*
 * Follows the turn cycle across phases and checks the turns of AI cities, forcing random draws
 * with Phone.rolls and reseeding once the forced values are used. Harvest and trade are checked as
 * plain sums taken at the menu before each phase change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Random;

import org.junit.Test;

public class TurnFlowTest {
    @Test
    public void afterTheLastCityThePhaseAdvancesWithHarvestAndTrade() {
        GameScreen2 map = Phone.newGameInPhase(1);
        String[] seasons = Phone.game.gameData.seasonNames;
        assertEquals(209, map.year);
        assertSame(seasons[1], map.turnLabel);
        int[] food = new int[map.cities.length];
        for (int i = 0; i < food.length; i++) {
            // Expected food after the harvest is current food plus farmland; for example, 300 food
            // with 120 farmland should become 420.
            food[i] = map.cities[i].food + map.cities[i].agriculture;
        }
        Phone.toPhase(map, 2);
        assertSame(seasons[2], map.turnLabel);
        int[] gold = new int[map.cities.length];
        for (int i = 0; i < food.length; i++) {
            assertEquals("farmland harvested in city " + (i + 1), food[i], map.cities[i].food);
            gold[i] = map.cities[i].gold + map.cities[i].commerce;
        }
        Phone.toPhase(map, 0);
        // Passing from phase 2 back to 0 starts a new year, 209 to 210.
        assertEquals(210, map.year);
        assertSame(seasons[0], map.turnLabel);
        for (int i = 0; i < gold.length; i++) {
            assertEquals("commerce paid in city " + (i + 1), gold[i], map.cities[i].gold);
        }
    }

    @Test
    public void anAiCityRecruitsAFreeGeneral() {
        GameScreen2 map = Phone.newGame();
        Phone.press(Phone.K5);
        Phone.waitForMenu(map);
        Phone.press(Phone.K5);
        Phone.waitForMenu(map);
        // city 4 rolls no recruit, city 5 rolls one and trains him by 200
        Phone.rolls(5, 0, 2);
        Phone.press(Phone.K5);
        Phone.waitUntil("the recruit notice", () -> map.state == 39);
        // rolls yields 0 once its values are used up, so a real seed takes over for the rest of
        // the AI turn.
        Phone.game.random = new Random(1);
        GeneralInfo free = map.generals[26];
        assertEquals(5, map.cityIndex);
        assertEquals(3, free.faction);
        // The recruit, generals[26], now serves faction 3 with 700 soldiers.
        assertEquals(700, free.unit.soldiers);
        String[] q = Phone.game.gameData.mapTexts;
        assertEquals(free.name + q[46] + map.factions[3][0] + q[47], map.message);
        Phone.waitForMenu(map);
    }

    /** Summer: city 4 lays siege to city 2, defended by Zhang Liao unless he is sent to city 1. */
    static GameScreen2 siegeOfCity2(boolean defended) {
        GameScreen2 map = Phone.newGameInPhase(1);
        Phone.press(Phone.K5);
        Phone.waitForMenu(map);
        Phone.press(Phone.K5);
        Phone.waitForMenu(map);
        if (!defended) {
            // Sending generals[2] to city 1 leaves city 2 without a defender.
            map.generals[2].cityId = 1;
        }
        // city 4 rolls no recruit, then a siege of city 2
        Phone.rolls(5, 0);
        Phone.press(Phone.K5);
        Phone.waitUntil("the siege warning", () -> map.state == 37);
        return map;
    }

    @Test
    public void anUndefendedCityFallsToAnAiSiegeAtOnce() {
        GameScreen2 map = siegeOfCity2(false);
        assertEquals(4, map.cityIndex);
        assertEquals(2, map.targetCity);
        Phone.press(Phone.K5);
        Phone.game.random = new Random(1);
        // With no defender, city 2 changes hands at once and generals[12] moves in.
        assertEquals(3, map.cities[1].faction);
        assertEquals("Yuan Shao moved in", 2, map.generals[12].cityId);
        // State 14 shows the AI turn carrying on after the fall.
        Phone.waitUntil("the AI turn going on", () -> map.state == 14);
        Phone.waitForMenu(map);
    }
}
