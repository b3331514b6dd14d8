/*
 * Starts the game on the headless phone and checks that the main menu appears with its cover image
 * and texts loaded, and that the image cache wraps round.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheIntroThenTheMainMenu() {
        GameCanvas game = Phone.start();
        assertSame(game.mainMenu, game.currentScreen);
        assertNotNull("menu images loaded", game.mainMenu.coverImage);
        assertNotNull("texts read from /1.txt", game.gameData.menuItems);
        assertSame("after the last image the cache starts again at the first", game.mainMenu.mainImage, game.nextImage());
    }
}
