import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
    RangeForm
    
    RangeForm is a custom form that reads a number from the user and
    accepts it only within an acceptable range. The input is read from
    the text field 'input'.
*/

public final class RangeForm extends Form
{
    private int minValue;
    private int maxValue;
    private TextField input;

    RangeForm(String title, int minValue, int maxValue)
    {
        super(title);
        this.minValue = minValue;
        this.maxValue = maxValue;
        input = new TextField(null, null, 10, TextField.NUMERIC);
        append(input);
    }
    
    /**
     * Returns the parsed number, or -1 when the text is not an integer or lies outside
     * minValue..maxValue. A range containing -1 cannot tell that value from a rejection.
     */
    public final int readValue()
    {
        int inNum = 0;
        try
        {
            inNum = Integer.parseInt(input.getString());
        }
        catch(Exception e)
        {
           inNum = -1;
        }
        if(inNum<minValue||inNum>maxValue)
            inNum = -1;
        return inNum;
    }
    
}
