/**
 * Animates one value in 10-bit fixed point from a start toward an end at a fixed rate, then holds
 * there for a duration. Intervals chain through next: current, advance, isDone and finish pass to
 * the next link once this one has reached its end and held. The static split helpers fill a
 * caller-supplied array with chained segments, adding a slow middle, an overshoot or a wind-up to
 * a motion.
 */
public final class Interval {
    public int progress;
    public int from, to, position;
    public Interval next;
    private int step, duration;

    public Interval() {
        from = to = progress = position = step = 0;
        duration = 0;
        next = null;
    }

    public final void set(int from, int to, int step, int duration) {
        this.duration = duration;
        progress = 0;

        // A negative step swaps the endpoints, so the value runs from the given to toward the
        // given from at the positive rate.
        if (step > 0) {
            this.from = from << 10;
            this.to = to << 10;
        } else {
            this.from = to << 10;
            this.to = from << 10;
            step = -step;
        }
        this.step = step;

        position = this.from;
    }

    public final int current() {
        if (next != null && position == to)
            return next.current();
        return position >> 10;
    }

    public final void advance(int time) {
        // While holding at the end, time accumulates toward duration; only after that does the
        // next link receive updates.
        if (position == to) {
            progress += time;
            if (progress < duration)
                return;
        }
        if (next != null && position == to) {
            next.advance(time);
            return;
        }

        position = GameEngine.moveToward(position, step * time, to);
    }

    public final boolean isDone() {
        if (position != to || progress < duration)
            return false;
        if (next != null)
            return next.isDone();
        return true;
    }

    public final void finish() {
        position = to;
        progress = duration;
        if (next != null)
            next.finish();
    }

    public static void splitGolden(Interval[] intervals, int from, int to, int speed) {
        int start = from << 10;
        // The + binds before >>. With from 0 and to 100 the breaks fall at 39 and 59, giving 0 to
        // 39 at speed, 39 to 59 at a tenth of it, and 59 to 100 at 1.2 times speed.
        int firstEnd = start + (int) (((to << 10) - start) * 409L >> 10) >> 10;
        int secondEnd = start + (int) (((to << 10) - start) * 614L >> 10) >> 10;
        intervals[0].set(from, firstEnd, speed, 0);
        intervals[1].set(firstEnd, secondEnd, speed / 10, 0);
        intervals[2].set(secondEnd, to, speed + (speed / 5), 0);
        intervals[0].next = intervals[1];
        intervals[1].next = intervals[2];
        intervals[2].next = null;
    }

    public static void splitThree(Interval[] intervals, int from, int to, int speed, int duration) {
        // With a nonzero duration the segments start at index 1 and index 0 becomes a hold of that
        // length, so the array needs four entries; otherwise it needs three.
        int offset, overshoot, offsetEnd, index = (duration != 0 ? 1 : 0);
        offset = (to - from) / 10;
        if (offset > 10 || offset < -10)
            offset /= 2;
        // Example 0 to 200: offset 20 halves to 10, so the value overshoots to 210, drops to 190
        // and settles at 200.
        overshoot = to + offset;
        offsetEnd = to - offset;
        intervals[index].set(from, overshoot, speed, 0);
        intervals[index + 1].set(overshoot, offsetEnd, speed / 3, 0);
        intervals[index + 2].set(offsetEnd, to, speed / 4, 0);
        intervals[index].next = intervals[index + 1];
        intervals[index + 1].next = intervals[index + 2];
        intervals[index + 2].next = null;
        if (duration != 0) {
            intervals[0].set(intervals[1].from, intervals[1].from, 0, 0);
            intervals[0].duration = duration;
            intervals[0].next = intervals[1];
        }
    }

    public static void splitTwo(Interval[] intervals, int from, int to, int speed, int duration) {
        int offset, offset2, index = (duration != 0 ? 1 : 0);
        offset = (to - from) / 6;
        if (offset > 10 || offset < -10)
            offset /= 2;
        // Example 0 to 120: offset 20 halves to 10, so the value first backs off to -10 at a
        // quarter of the speed, then runs to 120 at full speed.
        offset2 = from - offset;
        intervals[index].set(from, offset2, speed / 4, 0);
        intervals[index + 1].set(offset2, to, speed, 0);
        intervals[index].next = intervals[index + 1];
        intervals[index + 1].next = null;
        if (duration != 0) {
            intervals[0].set(intervals[1].from, intervals[1].from, 0, 0);
            intervals[0].duration = duration;
            intervals[0].next = intervals[1];
        }
    }
}
