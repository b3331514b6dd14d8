/*
 * Builds a new phase-1 game at city 1 for each test and walks summer commands by keys, checking
 * map.state at each step. K1 trains (31, 16, 17), K2 attacks (15, 4, 5, 6, 7), K3 opens 32 and K4
 * opens 13. A finished training or capture costs one turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The summer commands of a city of the player's (state 1). */
public class PhaseOneTest {
    static GameScreen2 summer() {
        GameScreen2 map = Phone.newGameInPhase(1);
        assertEquals(1, map.cityIndex);
        return map;
    }

    @Test
    public void trainingAddsSoldiersUpToAThousand() {
        GameScreen2 map = summer();
        int turns = map.turns;
        Phone.press(Phone.K1);
        assertEquals(31, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(16, map.state);
        // 800 + 500 = 1300 is cut back to 1000.
        Phone.rolls(5);
        Phone.press(Phone.SELECT);
        assertEquals(17, map.state);
        assertEquals("800 soldiers and a roll of 500 end at 1000", 1000, map.generals[0].unit.soldiers);
        assertEquals(turns - 1, map.turns);
    }

    @Test
    public void anAttackTicksGeneralsRecruitsAndDismissesThenAsksToConfirm() {
        GameScreen2 map = summer();
        CityInfo city = map.cities[0];
        Phone.press(Phone.K2);
        assertEquals(15, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(11, map.targetCity);
        assertEquals(4, map.state);
        Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(5, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(6, map.state);
        UnitType unit = map.generals[0].unit;
        int gold = city.gold, food = city.food;
        // UP recruits 100 soldiers, 800 to 900, charging the unit's goldCost and foodCost to the
        // city. Two more UPs stop at 1000, and DOWN back to 900 leaves a single charge.
        Phone.press(Phone.UP);
        assertEquals(900, unit.soldiers);
        assertEquals(gold - unit.goldCost, city.gold);
        assertEquals(food - unit.foodCost, city.food);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals("capped at 1000", 1000, unit.soldiers);
        Phone.press(Phone.DOWN);
        assertEquals(900, unit.soldiers);
        assertEquals(gold - unit.goldCost, city.gold);
        Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        assertEquals(7, map.state);
        // The confirmation screen has already set canCapture and playerPhase on the battle screen;
        // DOWN, SELECT declines and returns to state 5.
        assertTrue(Phone.game.battleScreen.canCapture);
        assertTrue(Phone.game.battleScreen.playerPhase);
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals("not confirmed", 5, map.state);
        Phone.press(Phone.BACK, Phone.BACK, Phone.BACK);
        assertEquals(1, map.state);
    }

    @Test
    public void anAttackOnACityWithNoGeneralsTakesItAtOnce() {
        GameScreen2 map = summer();
        // Moving general 18, city 11's defender, to city 12 leaves city 11 empty, so K2, SELECT
        // captures it without a battle and spends a turn.
        map.generals[18].cityId = 12;
        int turns = map.turns;
        Phone.press(Phone.K2, Phone.SELECT);
        assertEquals(map.playerFaction, map.cities[10].faction);
        assertEquals(Phone.game.gameData.mapTexts[40] + map.cities[10].name, map.message);
        assertEquals(turns - 1, map.turns);
        Phone.waitForMenu(map);
    }

    @Test
    public void moveAndExchangeOpenOnKeys3And4() {
        GameScreen2 map = summer();
        Phone.press(Phone.K3);
        assertEquals(32, map.state);
        Phone.press(Phone.BACK, Phone.K4);
        assertEquals(13, map.state);
    }
}
