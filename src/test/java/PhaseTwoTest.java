/*
 * Builds a new phase-2 game at city 1 for each test and checks autumn commands by keys: K1 raises
 * power, K2 persuades a general, K3 opens state 32 and K4 state 31. A command the city cannot pay
 * for leaves the menu in state 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The autumn commands of a city of the player's (state 2). */
public class PhaseTwoTest {
    static GameScreen2 autumn() {
        GameScreen2 map = Phone.newGameInPhase(2);
        assertEquals(1, map.cityIndex);
        return map;
    }

    @Test
    public void raisingThePowerCosts150Gold() {
        GameScreen2 map = autumn();
        CityInfo city = map.cities[0];
        byte[] power = (byte[]) Phone.field(map, "factionPower");
        // 149 gold is one short of the 150 the command needs. At 150 it opens state 21, and with
        // roll 2 power goes from 21 to 24 and gold to 0.
        city.gold = 149;
        Phone.press(Phone.K1);
        assertEquals(2, map.state);
        city.gold = 150;
        Phone.press(Phone.K1);
        assertEquals(21, map.state);
        Phone.rolls(2);
        Phone.press(Phone.SELECT);
        assertEquals(22, map.state);
        assertEquals(0, city.gold);
        assertEquals(21 + 3, power[0]);
    }

    @Test
    public void aPersuadedGeneralJoinsOrRefusesFor500Gold() {
        GameScreen2 map = autumn();
        CityInfo city = map.cities[0];
        // 499 is one short of the 500 persuading costs. With 1000, roll 0 wins general 24, who
        // joins city 1 and leaves 500 gold.
        city.gold = 499;
        Phone.press(Phone.K2);
        assertEquals(2, map.state);
        city.gold = 1000;
        Phone.press(Phone.K2);
        assertEquals(27, map.state);
        Phone.press(Phone.SELECT);
        assertEquals(28, map.state);
        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(29, map.state);
        Phone.rolls(0);
        Phone.press(Phone.SELECT);
        assertEquals(30, map.state);
        assertEquals(500, city.gold);
        GeneralInfo free = map.generals[24];
        assertEquals(free.name + Phone.game.gameData.persuadeResults[0], map.message);
        assertEquals(map.playerFaction, free.faction);
        assertEquals(1, free.cityId);

        Phone.waitForMenu(map);
        // A second try targets the ruler, general 18: roll 1 is a refusal, so it stays in faction
        // 5 and the 500 gold is still spent.
        Phone.press(Phone.K2, Phone.SELECT, Phone.SELECT);
        Phone.rolls(1);
        Phone.press(Phone.SELECT);
        GeneralInfo ruler = map.generals[18];
        assertEquals(ruler.name + Phone.game.gameData.persuadeResults[1], map.message);
        assertEquals(5, ruler.faction);
        assertEquals(0, city.gold);
    }

    @Test
    public void moveAndTrainOpenOnKeys3And4() {
        GameScreen2 map = autumn();
        Phone.press(Phone.K3);
        assertEquals(32, map.state);
        Phone.press(Phone.BACK, Phone.K4);
        assertEquals(31, map.state);
    }
}
