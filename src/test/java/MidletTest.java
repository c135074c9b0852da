/*
 * Drives the running MIDlet through Host's single shared emulator. Before each test the canvas is
 * reset to the main menu, so tests can run in any order. Each test then presses keys, picks menu
 * items or fires soft-key commands, and checks the canvas state number, the current menu and the
 * attached commands.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import org.junit.Before;
import org.junit.Test;

public class MidletTest
{
    SudokuCanvas canvas;

    @Before
    public void start() throws Exception
    {
        // Only the first call launches the emulator; later calls return the same canvas.
        canvas = Host.start();
        canvas.showMainMenu();
    }

    @Test
    public void mainMenuWrapsAndPicks() throws Exception
    {
        Host.select(0);
        // UP from the first item wraps to Exit, one more UP reaches About.
        Host.press(Canvas.UP);
        Host.press(Canvas.UP);
        Host.press(Canvas.FIRE);
        assertEquals(3, canvas.state);
        Host.paint();
        Host.digit(5);
        assertEquals(0, canvas.state);
        assertTrue(Host.hasCommand(canvas, Host.midlet.mainMenuCommand));
    }

    @Test
    public void helpShowsAFormAndBackReturns() throws Exception
    {
        Host.pick(4);
        Host.awaitCurrent(Form.class);
        assertTrue(Host.current() instanceof Form);
        Host.command(Host.midlet.backCommand);
        Host.awaitCurrent(SudokuCanvas.class);
        assertSame(canvas, Host.current());
        assertEquals(0, canvas.state);
    }

    @Test
    public void newGameOverASavedGameAsksFirst() throws Exception
    {
        // Storing a save makes New game ask for confirmation, state 4, instead of going straight
        // to the mode menu.
        canvas.boardView.saveGame(canvas.game.getSaveData());
        Host.pick(0);
        assertEquals(4, canvas.state);
        Host.command(Host.midlet.backCommand);
        assertEquals(0, canvas.state);
        assertSame(canvas.mainMenu, canvas.currentMenu);
        assertFalse(Host.hasCommand(canvas, Host.midlet.okCommand));
        Host.pick(0);
        Host.command(Host.midlet.okCommand);
        assertEquals(0, canvas.state);
        assertSame(canvas.modeMenu, canvas.currentMenu);
        assertFalse(Host.hasCommand(canvas, Host.midlet.okCommand));
        assertTrue(Host.hasCommand(canvas, Host.midlet.backCommand));
        // Removes the save so later tests sharing this canvas skip the confirmation.
        canvas.boardView.clearSavedGame();
    }

    @Test
    public void pauseDuringPlayWaitsForAKey() throws Exception
    {
        Host.pick(2);
        int column = canvas.game.cursorColumn;
        Host.midlet.pauseApp();
        assertEquals(5, canvas.state);
        // The first key after a pause only resumes play, state 1, so the cursor column stays
        // unchanged.
        Host.press(Canvas.RIGHT);
        assertEquals(1, canvas.state);
        assertEquals(column, canvas.game.cursorColumn);
        Host.gameMenu(3);
    }
}
