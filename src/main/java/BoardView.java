import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the saved game and the six best times in a record store, so both survive a restart, and
 * draws the best-times screen (state 7). Record 1 holds the times, four bytes each, in blocks of
 * three per mode: index gameType * 3 + difficulty. Record 2 holds the saved game, empty when none.
 */
public final class BoardView
{
    private static final int TIMES_RECORD = 1;
    private static final int GAME_RECORD = 2;

    public boolean hasSavedGame;

    private int width;
    private int height;
    private RecordStore store;
    /**
     * Times in milliseconds; 0 means no time yet.
     */
    private int[] bestTimes = new int[6];
    // the first entry of the mode shown by paint
    private int first;

    BoardView(int width, int height)
    {
        this.width = width;
        this.height = height;
        try
        {
            store = RecordStore.openRecordStore("GTSudoku", true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(null, 0, 0);
                store.addRecord(null, 0, 0);
            }
            byte[] data = store.getRecord(TIMES_RECORD);
            for (int k = 0; data != null && k < data.length; ++k)
                bestTimes[k / 4] |= (data[k] & 0xff) << (8 * (k % 4));
            hasSavedGame = store.getRecordSize(GAME_RECORD) > 0;
        }
        catch (RecordStoreException e)
        {
            // Without a record store nothing is kept, and the game plays on.
        }
    }

    private void setRecord(int id, byte[] data)
    {
        try
        {
            store.setRecord(id, data, 0, data.length);
        }
        catch (RecordStoreException e)
        {
        }
    }

    final void saveGame(byte[] data)
    {
        setRecord(GAME_RECORD, data);
        hasSavedGame = true;
    }

    final byte[] loadSavedGame()
    {
        try
        {
            return store.getRecord(GAME_RECORD);
        }
        catch (RecordStoreException e)
        {
            return null;
        }
    }

    final void clearSavedGame()
    {
        setRecord(GAME_RECORD, new byte[0]);
        hasSavedGame = false;
    }

    /**
     * Stores time when it beats entry index, or is the first for it, and answers true. Only the six
     * entries of modes 0 and 1 exist, so any other index answers false.
     */
    final boolean isNewBestTime(int time, int index)
    {
        if (index >= bestTimes.length || (bestTimes[index] != 0 && time >= bestTimes[index]))
            return false;
        bestTimes[index] = time;
        writeTimes();
        return true;
    }

    // Clears the best times.
    final void reset()
    {
        bestTimes = new int[6];
        writeTimes();
    }

    private void writeTimes()
    {
        byte[] data = new byte[bestTimes.length * 4];
        for (int k = 0; k < data.length; ++k)
            data[k] = (byte)(bestTimes[k / 4] >> (8 * (k % 4)));
        setRecord(TIMES_RECORD, data);
    }

    // first is the mode's first entry: 0 for Greater Than, 3 for Normal.
    final void showTimes(int first)
    {
        this.first = first;
    }

    final void paint(Graphics g)
    {
        Dialogs.fillScreen(g, 0xFFFF66);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString("Best Times", width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString(SudokuCanvas.modeItems[first / 3], width / 2, 5 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        for (int k = 0; k < 3; ++k)
        {
            int time = bestTimes[first + k];
            g.drawString(SudokuCanvas.difficultyItems[k] + "  " + (time == 0 ? "--" : formatTime(time)),
                width / 2, height / 2 + (k - 1) * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    // FIRE returns to the main menu; Back does the same through the MIDlet.
    final void onKey(SudokuCanvas canvas, int action)
    {
        if (action == Canvas.FIRE)
        {
            canvas.showMainMenu();
            canvas.repaint();
        }
    }

    // Writes a time in milliseconds as minutes:seconds, e.g. 83000 as 1:23.
    static final String formatTime(long time)
    {
        long seconds = time / 1000;
        return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
    }
}
