/*
 * Checks that Sequence2.load reads a count, that many byte values, and then the first and last
 * fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class Sequence2Test {
    @Test
    public void loadsItsValuesThenFirstAndLast() {
        Sequence2 sequence = new Sequence2();
        // Text after # is skipped, so the data read is the count 3, the values 4, -5 and 6, then 7
        // and 9.
        sequence.load(Fixtures.data("3 # values\n4 -5 6\n7 9"));
        assertEquals(3, sequence.count);
        assertArrayEquals(new byte[] {4, -5, 6}, sequence.values);
        assertEquals(7, sequence.first);
        assertEquals(9, sequence.last);
    }
}
