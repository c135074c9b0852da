/*
 * Static helpers that paint a solid green title screen and centred, white, black-bordered message
 * boxes onto a MIDP Graphics. The screen size is held in two static fields that setScreenSize
 * fills from a Canvas, so it must be called before any drawing; until then both are 0, fillScreen
 * paints nothing and each box is centred around the origin. Every dialog sizes itself from the
 * metrics of the font it sets: the widest line plus 15 pixels by the line count times the font
 * height plus padding, then centres both the box and each line on the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Dialogs
{
	/**
	 * Shared by every drawing method below; set only by setScreenSize.
	 */
	private static int screenHeight;
    private static int screenWidth;

    public static final void setScreenSize(Canvas c)
    {
        screenHeight = c.getHeight();
        screenWidth = c.getWidth();
    }

    public static final void fillScreen(Graphics g, int color)
    {
    	g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    public static final void fillRect(Graphics g, int col, int x, int y, int width, int height)
    {
    	g.setColor(col);
		g.fillRect(x, y, width, height);
    }

    public static final void drawTitle(Graphics g)
    {
    	// The whole screen is cleared to green first, so anything painted before is hidden.
    	fillScreen(g, 0xcc00);
    	g.setColor(0);
    	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int fontHeight = g.getFont().getHeight();
        
        // The title's top sits one font height above the vertical midpoint and the credit line
        // starts at the midpoint, so the pair straddles the centre of the screen.
        g.drawString("GT Sudoku", screenWidth / 2, screenHeight / 2 - fontHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString("(c) Maple Works", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

	public static final void drawTwoLineDialog(Graphics g, String line1, String line2)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		
		int width = g.getFont().stringWidth(line1) + 15;

		int temp = g.getFont().stringWidth(line2) + 15;
		
		if(temp > width)
			width = temp;
			
		int height = 2*g.getFont().getHeight() + 18; // 9 pixels of padding around the top and bottom

		// Integer division centres the box, e.g. a 240-pixel screen and a 135-pixel box give x =
		// 52; a box wider than the screen gives a negative x and is clipped on both sides.
		int x = (screenWidth - width) / 2;
		int y = (screenHeight - height) / 2;
		
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		// MIDP drawRect covers width+1 by height+1 pixels, so the outer border sits on the fill's
		// edge; the two inner rectangles, inset by 2 and 3, thicken the frame inside.
		g.drawRect(x, y, width, height);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);		
		g.drawString(line1, screenWidth / 2, y + 9,  Graphics.TOP | Graphics.HCENTER);
		// Each following line starts one font height lower, below the 9-pixel top padding.
		g.drawString(line2, screenWidth / 2, y + g.getFont().getHeight() + 9,  Graphics.TOP | Graphics.HCENTER);
	}
	
	public static final void drawThreeLineDialog(Graphics g, String line1, String line2, String line3)
	{
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		int width = g.getFont().stringWidth(line1) + 15;

		int temp = g.getFont().stringWidth(line2) + 15;
		
		if(temp > width)
			width = temp;

		temp = g.getFont().stringWidth(line3) + 15;
		
		if(temp > width)
			width = temp;
			
		int height = 3*g.getFont().getHeight() + 18; // 9 pixels of padding around the top and bottom

		int x = (screenWidth - width) / 2;
		int y = (screenHeight - height) / 2;
		
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);		
		g.drawString(line1, screenWidth / 2, y + 9,  Graphics.TOP | Graphics.HCENTER);
		g.drawString(line2, screenWidth / 2, y + g.getFont().getHeight() + 9,  Graphics.TOP | Graphics.HCENTER);
		g.drawString(line3, screenWidth / 2, y + 2*g.getFont().getHeight() + 9,  Graphics.TOP | Graphics.HCENTER);
	}
	
    public static final void drawDialog(Graphics g, String msg)
    {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int width = g.getFont().stringWidth(msg) + 15; // 7 pixels of padding on each side
        int height = g.getFont().getHeight() + 15; // 7 pixels of padding around the top and bottom

        int x = (screenWidth - width) / 2;
        int y = (screenHeight - height) / 2;

        g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);		
        // Text starts 7 pixels below the box's top edge, matching the padding added to height.
        g.drawString(msg, screenWidth / 2, y + 7,  Graphics.TOP | Graphics.HCENTER);
    }
    
    public static final void drawSmallDialog(Graphics g, String message)
    {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int width = g.getFont().stringWidth(message) + 15; // 7 pixels of padding on each side
        int height = g.getFont().getHeight() + 15; // 7 pixels of padding around the top and bottom

        int x = (screenWidth - width) / 2;
        int y = (screenHeight - height) / 2;

        g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);		
        g.drawString(message, screenWidth / 2, y + 7,  Graphics.TOP | Graphics.HCENTER);
    }
}
