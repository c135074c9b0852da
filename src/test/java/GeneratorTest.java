/*
 * Checks the generator's output: every generation entry, in both modes, must give a fully solved
 * grid, givens that agree with it and exactly one solution; two random solutions must differ; and
 * a placement must respect the order of the relative grid. Other tests reuse isSolved and
 * assertProper for games made through the canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GeneratorTest
{
    // Every row, column and box of a solved grid holds 1..9 once.
    static boolean isSolved(byte[][] grid)
    {
        for (int i = 0; i < 9; ++i)
        {
            int row = 0, column = 0, box = 0;
            for (int j = 0; j < 9; ++j)
            {
                // Each digit sets its own bit, so a row with 1..9 once gives bits 1 to 9, 1022. A
                // 0 sets bit 0 and a repeated digit leaves a bit unset, so neither can reach 1022.
                row |= 1 << grid[i][j];
                column |= 1 << grid[j][i];
                // i picks the box, three per band, and j walks its nine cells: i = 4, j = 5 gives
                // row 4, column 5.
                box |= 1 << grid[(i % 3) * 3 + j / 3][(i / 3) * 3 + j % 3];
            }
            if (row != 1022 || column != 1022 || box != 1022)
                return false;
        }
        return true;
    }

    // The solution is valid, the givens agree with it, and the puzzle has no other solution.
    static void assertProper(byte[][] solution, byte[][] puzzle, boolean greaterThan)
    {
        assertTrue(isSolved(solution));
        for (int k = 0; k < 81; ++k)
            assertTrue(puzzle[k / 9][k % 9] == 0 || puzzle[k / 9][k % 9] == solution[k / 9][k % 9]);
        // A limit of 2 lets countSolutions stop at the second solution, so an answer of 1 means
        // unique; in Greater Than the solution is passed as the relative grid, so the signs count
        // as rules.
        assertEquals(1, new SudokuGenerator().countSolutions(Host.copy(puzzle), 2, greaterThan ? solution : null));
    }

    @Test
    public void everyEntryGivesAProperPuzzle()
    {
        for (int mode = 0; mode < 2; ++mode)
        {
            boolean keepA = mode == 0;
            SudokuGenerator generator = new SudokuGenerator();
            byte[][] solution = new byte[9][9];
            byte[][] puzzle = new byte[9][9];
            generator.generatePuzzle(solution, puzzle, keepA);
            assertProper(solution, puzzle, keepA);
            generator.generatePuzzleWithClues(solution, puzzle, 5, keepA);
            assertProper(solution, puzzle, keepA);
            generator.generatePuzzleWithCluesFast(solution, puzzle, 32, keepA);
            assertProper(solution, puzzle, keepA);
        }
        SudokuGenerator generator = new SudokuGenerator();
        byte[][] first = new byte[9][9];
        byte[][] puzzle = new byte[9][9];
        generator.generateRandomPuzzle(puzzle, first);
        assertProper(first, puzzle, true);
        byte[][] second = new byte[9][9];
        generator.generateSolution(second);
        assertTrue(isSolved(second));
        // Two random solutions could in principle match, but the chance is small enough that a
        // match points to a generator that isn't random.
        assertFalse(java.util.Arrays.deepEquals(first, second));
    }

    // With a relative grid, a cell must keep its order to each filled in-box neighbour, the
    // one above a middle row included.
    @Test
    public void placementKeepsTheRelativeOrder()
    {
        byte[][] relative = new byte[9][9];
        relative[0][0] = 2;
        relative[1][0] = 5;
        byte[][] grid = new byte[9][9];
        grid[0][0] = 2;
        SudokuGenerator generator = new SudokuGenerator();
        // relative puts 5 below 2, so the cell at row 1 must be greater than the 2 above it: 7
        // fits and 1 does not, even though row 1 is a middle row of its box.
        assertTrue(generator.isValidPlacement(grid, 1, 0, 7, relative));
        assertFalse(generator.isValidPlacement(grid, 1, 0, 1, relative));
    }
}
