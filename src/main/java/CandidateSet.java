/**
 * A set of 1-based integer keys, used by the generator for the candidates of a cell and for
 * cell keys (row*9+col+1). fill(true) holds the keys 1..n; add takes any positive key and grows
 * the set when the key lies above n. first() answers a random key of the set, so the keys come
 * out in random order.
 */
public final class CandidateSet
{
    private int n;
    private int count;
    /**
     * flags[key] is true when key is in the set; flags[0] is never used.
     */
    private boolean[] flags;

    CandidateSet(int n)
    {
        this.n = n;
        flags = new boolean[n + 1];
    }

    CandidateSet(CandidateSet other)
    {
        n = other.n;
        count = other.count;
        flags = new boolean[other.flags.length];
        System.arraycopy(other.flags, 0, flags, 0, flags.length);
    }

    // Puts every key 1..n in the set, or empties it.
    final void fill(boolean all)
    {
        for (int key = 1; key < flags.length; ++key)
            flags[key] = all && key <= n;
        count = all ? n : 0;
    }

    final int size()
    {
        return count;
    }

    // Returns a random key of the set; -1 when it is empty.
    final int first()
    {
        if (count == 0)
            return -1;
        int skip = SudokuGenerator.randomInt(count);
        int key = 1;
        for (;; ++key)
            if (flags[key] && skip-- == 0)
                break;
        return key;
    }

    // Removes key and answers whether it was in the set.
    final boolean remove(int key)
    {
        if (key >= flags.length || !flags[key])
            return false;
        flags[key] = false;
        --count;
        return true;
    }

    final void add(int key)
    {
        if (key >= flags.length)
        {
            boolean[] grown = new boolean[key + 1];
            System.arraycopy(flags, 0, grown, 0, flags.length);
            flags = grown;
        }
        if (!flags[key])
        {
            flags[key] = true;
            ++count;
        }
    }
}
