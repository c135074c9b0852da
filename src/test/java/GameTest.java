/*
 * Plays whole games through the canvas, with key presses and menu picks, and checks each game
 * type's rules: given cells can't change, a finished board is won and stops the timer, a shown
 * solution can't be won, a game saved on leaving comes back on resume, and the solver refuses
 * digits that break a rule. Tests that leave a game on the board clear the saved game afterwards,
 * so later tests don't find one.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    SudokuCanvas canvas;

    @Before
    public void start() throws Exception
    {
        canvas = Host.start();
        canvas.showMainMenu();
    }

    // Types every digit of solution that the board lacks, row by row.
    static void type(byte[][] board, byte[][] solution)
    {
        // Cells that already match are skipped, so givens are never typed over.
        for (int k = 0; k < 81; ++k)
            if (board[k / 9][k % 9] != solution[k / 9][k % 9])
                Host.enter(k / 9, k % 9, solution[k / 9][k % 9]);
    }

    // the first cell, from key k on, that is given (or not)
    static int cell(GameState game, int k, boolean given)
    {
        // Has no upper bound, so the caller must know that such a cell exists at or after k.
        while ((game.puzzle[k / 9][k % 9] != 0) != given)
            ++k;
        return k;
    }

    @Test
    public void normalEasyIsProperAndAWinStoresItsBestTime() throws Exception
    {
        canvas.resetBoard();
        Host.newGame(1, 0);
        GameState game = canvas.game;
        assertEquals(1, game.gameType);
        assertEquals(0, game.difficulty);
        GeneratorTest.assertProper(game.solution, game.puzzle, false);
        assertTrue(Arrays.deepEquals(game.puzzle, game.board));
        int given = cell(game, 0, true);
        byte digit = game.board[given / 9][given % 9];
        // digit % 9 + 1 is always another digit in 1..9, e.g. 9 gives 1 and 4 gives 5; the given
        // cell must keep its digit, since onKey only writes where puzzle holds 0.
        Host.enter(given / 9, given % 9, digit % 9 + 1);
        assertEquals(digit, game.board[given / 9][given % 9]);

        type(game.board, game.solution);
        assertEquals(6, canvas.state);
        assertFalse(Host.hasCommand(canvas, Host.midlet.gameMenuCommand));
        long time = game.getElapsedTime();
        Thread.sleep(20);
        // Once the game is won, getElapsedTime answers the stopped time, so it doesn't move during
        // the sleep.
        assertEquals(time, game.getElapsedTime());
        Host.paint();
        Host.press(Canvas.FIRE);
        Host.awaitCurrent(InfoScreen.class);
        assertTrue(Host.current() instanceof InfoScreen);
        // Normal Easy is entry 3; every other entry is still free.
        assertFalse(canvas.boardView.isNewBestTime(Integer.MAX_VALUE, 3));
        for (int index = 0; index < 6; ++index)
            assertTrue(index == 3 || canvas.boardView.isNewBestTime(Integer.MAX_VALUE, index));
        Host.command(Host.midlet.okCommand);
        Host.awaitCurrent(SudokuCanvas.class);
        assertEquals(0, canvas.state);
        canvas.resetBoard();
    }

    @Test
    public void greaterThanHardGivesNoDigits() throws Exception
    {
        Host.newGame(0, 2);
        GameState game = canvas.game;
        assertEquals(0, game.gameType);
        assertEquals(2, game.difficulty);
        GeneratorTest.assertProper(game.solution, game.puzzle, true);
        // Hard Greater Than leaves every cell empty, and assertProper has shown that the signs
        // alone still lead to one solution.
        assertTrue(Arrays.deepEquals(new byte[9][9], game.puzzle));
        Host.paint();
        Host.gameMenu(3);
        // Leaving the game through the fourth game-menu item saves it, so the save is cleared
        // here.
        canvas.boardView.clearSavedGame();
    }

    @Test
    public void hintClearAndSolution() throws Exception
    {
        Host.newGame(1, 1);
        GameState game = canvas.game;
        int empty = cell(game, 0, false);
        byte right = game.solution[empty / 9][empty % 9];
        // right % 9 + 1 always differs from right, so the cell is wrong before the hint.
        Host.enter(empty / 9, empty % 9, right % 9 + 1);
        Host.gameMenu(0);
        assertEquals(1, canvas.state);
        // The hint writes into the cursor's cell because that cell is wrong, not into the first
        // wrong cell of the board.
        assertEquals(right, game.board[empty / 9][empty % 9]);

        Host.gameMenu(2);
        assertTrue(Arrays.deepEquals(game.puzzle, game.board));

        Host.gameMenu(1);
        assertTrue(Arrays.deepEquals(game.solution, game.board));
        Host.enter(empty / 9, empty % 9, right);
        // The board now equals the solution, but solutionShown blocks the win, so the state stays
        // 1.
        assertEquals(1, canvas.state);
        Host.gameMenu(3);
        canvas.boardView.clearSavedGame();
    }

    @Test
    public void exitToMainSavesAndResumeBringsItBack() throws Exception
    {
        Host.newGame(0, 0);
        GameState game = canvas.game;
        int empty = cell(game, 0, false);
        Host.enter(empty / 9, empty % 9, 4);
        byte[][] board = Host.copy(game.board);
        Host.gameMenu(3);
        assertTrue(canvas.boardView.hasSavedGame);
        long time = game.getElapsedTime();
        // Opens the solver, then leaves it; the checks after the resume show that leaving the
        // solver does not overwrite the saved Greater Than game.
        Host.pick(2);
        Host.gameMenu(3);

        Host.pick(1);
        assertEquals(1, canvas.state);
        assertEquals(0, game.gameType);
        assertEquals(0, game.difficulty);
        assertTrue(Arrays.deepEquals(board, game.board));
        // The saved elapsed time is restored by begin, so the timer goes on from where it stopped
        // rather than from zero.
        assertTrue(game.getElapsedTime() >= time);
        Host.gameMenu(3);

        canvas.boardView.clearSavedGame();
        Host.pick(1);
        // With no saved game, resume leads to state 11 instead of the board, and a digit key goes
        // back to the menu.
        assertEquals(11, canvas.state);
        Host.digit(1);
        assertEquals(0, canvas.state);
    }

    @Test
    public void solverSolvesRefusesAndPlays() throws Exception
    {
        byte[][] solution = new byte[9][9];
        byte[][] puzzle = new byte[9][9];
        new SudokuGenerator().generatePuzzle(solution, puzzle, false);
        Host.pick(2);
        GameState game = canvas.game;
        assertEquals(2, game.gameType);
        // The generated puzzle has exactly one solution, so solve must find the very grid the
        // generator made.
        type(game.board, puzzle);
        Host.gameMenu(1);
        assertTrue(Arrays.deepEquals(solution, game.board));

        Host.gameMenu(2);
        assertTrue(Arrays.deepEquals(new byte[9][9], game.board));
        Host.enter(0, 0, 5);
        // Two 5s in row 0 break a rule, so findSolution puts up "No solution" and leaves the board
        // as typed.
        Host.enter(0, 1, 5);
        byte[][] board = Host.copy(game.board);
        Host.gameMenu(1);
        assertTrue(Arrays.deepEquals(board, game.board));
        // "No solution" takes the next key.
        Host.press(Canvas.RIGHT);
        // The message takes this key, so the cursor stays in column 1, where the last entry left
        // it.
        assertEquals(1, game.cursorColumn);
        Host.gameMenu(0);
        assertEquals(2, game.gameType);

        Host.gameMenu(2);
        // Dismisses the "No solution" that the failed play put up, so the digits typed next reach
        // the board.
        Host.press(Canvas.RIGHT);
        type(game.board, puzzle);
        Host.gameMenu(0);
        assertEquals(3, game.gameType);
        assertTrue(Arrays.deepEquals(puzzle, game.puzzle));
        assertTrue(Arrays.deepEquals(solution, game.solution));
        Host.gameMenu(0);
        assertEquals(0, canvas.state);
        // A board played from the solver is type 3, which is not saved, so leaving it keeps the
        // store without a saved game.
        assertFalse(canvas.boardView.hasSavedGame);
    }
}
