/*
 * Starts the MIDlet, checks it has a context, picks exit on the main menu (LEFT from item 0 wraps
 * to item 4), and waits for the context to go.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitOnTheMainMenuEndsTheMidlet() {
        final GameCanvas game = Phone.start();
        assertNotNull(MIDletBridge.getMIDletContext(game.app));
        Phone.press(Phone.LEFT, Phone.SELECT);
        Phone.waitUntil("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(game.app) == null);
    }
}
