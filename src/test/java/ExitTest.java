/*
 * Drives the menu through key presses and checks the canvas state, the exiting flag, and whether a
 * request to open the link was reported. A listener registered once before all tests records every
 * reported message text in a shared vector. Each test empties that vector after reaching the menu,
 * so only its own messages count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Leaving the game. The exit entry asks first; the more-games screen and entry open the
 * link. Quitting destroys the MIDlet (the headless host stays up), so every test starts afresh.
 */
public class ExitTest {
    static final String LINK = "MIDlet requests that the device handle the following URL: http://portal.example/go/link";
    /**
     * Static so the one listener and every test share it; waitForLink matches the whole message
     * text exactly.
     */
    static final Vector messages = new Vector();

    @BeforeClass
    public static void listen() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
    }

    GameCanvas exitEntry() throws Exception {
        GameCanvas c = Phone.toMenu();
        // Cleared only after the menu is reached, so messages from startup or earlier tests are
        // ignored.
        messages.removeAllElements();
        c.stage.selectedItem = 6;
        Phone.press(Phone.KEY_5);
        assertEquals("asks to confirm", 6, c.state);
        return c;
    }

    @Test
    public void noReturnsToTheMenu() throws Exception {
        GameCanvas c = exitEntry();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, c.state);
        assertEquals(0, c.stage.state);
        assertTrue(!c.exiting);
    }

    @Test
    public void yesShowsMoreGamesWhoseLeftSoftKeyOpensTheLinkAndQuits() throws Exception {
        GameCanvas c = exitEntry();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, c.state);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(c.exiting);
        waitForLink();
    }

    @Test
    public void moreGamesRightSoftKeyQuitsWithoutTheLink() throws Exception {
        GameCanvas c = exitEntry();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(c.exiting);
        // Absence cannot be polled, so a fixed half-second wait gives any link request time to
        // arrive before the vector is checked.
        Thread.sleep(500);
        assertTrue(messages.isEmpty());
    }

    @Test
    public void moreGamesEntryOpensTheLinkAndQuits() throws Exception {
        GameCanvas c = Phone.toMenu();
        messages.removeAllElements();
        c.stage.selectedItem = 2;
        Phone.press(Phone.KEY_5);
        assertTrue(c.exiting);
        waitForLink();
    }

    void waitForLink() throws Exception {
        // Polls until the exact link message is recorded, failing after 3000 ms.
        Phone.waitFor("the link request", new Phone.Condition() {
            public boolean holds() {
                return messages.contains(LINK);
            }
        }, 3000);
    }
}
