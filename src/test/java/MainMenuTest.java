/*
 * Checks main menu moves and sub-screens on a fresh start. Items run 0 start, 1 load, 2 help, 3
 * about, 4 exit; K6 moves like RIGHT and K4 like LEFT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void leftAndRightWrapAndHelpAndAboutReturnWithBack() {
        GameCanvas game = Phone.start();
        MainMenuScreen menu = game.mainMenu;
        Phone.press(Phone.LEFT);
        assertEquals("left from start wraps to exit", 4, menu.selectedItem);
        Phone.press(Phone.RIGHT);
        assertEquals("right from exit wraps to start", 0, menu.selectedItem);
        // From item 0, K6 and RIGHT reach help at item 2. After BACK, K6 reaches about at item 3,
        // and three K4 presses bring the cursor back to 0.
        Phone.press(Phone.K6, Phone.RIGHT, Phone.SELECT);
        assertEquals("help", 1, menu.state);
        Phone.press(Phone.BACK);
        assertEquals(0, menu.state);
        Phone.press(Phone.K6, Phone.SELECT);
        assertEquals("about", 2, menu.state);
        Phone.press(Phone.BACK, Phone.K4, Phone.K4, Phone.K4);
        assertEquals(0, menu.state);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void loadWithoutASaveShowsItsMessageAndStaysOnTheMenu() {
        GameCanvas game = Phone.start();
        Phone.press(Phone.RIGHT, Phone.SELECT);
        assertTrue(game.mainMenu.showMessage);
        assertSame(game.mainMenu, game.currentScreen);
        Phone.press(Phone.LEFT);
    }
}
