/*
 * Opens the battle menu in a one-general attack, presses UP then SELECT, and waits for the
 * MIDlet's context to go.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class BattleExitTest {
    @Test
    public void exitInTheBattleMenuEndsTheMidlet() {
        Phone.battleMenu(BattleTest.attack(1));
        Phone.press(Phone.UP, Phone.SELECT);
        Phone.waitUntil("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Phone.game.app) == null);
    }
}
