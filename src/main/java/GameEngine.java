/*
 * A background thread loads the world under the canvas lock. Each later pass advances the world by
 * the real milliseconds since the last pass, repaints and sleeps 30 ms. Painting and key events
 * take the same lock, so they never run during a load or an update. The static tables are filled
 * by readValue from text data files: one sprite table, and link tables for each character. The
 * helpers are fixed-point vector maths, with 1024 as one, and a per-view animation state that
 * moves on one frame per 100 units of scaled time.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// THE GAME'S CANVAS AND FRAME LOOP; STATIC TABLES AND HELPERS
public final class GameEngine extends Canvas implements Runnable {
    public static int screenWidth, screenHeight;
    public static Rect screenRect = new Rect();

    private static final int CHARACTERS = 6;
    /**
     * Amount of rate-scaled time that updateState spends on each frame step.
     */
    private static final int FRAME_TIME = 100;

    // CHARACTER TABLES, BY CHARACTER ID
    public static short[] charStrides = new short[CHARACTERS];
    /**
     * One byte per cell of the character file.
     */
    public static byte[][] slotMasks = new byte[CHARACTERS][];
    /**
     * For each cell, the number of values in that cell's partIndex row, as loadCharacter stores
     * it.
     */
    public static short[][] frameIds = new short[CHARACTERS][];
    public static short[][][] partIndex = new short[CHARACTERS][][];
    public static short[][] partCount = new short[CHARACTERS][];
    public static short[][][] partIds = new short[CHARACTERS][][];
    /**
     * Filled by readLinks: each offset packs x in the high 16 bits and y in the low 16 bits.
     */
    public static int[][][] partOffsets = new int[CHARACTERS][][];
    public static short[][] pieceCount = new short[CHARACTERS][];
    public static short[][][] pieceSprites = new short[CHARACTERS][][];
    public static int[][][] pieceOffsets = new int[CHARACTERS][][];

    // SPRITE TABLES: IMAGES BELOW 1845, COLOUR PIECES FROM 1845 ON
    public static byte[] spriteTypes;
    /**
     * Entry i belongs to sprite 1845 + i and packs red, green and blue as 0xRRGGBB.
     */
    public static int[] colorTable;
    public static byte[] colorFlags;
    /**
     * Width in the high 16 bits and height in the low 16 bits: images sit at their own index,
     * colour pieces at 1845 + i.
     */
    private static int[] spriteSizes;
    private static byte[] spriteRoles;
    /**
     * Filled lazily by spriteFor and then kept for later calls.
     */
    private static SpriteImage[] images;

    public static short[] characterIds = new short[16];
    /**
     * GameWorld.load sets this back to 0 before the templates register their characters.
     */
    public static int characterCount;

    public GameEngine() {
        // The canvas size is read once, here.
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenRect.set(0, 0, screenWidth, screenHeight);
    }

    public final void run() {
        // The lock keeps paint and key handlers out until every table and the player exist.
        try {
            synchronized (this) {
                GameWorld.load();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed load ends the thread, so the frame loop never starts.
            return;
        }
        // Taken after loading, so the first update does not count the load time.
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            synchronized (this) {
                // Each update gets the measured elapsed time, so game speed does not depend on the
                // 30 ms sleep.
                GameWorld.update((int) (now - last));
            }
            last = now;
            repaint();
            // serviceRepaints waits for the pending paint to finish, so each frame is drawn before
            // the thread sleeps.
            serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the frame loop.
                return;
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        // Until load has made the player, paint draws nothing.
        if (GameWorld.player != null) {
            GameWorld.draw(g);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        if (GameWorld.player != null)
            GameWorld.keyPressed(keyCode - KEY_NUM1, getGameAction(keyCode));
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Releasing any key stops the long-press timer. The player is not checked here because
        // only heldTime changes.
        GameWorld.heldTime = -1;
    }

    // ONE DECIMAL VALUE OF A DATA FILE; BLANKS AND # COMMENTS BETWEEN VALUES ARE SKIPPED
    public static short readValue(DataInputStream dis) {
        // Reads one digit past the number, so it also consumes one separator. For example, "  #
        // note\n-12 7" yields -12. Input with no digits, such as end of stream or a lone "-",
        // yields 0. The result is cut to a short, so 40000 becomes -25536. An IOException also
        // yields 0.
        try {
            int c = dis.read();
            // Any character from 0 to 32 counts as a blank, and a # skips everything up to and
            // including the newline.
            while (c == '#' || (c >= 0 && c <= ' ')) {
                if (c == '#')
                    while (c != '\n' && c != -1)
                        c = dis.read();
                c = dis.read();
            }
            boolean negative = c == '-';
            if (negative)
                c = dis.read();
            int value = 0;
            while (c >= '0' && c <= '9') {
                value = value * 10 + c - '0';
                c = dis.read();
            }
            return (short) (negative ? -value : value);
        } catch (IOException e) {
            return 0;
        }
    }

    public static DataInputStream open(String name) {
        return new DataInputStream(GameEngine.class.getResourceAsStream(name));
    }

    public static void loadSprites() throws IOException {
        // Layout: image count, colour count, then width, height, role and type per image, then
        // width, height, role, red, green, blue and flags per colour piece.
        DataInputStream dis = open("/sprites.dat");
        int imageCount = readValue(dis), colorCount = readValue(dis);
        spriteSizes = new int[1845 + colorCount];
        spriteRoles = new byte[1845 + colorCount];
        spriteTypes = new byte[imageCount];
        images = new SpriteImage[imageCount];
        colorTable = new int[colorCount];
        colorFlags = new byte[colorCount];
        for (int i = 0; i < imageCount; i++) {
            // Java evaluates the operands left to right, so width is read before height. A 12x12
            // sprite stores 0x000C000C.
            spriteSizes[i] = readValue(dis) << 16 | readValue(dis);
            spriteRoles[i] = (byte) readValue(dis);
            spriteTypes[i] = (byte) readValue(dis);
        }
        for (int i = 0; i < colorCount; i++) {
            spriteSizes[1845 + i] = readValue(dis) << 16 | readValue(dis);
            spriteRoles[1845 + i] = (byte) readValue(dis);
            // For example, 220, 40, 40 gives 0xdc2828.
            colorTable[i] = readValue(dis) << 16 | readValue(dis) << 8 | readValue(dis);
            colorFlags[i] = (byte) readValue(dis);
        }
        dis.close();
    }

    public static void loadCharacter(int id) throws IOException {
        // Layout: cell count; per cell a mask, a frame count and that many values; then the part
        // link table and the piece link table, each led by its entry count.
        DataInputStream dis = open("/char" + id + ".dat");
        int cells = readValue(dis);
        charStrides[id] = (short) cells;
        slotMasks[id] = new byte[cells];
        frameIds[id] = new short[cells];
        partIndex[id] = new short[cells][];
        for (int c = 0; c < cells; c++) {
            slotMasks[id][c] = (byte) readValue(dis);
            // The count read here both sizes the cell's row and is stored in frameIds.
            short[] frames = partIndex[id][c] = new short[frameIds[id][c] = readValue(dis)];
            for (int f = 0; f < frames.length; f++)
                frames[f] = readValue(dis);
        }
        int n = readValue(dis);
        readLinks(dis, partCount[id] = new short[n], partIds[id] = new short[n][], partOffsets[id] = new int[n][]);
        n = readValue(dis);
        readLinks(dis, pieceCount[id] = new short[n], pieceSprites[id] = new short[n][], pieceOffsets[id] = new int[n][]);
        dis.close();
    }

    // EACH ENTRY: A COUNT, THEN AN ID AND AN X, Y OFFSET FOR EACH
    private static void readLinks(DataInputStream dis, short[] counts, short[][] ids, int[][] offsets) {
        for (int i = 0; i < counts.length; i++) {
            int n = counts[i] = readValue(dis);
            ids[i] = new short[n];
            offsets[i] = new int[n];
            for (int j = 0; j < n; j++) {
                ids[i][j] = readValue(dis);
                // y is masked to 16 bits so that a negative y does not spill into x. For example,
                // -6, -6 packs to 0xFFFAFFFA.
                offsets[i][j] = readValue(dis) << 16 | readValue(dis) & 0xFFFF;
            }
        }
    }

    public static int spriteSize(int sprite) {
        return spriteSizes[sprite];
    }

    public static int spriteRole(int sprite) {
        return spriteRoles[sprite];
    }

    // TYPE 0 FOLLOWS THE VIEW'S FLIPS; ANY OTHER TYPE IS DRAWN AS IT IS
    public static int transformFlags(int flags, byte type) {
        return type == 0 ? flags : 0;
    }

    /**
     * The blank image is made on first use from the packed size, with width = high half and height
     * = low half. Only indices below the image count have a slot here.
     */
    public static SpriteImage spriteFor(int sprite) {
        if (images[sprite] == null)
            images[sprite] = new SpriteImage(spriteSizes[sprite] >>> 16, spriteSizes[sprite] & 0xFFFF);
        return images[sprite];
    }

    // ANIMATION STATE: [0] TIME IN FRAME, [1] WRAP, [2] CHANGED, [3]/[4] RATE, [7] FRAMES, [8] FRAME
    public static int[][] newState() {
        // The outer array of one lets a holder keep a single reference while the inner values
        // change.
        return new int[1][9];
    }

    /**
     * Restarts at frame 0 with no time spent and sets the changed flag. Advance speed is rate /
     * ratePer.
     */
    public static void applyFrame(int[][] state, int frames, int rate, int ratePer, boolean wrap) {
        int[] s = state[0];
        s[0] = 0;
        s[1] = wrap ? 1 : 0;
        s[2] = 1;
        s[3] = rate;
        s[4] = ratePer;
        s[7] = frames;
        s[8] = 0;
    }

    public static void updateState(int[][] state, int ms, CharacterView view) {
        int[] s = state[0];
        // Scaled with integer division, so 25 ms at rate 1/2 adds 12 and the half is lost. At rate
        // 1/1, 100 ms is exactly one frame.
        s[0] += ms * s[3] / s[4];
        // One call can pass several frames, and each step is reported to the view.
        while (s[0] >= FRAME_TIME) {
            s[0] -= FRAME_TIME;
            if (s[8] < s[7] - 1)
                s[8]++;
            else if (s[1] != 0)
                s[8] = 0;
            else {
                // A non-wrapping animation holds on its last frame with its time cleared. No event
                // is sent for the hold.
                s[0] = 0;
                return;
            }
            // Event 1 carries the new frame number, including the jump back to 0 on a wrap.
            view.handleEvent(1, s[8]);
        }
    }

    public static void setupState(int[][] state, int frame, CharacterView view) {
        // Only the time and the frame change; wrap, rate and the changed flag stay as they were,
        // and the view is not used.
        state[0][0] = 0;
        state[0][8] = frame;
    }

    // VECTORS, DESTINATION FIRST; 1024 IS ONE PIXEL OR A FACTOR OF 1
    public static void copyVec(Vec2 dst, Vec2 src) {
        dst.set(src.x, src.y);
    }

    public static void addVec(Vec2 dst, Vec2 a, Vec2 b) {
        dst.set(a.x + b.x, a.y + b.y);
    }

    public static void subVec(Vec2 dst, Vec2 a, Vec2 b) {
        dst.set(a.x - b.x, a.y - b.y);
    }

    public static void scaleVec(Vec2 dst, Vec2 src, int factor) {
        // The product is taken in long so it cannot overflow before >> 10. For example, 30720 (30
        // px) times -1024 gives -30720.
        dst.set((int) ((long) src.x * factor >> 10), (int) ((long) src.y * factor >> 10));
    }

    public static long dotVec(Vec2 a, Vec2 b) {
        // The result is in 1024 * 1024 units per square pixel.
        return (long) a.x * b.x + (long) a.y * b.y;
    }

    // SRC'S DIRECTION AT LENGTH 1024
    public static void normalizeVec(Vec2 dst, Vec2 src) {
        int length = src.length();
        // Shifting into long before dividing keeps the precision. For example, (0, -143360)
        // becomes (0, -1024).
        dst.set((int) (((long) src.x << 10) / length), (int) (((long) src.y << 10) / length));
    }

    // TURNS SRC CLOCKWISE ON SCREEN BY DEGREES
    public static void rotateVec(Vec2 dst, Vec2 src, int degrees) {
        // Rotating (0, -r) by 90 gives (r, 0): up turns to right when screen y grows downward.
        // Results are rounded half up by floor(v + 0.5).
        double angle = Math.toRadians(degrees), cos = Math.cos(angle), sin = Math.sin(angle);
        int x = src.x, y = src.y;
        dst.set((int) Math.floor(x * cos - y * sin + 0.5), (int) Math.floor(x * sin + y * cos + 0.5));
    }

    /**
     * Steps from from toward to by at most step and never passes to. For example, (1000, 32, 1024)
     * gives 1024, and from == to gives to.
     */
    public static int moveToward(int from, int step, int to) {
        if (from < to)
            return to - from > step ? from + step : to;
        return from - to > step ? from - step : to;
    }
}
