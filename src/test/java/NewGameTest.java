/*
 * Starts a new game with Random seeded 3, waits past frame 28 of the faction choice, and picks the
 * row two DOWN presses reach. Follows the AI turn to the menu of the player's first city, checking
 * faction 1, phase 0 in city 9, that city's turns and a label naming season 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void theFactionChoiceLeadsThroughTheAiTurnsToThePlayersFirstCity() {
        GameCanvas game = Phone.start();
        game.random = new Random(3);
        Phone.press(Phone.SELECT);
        Phone.waitUntil("faction choice", () -> game.gameScreen != null && game.currentScreen == game.gameScreen
                && game.gameScreen.frame > 28);
        GameScreen2 map = game.gameScreen;
        assertEquals(8, map.state);
        Phone.press(Phone.DOWN, Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("the second row of the choice is faction 1", 1, map.playerFaction);
        Phone.waitUntil("an AI turn", () -> map.state == 14);
        Phone.waitForMenu(map);
        assertEquals(0, map.turnPhase);
        assertEquals("city 9 is the first of faction 1", 9, map.cityIndex);
        assertEquals(map.cities[8].turns, map.turns);
        assertTrue(map.getSeasonName(0).equals(map.turnLabel));
    }
}
