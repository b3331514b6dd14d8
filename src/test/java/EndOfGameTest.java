/*
 * Gives the player every city but city 11 and moves its defender away, so K2, SELECT takes it at
 * once. Then checks that the end text appears and that K5 returns to the main menu in state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndOfGameTest {
    @Test
    public void takingTheLastCityShowsTheEndTextAndAKeyReturnsToTheMenu() {
        GameScreen2 map = Phone.newGameInPhase(1);
        for (int i = 0; i < map.cities.length; i++) {
            if (i != 10) {
                map.cities[i].faction = map.playerFaction;
            }
        }
        map.generals[18].cityId = 12;
        Phone.press(Phone.K2, Phone.SELECT);
        Phone.waitUntil("the end text", () -> map.state == 38 && map.frame > 5);
        // mapTexts[51] ends the result text when one faction holds every city, as MapRulesTest
        // also checks.
        assertTrue(map.buildResultMessage().endsWith(Phone.game.gameData.mapTexts[51]));
        Phone.press(Phone.K5);
        Phone.waitUntil("the main menu", () -> Phone.game.currentScreen == Phone.game.mainMenu);
        assertEquals(0, Phone.game.mainMenu.state);
    }
}
