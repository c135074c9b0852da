import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, for every test of the run, and drives
 * its canvas with keys as a user does.
 */
final class Host
{
    static Sudoku midlet;
    static SudokuCanvas canvas;

    static synchronized SudokuCanvas start() throws Exception
    {
        if (midlet == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sudoku"});
            midlet = (Sudoku)MIDletBridge.getCurrentMIDlet();
            awaitCurrent(SudokuCanvas.class);
            canvas = (SudokuCanvas)current();
        }
        return canvas;
    }

    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Display.setCurrent takes effect a moment later.
    static void awaitCurrent(Class type) throws InterruptedException
    {
        for (int k = 0; k < 200 && !type.isInstance(current()); ++k)
            Thread.sleep(10);
    }

    // Waits until the emulator's paints have generated a pending game.
    static void awaitBoard() throws InterruptedException
    {
        canvas.repaint();
        for (int k = 0; k < 3000 && (canvas.state == 10 || canvas.game.needsGeneration); ++k)
            Thread.sleep(10);
    }

    static void press(int gameAction)
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static void digit(int digit)
    {
        canvas.keyPressed(Canvas.KEY_NUM0 + digit);
    }

    // Moves the highlight of the current menu to item index with DOWN.
    static void select(int index) throws Exception
    {
        Field selected = Menu.class.getDeclaredField("selected");
        selected.setAccessible(true);
        while (selected.getInt(canvas.currentMenu) != index)
            press(Canvas.DOWN);
    }

    static void pick(int index) throws Exception
    {
        select(index);
        press(Canvas.FIRE);
    }

    static void command(Command command)
    {
        midlet.commandAction(command, current());
    }

    static boolean hasCommand(Displayable displayable, Command command) throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        commands.setAccessible(true);
        return ((Vector)commands.invoke(displayable, new Object[0])).contains(command);
    }

    // Opens the in-game menu with the Menu soft key and picks item index.
    static void gameMenu(int index) throws Exception
    {
        command(midlet.gameMenuCommand);
        pick(index);
    }

    // From the main menu: New game, then the mode and the difficulty, and waits for the board.
    static void newGame(int mode, int difficulty) throws Exception
    {
        pick(0);
        if (canvas.state == 4)
            command(midlet.okCommand);
        pick(mode);
        pick(difficulty);
        awaitBoard();
    }

    // Moves the cursor to (row, column) with the arrows and types digit.
    static void enter(int row, int column, int digit)
    {
        while (canvas.game.cursorRow != row)
            press(Canvas.DOWN);
        while (canvas.game.cursorColumn != column)
            press(Canvas.RIGHT);
        digit(digit);
    }

    static Image paint()
    {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        return image;
    }

    static byte[][] copy(byte[][] grid)
    {
        byte[][] copy = new byte[9][9];
        SudokuGenerator.copyGrid(copy, grid);
        return copy;
    }
}
