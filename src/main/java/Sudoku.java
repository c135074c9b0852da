import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the four soft commands, shows the one SudokuCanvas and answers every
 * command of the canvas, the help form and the info screen.
 */
public final class Sudoku extends MIDlet implements CommandListener
{
    public Command mainMenuCommand;
    public Command backCommand;
    public Command gameMenuCommand;
    public Command okCommand;

    private SudokuCanvas canvas;

    // startApp also runs when the MIDlet comes back from a pause, so the canvas is made once.
    protected final void startApp()
    {
        if (canvas != null)
            return;
        // The canvas constructor reads the commands, so they come first.
        mainMenuCommand = new Command("Exit", Command.EXIT, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        gameMenuCommand = new Command("Menu", Command.SCREEN, 1);
        okCommand = new Command("OK", Command.OK, 1);
        canvas = new SudokuCanvas(this);
        canvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    // A pause during play shows state 5; the next key goes back to the board.
    protected final void pauseApp()
    {
        if (canvas.state == 1)
            canvas.state = 5;
    }

    protected final void destroyApp(boolean unconditional)
    {
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == mainMenuCommand)
            exit();
        else if (c == backCommand)
            canvas.showMainMenu();
        else if (c == okCommand && canvas.state == 4)
            // The new game goes on to the mode menu once the loss is confirmed.
            canvas.onMainMenu(0);
        else if (c == okCommand)
            canvas.showMainMenu();
        else if (c == gameMenuCommand && canvas.state == 1)
        {
            // Type 2 is the solver and type 3 a board played from the solver.
            if (canvas.game.gameType == 2)
                canvas.currentMenu = canvas.solveMenu;
            else if (canvas.game.gameType == 3)
                canvas.currentMenu = canvas.pauseMenu;
            else
                canvas.currentMenu = canvas.gameMenu;
            canvas.state = 0;
        }
        canvas.repaint();
    }

    public final void showHelp()
    {
        Form help = new Form("Help");
        help.append("Fill the board so that every row, column and 3x3 box holds the digits 1 to 9 once.\n");
        help.append("Greater Than: inside each box a sign between two neighbouring cells points to the smaller one; few or no digits are given.\n");
        help.append("Normal: some digits are given and can't be changed.\n");
        help.append("Keys: arrows move the cursor, 1-9 write a digit, 0 empties the cell, Menu opens the game menu.");
        help.addCommand(backCommand);
        help.setCommandListener(this);
        Display.getDisplay(this).setCurrent(help);
    }

    public final void exit()
    {
        canvas.state = -1;
        destroyApp(true);
        notifyDestroyed();
    }
}
