/*
 * Picks the sixth main-menu item and checks that exit() ran: the state is -1, the MIDlet is no
 * longer the current one, and a later key leaves the state unchanged.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * Ends the MIDlet, so AllTests runs it last.
 */
public class ExitTest
{
    @Test
    public void exitItemEndsTheMidlet() throws Exception
    {
        SudokuCanvas canvas = Host.start();
        canvas.showMainMenu();
        Host.pick(6);
        assertEquals(-1, canvas.state);
        assertNotSame(Host.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        Host.press(Canvas.FIRE);
        assertEquals(-1, canvas.state);
    }
}
