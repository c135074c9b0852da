import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The board of state 1: a game, the solver or a board played from the solver. gameType is 0 for
 * Greater Than, 1 for Normal, 2 for the solver and 3 for a board played from the solver. In
 * Greater Than the solution is the relative grid, and a sign between two in-box neighbours points
 * to the smaller one.
 */
public final class GameState
{
    // Easy stops removing givens once this many remain.
    private static final int EASY_CLUES = 32;
    // Medium Greater Than removes at most this many more givens while the solution stays unique.
    private static final int MEDIUM_REMOVALS = 5;

    public boolean needsGeneration;
    public int gameType;
    public int difficulty;
    public int cursorRow;
    public int cursorColumn;

    private int width;
    private int height;
    private SudokuGenerator generator = new SudokuGenerator();
    // the givens, the givens with the player's entries, and the solution
    byte[][] puzzle = new byte[9][9];
    byte[][] board = new byte[9][9];
    byte[][] solution = new byte[9][9];
    private long startTime;
    // the elapsed time once the board is won, -1 before
    private long stoppedTime;
    // After Solution the board can't be won.
    private boolean solutionShown;
    // drawn over the board until the next key
    private String message;

    GameState(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    // Difficulty picks the generator entry: the higher, the fewer givens.
    final void generate(Canvas canvas, int difficulty, boolean greaterThan)
    {
        this.difficulty = difficulty;
        gameType = greaterThan ? 0 : 1;
        if (difficulty == 0)
            generator.generatePuzzleWithCluesFast(solution, puzzle, EASY_CLUES, greaterThan);
        else if (difficulty == 1)
            generator.generatePuzzleWithClues(solution, puzzle, MEDIUM_REMOVALS, greaterThan);
        else if (greaterThan)
            // no givens: the signs alone lead to the one solution
            generator.generateRandomPuzzle(puzzle, solution);
        else
            generator.generatePuzzle(solution, puzzle, false);
        SudokuGenerator.copyGrid(board, puzzle);
        solutionShown = false;
        begin(0);
        needsGeneration = false;
        canvas.repaint();
    }

    // Starts the timer at elapsed and drops any message.
    private void begin(long elapsed)
    {
        startTime = System.currentTimeMillis() - elapsed;
        stoppedTime = -1;
        message = null;
    }

    final long getElapsedTime()
    {
        return stoppedTime >= 0 ? stoppedTime : System.currentTimeMillis() - startTime;
    }

    /**
     * Arrows move the cursor, with wrap. A digit goes into a cell that is not given, 0 empties it.
     * When the board then equals the solution, the game is won: state 6, the timer stops and the
     * Menu soft key goes. A message over the board takes the next key.
     */
    final void onKey(SudokuCanvas canvas, int action, int digit)
    {
        if (message != null)
            message = null;
        else if (action == Canvas.UP)
            cursorRow = (cursorRow + 8) % 9;
        else if (action == Canvas.DOWN)
            cursorRow = (cursorRow + 1) % 9;
        else if (action == Canvas.LEFT)
            cursorColumn = (cursorColumn + 8) % 9;
        else if (action == Canvas.RIGHT)
            cursorColumn = (cursorColumn + 1) % 9;
        else if (digit >= 0 && puzzle[cursorRow][cursorColumn] == 0)
        {
            board[cursorRow][cursorColumn] = (byte)digit;
            int k = 0;
            while (k < 81 && board[k / 9][k % 9] == solution[k / 9][k % 9])
                ++k;
            if (k == 81 && gameType != 2 && !solutionShown)
            {
                stoppedTime = getElapsedTime();
                canvas.state = 6;
                canvas.removeCommand(canvas.midlet.gameMenuCommand);
            }
        }
        canvas.repaint();
    }

    // Writes the right digit into the cursor's cell when it is empty or wrong, else into the
    // first such cell.
    final void hint()
    {
        int r = cursorRow;
        int c = cursorColumn;
        for (int k = 0; k < 81 && board[r][c] == solution[r][c]; ++k)
        {
            r = k / 9;
            c = k % 9;
        }
        board[r][c] = solution[r][c];
    }

    final void showSolution()
    {
        SudokuGenerator.copyGrid(board, solution);
        solutionShown = true;
    }

    // Removes the player's entries and keeps the givens; in the solver it empties the board.
    final void clear()
    {
        SudokuGenerator.copyGrid(board, puzzle);
    }

    final void startSolver()
    {
        gameType = 2;
        puzzle = new byte[9][9];
        board = new byte[9][9];
        solution = new byte[9][9];
        solutionShown = false;
        begin(0);
    }

    // Fills in a solution of the typed digits.
    final void solve()
    {
        if (findSolution())
            SudokuGenerator.copyGrid(board, solution);
    }

    // The typed digits become the givens of a game of type 3, which is not saved.
    final void playBoard()
    {
        if (findSolution())
        {
            SudokuGenerator.copyGrid(puzzle, board);
            gameType = 3;
            begin(0);
        }
    }

    /**
     * Puts a solution of the digits on the board into solution and answers true. Digits that
     * break a rule, or that no solution completes, put "No solution" over the board instead.
     */
    private boolean findSolution()
    {
        SudokuGenerator.copyGrid(solution, board);
        int k = 0;
        while (k < 81 && (solution[k / 9][k % 9] == 0
            || generator.isValidPlacement(solution, k / 9, k % 9, solution[k / 9][k % 9], null)))
            ++k;
        if (k == 81 && generator.countSolutions(solution, 1, null) > 0)
            return true;
        message = "No solution";
        return false;
    }

    // puzzle, board and solution, then gameType, difficulty, solutionShown and the time
    final byte[] getSaveData()
    {
        byte[] data = new byte[250];
        for (int k = 0; k < 81; ++k)
        {
            data[k] = puzzle[k / 9][k % 9];
            data[81 + k] = board[k / 9][k % 9];
            data[162 + k] = solution[k / 9][k % 9];
        }
        data[243] = (byte)gameType;
        data[244] = (byte)difficulty;
        data[245] = (byte)(solutionShown ? 1 : 0);
        int time = (int)getElapsedTime();
        for (int k = 0; k < 4; ++k)
            data[246 + k] = (byte)(time >> (8 * k));
        return data;
    }

    final void load(byte[] data)
    {
        int time = 0;
        for (int k = 0; k < 81; ++k)
        {
            puzzle[k / 9][k % 9] = data[k];
            board[k / 9][k % 9] = data[81 + k];
            solution[k / 9][k % 9] = data[162 + k];
        }
        gameType = data[243];
        difficulty = data[244];
        solutionShown = data[245] != 0;
        for (int k = 0; k < 4; ++k)
            time |= (data[246 + k] & 0xff) << (8 * k);
        begin(time);
    }

    final void paint(Graphics g)
    {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int cell = Math.min(width, height - font.getHeight()) / 9;
        int left = (width - 9 * cell) / 2;
        Dialogs.fillScreen(g, 0xFFFFFF);
        Dialogs.fillRect(g, 0x99FF66, left + cursorColumn * cell, cursorRow * cell, cell, cell);
        g.setFont(font);
        for (int r = 0; r < 9; ++r)
            for (int c = 0; c < 9; ++c)
                if (board[r][c] != 0)
                {
                    // givens in black, entries in blue
                    g.setColor(puzzle[r][c] != 0 ? 0x000000 : 0x0000CC);
                    g.drawString(String.valueOf(board[r][c]), left + c * cell + cell / 2,
                        r * cell + (cell - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                }
        g.setColor(0x000000);
        for (int k = 0; k <= 9; ++k)
        {
            g.drawLine(left + k * cell, 0, left + k * cell, 9 * cell);
            g.drawLine(left, k * cell, left + 9 * cell, k * cell);
            // box borders are two pixels wide
            if (k % 3 == 0 && k < 9)
            {
                g.drawLine(left + k * cell + 1, 0, left + k * cell + 1, 9 * cell);
                g.drawLine(left, k * cell + 1, left + 9 * cell, k * cell + 1);
            }
        }
        if (gameType == 0)
        {
            g.setColor(0xCC0000);
            for (int r = 0; r < 9; ++r)
                for (int c = 0; c < 9; ++c)
                {
                    if ((SudokuModel.peerMasks[r][c] & SudokuModel.neighborRight) != 0)
                        drawSign(g, left + (c + 1) * cell, r * cell + cell / 2,
                            solution[r][c] > solution[r][c + 1] ? 1 : -1, 0);
                    if ((SudokuModel.peerMasks[r][c] & SudokuModel.neighborBelow) != 0)
                        drawSign(g, left + c * cell + cell / 2, (r + 1) * cell,
                            0, solution[r][c] > solution[r + 1][c] ? 1 : -1);
                }
        }
        g.setColor(0x000000);
        g.drawString(BoardView.formatTime(getElapsedTime()), width / 2, 9 * cell + 1, Graphics.TOP | Graphics.HCENTER);
        if (message != null)
            Dialogs.drawSmallDialog(g, message);
    }

    // Draws a sign centred on (x, y) whose point faces (dx, dy), toward the smaller cell.
    private static void drawSign(Graphics g, int x, int y, int dx, int dy)
    {
        g.drawLine(x + 2 * dx, y + 2 * dy, x - 2 * dx + 3 * dy, y - 2 * dy + 3 * dx);
        g.drawLine(x + 2 * dx, y + 2 * dy, x - 2 * dx - 3 * dy, y - 2 * dy - 3 * dx);
    }
}
