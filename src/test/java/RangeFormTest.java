/*
 * Checks that readValue returns the typed number only within the form's bounds, and -1 for text
 * above the range or for empty text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class RangeFormTest
{
    @Test
    public void readValueKeepsToTheRange() throws Exception
    {
        Host.start();
        RangeForm form = new RangeForm("Range", 1, 9);
        TextField input = (TextField)form.get(0);
        input.setString("7");
        assertEquals(7, form.readValue());
        input.setString("12");
        assertEquals(-1, form.readValue());
        input.setString("");
        assertEquals(-1, form.readValue());
    }
}
