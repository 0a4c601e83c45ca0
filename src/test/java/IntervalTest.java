/*
 * Tests how an Interval moves from its start toward its end by its step, holds for its duration
 * and only then reports done, and how the static split helpers chain several Interval objects that
 * are all driven through the first one. Each test calls set or a split helper before advancing,
 * and the same objects are reused after a reset.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntervalTest {
    @Test
    public void movesAtItsStepThenHoldsForItsDuration() {
        Interval interval = new Interval();
        // With a step of 1024 the value moves one unit for each unit advanced, so advancing 4
        // gives 4.
        interval.set(0, 10, 1024, 500);
        interval.advance(4);
        assertEquals(4, interval.current());
        // 4 plus 100 would reach 104 but the value is clamped at 10, and the 500 hold only starts
        // counting toward isDone from there.
        interval.advance(100);
        assertEquals("never passes its end", 10, interval.current());
        assertFalse(interval.isDone());
        interval.advance(500);
        assertTrue(interval.isDone());

        // Calling set again resets the same object, here with no hold.
        interval.set(0, 10, -1024, 0);
        assertEquals("a negative step runs from the end back", 10, interval.current());
        interval.advance(3);
        assertEquals(7, interval.current());
    }

    @Test
    public void goldenChainRunsEachPartInTurn() {
        Interval[] parts = {new Interval(), new Interval(), new Interval()};
        // The range 0 to 100 is split across the three parts, and only parts[0] is advanced or
        // finished.
        Interval.splitGolden(parts, 0, 100, 1024);
        parts[0].advance(39);
        assertEquals("the first part ends at 0.4 of the way", 39, parts[0].current());
        parts[0].advance(20);
        assertEquals("the middle part is ten times slower", 40, parts[0].current());
        // finish runs through every remaining part and leaves the value at the chain's end of 100.
        parts[0].finish();
        assertTrue(parts[0].isDone());
        assertEquals(100, parts[0].current());
    }

    @Test
    public void overshootAndAnticipationChains() {
        Interval[] parts = {new Interval(), new Interval(), new Interval(), new Interval()};
        // The 200 hold keeps the value at 0 for the first 199 units, and the value then peaks at
        // 110 before settling on 100.
        Interval.splitThree(parts, 0, 100, 1024, 200);
        parts[0].advance(199);
        assertEquals("held first", 0, parts[0].current());
        int highest = 0;
        // The loop steps one unit at a time so that the peak of the overshoot is sampled.
        while (!parts[0].isDone()) {
            parts[0].advance(1);
            highest = Math.max(highest, parts[0].current());
        }
        assertEquals(110, highest);
        assertEquals(100, parts[0].current());

        // The same four parts are reused; splitTwo dips to 10 below the start before it reaches
        // 60.
        Interval.splitTwo(parts, 0, 60, 1024, 0);
        int lowest = 0;
        while (!parts[0].isDone()) {
            parts[0].advance(1);
            lowest = Math.min(lowest, parts[0].current());
        }
        assertEquals(-10, lowest);
        assertEquals(60, parts[0].current());
    }
}
