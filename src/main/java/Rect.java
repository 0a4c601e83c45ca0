// CORE GEOMETRY UTILITY
public final class Rect {

    /**
     * The = 0 applies to height only; x, y and width are zero by default anyway.
     */
    public int x, y, width, height = 0;

    public final void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Same effect as assignFrom.
     */
    public final void copyFrom(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    // EMPTY RECTANGLE CONSTRUCTOR
    public Rect() {
        width = 0;
        y = 0;
        x = 0;
    }

    public final void assignFrom(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    public final int centerX() {
        // Integer division, so x 0 with width 5 gives 2.
        return x + width / 2;
    }

    public final int centerY() {
        return y + height / 2;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    // EXPAND RECTANGLE BOUNDS
    public final void union(Rect other) {
        // An empty other changes nothing, and an empty this simply takes other.
        if (other.width == 0 || other.height == 0) return;
        if (width == 0 || height == 0) {
            assignFrom(other);
            return;
        }
        int minX, minY, maxX, maxY;
        // The union spans the smaller origin to the larger far edge: (0,0,10,10) with (5,5,10,10)
        // gives (0,0,15,15).
        minX = (other.x < x ? other.x : x);
        minY = (other.y < y ? other.y : y);
        maxX = (other.x + other.width);
        maxY = (other.y + other.height);
        int thisMaxX = (x + width), thisMaxY = (y + height);
        if (maxX > thisMaxX) thisMaxX = maxX;
        if (maxY > thisMaxY) thisMaxY = maxY;
        x = minX;
        y = minY;
        width = (thisMaxX - x);
        height = (thisMaxY - y);
    }

    // CHECK RECTANGLE INTERSECTION
    public final boolean intersects(Rect other) {
        // On each axis, one origin must lie inside the other's span, edges included, so x 0 width
        // 10 and x 10 width 5 count as intersecting.
        return ((((x >= other.x && (other.x + other.width) >= x)) || ((x < other.x && (x + width) >= other.x)))
                && ((y >= other.y && (other.y + other.height) >= y) || ((y < other.y && (y + height) >= other.y))));
    }
}
