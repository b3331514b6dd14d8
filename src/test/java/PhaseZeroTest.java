/*
 * Drives the eight spring command keys of the player's first city through the Phone harness and
 * checks the map's state number, the city's stores and the orders left after each key sequence.
 * Each test begins at the command menu with a freshly seeded random source, so the random gains
 * are repeatable. Orders are separated by waitForMenu because a result screen has to finish before
 * the menu takes the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** The spring commands of a city of the player's (state 0), keys 1 to 8. */
public class PhaseZeroTest {
    /**
     * Phone.game lives for the whole JVM, so seed 7 is set after each new game to keep later draws
     * independent of earlier tests.
     */
    static GameScreen2 newGame() {
        GameScreen2 map = Phone.newGame();
        Phone.game.random = new Random(7);
        return map;
    }

    @Test
    public void farmlandAndCommerceSpendGoldAndAnOrder() {
        GameScreen2 map = newGame();
        CityInfo city = map.cities[map.cityIndex - 1];
        int gold = city.gold, farmland = city.agriculture, commerce = city.commerce, turns = map.turns;
        Phone.press(Phone.K1);
        assertEquals(9, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(10, map.state);
        assertEquals(gold - 100, city.gold);
        // The gain is random, so only its range is checked: farmland at 100 must end between 140
        // and 180.
        assertTrue(city.agriculture >= farmland + 40 && city.agriculture <= farmland + 80);
        Phone.waitForMenu(map);
        Phone.press(Phone.K2, Phone.SELECT);
        // Farmland cost 100 above, so commerce accounts for the other 200.
        assertEquals(gold - 300, city.gold);
        assertTrue(city.commerce >= commerce + 40 && city.commerce <= commerce + 80);
        assertEquals(turns - 2, map.turns);
    }

    @Test
    public void tooLittleGoldShowsTheGoldMessageAndKeepsTheMenu() {
        GameScreen2 map = newGame();
        CityInfo city = map.cities[map.cityIndex - 1];
        // 199 covers farmland at 100 but not commerce at 200.
        city.gold = 199;
        Phone.press(Phone.K2);
        // Without enough gold the menu stays open and shows the gold message instead of a confirm
        // screen.
        assertEquals(0, map.state);
        assertTrue(map.showGoldMsg);
        Phone.press(Phone.K1);
        assertEquals("99 is not enough for farmland, 199 is", 9, map.state);
        // RIGHT moves to the second choice, and SELECT there cancels without spending.
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals("cancelled", 0, map.state);
        city.gold = 99;
        // At 99 even farmland is refused, and no gold is taken.
        Phone.press(Phone.K1);
        assertEquals(0, map.state);
        assertEquals(99, city.gold);
    }

    @Test
    public void theExchangeAppliesOnConfirmOnly() {
        GameScreen2 map = newGame();
        CityInfo city = map.cities[map.cityIndex - 1];
        int gold = city.gold, food = city.food;
        Phone.press(Phone.K3);
        assertEquals(13, map.state);
        // Holding 8 moves gold into the working map.gold and map.food at 10 food per gold; for
        // example, 5 gold spent gives 50 food.
        Phone.hold(Phone.K8, 600);
        assertTrue("gold turned into food", map.gold < gold && map.food == food + (gold - map.gold) * 10);
        // Cancelling leaves the city unchanged, since only the working copies moved.
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertEquals(0, map.state);
        assertEquals(gold, city.gold);
        assertEquals(food, city.food);
        Phone.press(Phone.K3);
        Phone.hold(Phone.K2, 600);
        assertTrue("food turned into gold", map.gold > gold);
        Phone.press(Phone.SELECT);
        assertEquals(map.gold, city.gold);
        assertEquals(map.food, city.food);
    }

    @Test
    public void moveSendsTickedGeneralsAndGoldToANeighbouringOwnCity() {
        GameScreen2 map = newGame();
        CityInfo from = map.cities[0], to = map.cities[1];
        int gold = from.gold, otherGold = to.gold;
        Phone.press(Phone.K4);
        assertEquals(32, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(33, map.state);
        // These keys in state 33 end with generals[0] in city 2, as cityId counts cities from 1.
        Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(34, map.state);
        assertEquals("Cao Cao moved to city 2", 2, map.generals[0].cityId);
        // Holding DOWN sets the amount of gold to send; the test needs only that it is above zero.
        Phone.hold(Phone.DOWN, 600);
        Phone.press(Phone.SELECT);
        assertEquals(0, map.state);
        assertTrue(map.transferAmount > 0);
        assertEquals(gold - map.transferAmount, from.gold);
        assertEquals(otherGold + map.transferAmount, to.gold);
    }

    @Test
    public void endingTheOrdersGoesToTheNextCity() {
        GameScreen2 map = newGame();
        Phone.press(Phone.K5);
        Phone.waitForMenu(map);
        // City 2 is also the player's, since waitForMenu only returns at a player's city, and
        // map.turns is reloaded from it.
        assertEquals(2, map.cityIndex);
        assertEquals(map.cities[1].turns, map.turns);
    }

    @Test
    public void theBrowserShowsEveryCityAndItsGenerals() {
        GameScreen2 map = newGame();
        Phone.press(Phone.K6);
        assertEquals(24, map.state);
        // UP from the first city wraps round to the last, city 14.
        Phone.press(Phone.UP, Phone.SELECT);
        assertEquals("the last city", 14, map.targetCity);
        assertEquals(25, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(26, map.state);
        Phone.press(Phone.BACK, Phone.BACK);
        assertEquals(0, map.state);
    }

    @Test
    public void anEventChangesTheCityAndSaysSo() {
        GameScreen2 map = newGame();
        int turns = map.turns;
        // These three draws fix the event: its message is eventTexts[6] followed by 60, and city 1
        // ends at 860 gold.
        Phone.rolls(0, 1, 9);
        Phone.press(Phone.K7);
        assertEquals(23, map.state);
        assertEquals(Phone.game.gameData.eventTexts[6] + "60", map.message);
        assertEquals(860, map.cities[0].gold);
        Phone.waitForMenu(map);
        assertEquals(turns - 1, map.turns);
    }

    @Test
    public void theSystemMenuGoesBackSavesAndLeaves() {
        GameScreen2 map = newGame();
        Phone.press(Phone.K8);
        assertEquals(35, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(0, map.state);
        assertFalse(SaveStore.exists());
        // The second entry saves and shows state 36 before the menu returns.
        Phone.press(Phone.K8, Phone.DOWN, Phone.SELECT);
        assertEquals(36, map.state);
        assertTrue(SaveStore.exists());
        Phone.waitForMenu(map);
        Phone.toMainMenu(map);
    }

    @Test
    public void fortyFourPressesOf4InTheBrowserShowTheHiddenList() {
        GameScreen2 map = newGame();
        Phone.press(Phone.K6);
        // The hidden list needs exactly 44 presses of 4; 43 are not enough, and one more turns it
        // off.
        for (int i = 0; i < 43; i++) {
            Phone.press(Phone.K4);
        }
        assertFalse(map.showHelp);
        Phone.press(Phone.K4);
        assertTrue(map.showHelp);
        assertTrue(Phone.game.gameData.verifyData.length > 0);
        Phone.press(Phone.K4);
        assertFalse(map.showHelp);
        Phone.press(Phone.BACK);
    }
}
