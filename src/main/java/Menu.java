/*
 * Holds a vertical list of strings and one selected index, and draws it either under a title on a
 * filled background or as a panel centred on the screen. Which layout is used is fixed by the
 * constructor chosen. onKey moves the selection up and down with wraparound, and on FIRE passes
 * the index to SudokuCanvas.onMenuSelect, so the canvas given must be a SudokuCanvas. setColors
 * must be called before painting, or every colour is 0 and the menu is drawn all in black.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu
{
    private String[] items;
    private String title;
    private Font itemFont;
    private Font titleFont;
    private int width;
    private int height;
    private boolean centered = false;
    /**
     * Index into items, kept in 0..items.length-1 by onKey; it is not reset, so a menu reopens on
     * its last choice.
     */
    private int selected = 0;
    
    private int backgroundColor;
    private int textColor;
    private int panelColor;
    private int selectionColor;
    private int borderColor;
    
    Menu(String[] items, String title, Font itemFont, Font titleFont, int width, int height)
    {
        this.items = items;
        this.title = title;
        this.itemFont = itemFont;
        this.titleFont = titleFont;
        this.width = width;
        this.height = height;
    }
    
    /**
     * title and titleFont stay null here; that is fine because the centred layout never reads
     * them.
     */
    Menu(String[] items, Font itemFont, int width, int height)
    {
        centered = true;
        this.items = items;
        this.itemFont = itemFont;
        this.width = width;
        this.height = height;
    }

    final void setColors(int backgroundColor, int textColor, int panelColor, int selectionColor, int borderColor)
    {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.panelColor = panelColor;
        this.selectionColor = selectionColor;
        this.borderColor = borderColor;
    }

    public final void paintMenu(Graphics g)
    {
        if (centered)
            paintCentered(g);
        else
            paintWithTitle(g);
    }

    public final void onKey(Canvas canvas, int action)
    {
        switch(action)
        {
            // if UP was pressed
            case Canvas.UP:
                // Adding items.length before subtracting keeps the value non-negative so % wraps,
                // e.g. with 7 items 0 becomes (0+7-1)%7 = 6. An empty items array makes this
                // divide by zero and throw ArithmeticException.
                selected = (selected + items.length - 1) % items.length;
                canvas.repaint();
                break;

            // if DOWN was pressed
            case Canvas.DOWN:
                // Wraps from the last item to the first, e.g. with 7 items 6 becomes (6+7+1)%7 =
                // 0.
                selected = (selected + items.length + 1) % items.length;
                canvas.repaint();
                break;

            // if FIRE was pressed
            case Canvas.FIRE:
                ((SudokuCanvas)canvas).onMenuSelect(selected);
                // Repaints after the canvas has handled the choice, so any menu or state it
                // switches to is drawn.
                canvas.repaint();
                break;
            // Any other action leaves the selection unchanged and causes no repaint.
            default:
        }
    }

    private void paintWithTitle(Graphics g)
    {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        
        g.setColor(textColor);
        g.setFont(titleFont);
        g.drawString(title,width/2,5,Graphics.HCENTER | Graphics.TOP);
        
        int top = 5 + titleFont.getHeight();
        g.setFont(itemFont);
		
        int spacing = itemFont.getHeight();
        int optionsHeight = items.length * spacing;
		
	// Half of the space left under the title once the items are laid out; e.g. height 320, top 30
	// and 7 items of 20 pixels give (320-140-30)/2 = 75.
	int lesserPadding = (height - optionsHeight - top)/2;
	// Moves the list down so it is centred in the space below the title: 320-140-75 = 105, i.e. 75
	// pixels under the title and 75 above the bottom.
	top = height - optionsHeight - lesserPadding;
	
	// find the width of the largest menu element
        int maxLength = 0;
        // compare each menu item 
        for (int i = 0; i < items.length; ++i)
        {
            int w;
            // compare this menu item
            if ((w = itemFont.stringWidth(items[i])) > maxLength)
                maxLength = w;
        }
        maxLength += 30; // add padding

        // draw menu item slate
        g.setColor(panelColor);
        // The panel reaches 4 pixels above the first item and 4 below the last, hence
        // optionsHeight+8.
        g.fillRect(((width-maxLength)/2), top-4, maxLength, (optionsHeight+8));
        g.setColor(borderColor);
        g.drawRect(((width-maxLength)/2), top-4, maxLength, (optionsHeight+8));
        g.drawRect(((width-maxLength)/2)+1, top-4+1, maxLength-2, (optionsHeight+6));
		
	// draw selection Hilighter
        g.setColor(selectionColor);
        // The highlight is 10 pixels narrower than the panel, centred, and one row tall at the
        // selected item's offset.
        g.fillRect((width-(maxLength-10))/2, top + (selected * spacing), maxLength-10, (spacing));
		
        // draw items
        g.setColor(textColor);
        int y = top;
        for (int i=0; i<items.length; ++i)
        {
            g.drawString(items[i],width/2,y,Graphics.HCENTER | Graphics.TOP);
            y += spacing;
        }
    }
    
    private void paintCentered(Graphics g)
    {
        g.setColor(textColor);
        g.setFont(itemFont);
        int spacing = itemFont.getHeight();
        int optionsHeight = items.length * spacing;
        // Centres the list vertically on the whole screen; nothing fills the background first, so
        // whatever was painted before stays visible around the panel.
        int top = (height - optionsHeight)/2;

        // find the width of the largest menu element
        int maxLength = 0;
        // compare each menu item 
        for (int i = 0; i < items.length; ++i)
        {
            int w;
            // compare this menu item
            if ((w = g.getFont().stringWidth(items[i])) > maxLength)
                maxLength = w;
        }
        maxLength += 30; // add padding

		// draw menu item slate
        g.setColor(panelColor);
        g.fillRect(((width-maxLength)/2), top-4, maxLength, (optionsHeight+8));
        g.setColor(borderColor);
        g.drawRect(((width-maxLength)/2), top-4, maxLength, (optionsHeight+8));
        g.drawRect(((width-maxLength)/2)+1, top-4+1, maxLength-2, (optionsHeight+6));
		
		// draw selection Hilighter
        g.setColor(selectionColor);
        // Here the highlight is 8 pixels narrower than the panel, not 10 as in the titled layout.
        g.fillRect((width-(maxLength-8))/2, top + (selected * spacing), maxLength-8, (spacing));

        // draw items
        g.setColor(textColor);
        int y = top;
        for (int i=0; i<items.length; ++i)
        {
            g.drawString(items[i],width/2,y,Graphics.HCENTER | Graphics.TOP);
            y += spacing;
        }
    }
}
