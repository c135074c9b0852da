import java.util.Random;

/**
 * This class contains Sudoku grid generator code.
 *
 */
public final class SudokuGenerator
{

	/**
	 * Bounds of the nine cells of the box last processed by propagateBox, indexed by in-box
	 * position (row offset + 3 * column offset). They are valid only until the next propagateBox
	 * call.
	 */
	int[] minValues = new int[9];
	int[] maxValues = new int[9];
	/**
	 * Bounds per grid cell, set by propagateBoxBounds and computeCellBounds and tightened by
	 * placeAndPrune.
	 */
	int[][] cellMin = new int[9][9];
	int[][] cellMax = new int[9][9];
	private int minCandidates;
	/**
	 * Shared loop counters written by several methods, including across recursive calls, so their
	 * values do not survive a call.
	 */
	private int i;
	private int j;
	private byte[][] solveGrid;
	private byte[][] relativeGrid;
	private CandidateSet[][] candidates;
	// Solve modes for countSolutions() and countSolutionsWithBits()
	// 0: only forced placements (cells with a single candidate)
	// 1: stop at the first solution
	// 2: stop once more than one solution is found

	private int solveMode;
	/**
	 * The step limit in countMaskSolutions applies only while this is positive.
	 */
	private long steps = -1;
	private long stepCount;
	private SudokuModel masks = new SudokuModel();
	/**
	 * Indexed by in-box position; used by the walks in computeCellBounds.
	 */
	boolean[] visitedCells;
	boolean[] markedCells;

	private static Random random = new Random();

	int[] statCounts = new int[6];

	/**
	 * Initialize a new SudokuGenerator instance.
	 */
	public SudokuGenerator()
	{
		masks.reset();
	}
	
    /**
    *
    * @param grid
    *           solution grid to be filled
    */
    public final void generateSolution(byte[][] grid)
    {
        while (countSolutions(grid, 1, null) == 0);
    }

	/**
	 * This method generates a new Sudoku puzzle. Grids with only one solution
	 * are called proper Sudoku puzzles.
	 * 
	 * @param grid
	 *            solution grid to be filled
	 * @param puzzle
	 *            empty grid to be filled with removed cells
	 */
	public final void generatePuzzle(byte[][] grid, byte[][] puzzle, boolean keepA)
	{
		// grid is cleared, then filled by the mode 1 solver, which leaves its first solution in
		// place. The loop retries while the solver reports none.
		byte[][] originalSolution = null;
		// fill a grid with one solution
		clearGrid(grid);
		while (countSolutions(grid, 1, null) == 0);
		// remove cells from grid
		if (keepA)
		{
		    // With keepA the solution itself is passed as the relative grid A. Every later check
		    // then also applies A's order between in-box neighbours.
		    originalSolution = new byte[9][9];
		    copyGrid(originalSolution, grid);
		}
		copyGrid(puzzle, grid);
		if (keepA)
		    removeCells(puzzle, originalSolution);
		else
		    removeCells(puzzle, null);
		// remove further cells while the solution stays unique
		removeCellsUnique(puzzle, originalSolution);
	}
	
	/**
	 * This method generates a new Sudoku puzzle. Grids with only one solution
	 * are called proper Sudoku puzzles.
	 * 
	 * @param grid
	 *            solution grid to be filled
	 * @param puzzle
	 *            empty grid to be filled with removed cells
	 * @param clues
	 *            maximum number of cells removed in the final pass
	 */
	public final void generatePuzzleWithClues(byte[][] grid, byte[][] puzzle, int clues, boolean keepA)
	{
		byte[][] originalSolution = null;
		// fill a grid with one solution
		clearGrid(grid);
		while (countSolutionsWithBits(grid, 1, null) == 0);
		// remove cells from grid
        if (keepA)
        {
            originalSolution = new byte[9][9];
	        copyGrid(originalSolution, grid);
        }
		copyGrid(puzzle, grid);
		// originalSolution is null without keepA; the final uniqueness pass runs only with keepA.
		removeCellsFast(puzzle, originalSolution);
		// remove further cells while the solution stays unique
		if (keepA)
		    removeCellsUniqueUntil(puzzle, originalSolution, clues);
	}

	/**
	 * This method generates a new Sudoku puzzle. Grids with only one solution
	 * are called proper Sudoku puzzles.
	 * 
	 * @param grid
	 *            solution grid to be filled
	 * @param puzzle
	 *            empty grid to be filled with removed cells
	 * @param clues
	 *            minimum allowable number of clues in the puzzle grid
	 */
	public final void generatePuzzleWithCluesFast(byte[][] grid, byte[][] puzzle, int clues, boolean keepA)
	{
		byte[][] originalSolution = null;
		// fill a grid with one solution
		clearGrid(grid);
		while (countSolutionsWithBits(grid, 1, null) == 0);
		// remove cells from grid
		if (keepA)
		{
		    originalSolution = new byte[9][9];
		    copyGrid(originalSolution, grid);
		}
		copyGrid(puzzle, grid);
		// Stops once no more than clues cells remain filled, e.g. at 30 for clues 30.
		removeCellsFastUntil(puzzle, originalSolution, clues);
	}

	/**
	 * This method rebuilds the candidate grid from the puzzle grid.
	 * <p>
	 * <p>
	 * If a partially solved puzzle contains a cell with no possible solution
	 * (0 candidates), this puzzle cannot be solved in a valid way. If any cell
	 * contains an invalid value (&lt;0||&gt;9), the puzzle is corrupted. It may
	 * or may not be solvable.
	 * </p>
	 * <p>
	 * <p>
	 * Possible solutions for all cells are modeled as bit sequences of length 9
	 * (or class CandidateSet). A grid contains (9*9):9=9 digits, thus a
	 * CandidateSet has only 9 flag fields.
	 * </p>
	 * 
	 * @param grid
	 *            Sudoku grid containing empty cells (0) and filled cells.
	 * @param cand
	 *            Sudoku grid containing the candidate set associated with each
	 *            cell.
	 * @param a
	 *            Sudoku grid containing relative cell distance information
	 */
	public final void buildCandidates(byte[][] grid, CandidateSet[][] cand, byte[][] a)
	{
		int i, j;
		// Initialize changed helper instance
		CandidateSet changed = new CandidateSet(1);
		// Initialize candidate grid
		for (i = 0; i <= 8; i++)
			for (j = 0; j <= 8; j++)
			{
				cand[i][j] = new CandidateSet(9);
				cand[i][j].fill(true);
			}

		// Unset for each candidate already used in grid, then update changed
		// flag for neigbours
		for (i = 0; i <= 8; i++)
			for (j = 0; j <= 8; j++)
			{
				// Placing each given removes its digit from its row, column and box. changed only
				// serves as a sink here.
				if (grid[i][j] != 0)
					placeDigit(grid, cand, i, j, grid[i][j], changed, null, null);
			}
		// If relative grid was specified, limit rows according to relative
		// distances
		if (a != null)
			for (i = 0; i <= 8; i++)
			{
				// clearBoxCandidates reads the bounds propagateBox just wrote for box i, so the
				// two calls must stay paired and in this order.
				propagateBox(grid, a, i);
				clearBoxCandidates(cand, null, i);
			}
	}

	/**
	 * This method rebuilds the candidate grid from the puzzle grid.
	 * <p>
	 * <p>
	 * If a partially solved puzzle contains a cell with no possible solution
	 * (0 candidates), this puzzle cannot be solved in a valid way. If any cell
	 * contains an invalid value (&lt;0||&gt;9), the puzzle is corrupted. It may
	 * or may not be solvable.
	 * </p>
	 * <p>
	 * <p>
	 * Possible solutions for all cells are modeled as bit sequences of length 9
	 * (or class CandidateSet). A grid contains (9*9):9=9 digits, thus a
	 * CandidateSet has only 9 flag fields.
	 * </p>
	 * 
	 * @param grid
	 *            Sudoku grid containing empty cells (0) and filled cells.
	 * @param bits
	 *            model holding the candidate bit mask of each cell.
	 * @param a
	 *            Sudoku grid containing relative cell distance information
	 */
	public final void buildBitCandidates(byte[][] grid, SudokuModel bits, byte[][] a)
	{
		int i, j;
		// Initialize changed helper instance
		SudokuModel changed = new SudokuModel();
		// Initialize candidate grid
		bits.clearCandidates();
		for (i = 0; i <= 8; i++)
			for (j = 0; j <= 8; j++)
				bits.cellMasks[i][j] = SudokuModel.allMask;

		// Unset for each candidate already used in grid, then update changed
		// flag for neigbours
		for (i = 0; i <= 8; i++)
			for (j = 0; j <= 8; j++)
			{
				// Givens are placed here with the relative grid a, so their in-box neighbours are
				// limited too. buildCandidates passes null and skips that step.
				if (grid[i][j] != 0)
					placeDigitWithMasks(grid, bits, i, j, grid[i][j], changed, a, null);
			}
		// If relative grid was specified, limit rows according to relative
		// distances
		if (a != null)
			for (i = 0; i <= 8; i++)
			{
				// clearBoxMasks reads the bounds propagateBox just wrote for box i, so the two
				// calls must stay paired and in this order.
				propagateBox(grid, a, i);
				clearBoxMasks(bits, null, i);
			}
	}

	/**
	 * This method computes how many solutions exist for the given Sudoku grid.
	 * solved in equivalent unique ways, this function returns 2.
	 * <p>
	 * <p>
	 * The algorithm uses no pattern matching or logical proof system. Instead,
	 * it systematically tries every combination of possible cell values (using
	 * the CandidateSet class). It is not an efficient solution for human
	 * Sudoku puzzles that reward clever algorithms, logic games, and memo
	 * theory.
	 * </p>
	 * <p>
	 * <p>
	 * Possible solutions for all cells are modeled as bit sequences of length 9
	 * (or class CandidateSet). A grid contains (9*9):9=9 digits, thus a
	 * CandidateSet has only 9 flag fields.
	 * </p>
	 * 
	 * @param grid
	 *            Sudoku grid containing empty cells (0) and filled cells.
	 * @param a
	 *            Sudoku grid containing relative cell distance information
	 */
	public final int countSolutions(byte[][] grid, int solveMode, byte[][] a)
	{
		int sol;
		// candidates, solveGrid, solveMode and relativeGrid are fields read by the recursion, so
		// an instance runs one count at a time. grid is searched in place.
		candidates = new CandidateSet[9][9];
		// Automatically generate candidates from puzzle grid
		buildCandidates(grid, candidates, a);
		// Invoke recursive solver
		this.solveGrid = grid;
		this.solveMode = solveMode;
		this.relativeGrid = a;
		sol = countCandidateSolutions();
		// Return result
		return sol;
	}

	/**
	 * This method computes how many solutions exist for the given Sudoku grid.
	 * solved in equivalent unique ways, this function returns 2.
	 * <p>
	 * <p>
	 * The algorithm uses no pattern matching or logical proof system. Instead,
	 * it systematically tries every combination of possible cell values (using
	 * the CandidateSet class). It is not an efficient solution for human
	 * Sudoku puzzles that reward clever algorithms, logic games, and memo
	 * theory.
	 * </p>
	 * <p>
	 * <p>
	 * Possible solutions for all cells are modeled as bit sequences of length 9
	 * (or class CandidateSet). A grid contains (9*9):9=9 digits, thus a
	 * CandidateSet has only 9 flag fields.
	 * </p>
	 * 
	 * @param grid
	 *            Sudoku grid containing empty cells (0) and filled cells.
	 * @param a
	 *            Sudoku grid containing relative cell distance information
	 */
	public final int countSolutionsWithBits(byte[][] grid, int solveMode, byte[][] a)
	{
		int sol;
		// A fresh model each call replaces the one in masks, so nothing from an earlier count
		// carries over.
		masks = new SudokuModel();
		// Automatically generate candidates from puzzle grid
		buildBitCandidates(grid, masks, a);
		// Invoke recursive solver
		this.solveGrid = grid;
		this.solveMode = solveMode;
		this.relativeGrid = a;
		sol = countMaskSolutions();
		// Return result
		return sol;
	}

	/**
	 * This method computes how many solutions exist for the given Sudoku grid,
	 * using an already prepared candidate model.
	 * 
	 * @param grid
	 *            Sudoku grid containing empty cells (0) and filled cells.
	 * @param a
	 *            Sudoku grid containing relative cell distance information
	 */
	public final int countSolutionsFrom(byte[][] grid, SudokuModel model, int solveMode, byte[][] a)
	{
		int sol;
		// model is searched and changed in place; its masks must already agree with grid.
		this.masks = model;
		// Invoke recursive solver
		this.solveGrid = grid;
		this.solveMode = solveMode;
		this.relativeGrid = a;
		sol = countMaskSolutions();
		// Return result
		return sol;
	}

	/**
	 * This method copies Sudoku grids.
	 */
	public static final void copyGrid(byte[][] target, byte[][] source)
	{
		int i, j;
		// Both grids must be at least 9x9; only the first 9x9 entries are copied.
		for (i = 0; i <= 8; i++)
			for (j = 0; j <= 8; j++)
				target[i][j] = source[i][j];
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCells(byte[][] grid, byte[][] A)
	{
		return removeCellsUntil(grid, A, 0);
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCellsFast(byte[][] grid, byte[][] A)
	{
		return removeCellsFastUntil(grid, A, 0);
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCellsUntil(byte[][] grid, byte[][] A, int clues)
	{
		// cells counts filled cells. Every cell starts filled and each key is tried once. The
		// method returns as soon as fewer than clues cells remain, e.g. at 29 for clues 30; with
		// clues 0 that never happens.
		int cells = 9 * 9;
		int i, j;
		byte[][] grid2 = new byte[9][9];
		CandidateSet keys;
		// Randomly remove the digits of the filled grid
		keys = new CandidateSet(cells);
		keys.fill(true);
		while (keys.size() > 0)
		{
			// Retrieve and remove random cell-value pair according to random key
			int key = keys.first();
			keys.remove(key);

			// Keys run 1..81: key 24 gives row 2, column 5.
			i = (key - 1) / 9;
			j = (key - 1) % 9;
			// Create puzzle grid with single cell set to empty (0)
			copyGrid(grid2, grid);
			// Mode 0 finds a solution only if every step has a single candidate. A removal is kept
			// only when the puzzle still solves by forced placements alone. grid2 is recopied from
			// grid each round.
			grid2[i][j] = 0;
			// If grid2 can still be solved by forced placements only, keep
			// the cell empty
			if (countSolutions(grid2, 0, A) > 0)
			{
				grid[i][j] = 0;
				cells--;
			}
			// Return, if enough cells are empty
			if (cells < clues)
				return true;
		}
		// Return
		return true;
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCellsUnique(byte[][] grid, byte[][] A)
	{
		int i, j;
		byte[][] grid2 = new byte[9][9];
		CandidateSet keys;
		// Randomly remove the digits of the filled grid
		keys = new CandidateSet(9 * 9);
		keys.fill(true);
		while (keys.size() > 0)
		{
			// Retrieve and remove random cell-value pair according to random key
			int key = keys.first();
			keys.remove(key);
			i = (key - 1) / 9;
			j = (key - 1) % 9;
			// Skip cells that are already empty
			if (grid[i][j] == 0)
				continue;
			// Create puzzle grid with single cell set to empty (0)
			copyGrid(grid2, grid);
			grid2[i][j] = 0;
			// If grid2 still has exactly one solution, keep the cell empty
			// Mode 2 stops at two solutions, so a result of 1 means unique. The solver may leave
			// grid2 partly filled, which is why it is recopied each round.
			if (countSolutions(grid2, 2, A) == 1)
				grid[i][j] = 0;
		}
		// Return
		return true;
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCellsFastUntil(byte[][] grid, byte[][] A, int clues)
	{
		int cells = 9 * 9;
		int i, j;
		byte[][] grid2 = new byte[9][9];
		CandidateSet keys;
		// Randomly remove the digits of the filled grid
		keys = new CandidateSet(cells);
		keys.fill(true);
		while (keys.size() > 0)
		{
			// Retrieve and remove random cell-value pair according to random key
			int key = keys.first();
			keys.remove(key);

			i = (key - 1) / 9;
			j = (key - 1) % 9;
			// Create puzzle grid with single cell set to empty (0)
			copyGrid(grid2, grid);
			grid2[i][j] = 0;
			// If grid2 can still be solved by forced placements only, keep
			// the cell empty
			if (countSolutionsWithBits(grid2, 0, A) > 0)
			{
				grid[i][j] = 0;
				cells--;
			}
			// Return, if enough cells are empty
			if (cells <= clues)
				return true;
		}
		// Return
		return true;
	}

	/**
	 * Subroutine for generatePuzzle().
	 */
	private boolean removeCellsUniqueUntil(byte[][] grid, byte[][] A, int clues)
	{
		int removed = 0;
		int i, j;
		byte[][] grid2 = new byte[9][9];
		CandidateSet keys;
		// Randomly remove the digits of the filled grid
		keys = new CandidateSet(9 * 9);
		keys.fill(true);
		while (keys.size() > 0)
		{
			// Retrieve and remove random cell-value pair according to random key
			int key = keys.first();
			keys.remove(key);
			i = (key - 1) / 9;
			j = (key - 1) % 9;
			// Skip cells that are already empty
			if (grid[i][j] == 0)
				continue;
			// Create puzzle grid with single cell set to empty (0)
			copyGrid(grid2, grid);
			grid2[i][j] = 0;
			// If grid2 still has exactly one solution, keep the cell empty
			if (countSolutionsWithBits(grid2, 2, A) == 1)
			{
				grid[i][j] = 0;
				// Here clues counts removals made in this pass, not remaining clues: with clues 5
				// the method returns after the fifth accepted removal.
				if (++removed >= clues)
					return true;
			}
		}
		// Return
		return true;
	}

	/**
	 * Subroutine for countSolutions().
	 */
	private int countCandidateSolutions()
	{
		int cands = 0, sol, s, key;
		int row = -1;
		int col = -1;
		CandidateSet[] t = null;
		CandidateSet keys;
		// Find next cell to fill
		minCandidates = 10;
		// The scan uses the fields i and j. The recursive call below overwrites them, so nothing
		// after it reads them, and the chosen cell stays in the locals row and col. minCandidates
		// starts at 10, above any real count (at most 9). If it is still 10 after the scan, no
		// empty cell was found.
		for (i = 0; i <= 8; i++)
		{
			for (j = 0; j <= 8; j++)
			{
				if (solveGrid[i][j] != 0)
					continue;
				// Find cell with minimum amount of CandidateSet bits
				if (candidates[i][j].size() < minCandidates)
				{
					row = i;
					col = j;
					minCandidates = candidates[i][j].size();
					// Recursive return: Puzzle is not solvable in
					// general
					if (minCandidates == 0)
						return 0;
				}
			}
		}
		// Recursive return: If no empty cell was found, puzzle has been solved
		if (minCandidates == 10)
			return 1;
		// Fill cell using each remaining candidate in random order
		keys = new CandidateSet(candidates[row][col]);
		// In mode 0 only forced placements are allowed
		if (solveMode == 0)
			if (keys.size() > 1)
				return 0;
		// Allocate memory
		if (relativeGrid != null)
			t = new CandidateSet[9];
		// t[0..3] collect the digits that placeDigit strips, through the relative grid, from the
		// cells above, below, left and right of (row,col). retractDigit does not cover these, so
		// they are put back separately after each try.
		if (relativeGrid != null)
		{
			for (i = 0; i <= 8; i++)
			{
				t[i] = new CandidateSet(9);
				t[i].fill(false);
			}
		}
		// changed collects the 1-based keys (row*9+col+1, e.g. cell (2,5) is 24) of cells that
		// actually lost the tried digit. retractDigit gives the digit back only to those, so cells
		// that never had it stay without it.
		CandidateSet changed = new CandidateSet(9 * 9);
		// Loop through candidates...
		while (keys.size() > 0)
		{
			// Retrieve and remove random candidate-value pair according to
			// random key
			key = keys.first();
			// placeDigit also removes the value from candidates[row][col] itself, because its row
			// loop reaches that cell. That is why the loop runs over keys and not over the cell's
			// live set.
			keys.remove(key);
			// Fill related cell with single non-repeating candidate
			changed.fill(false);
			placeDigit(solveGrid, candidates, row, col, key, changed, relativeGrid, t);
			// Recurse, count amount of resulting solutions
			if ((sol = countCandidateSolutions()) > 0)
			{
				// cands counts solutions found below this cell. Both early returns below skip
				// retractDigit, so solveGrid keeps the digits placed so far. In mode 1 that is a
				// full solution, which is how generateSolution and the generatePuzzle methods get
				// the solved grid back in the array they passed in. In mode 2 it is a partial
				// fill, which is why the remove methods search a scratch copy.
				cands += sol;
				// Solution found => return if only one solution is required
				if ((cands > 0) && (solveMode == 1))
					return cands;
				// Multiple solutions found => return
				if (cands > 1)
					return cands;
			}
			// Retract the digit and restore changed candidates
			retractDigit(solveGrid, candidates, row, col, changed);
			// If adjacent cells were limited by the relative grid, restore
			// their candidates
			if (t != null)
			{
				// Only t[0]..t[3] are used, matching placeDigit: above, below, left, right. Each
				// set is emptied as it is restored, ready for the next candidate.
				for (s = 0; s <= 3; s++)
					while (t[s].size() > 0)
					{
						key = t[s].first();
						t[s].remove(key);
						if (s == 0)
							candidates[row - 1][col].add(key);
						else if (s == 1)
							candidates[row + 1][col].add(key);
						else if (s == 2)
							candidates[row][col - 1].add(key);
						else if (s == 3)
							candidates[row][col + 1].add(key);
					}
			}
		}
		// Return amount of solutions found
		return cands;
	}

	/**
	 * Subroutine for countSolutionsWithBits(). Returns -2 if the step limit
	 * was exceeded.
	 */
	private int countMaskSolutions()
	{
		int cands = 0, sol;
		short mask;
		int row = -1;
		int col = -1;
		// Find next cell to fill
		minCandidates = 10;
		// Abort once the step limit is exceeded
		if (steps > 0)
		{
			// The limit counts entries into this method, not solutions. steps of -1 (the default)
			// or 0 disables it; generateRandomPuzzle sets 1000 and resets stepCount to 0.
			stepCount++;
			if (stepCount > steps)
				return -2;
		}
		for (i = 0; i <= 8; i++)
		{
			for (j = 0; j <= 8; j++)
			{
				if (solveGrid[i][j] != 0)
					continue;
				// Find cell with minimum amount of CandidateSet bits
				if (masks.countCandidates(i, j) < minCandidates)
				{
					row = i;
					col = j;
					minCandidates = masks.countCandidates(i, j);
					// Recursive return: Puzzle is not solvable in
					// general
					if (minCandidates == 0)
						return 0;
				}
			}
		}
		// Recursive return: If no empty cell was found, puzzle has been solved
		if (minCandidates == 10)
			return 1;
		// Fill cell using each remaining candidate in random order
		mask = masks.cellMasks[row][col];
		// In mode 0 only forced placements are allowed
		if (solveMode == 0)
			if ((minCandidates > 1))
				return 0;
		// Loop through candidates...
		boolean[][] vCells = new boolean[9][9];
		// changed and vCells are cleared before each candidate. restoreState then undoes exactly
		// one try, including the forced placements made by propagateMasksMarked. Each recursion
		// level has its own pair.
		SudokuModel changed = new SudokuModel();
		while (mask != 0)
		{
			// Retrieve and remove random candidate-value pair according to
			// random key
			int key2 = masks.randomCandidateFromMask(mask);
			// mask is a local copy of a short. placeDigitWithMasks clearing this cell's bit in the
			// model therefore does not shorten the loop; the tried digit is dropped from the copy
			// here instead.
			mask &= ~SudokuModel.bitValues[key2];
			// Fill related cell with single non-repeating candidate
			changed.clearCandidates();
			clearVisited(vCells);
			// placeDigitWithMasks always returns true, so this branch is always taken.
			if (placeDigitWithMasks(solveGrid, masks, row, col, key2, changed, relativeGrid, vCells))
			{
				// Place all digits forced by this placement
				while (propagateMasksMarked(masks, solveGrid, relativeGrid, changed, vCells))
				{
				}
				// Recurse, count amount of resulting solutions
				if ((sol = this.countMaskSolutions()) > 0)
				{
					// As in countCandidateSolutions, the early returns skip restoreState, so in
					// mode 1 solveGrid and masks keep the solution that was found.
					cands += sol;
					// Solution found => return if only one solution is required
					if ((cands > 0) && (solveMode == 1))
						return cands;
					// Multiple solutions found => return
					if (cands > 1)
						return cands;
				}
				// -2 means the step limit was hit deeper down. It is passed straight up without
				// restoreState, so solveGrid and the model keep the placements made so far.
				if (sol == -2)
					return sol;
			}
			// Retract the digits and restore changed candidates
			restoreState(solveGrid, masks, row, col, changed, vCells);
		}
		// Return amount of solutions found
		return cands;
	}

	private void clearVisited(boolean[][] vCells)
	{
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				vCells[i][j] = false;

	}

	/**
	 * Subroutine for countSolutions().
	 */
	private void placeDigit(byte[][] grid, CandidateSet[][] cand, int x, int y, int value, CandidateSet changed, byte[][] A, CandidateSet[] t)
	{
		// Writes value into (x,y) and removes it from every cell in the same row, column and box,
		// adding the key of each cell that lost it to changed. When t is given, the in-box
		// neighbours are also limited by A. A neighbour smaller in A loses value+1..9; any other
		// loses 1..value-1. The digits removed go into t[0..3] for undo.
		int i, u, s;
		// Fill cell
		grid[x][y] = (byte) value;
		// Eliminate all candidates related to new value in column and row
		for (i = 0; i <= 8; i++)
		{
			// Flag if affected cell's amount of candidates changes
			if (cand[i][y].remove(value))
				changed.add((i * 9) + y + 1);
			if (cand[x][i].remove(value))
				changed.add((x * 9) + i + 1);
		}
		// Eliminate all candidates related to new value in box
		s = boxNumber(x, y);
		// The box loop counts with the field j, not a local.
		for (i = 0; i <= 2; i++)
			for (j = 0; j <= 2; j++)
				if (cand[((s % 3) * 3) + i][((s / 3) * 3) + j].remove(value))
					changed.add(((((s % 3) * 3) + i) * 9) + (((s / 3) * 3) + j) + 1);
		if (t != null)
		{
			// If cell directly left / right of current cell exists, use relative
			// grid and limit affected cell
			if (x % 3 > 0)
			{
				if (A[x][y] > A[x - 1][y])
				{
					for (u = value + 1; u <= 9; u++)
						if (cand[x - 1][y].remove(u))
							t[0].add(u);
				}
				else
				{
					for (u = 1; u < value; u++)
						if (cand[x - 1][y].remove(u))
							t[0].add(u);
				}
			}
			if (x % 3 < 2)
			{
				if (A[x][y] > A[x + 1][y])
				{
					for (u = value + 1; u <= 9; u++)
						if (cand[x + 1][y].remove(u))
							t[1].add(u);
				}
				else
				{
					for (u = 1; u < value; u++)
						if (cand[x + 1][y].remove(u))
							t[1].add(u);
				}
			}
			if (y % 3 > 0)
			{
				if (A[x][y] > A[x][y - 1])
				{
					for (u = value + 1; u <= 9; u++)
						if (cand[x][y - 1].remove(u))
							t[2].add(u);
				}
				else
				{
					for (u = 1; u < value; u++)
						if (cand[x][y - 1].remove(u))
							t[2].add(u);
				}
			}
			if (y % 3 < 2)
			{
				if (A[x][y] > A[x][y + 1])
				{
					for (u = value + 1; u <= 9; u++)
						if (cand[x][y + 1].remove(u))
							t[3].add(u);
				}
				else
				{
					for (u = 1; u < value; u++)
						if (cand[x][y + 1].remove(u))
							t[3].add(u);
				}
			}
		}
	}

	/**
	 * Subroutine for countSolutionsWithBits().
	 */
	private boolean placeDigitWithMasks(byte[][] grid, SudokuModel m, int i, int j, int value, SudokuModel changed, byte[][] A, boolean[][] visitedCells)
	{
		// Fill cell
		grid[i][j] = (byte) value;
		// visitedCells here is the two-dimensional parameter, not the one-dimensional field of the
		// same name. It marks the cells that restoreState must empty again.
		if (visitedCells != null)
			visitedCells[i][j] = true;
		// Eliminate all candidates related to new value in column and row
		for (int k = 0; k <= 8; k++)
		{
			// Clear row
			if ((m.cellMasks[k][j] & SudokuModel.bitValues[value]) != 0)
			{
				// changed only receives bits that were set and are now cleared. restoreState ORs
				// changed back, so recording a bit that was not set would add a candidate that
				// never existed.
				changed.cellMasks[k][j] |= SudokuModel.bitValues[value];
				m.cellMasks[k][j] &= ~SudokuModel.bitValues[value];
			}
			// Clear column
			if ((m.cellMasks[i][k] & SudokuModel.bitValues[value]) != 0)
			{
				changed.cellMasks[i][k] |= SudokuModel.bitValues[value];
				m.cellMasks[i][k] &= ~SudokuModel.bitValues[value];
			}
		}
		// Eliminate all candidates related to new value in box
		int s = boxNumber(i, j);
		for (int k = 0; k <= 8; k++)
		{
			// Cells sharing row i or column j were already handled by the loop above, so 5 of the
			// 9 box cells are skipped. Only the 4 cells off both lines remain.
			int r = boxCellRow(s, k);
			int q = boxCellColumn(s, k);
			// Don't clear the location we are setting
			if (r == i || q == j)
				continue;
			if ((m.cellMasks[r][q] & SudokuModel.bitValues[value]) != 0)
			{
				changed.addCandidate(r, q, value);
				m.cellMasks[r][q] &= ~SudokuModel.bitValues[value];
			}
		}
		// If cell directly left / right of current cell exists, use relative
		// grid and limit affected cell
		if (A != null)
		{
			int bits;
			if (i % 3 > 0)
			{
				if (A[i][j] > A[i - 1][j])
				{
					// bits is the part of the mask actually cleared, so changed gets back exactly
					// these bits on restore. Neighbours are limited only inside the box (the %3
					// tests), mirroring placeDigit.
					bits = m.cellMasks[i - 1][j] & SudokuModel.upperBits[value];
					m.cellMasks[i - 1][j] &= ~SudokuModel.upperBits[value];
					changed.cellMasks[i - 1][j] |= bits;
				}
				else
				{
					bits = m.cellMasks[i - 1][j] & SudokuModel.lowerBits[value];
					m.cellMasks[i - 1][j] &= ~SudokuModel.lowerBits[value];
					changed.cellMasks[i - 1][j] |= bits;
				}
			}
			if (i % 3 < 2)
			{
				if (A[i][j] > A[i + 1][j])
				{
					bits = m.cellMasks[i + 1][j] & SudokuModel.upperBits[value];
					m.cellMasks[i + 1][j] &= ~SudokuModel.upperBits[value];
					changed.cellMasks[i + 1][j] |= bits;
				}
				else
				{
					bits = m.cellMasks[i + 1][j] & SudokuModel.lowerBits[value];
					m.cellMasks[i + 1][j] &= ~SudokuModel.lowerBits[value];
					changed.cellMasks[i + 1][j] |= bits;
				}
			}
			if (j % 3 > 0)
			{
				if (A[i][j] > A[i][j - 1])
				{
					bits = m.cellMasks[i][j - 1] & SudokuModel.upperBits[value];
					m.cellMasks[i][j - 1] &= ~SudokuModel.upperBits[value];
					changed.cellMasks[i][j - 1] |= bits;
				}
				else
				{
					bits = m.cellMasks[i][j - 1] & SudokuModel.lowerBits[value];
					m.cellMasks[i][j - 1] &= ~SudokuModel.lowerBits[value];
					changed.cellMasks[i][j - 1] |= bits;
				}
			}
			if (j % 3 < 2)
			{
				if (A[i][j] > A[i][j + 1])
				{
					bits = m.cellMasks[i][j + 1] & SudokuModel.upperBits[value];
					m.cellMasks[i][j + 1] &= ~SudokuModel.upperBits[value];
					changed.cellMasks[i][j + 1] |= bits;
				}
				else
				{
					bits = m.cellMasks[i][j + 1] & SudokuModel.lowerBits[value];
					m.cellMasks[i][j + 1] &= ~SudokuModel.lowerBits[value];
					changed.cellMasks[i][j + 1] |= bits;
				}
			}
		}
		return true;
	}

	/**
	 * Subroutine for countSolutions(). Restricts the candidates of each cell
	 * in box y to its computed bounds.
	 */
	private void clearBoxCandidates(CandidateSet[][] cand, CandidateSet[] t, int y)
	{
		int k, u;
		for (k = 0; k <= 8; k++)
		{
			// Writes the fields i and j.
			i = boxCellRow(y, k);
			j = boxCellColumn(y, k);
			for (u = 1; u < minValues[k]; u++)
				if (cand[i][j].remove(u))
					if (t != null)
						t[k].add(u);
			for (u = maxValues[k] + 1; u <= 9; u++)
				if (cand[i][j].remove(u))
					if (t != null)
						t[k].add(u);
		}
	}

	/**
	 * Subroutine for countSolutionsWithBits(). Restricts the candidates of
	 * each cell in box y to its computed bounds.
	 */
	private void clearBoxMasks(SudokuModel m, SudokuModel changed, int y)
	{
		int k;
		int bits;
		for (k = 0; k <= 8; k++)
		{
			i = boxCellRow(y, k);
			j = boxCellColumn(y, k);
			// Eliminate all in-box candidates below the minimum
			bits = m.cellMasks[i][j] & SudokuModel.lowerBits[minValues[k]];
			m.cellMasks[i][j] &= ~SudokuModel.lowerBits[minValues[k]];
			if (changed != null)
				changed.cellMasks[i][j] |= bits;
			// Eliminate all in-box candidates above the maximum
			bits = m.cellMasks[i][j] & SudokuModel.upperBits[maxValues[k]];
			m.cellMasks[i][j] &= ~SudokuModel.upperBits[maxValues[k]];
			if (changed != null)
				changed.cellMasks[i][j] |= bits;
		}
	}

	/**
	 * Subroutine for generateRandomPuzzle(). Restricts the candidates of each
	 * cell in box y to its per-cell bounds.
	 */
	private void clearBoxMasksWithBounds(SudokuModel m, SudokuModel changed, int y)
	{
		int k;
		int bits;
		for (k = 0; k <= 8; k++)
		{
			i = boxCellRow(y, k);
			j = boxCellColumn(y, k);
			// Eliminate all in-box candidates below the minimum
			bits = m.cellMasks[i][j] & SudokuModel.lowerBits[cellMin[i][j]];
			m.cellMasks[i][j] &= ~SudokuModel.lowerBits[cellMin[i][j]];
			// Same as clearBoxMasks, but the bounds come from the per-cell cellMin/cellMax set by
			// propagateBoxBounds.
			if (changed != null)
				changed.cellMasks[i][j] |= bits;
			// Eliminate all in-box candidates above the maximum
			bits = m.cellMasks[i][j] & SudokuModel.upperBits[cellMax[i][j]];
			m.cellMasks[i][j] &= ~SudokuModel.upperBits[cellMax[i][j]];
			if (changed != null)
				changed.cellMasks[i][j] |= bits;
		}
	}

	/**
	 * Subroutine for countSolutions().
	 */
	private void retractDigit(byte[][] grid, CandidateSet[][] cand, int x, int y, CandidateSet changed)
	{
		int value, key;
		// Retract all candidates that were affected by digit
		value = grid[x][y];
		grid[x][y] = 0;
		while (changed.size() > 0)
		{
			key = changed.first();
			changed.remove(key);
			i = (key - 1) / 9;
			j = (key - 1) % 9;
			cand[i][j].add(value);
		}
	}

	/**
	 * Subroutine for countSolutionsWithBits().
	 */
	private void restoreState(byte[][] grid, SudokuModel m, int x, int y, SudokuModel changed, boolean[][] visitedCells)
	{
		// Retract all candidates that were affected by digit
		grid[x][y] = 0;
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				// visitedCells holds every cell placed during this try, forced ones included, so
				// all of them go back to 0. changed holds only bits that were cleared, so the OR
				// brings back the masks from before the try.
				if (visitedCells[i][j])
					grid[i][j] = 0;
				m.cellMasks[i][j] |= changed.cellMasks[i][j];
			}
		}
	}

	/**
     * Computes the value bounds of the cells in box y from the relative grid.
     * 
     * @return true if the box is valid, false otherwise.
     */
	public final boolean propagateBox(byte[][] grid, byte[][] a, int y)
	{
		// y is a box number. Bounds go to minValues/maxValues by in-box index
		// (row offset + 3 * column offset). Fixed cells get [v,v]. Empty ones start at [1,9] and
		// lose one at the top per larger neighbour in a and one at the bottom per smaller one.
		// Example: two larger neighbours and one smaller give [2,7].
		int t, k, u;
		boolean changed;
		// Reset count
		for (i = 0; i <= 8; i++)
		{
			k = boxCellRow(y, i);
			t = boxCellColumn(y, i);
			// Initialize each cell to the limits of [1,9]
			if (grid[k][t] != 0)
			{
				maxValues[i] = grid[k][t];
				minValues[i] = grid[k][t];
			}
			else
			{
				maxValues[i] = 9;
				minValues[i] = 1;
				// Reduce the cell min and max based on its neighbors
				maxValues[i] -= countSmallerNeighbors(a, k, t);
				minValues[i] += countLargerNeighbors(a, k, t);
			}
		}
		// Compute bounds for each box in the row
		do
		{
			// Repeats until a full pass tightens nothing. Each tightening narrows a range that
			// never widens again, so the loop ends. A -1 from any neighbour returns false and
			// leaves the bounds partly narrowed.
			changed = false;
			for (t = 0; t <= 8; t++)
			{
				k = boxCellRow(y, t);
				u = boxCellColumn(y, t);
				// If cell directly left / right of current cell exists, use
				// relative grid and limit affected cell
				if (k % 3 > 0)
				{
					int r;
					if ((r = propagateBounds(a, k, u, k - 1, u)) == -1)
						return false;
					if (r == 1)
						changed = true;
				}
				if (k % 3 < 2)
				{
					int r;
					if ((r = propagateBounds(a, k, u, k + 1, u)) == -1)
						return false;
					if (r == 1)
						changed = true;
				}
				if (u % 3 > 0)
				{
					int r;
					if ((r = propagateBounds(a, k, u, k, u - 1)) == -1)
						return false;
					if (r == 1)
						changed = true;
				}
				if (u % 3 < 2)
				{
					int r;
					if ((r = propagateBounds(a, k, u, k, u + 1)) == -1)
						return false;
					if (r == 1)
						changed = true;
				}
			}
		}
		while (changed);
		return true;
	}

	/**
	 * This method checks whether an addition to a given grid is a valid move.
	 */
	public final boolean isValidPlacement(byte[][] grid, int x, int y, int value, byte[][] A)
	{
		// value must not appear elsewhere in the row, column or box. The cell's own content is
		// ignored, so a cell already holding value passes. With A, each filled in-box neighbour
		// must stand in the same order to value as the two cells do in A; empty neighbours are not
		// checked.
		int i2, j2;
		// check row and column constraints
		for (i2 = 0; i2 <= 8; i2++)
		{
			if (i2 != y && grid[x][i2] == value)
				return false;
			if (i2 != x && (grid[i2][y] == value))
				return false;
		}
		// check box constraint
		int s = boxNumber(x, y);
		for (i2 = 0; i2 <= 2; i2++)
			for (j2 = 0; j2 <= 2; j2++)
				if (((s % 3) * 3) + i2 != x || ((s / 3) * 3) + j2 != y)
					if (grid[((s % 3) * 3) + i2][((s / 3) * 3) + j2] == value)
						return false;
		// If relative grid was specified, limit rows according to relative
		// distances
		if (A != null)
		{
			if (x % 3 > 0)
				if (grid[x - 1][y] != 0)
					if ((A[x][y] < A[x - 1][y]) != (value < grid[x - 1][y]))
						return false;
			if (x % 3 < 2)
				if (grid[x + 1][y] != 0)
					if ((A[x][y] < A[x + 1][y]) != (value < grid[x + 1][y]))
						return false;
			if (y % 3 > 0)
				if (grid[x][y - 1] != 0)
					if ((A[x][y] < A[x][y - 1]) != (value < grid[x][y - 1]))
						return false;
			if (y % 3 < 2)
				if (grid[x][y + 1] != 0)
					if ((A[x][y] < A[x][y + 1]) != (value < grid[x][y + 1]))
						return false;
		}
		// Return
		return true;
	}

	/**
	 * This method returns the row of the index-th cell in box.
	 * 
	 * @param box
	 *            Box number (0-8)
	 * @param index
	 *            Cell index within the box (0-8)
	 * @return Row index of the cell in the grid
	 */
	public final int boxCellRow(int box, int index)
	{
		// Example: box 5, index 4 gives row 7, and boxCellColumn(5,4) gives column 4. boxNumber(7,4)
		// is 5 and cellIndexColumnMajor(7,4) is 4, so the three functions round-trip.
		return ((box % 3) * 3) + (index % 3);
	}

	/**
	 * This method returns the column of the index-th cell in box.
	 * 
	 * @param box
	 *            Box number (0-8)
	 * @param index
	 *            Cell index within the box (0-8)
	 * @return Column index of the cell in the grid
	 */
	public final int boxCellColumn(int box, int index)
	{
		return (box / 3) * 3 + (index / 3);
	}

	/**
	 * This method returns the index (0-8) of cell (row,column) within its box, with
	 * the row offset varying fastest.
	 * 
	 * @param row
	 *            Row index of the cell (0-8)
	 * @param column
	 *            Column index of the cell (0-8)
	 * @return Index of the cell within its box
	 */
	public final int cellIndexColumnMajor(int row, int column)
	{
		return (row % 3) + (column % 3) * 3;
	}

	/**
	 * Subroutine for countSolutionsWithBits().
	 */
	final boolean propagateMasksMarked(SudokuModel m, byte[][] grid, byte[][] A, SudokuModel changed, boolean[][] visitedCells)
	{
		// Per digit, -2 means not seen yet in the unit, a value of 0 or more is the index of its
		// only cell so far, and -1 means seen in two or more cells. In one pass, unit y is row y,
		// column y and box y.
		int rowPos[] = new int[9];
		int colPos[] = new int[9];
		int boxPos[] = new int[9];

		boolean completed = false;
		for (int y = 0; y < 9; y++)
		{
			// Initialize row, column and box positions for each number being searched
			for (int i = 0; i < 9; i++)
			{
				rowPos[i] = colPos[i] = boxPos[i] = -2;
			}

			for (int x = 0; x < 9; x++)
			{
				for (int number = 0; number < 9; number++)
				{
					// If they number is not already found in this row...
					if (rowPos[number] != -1)
					{
						// and this masks is set up with that number...
						if (m.hasCandidate(y, x, number + 1))
						{
							// and it was the first found, set the pos, else mark the number as found twice this
							// row
							if (rowPos[number] == -2)
							{
								rowPos[number] = x;
							}
							else
							{
								rowPos[number] = -1;
							}
						}
					}

					// Do the same thing with columns
					if (colPos[number] != -1)
					{
						if (m.hasCandidate(x, y, number + 1))
						{
							if (colPos[number] == -2)
							{
								colPos[number] = x;
							}
							else
							{
								colPos[number] = -1;
							}
						}
					}

					// Do the same thing with boxes
					if (boxPos[number] != -1)
					{
						if (m.hasCandidate(boxCellRow(y, x), boxCellColumn(y, x), number + 1))
						{
							if (boxPos[number] == -2)
							{
								boxPos[number] = x;
							}
							else
							{
								boxPos[number] = -1;
							}
						}
					}
				}
			}

			for (int number = 0; number < 9; number++)
			{
				int xPos;
				int yPos;
				// Positions come from the scan above and are not rescanned after placements in
				// this loop. Callers therefore repeat until the method returns false.
				if (rowPos[number] >= 0 && grid[y][rowPos[number]] == 0)
				{
					xPos = y;
					yPos = rowPos[number];
					completed = true;
					placeDigitWithMasks(grid, m, xPos, yPos, number + 1, changed, A, visitedCells);
				}
				if (colPos[number] >= 0 && grid[colPos[number]][y] == 0)
				{
					xPos = colPos[number];
					yPos = y;
					completed = true;
					placeDigitWithMasks(grid, m, xPos, yPos, number + 1, changed, A, visitedCells);
				}
				if (boxPos[number] >= 0 && grid[boxCellRow(y, boxPos[number])][boxCellColumn(y, boxPos[number])] == 0)
				{
					xPos = boxCellRow(y, boxPos[number]);
					yPos = boxCellColumn(y, boxPos[number]);
					placeDigitWithMasks(grid, m, xPos, yPos, number + 1, changed, A, visitedCells);
					completed = true;
				}
			}

			// Now place any singles in this row
			for (int x = 0; x < 9; x++)
			{
				// If we found a hole with only one number possible, place it there and grab the next one
				if (grid[y][x] == 0 && m.countCandidates(y, x) == 1)
				{
					completed = true;
					// Here the cell has exactly one candidate, so the digit picked is that one.
					placeDigitWithMasks(grid, m, y, x, m.randomCandidateAt(y, x), changed, A, visitedCells);
				}
			}
		}
		return completed;
	}

	/**
	 * Subroutine for placeAndPrune(). Removes the candidates of neighbour
	 * (i2,j2) that contradict the relative grid and tightens its bounds.
	 */
	private void tightenBits(SudokuModel m, int number, int xPos, int yPos, int i2, int j2, byte[][] A)
	{
		// Example: number 6 with a neighbour smaller in A. That neighbour loses upperBits[6] and
		// its cellMax drops to at most 5. Otherwise it loses lowerBits[6] and its cellMin rises to
		// at least 7.
		if (A[xPos][yPos] > A[i2][j2])
		{
			m.cellMasks[i2][j2] &= ~SudokuModel.upperBits[number];
			if (cellMax[i2][j2] >= number)
				cellMax[i2][j2] = number - 1;
		}
		else
		{
			m.cellMasks[i2][j2] &= ~SudokuModel.lowerBits[number];
			if (cellMin[i2][j2] <= number)
				cellMin[i2][j2] = number + 1;
		}
	}

	/**
	 * Subroutine for propagateMasks(). Places a digit, removes it from the
	 * candidates of its row, column and box and tightens its neighbours.
	 */
	private void placeAndPrune(byte[][] grid, SudokuModel m, int xPos, int yPos, int number, byte[][] A)
	{
		// Place the digit
		grid[xPos][yPos] = (byte) number;
		// Clear this row and column
		for (int i = 0; i < 9; i++)
		{
			m.cellMasks[i][yPos] &= ~SudokuModel.bitValues[number];
			m.cellMasks[xPos][i] &= ~SudokuModel.bitValues[number];
		}
		// Clear this box
		int s = boxNumber(xPos, yPos);
		for (int i = 0; i <= 8; i++)
		{
			int r = boxCellRow(s, i);
			int q = boxCellColumn(s, i);
			// Don't clear the location we are setting
			if (r == xPos || q == yPos)
				continue;
			m.cellMasks[r][q] &= ~SudokuModel.bitValues[number];
		}
		if (xPos % 3 > 0)
			tightenBits(m, number, xPos, yPos, xPos - 1, yPos, A);
		if (xPos % 3 < 2)
			tightenBits(m, number, xPos, yPos, xPos + 1, yPos, A);
		if (yPos % 3 > 0)
			tightenBits(m, number, xPos, yPos, xPos, yPos - 1, A);
		if (yPos % 3 < 2)
			tightenBits(m, number, xPos, yPos, xPos, yPos + 1, A);

		// The row and column loops cleared this cell's own bit. Setting the mask to just the
		// placed digit lets the filled cell show that digit, and no other, to hasCandidate.
		cellMin[xPos][yPos] = number;
		cellMax[xPos][yPos] = number;
		m.cellMasks[xPos][yPos] = SudokuModel.bitValues[number];
	}

	final void updateStats(byte[][] grid, int i1, int i2, int j1, int j2, int[] stats)
	{
		// A neighbour smaller in grid feeds stats 0, 4 and 5; any other feeds stats 1, 2 and 3.
		if (grid[i1][i2] > grid[j1][j2])
		{
			stats[0]++;
			if (cellMin[j1][j2] > stats[4])
			{
				stats[4] = cellMin[j1][j2];
				stats[5] = 1;
			}
			else if (cellMin[j1][j2] == stats[4])
			{
				stats[5]++;
			}
		}
		else
		{
			stats[1]++;
			if (cellMax[j1][j2] < stats[2])
			{
				stats[2] = cellMax[j1][j2];
				stats[3] = 1;
			}
			else if (cellMax[j1][j2] == stats[2])
			{
				stats[3]++;
			}
		}
	}

	final int computeStats(byte[][] grid, int i1, int i2, int[] stats)
	{
		stats[0] = 0; // number of smaller neighbors
		stats[1] = 0; // number of larger neighbors
		stats[2] = 10; // lowest high of any larger neighbor
		stats[3] = 0; // number of larger neighbors with the lowest high
		stats[4] = 0; // highest low of any smaller neighbor
		stats[5] = 0; // number of smaller neighbors with the highest low

		if (i1 % 3 > 0)
		{
			// Has left neighbor
			updateStats(grid, i1, i2, i1 - 1, i2, stats);
		}

		if (i1 % 3 < 2)
		{
			// Has right neighbor
			updateStats(grid, i1, i2, i1 + 1, i2, stats);
		}

		if (i2 % 3 > 0)
		{
			// Has up neighbor
			updateStats(grid, i1, i2, i1, i2 - 1, stats);
		}

		if (i2 % 3 < 2)
		{
			// Has down neighbor
			updateStats(grid, i1, i2, i1, i2 + 1, stats);
		}

		return 0;
	}

	final void updateBounds(byte[][] grid, int i1, int i2, int j1, int j2)
	{
		// Two neighbours with distinct values cannot both sit at a shared bound. If both have min
		// 3, the one larger in grid is at least 4, so its min rises. If both have max 7, the
		// smaller one is at most 6, so its max drops.
		if (cellMin[i1][i2] == cellMin[j1][j2])
		{
			if (grid[i1][i2] > grid[j1][j2])
				cellMin[i1][i2]++;
			else
				cellMin[j1][j2]++;
		}
		if (cellMax[i1][i2] == cellMax[j1][j2])
		{
			if (grid[i1][i2] > grid[j1][j2])
				cellMax[j1][j2]--;
			else
				cellMax[i1][i2]--;
		}
	}

	final int computeGridStats(byte[][] grid, int i1, int i2)
	{
		statCounts[0] = 0; // number of smaller neighbors
		statCounts[1] = 0; // number of larger neighbors
		statCounts[2] = 10; // lowest high of any larger neighbor
		statCounts[3] = 0; // number of larger neighbors with the lowest high
		statCounts[4] = 0; // highest low of any smaller neighbor
		statCounts[5] = 0; // number of smaller neighbors with the highest low

		if (i1 % 3 > 0)
		{
			// Has left neighbor
			updateBounds(grid, i1, i2, i1 - 1, i2);
		}

		if (i1 % 3 < 2)
		{
			// Has right neighbor
			updateBounds(grid, i1, i2, i1 + 1, i2);
		}

		if (i2 % 3 > 0)
		{
			// Has up neighbor
			updateBounds(grid, i1, i2, i1, i2 - 1);
		}

		if (i2 % 3 < 2)
		{
			// Has down neighbor
			updateBounds(grid, i1, i2, i1, i2 + 1);
		}

		return 0;
	}

	final int countSmallerNeighbors(byte[][] grid, int i1, int i2)
	{
		// Counts checked in-box neighbours holding a greater value than the cell. propagateBox
		// subtracts this count from the maximum 9.
		int smaller = 0;
		// Look at left neighbor
		if (i1 % 3 > 0)
		{
			if (grid[i1][i2] < grid[i1 - 1][i2])
				smaller++;
		}
		// Look at right neighbor
		if (i1 % 3 < 2)
		{
			if (grid[i1][i2] < grid[i1 + 1][i2])
				smaller++;
		}
		// Look at up neighbor
		if (i2 % 3 > 0)
		{
			if (grid[i1][i2] < grid[i1][i2 - 1])
				smaller++;
		}
		// Look at down neighbor
		if (i2 % 3 < 2)
		{
			if (grid[i1][i2] < grid[i1][i2 + 1])
				smaller++;
		}
		return smaller;
	}

	final int countLargerNeighbors(byte[][] grid, int i1, int i2)
	{
		int bigger = 0;
		// Look at left neighbor
		if (i1 % 3 > 0)
		{
			if (grid[i1][i2] > grid[i1 - 1][i2])
				bigger++;
		}
		// Look at right neighbor
		if (i1 % 3 < 2)
		{
			if (grid[i1][i2] > grid[i1 + 1][i2])
				bigger++;
		}
		// Look at up neighbor
		if (i2 % 3 > 0)
		{
			if (grid[i1][i2] > grid[i1][i2 - 1])
				bigger++;
		}
		// Look at down neighbor
		if (i2 % 3 < 2)
		{
			if (grid[i1][i2] > grid[i1][i2 + 1])
				bigger++;
		}
		return bigger;
	}

	/**
	 * Subroutine for propagateBox() and propagateBoxBounds(). Narrows the range
	 * of cell (i1,j) using the fixed neighbour (i2,j2). Returns 1 if the range
	 * was narrowed, 0 if not and -1 on a contradiction.
	 */
	private int propagateBounds(byte[][] grid, int i1, int j, int i2, int j2)
	{
		// init return value with no change
		int v = 0;

		// start and end are in-box indexes into minValues/maxValues, which hold the bounds of the
		// box last set up by propagateBox. grid here is the relative grid and is used only to
		// compare the two cells.
		int start = cellIndexColumnMajor(i1, j);
		int end = cellIndexColumnMajor(i2, j2);

		// Only a neighbour with a fixed value can narrow this range
		if (minValues[end] != maxValues[end])
			return 0;

		// If this cell has been fixed, there is nothing to narrow
		if (minValues[start] == maxValues[start])
			return 0;

		// Neighbour fixed at v equal to this cell's min: this cell must be strictly larger in
		// grid, so its min rises by one. Example: range [3,7] next to a fixed 3 becomes [4,7].
		if (minValues[start] == minValues[end])
		{
			// We found a continuation of the range on the smaller side, or a duplicate
			if (grid[i1][j] <= grid[i2][j2])
			{
				// Contradiction, recursive return
				return -1;
			}
			minValues[start]++;
			v = 1;
		}
		else if (maxValues[start] == minValues[end])
		{
			// We found a continuation of the range on the larger side, or a duplicate
			if (grid[i1][j] >= grid[i2][j2])
			{
				// Contradiction, recursive return
				return -1;
			}
			maxValues[start]--;
			v = 1;
		}
		// Not a continuation or duplicate, compare ranges
		else if (maxValues[start] > minValues[end] && minValues[start] < minValues[end])
		{

			if (grid[i1][j] < grid[i2][j2])
			{
				// Tighten the range below the neighbour's value
				maxValues[start] = minValues[end] - 1;
				v = 1;
			}
			else
			{
				// Tighten the range above the neighbour's value
				minValues[start] = minValues[end] + 1;
				v = 1;
			}
		}
		// Ranges don't overlap: fail if they are in the wrong order
		else
		{
			// v lies outside the range, so only the order can fail. Example: range [6,9] for a
			// cell that must be below a fixed 4.
			if (grid[i1][j] < grid[i2][j2] && minValues[start] > minValues[end])
				return -1;
			if (grid[i1][j] > grid[i2][j2] && maxValues[start] < minValues[end])
				return -1;
		}
		if (minValues[start] > maxValues[start])
		{
			// Contradiction, recursive return
			return -1;
		}
		// Return whether bounds were tightened
		if (v != 0)
			return 1;
		return 0;
	}

	/**
	 * Generates a random integer in a specific interval.
	 * <p>
	 * <p>
	 * This method is only used internally by the generator.
	 * </p>
	 * 
	 * @param bound
	 *            Exclusive upper bound. The resulting number lies in the
	 *            interval [0, bound)
	 * @return Random number in interval [0, bound)
	 */
	public static final int randomInt(int bound)
	{
		int r;
		if ((r = random.nextInt()) < 0)
			r *= -1;
		// bound must be positive; 0 throws ArithmeticException.
		r %= bound;
		return r;
	}

	/**
	 * This method returns the box number associated with a cell with (i,j).
	 * 
	 * @param i
	 *            Row index of the cell (0-8)
	 * @param j
	 *            Column index of the cell (0-8)
	 * @return Box the index is located in (0-8)
	 */
	public static final int boxNumber(int i, int j)
	{
		// Boxes run down first: boxes 0, 1 and 2 cover rows 0-2, 3-5 and 6-8 of columns 0-2.
		return (i / 3) + ((j / 3) * 3);
	}

	/**
	 * Clears a grid
	 */
	private void clearGrid(byte[][] grid)
	{
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				grid[x][y] = 0;
	}

	public final long generateRandomPuzzle(byte[][] whole, byte[][] grid)
	{
		// Repeats until result is 1. That happens when propagation alone filled all 81 cells, or
		// when more than 60 were filled and a mode 2 count under the step limit found exactly one
		// solution. A count of 2 or -2, or 60 or fewer filled cells, starts over with a new
		// solution.
		int result = -1;
		long total = 0;
		masks = new SudokuModel();

		while (result != 1)
		{
			clearGrid(whole);
			clearGrid(grid);
			// grid gets a full solution and then serves as the relative grid. whole starts empty
			// and receives only the digits forced by bounds taken from grid. generateSolution uses
			// the CandidateSet solver and leaves masks alone.
			generateSolution(grid);
			// Initialize masks
			for (int x = 0; x < 9; x++)
			{
				for (int y = 0; y < 9; y++)
				{
					masks.cellMasks[x][y] = SudokuModel.allMask;
				}
			}

			for (int i = 0; i < 9; i++)
				propagateBoxBounds(whole, grid, i);

			for (int i = 0; i < 9; i++)
			{
				clearBoxMasksWithBounds(masks, null, i);
			}

			// propagateMasks has no undo; it writes into whole and masks until nothing more is
			// forced.
			while (propagateMasks(masks, whole, grid))
			{
			}

			// Limit the amount of steps. Exceeding the limit indicates a significantly
			// more complex puzzle.
			int nSquares = 0;
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					if (whole[i][j] != 0)
						nSquares++;
			// The limit is set before each count and stepCount is reset, so every attempt gets its
			// own 1000 entries.
			steps = 1000;
			stepCount = 0;
			if (nSquares == 9 * 9)
			{
				result = 1;
			}
			else if (nSquares > 60)
				result = countSolutionsFrom(whole, masks, 2, grid);
		}
		// On return only grid keeps content: whole is cleared, and steps goes back to -1 so later
		// counts run without a limit.
		clearGrid(whole);
		steps = -1;
		return total;
	}

	/**
	 * Places every digit that is forced in a row, column or box, and every
	 * cell with a single candidate. Returns whether anything was placed.
	 */
	final boolean propagateMasks(SudokuModel m, byte[][] grid, byte[][] a)
	{
		// Same scan as propagateMasksMarked, but placements go through placeAndPrune. Nothing is
		// recorded for undo, and cellMin/cellMax are tightened as digits are placed.
		int[] rowPos = new int[9];
		int[] colPos = new int[9];
		int[] boxPos = new int[9];

		boolean completed = false;
		for (int i = 0; i < 9; i++)
		{
			// Initialize row, column and box positions for each number being searched
			for (int j = 0; j < 9; j++)
			{
				boxPos[j] = colPos[j] = rowPos[j] = -2;
			}

			for (int j = 0; j < 9; j++)
			{
				for (int k = 0; k < 9; k++)
				{
					// If they number is not already found in this row...
					if (rowPos[k] != -1)
					{
						// and this masks is set up with that number...
						if (m.hasCandidate(i, j, k + 1))
						{
							// and it was the first found, set the pos, else mark the number as found twice this
							// row
							if (rowPos[k] == -2)
							{
								rowPos[k] = j;
							}
							else
							{
								rowPos[k] = -1;
							}
						}
					}

					// Do the same thing with columns
					if (colPos[k] != -1)
					{
						if (m.hasCandidate(j, i, k + 1))
						{
							if (colPos[k] == -2)
							{
								colPos[k] = j;
							}
							else
							{
								colPos[k] = -1;
							}
						}
					}

					// Do the same thing with boxes
					if (boxPos[k] != -1)
					{
						if (m.hasCandidate(boxCellRow(i, j), boxCellColumn(i, j), k + 1))
						{
							if (boxPos[k] == -2)
							{
								boxPos[k] = j;
							}
							else
							{
								boxPos[k] = -1;
							}
						}
					}
				}
			}

			for (int k = 0; k < 9; k++)
			{
				int xPos;
				int yPos;
				if (rowPos[k] >= 0 && grid[i][rowPos[k]] == 0)
				{
					xPos = i;
					yPos = rowPos[k];
					completed = true;
					placeAndPrune(grid, m, xPos, yPos, k + 1, a);
				}
				if (colPos[k] >= 0 && grid[colPos[k]][i] == 0)
				{
					xPos = colPos[k];
					yPos = i;
					completed = true;
					placeAndPrune(grid, m, xPos, yPos, k + 1, a);
				}
				if (boxPos[k] >= 0 && grid[boxCellRow(i, boxPos[k])][boxCellColumn(i, boxPos[k])] == 0)
				{
					xPos = boxCellRow(i, boxPos[k]);
					yPos = boxCellColumn(i, boxPos[k]);
					placeAndPrune(grid, m, xPos, yPos, k + 1, a);
					completed = true;
				}
			}

			// Now place any singles in this row
			for (int j = 0; j < 9; j++)
			{
				// If we found a hole with only one number possible, place it there and grab the next one
				if (grid[i][j] == 0 && m.countCandidates(i, j) == 1)
				{
					completed = true;
					placeAndPrune(grid, m, i, j, m.randomCandidateAt(i, j), a);
				}
			}
		}
		return completed;
	}

	/**
	 * Computes the value bounds of the cells in the given box using the generated
	 * solution A as relative grid, reducing the problem space for the puzzle
	 * generator.
	 * 
	 * @param grid
	 *            The state of the puzzle
	 * @param A
	 *            Valid generated solution
	 * @param box
	 *            Box to look in
	 * @return True if the box is valid, False otherwise
	 */
	public final boolean propagateBoxBounds(byte[][] grid, byte[][] A, int box)
	{
		int neighbor;
		boolean tightened;
		// Reset count
		for (int j = 0; j < 9; j++)
		{
			int xPos = boxCellRow(box, j);
			int yPos = boxCellColumn(box, j);
			// Fixed cells take their value as bounds
			if (grid[xPos][yPos] != 0)
			{
				cellMin[xPos][yPos] = grid[xPos][yPos];
				cellMax[xPos][yPos] = grid[xPos][yPos];
			}
			else
			{
				computeCellBounds(A, xPos, yPos);
			}
		}
		// Compute bounds for each box in the row
		do
		{
			tightened = false;
			for (int j = 0; j < 9; j++)
			{
				int xPos = boxCellRow(box, j);
				int yPos = boxCellColumn(box, j);
				// If cell directly left / right of current cell exists, use
				// relative grid and limit affected cell
				if (xPos % 3 > 0)
				{
					if ((neighbor = propagateBounds(A, xPos, yPos, xPos - 1, yPos)) == -1)
						return false;
					if (neighbor == 1)
						tightened = true;
				}
				if (xPos % 3 < 2)
				{
					if ((neighbor = propagateBounds(A, xPos, yPos, xPos + 1, yPos)) == -1)
						return false;
					if (neighbor == 1)
						tightened = true;
				}
				if (yPos % 3 > 0)
				{
					if ((neighbor = propagateBounds(A, xPos, yPos, xPos, yPos - 1)) == -1)
						return false;
					if (neighbor == 1)
						tightened = true;
				}
				if (yPos % 3 < 2)
				{
					if ((neighbor = propagateBounds(A, xPos, yPos, xPos, yPos + 1)) == -1)
						return false;
					if (neighbor == 1)
						tightened = true;
				}
			}
		}
		while (tightened);
		for (int j = 0; j < 9; j++)
		{
			int xPos = boxCellRow(box, j);
			int yPos = boxCellColumn(box, j);
			if (grid[xPos][yPos] == 0)
			{
				computeStats(A, xPos, yPos, statCounts);
				computeGridStats(A, xPos, yPos);
			}
		}
		return true;
	}

	/**
	 * Subroutine for computeCellBounds(). Counts the cells of the box that
	 * are reached through ever larger neighbours in the relative grid.
	 */
	final int walkSmaller(byte[][] grid, int i1, int j1)
	{
		// visitedCells stops re-entry, so the walk enters each of the 9 box cells at most once,
		// and recursion is at most 9 deep. markedCells keeps a cell reached from two sides from
		// being counted twice. Both are one-dimensional fields indexed by cellIndexColumnMajor.
		int count = 0;
		// Mark this cell as visited
		visitedCells[cellIndexColumnMajor(i1, j1)] = true;

		// Count larger neighbours that were not counted yet
		if (i1 % 3 > 0)
			count += countSmallerUnvisited(grid, i1, j1, i1 - 1, j1);
		if (i1 % 3 < 2)
			count += countSmallerUnvisited(grid, i1, j1, i1 + 1, j1);
		if (j1 % 3 > 0)
			count += countSmallerUnvisited(grid, i1, j1, i1, j1 - 1);
		if (j1 % 3 < 2)
			count += countSmallerUnvisited(grid, i1, j1, i1, j1 + 1);

		// Recurse into larger neighbours that were not visited yet
		if (i1 % 3 > 0 && grid[i1][j1] < grid[i1 - 1][j1] && !visitedCells[cellIndexColumnMajor(i1 - 1, j1)])
		{
			count += walkSmaller(grid, i1 - 1, j1);
		}
		if (i1 % 3 < 2 && grid[i1][j1] < grid[i1 + 1][j1] && !visitedCells[cellIndexColumnMajor(i1 + 1, j1)])
		{
			count += walkSmaller(grid, i1 + 1, j1);
		}
		if (j1 % 3 > 0 && grid[i1][j1] < grid[i1][j1 - 1] && !visitedCells[cellIndexColumnMajor(i1, j1 - 1)])
		{
			count += walkSmaller(grid, i1, j1 - 1);
		}
		if (j1 % 3 < 2 && grid[i1][j1] < grid[i1][j1 + 1] && !visitedCells[cellIndexColumnMajor(i1, j1 + 1)])
		{
			count += walkSmaller(grid, i1, j1 + 1);
		}
		// Return counters
		return count;
	}

	/**
	 * Subroutine for walkSmaller(). Returns 1 and marks the neighbour if it is
	 * larger than the cell and has not been counted yet.
	 */
	final int countSmallerUnvisited(byte[][] grid, int i1, int j1, int i2, int j2)
	{
		int count = 0;
		if (grid[i1][j1] < grid[i2][j2] && !markedCells[cellIndexColumnMajor(i2, j2)])
		{
			count++;
			markedCells[cellIndexColumnMajor(i2, j2)] = true;

		}
		return count;
	}

	/**
	 * Subroutine for computeCellBounds(). Counts the cells of the box that
	 * are reached through ever smaller neighbours in the relative grid.
	 */
	final int walkLarger(byte[][] grid, int i1, int j1)
	{
		int count = 0;
		// Mark this cell as visited
		visitedCells[cellIndexColumnMajor(i1, j1)] = true;

		// Count smaller neighbours that were not counted yet
		if (i1 % 3 > 0)
			count += countLargerUnvisited(grid, i1, j1, i1 - 1, j1);
		if (i1 % 3 < 2)
			count += countLargerUnvisited(grid, i1, j1, i1 + 1, j1);
		if (j1 % 3 > 0)
			count += countLargerUnvisited(grid, i1, j1, i1, j1 - 1);
		if (j1 % 3 < 2)
			count += countLargerUnvisited(grid, i1, j1, i1, j1 + 1);

		// Recurse into smaller neighbours that were not visited yet
		if (i1 % 3 > 0 && grid[i1][j1] > grid[i1 - 1][j1] && !visitedCells[cellIndexColumnMajor(i1 - 1, j1)])
		{
			count += walkLarger(grid, i1 - 1, j1);
		}
		if (i1 % 3 < 2 && grid[i1][j1] > grid[i1 + 1][j1] && !visitedCells[cellIndexColumnMajor(i1 + 1, j1)])
		{
			count += walkLarger(grid, i1 + 1, j1);
		}
		if (j1 % 3 > 0 && grid[i1][j1] > grid[i1][j1 - 1] && !visitedCells[cellIndexColumnMajor(i1, j1 - 1)])
		{
			count += walkLarger(grid, i1, j1 - 1);
		}
		if (j1 % 3 < 2 && grid[i1][j1] > grid[i1][j1 + 1] && !visitedCells[cellIndexColumnMajor(i1, j1 + 1)])
		{
			count += walkLarger(grid, i1, j1 + 1);
		}
		// Return counters
		return count;
	}

	/**
	 * Subroutine for walkLarger(). Returns 1 and marks the neighbour if it is
	 * smaller than the cell and has not been counted yet.
	 */
	final int countLargerUnvisited(byte[][] grid, int i1, int j1, int i2, int j2)
	{
		int count = 0;
		if (grid[i1][j1] > grid[i2][j2] && !markedCells[cellIndexColumnMajor(i2, j2)])
		{
			count++;
			markedCells[cellIndexColumnMajor(i2, j2)] = true;

		}
		return count;
	}

	/**
	 * Computes the value bounds of cell (i1,j1) from the chains of larger and
	 * smaller neighbours in the relative grid.
	 */
	public final void computeCellBounds(byte[][] grid, int i1, int j1)
	{
		visitedCells = new boolean[9];
		markedCells = new boolean[9];

		for (int i = 0; i < 9; i++)
		{
			markedCells[i] = false;
			visitedCells[i] = false;
		}
		int larger = walkSmaller(grid, i1, j1);
		for (int i = 0; i < 9; i++)
		{
			markedCells[i] = false;
			visitedCells[i] = false;
		}
		int smaller = walkLarger(grid, i1, j1);
		// Store the resulting bounds
		cellMax[i1][j1] = 9 - larger;
		cellMin[i1][j1] = 1 + smaller;
	}

}
