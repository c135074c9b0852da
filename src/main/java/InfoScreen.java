import javax.microedition.lcdui.Form;

/**
 * The form shown after a win that sets a new best time. The canvas adds okCommand to it, which
 * leads back to the main menu.
 */
public final class InfoScreen extends Form
{
    InfoScreen()
    {
        super("GT Sudoku");
        append("New best time!");
    }
}
