/**
 * Each cell holds a 9-bit mask in which candidate v, from 1 to 9, is bit v-1.
 */
public final class SudokuModel
{
    /*
        SudokuModel
        
        Storage structure for the candidate bit masks of the board and the
        lookup tables used to interpret them.
    */
    
    // tables for bit mask interpretation
    static short allMask = 511;  // this is 111111111 in binary.
    /**
     * bitValues[0] is 0, so candidate 0 is never set, found or toggled.
     */
    static short[] bitValues = { 0, 1, 2, 4, 8, 16, 32, 64, 128, 256 };

    // neighbour flags inside a 3x3 box
    static short neighborBelow = 1;
    static short neighborAbove = 2;
    static short neighborRight = 4;
    static short neighborLeft = 8;

    /**
     * bitCounts and peerMasks hold only zeros until initTables runs, so countCandidates returns 0
     * before then.
     */
    static short[] bitCounts = new short[ allMask+1 ];
    /**
     * These are flags for the neighbours that exist inside the cell's 3x3 box. Cell (4,3) has
     * neighbours above, below and right: 2|1|4 = 7.
     */
    static short[][] peerMasks = new short[9][9];

    // lowerBits[ cap ] = bits (cap-2 .. 0) set on, others off.
    static short[] lowerBits = new short[ 10 ];
    // upperBits[ cap ] = bits (8 .. cap) set on, others off.
    static short[] upperBits = new short[ 10 ];

    // the model
    short[][] cellMasks = new short[9][9];
     
    // Clear the board model
    final void clearCandidates()
    {
        for(int r=0;r<9;++r)
	    for(int c=0;c<9;++c)
		cellMasks[r][c] = 0;
    }
    
    // Return nth candidate
    final int nthCandidate(int r, int c, int n)
    {
        int attempt;
        int cand = -1;

        for(attempt = 1; attempt <= 9;++attempt)
            if(hasCandidate(r, c, attempt))
            {
                if(n == 0)
                {
                    cand = attempt;
                    break;
                }
                else
                    --n;
            }

        return cand;
    }

    // Initializes the tables. Doesn't reset cell masks.
    static final void initTables()
    {
        int mask, bCount, r, c;
        
        for(mask = 1; mask <= allMask; ++mask)
        {
            bCount = 0;
            for(int value = mask; value != 0; value >>= 1)
                if((value & 1) != 0)
                    ++bCount;
            
            bitCounts[mask] = (short)bCount;
        }

        for(r=0;r<9;++r)
        {
            for( c=0;c<9;++c)
            {
                peerMasks[r][c] = 0;
                // row
                if( r % 3 > 0 )
                    peerMasks[r][c] |= neighborAbove;
                if( r % 3 < 2 )
                    peerMasks[r][c] |= neighborBelow;
                // column
                if( c % 3 > 0 )
                    peerMasks[r][c] |= neighborLeft;
                if( c % 3 < 2 )
                    peerMasks[r][c] |= neighborRight;
            }
        }

        // lowerBits[cap] holds the values below cap and upperBits[cap] the values above it. For
        // cap 4 these are 7 (values 1-3) and 496 (values 5-9).
        for( c = 0; c <= 9; ++c )
        {
            lowerBits[c] = 0;
            upperBits[c] = 0;
            for( r = 0; r < c-1; ++r )
                lowerBits[ c ] |= (1 << r);
            for( r = c; r < 9; ++r )
                upperBits[ c ] |= (1 << r);
        }
    }

    // Clears the board model and rebuilds the tables.
    final void reset()
    {
        // A fresh array replaces the old one here, whereas clearCandidates zeroes the existing
        // array in place.
        cellMasks = new short[9][9];
	initTables();
    }
    
    // Adds a candidate without ruling.
    final void addCandidate(int r, int c, int cand)
    { cellMasks[r][c] |= bitValues[cand]; }
    
    // Toggles a candidate.
    final void toggleCandidate(int r, int c, int cand)
    {
        if(hasCandidate(r, c, cand))
            cellMasks[r][c] &= ~bitValues[cand];
        else
            cellMasks[r][c] |= bitValues[cand];
    }

    // Checks if a candidate is set in a cell and returns acordingly.
    final boolean hasCandidate(int r, int c, int cand)
    { return (cellMasks[r][c] & bitValues[cand]) == 0 ? false : true; }

    // Counts how many candidates could be in a cell
    final int countCandidates(int r, int c)
    { return bitCounts[cellMasks[r][c]]; }

    // Choose a random allowed candidate for a cell; -1 if there is none.
    final int randomCandidateAt(int r, int c)
    {
        // Returns the first candidate at or after a random start, wrapping round to 1. For
        // candidates 2 and 7, start 4 checks values 5-9 and finds 7, while start 7 wraps and finds
        // 2.
        int sub, attempt;
        int cand = -1;
        int wrapBit = 1;
        
        // The start must stay below 9 so that bitValues[sub+1] stays in range.
        int randomStart = SudokuGenerator.randomInt(9);
        
        for(sub = randomStart, attempt = bitValues[sub+1];
            sub < 9; ++sub, attempt <<= 1)
        {
            if((cellMasks[r][c] & attempt) != 0)
            {
                cand = sub + 1;
                break;
            }
        }

        if( cand == -1 )
        {
            for(sub = 0; sub < randomStart; ++sub, wrapBit <<= 1)
            {
                if((cellMasks[r][c] & wrapBit) != 0)
                {
                    cand = sub + 1;
                    break;
                }
            }
        }

        return cand;
    }

    // Choose a random allowed candidate from a mask; -1 if there is none.
    final int randomCandidateFromMask(short mask)
    {
        int sub;
        int attempt;
        int cand = -1;
	int wrapBit = 1;

	// The scan works as in randomCandidateAt, but on the given mask instead of a cell.
	int randomStart = SudokuGenerator.randomInt(9);

	for(sub = randomStart, attempt = bitValues[sub+1]; sub < 9; ++sub,
            attempt <<= 1)
       	{
            if((mask & attempt) != 0)
            {
                cand = sub + 1;
                break;
            }
        }

        if( cand == -1 )
        {
            for(sub = 0; sub < randomStart; ++sub, wrapBit <<= 1)
            {
                if( (mask & wrapBit) != 0 )
                {
                    cand = sub + 1;
                    break;
                }
            }
        }

        return cand;
    }
}
