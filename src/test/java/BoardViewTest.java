/*
 * Checks the best-times record store through the canvas's BoardView: which entries each mode's
 * screen draws, that only a lower time replaces a stored one, and that the saved game and the
 * times are read back by a second BoardView opened on the same store. Each test starts from the
 * main menu with the times cleared, and leaves the shared store empty for the tests after it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class BoardViewTest
{
    SudokuCanvas canvas;

    @Before
    public void start() throws Exception
    {
        canvas = Host.start();
        canvas.showMainMenu();
        canvas.resetBoard();
    }

    /**
     * Reads every pixel of a painted screen, so that two screens can be compared as int arrays.
     */
    static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void bestTimesShowTheModesEntries() throws Exception
    {
        Host.pick(3);
        Host.pick(1);
        assertEquals(7, canvas.state);
        int[] none = pixels(Host.paint());
        // Only entry 4 has a time now, and the screen's pixels change, so the screen reached by
        // these two picks draws entry 4.
        canvas.boardView.isNewBestTime(83000, 4);
        assertFalse(Arrays.equals(none, pixels(Host.paint())));
        Host.press(Canvas.FIRE);
        assertEquals(0, canvas.state);

        // Greater Than shows entries 0 to 2 alone.
        Host.pick(3);
        Host.pick(0);
        int[] greaterThan = pixels(Host.paint());
        // Entries 0 to 2 had no time before or after this reset; the pixels stay equal only
        // because entry 4 is not drawn on the Greater Than screen.
        canvas.resetBoard();
        assertArrayEquals(greaterThan, pixels(Host.paint()));
        Host.command(Host.midlet.backCommand);
        assertEquals(0, canvas.state);
        assertEquals("1:23", BoardView.formatTime(83000));
        // 5999 ms gives 5 whole seconds, and the fraction is dropped; 5 is below 10, so it gets a
        // leading zero.
        assertEquals("0:05", BoardView.formatTime(5999));
    }

    @Test
    public void onlyABetterTimeIsStored()
    {
        BoardView view = canvas.boardView;
        assertTrue(view.isNewBestTime(60000, 0));
        // 61000 is not below the stored 60000, so it is refused; 59000 then replaces it.
        assertFalse(view.isNewBestTime(61000, 0));
        assertTrue(view.isNewBestTime(59000, 0));
        // Only indices 0 to 5 exist, so 9 is refused without touching the array.
        assertFalse(view.isNewBestTime(1000, 9));
        canvas.resetBoard();
        assertTrue(view.isNewBestTime(61000, 0));
    }

    @Test
    public void savedGameAndTimesSurviveARestart()
    {
        byte[] data = canvas.game.getSaveData();
        canvas.boardView.saveGame(data);
        canvas.boardView.isNewBestTime(42000, 2);
        BoardView reopened = new BoardView(176, 176);
        assertTrue(reopened.hasSavedGame);
        assertArrayEquals(data, reopened.loadSavedGame());
        // The reopened view read 42000 for entry 2 from the store, so 43000 is not a new best.
        assertFalse(reopened.isNewBestTime(43000, 2));

        reopened.clearSavedGame();
        reopened.reset();
        BoardView again = new BoardView(176, 176);
        assertFalse(again.hasSavedGame);
        assertTrue(again.isNewBestTime(43000, 2));
        // The canvas's own view still holds entry 2 in its memory array, so it is cleared as well,
        // leaving the store empty for the next test.
        canvas.boardView.clearSavedGame();
        canvas.resetBoard();
    }
}
