/**
 * INTEGER VECTOR. BOTH LENGTH METHODS SQUARE IN LONG SO LARGE COORDINATES DON'T OVERFLOW, AND THE
 * SQUARED ONE IS SHIFTED RIGHT 10. ADVANCE STEPS EACH AXIS BY MS SHIFTED LEFT 7, SO 16 MS GIVES
 * 2048.
 */
public final class Vec2 {
    public int x, y;

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void reset() {
        x = y = 0;
    }

    public final int length() {
        return (int) Math.sqrt((double) ((long) x * x + (long) y * y));
    }

    public final int lengthSquared() {
        return (int) (((long) x * x + (long) y * y) >> 10);
    }

    // MOVE TOWARD TARGET, ONE PIXEL EVERY 8 MS ON EACH AXIS
    public final void advance(Vec2 target, int ms) {
        x = GameEngine.moveToward(x, ms << 7, target.x);
        y = GameEngine.moveToward(y, ms << 7, target.y);
    }
}
