/*
 * Draws and measures an animated character whose frames are built from parts and pieces held in
 * GameEngine tables. A pose plus an angle picks a cell and flip/swap flags: setAngle maps the
 * angle to a sector through the offsets table, which initTables must fill before any nonzero angle
 * is used. traverse walks the current frame's pieces and, by mode, draws them, grows bounds, or
 * copies piece rectangles into a target Rect or tracker array. canvas, scratch, bounds, target and
 * parts are static, so every instance shares them. state is engine animation data advanced by
 * applyState.
 */
import javax.microedition.lcdui.Graphics;

public final class CharacterView
{
    public int pose = 0;

    /**
     * Defaults of 16 segments and 4 sectors; initTables recomputes both from
     * GameEngine.charStrides[5].
     */
    private static int segmentCount = 0x10, sectorCount = 0x4;
    /**
     * Degrees per segment, by integer division: 360 / 16 gives 22.
     */
    public static int angleStep = 360 / segmentCount;
    /**
     * Per segment: column 0 times stride/sectorCount is added to the frame, and column 1 becomes
     * the draw flags. Null until initTables.
     */
    private static int[][] offsets;
    /**
     * Per-instance engine state: state[0][8] picks the sub-frame in traverse, state[0][7] is
     * compared in handleEvent, and markChanged sets state[0][2].
     */
    private int[][] state;
    /**
     * Non-null only while paint runs, so traverse mode 0 has a surface.
     */
    private static Graphics canvas;
    /**
     * One-row work array of {sprite, dx, dy}; traverse rewrites row 0 per piece with dx and dy
     * zero. Every constructor call replaces it.
     */
    private static short[][] scratch;
    private static Tracker[] parts;
    private static Rect target;
    /**
     * cell -1 means no frame, which makes traverse, applyState and draw return at once. In
     * traverse, flags bit 2 mirrors x, bit 1 mirrors y and bit 4 swaps the axes.
     */
    int charId, flags, cell;
    int offsetX, offsetY;
    /**
     * minX, minY, maxX, maxY as filled by resetBounds.
     */
    static int[] bounds;
    private int stride;
    /**
     * Set by setPose and setAngle when the pose changed; setCell only calls applyFrame when it is
     * true.
     */
    private boolean changed;
    private boolean done;
    boolean dirty;

    public CharacterView() {
        scratch = new short[1][3];
        bounds = new int[4];
        cell = -1;
        state = GameEngine.newState();
        pose = -1;
    }

    private static int targetType;

    /**
     * Returns early when cell and flags are unchanged, so repeated calls don't restart the frame.
     * When slotMasks lacks the bit for the requested flags (flags 3 needs bit 8), flags fall back
     * to 0.
     */
    private CharacterView setCell(int cell, int flags, boolean wrapFrames) {
        if (this.cell == cell && this.flags == flags) {
            return this;
        }
        this.cell = cell;
        this.flags = flags;
        if (cell != -1) {
            if ((GameEngine.slotMasks[charId][this.cell] & (1 << flags)) == 0) {
                this.flags = 0;
            }
            if (changed) {
                GameEngine.applyFrame(state, GameEngine.frameIds[charId][this.cell], 1, 1, wrapFrames);
            }
        }
        return this;
    }

    public final void reset() {
        // Clearing pose and cell means the next setPose or setAngle with a real pose counts as
        // changed and passes setCell's early return.
        pose = -1;
        cell = -1;
        done = false;
    }

    // SET POSE
    public final CharacterView setPose(int pose, boolean wrapFrames) {
        // Compared before pose is overwritten; otherwise changed would always be false.
        changed = (this.pose != pose);
        this.pose = pose;
        dirty = true;
        return setCell(pose, flags, wrapFrames).markChanged();
    }

    // PAINT CHARACTER
    public final void paint(Graphics g) {
        canvas = g;
        // Piece offsets are relative to the view's origin; translating back afterwards restores
        // the caller's Graphics origin.
        g.translate(offsetX, offsetY);
        traverse(0);
        g.translate(-offsetX, -offsetY);
        canvas = null;
    }

    // COMPUTE BOUNDS
    public final void resetBounds() {
        // Seeded with extremes so the first piece sets every side; with cell -1 they stay at the
        // extremes.
        bounds[0] = bounds[1] = Integer.MAX_VALUE;
        bounds[2] = bounds[3] = Integer.MIN_VALUE;
        traverse(2);
    }

    // HANDLE EVENT
    public final boolean handleEvent(int eventType, int value) {
        // Only event type 1 is handled; done is set when value equals state[0][7] - 1. The method
        // always returns false.
        if (eventType == 1) {
            if (state[0][7] - 1 == value) {
                done = true;
            }
            dirty = true;
        }
        return false;
    }

    // CHECK IF DONE
    public final boolean isDone() {
        return done;
    }

    public final boolean isDirty() {
        return dirty;
    }

    // SET TARGET RECTANGLE FOR PART TRACKING
    public final void setTarget(int type, Rect rect) {
        target = rect;
        targetType = type;
        // Mode 3 stops at the first piece whose role matches; when none matches, target keeps its
        // old values.
        traverse(3);
    }

    // SET PARTS TRACKER
    public final void setParts(Tracker[] trackers) {
        parts = trackers;
        // Mode 4 writes pieces with roles 1 to 6 into parts[role - 1].aim, so the array needs six
        // entries. Pieces are visited from high index to low, so the lowest-index piece with a
        // role wins.
        traverse(4);
    }

    // APPLY CHARACTER STATE
    public final void applyState(int frameStep) {
        if (cell != -1) {
            // With cell -1 nothing is cleared and state is not advanced.
            done = false;
            dirty = false;
            GameEngine.updateState(state, frameStep, this);
        }
    }

    // SET CHARACTER
    public final CharacterView setCharacter(int charId) {
        this.charId = charId;
        // Pose and cell are reset but flags and state are not; setPose or setAngle is needed
        // before anything draws.
        stride = GameEngine.charStrides[charId];
        pose = -1;
        cell = -1;
        return this;
    }

    // CLEAR POSE
    public final CharacterView clearPose() {
        pose = -1;
        // Passing -1 skips the slot-mask check and applyFrame.
        setCell(-1, 0, false);
        return this;
    }

    public final CharacterView setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    // RESET CHARACTER STATE
    public final CharacterView restartCharacter() {
        GameEngine.setupState(state, 0, this);
        return this;
    }

    // MARK CHARACTER AS CHANGED
    private CharacterView markChanged() {
        state[0][2] = 1;
        return this;
    }

    // INITIALIZE DIRECTION OFFSETS (ONE-TIME)
    public static void initTables() {
        // Runs once: offsets is non-null afterwards, so the sizes are fixed for all characters.
        if (offsets == null) {
            // For example, a stride of 112 gives 4 sectors, 16 segments and 22 degrees each, and
            // 56 gives 2 sectors, 8 segments and 45 degrees.
            sectorCount = GameEngine.charStrides[5] / 28;
            segmentCount = sectorCount << 2;
            angleStep = 360 / segmentCount;
            if (sectorCount == 2) {
                // Rows go quadrant by quadrant, with flags 0, 5, 3 and 6; column 0 is the sector
                // within the quadrant.
                offsets = new int[][]{
                        {0, 0},
                        {1, 0},
                        {0, 5},
                        {1, 5},
                        {0, 3},
                        {1, 3},
                        {0, 6},
                        {1, 6}};
            } else if (sectorCount == 4) {
                offsets = new int[][]{
                        {0, 0},
                        {1, 0},
                        {2, 0},
                        {3, 0},
                        {0, 5},
                        {1, 5},
                        {2, 5},
                        {3, 5},
                        {0, 3},
                        {1, 3},
                        {2, 3},
                        {3, 3},
                        {0, 6},
                        {1, 6},
                        {2, 6},
                        {3, 6}};
            }
        }
    }

    // SET ANGLE AND FRAME
    public final void setAngle(int angle, int frame) {
        try {
            // Loops bring any angle into 0..359, for example -30 becomes 330.
            while (angle < 0) {
                angle += 360;
            }
            while (angle >= 360) {
                angle -= 360;
            }

            changed = (this.pose != frame);
            pose = frame;
            // At angle 0 the current flags and the unshifted frame are used.
            int newFlags = flags;

            if (angle != 0) {
                int step;
                // Guards the truncation in angleStep: 355 / 22 gives 16, which is past the last of
                // 16 segments, so it wraps to 0.
                if ((step = angle / angleStep) >= segmentCount) {
                    step = 0;
                }
                // Example with stride 112 and 4 sectors: angle 50 gives step 2, so frame rises by
                // 2 * 112 / 4 = 56 and flags become 0; angle 100 gives step 4, so frame is
                // unchanged and flags become 5.
                frame += offsets[step][0] * stride / sectorCount;
                newFlags = offsets[step][1];
            }

            setCell(frame, newFlags, true).markChanged();
        } catch (Exception e) {
            // Any exception is printed with the angle and character and then swallowed; pose has
            // already been updated by then.
            e.printStackTrace();
            System.out.println("Angle: " + angle + "character: " + charId);
        }
    }

    // DRAW CHARACTER
    public final void draw(Graphics g, int x, int y, int angle) {
        if (cell != -1) {
            setOffset(x, y);
            // Flags are zeroed first so that at angle 0 the frame is drawn without flips.
            flags = 0;
            setAngle(angle, pose);
            paint(g);
        }
    }

    // WALK ALL PIECES OF THE CURRENT FRAME; MODE SELECTS DRAWING, BOUNDS OR PART TRACKING
    private void traverse(int mode) {
        if (cell == -1) {
            return;
        }
        // state[0][8] picks the sub-frame within the cell.
        short frameId = GameEngine.partIndex[charId][cell][state[0][8]];
        // Parts and pieces are walked from last to first, so in mode 0 index 0 is drawn last and
        // ends on top.
        int partIndex = GameEngine.partCount[charId][frameId] - 1;
        while (partIndex >= 0) {
            short partId = GameEngine.partIds[charId][frameId][partIndex];
            // Offsets are packed with x in the high 16 bits (sign kept by the shift) and y in the
            // low 16 bits (sign kept by the short cast); for example, 0x0003FFFE gives x 3 and y
            // -2.
            int offX = GameEngine.partOffsets[charId][frameId][partIndex] >> 16;
            int offY = (short) GameEngine.partOffsets[charId][frameId][partIndex];
            int pieceIndex = GameEngine.pieceCount[charId][partId] - 1;
            while (pieceIndex >= 0) {
                short pieceSprite = GameEngine.pieceSprites[charId][partId][pieceIndex];
                short[] entry;
                // The single scratch row has dx and dy zero, so the inner loop runs once per
                // piece.
                short[] head = scratch[0];
                head[0] = pieceSprite;
                entry = head;
                entry[1] = 0;
                entry[2] = 0;

                short[][] entries = scratch;
                for (int n = 0; n < entries.length; n++) {
                    short sprite = entries[n][0];
                    int pieceOffset = GameEngine.pieceOffsets[charId][partId][pieceIndex];
                    int drawX = ((offX + (pieceOffset >> 16)) + entries[n][1]);
                    int drawY = offY + (short) pieceOffset + entries[n][2];

                    // spriteSize packs width in the high 16 bits and height in the low 16 bits.
                    int size = GameEngine.spriteSize(sprite);
                    int width = size >>> 16;
                    int height = size & 0xFFFF;

                    if ((flags & 2) != 0) {
                        // Mirrors the span about the origin: x 5 with width 10 becomes -15,
                        // covering -15..-5.
                        drawX = (-(drawX + width));
                    }
                    if ((flags & 1) != 0) {
                        drawY = (-(drawY + height));
                    }
                    if ((flags & 4) != 0) {
                        int tempX = drawX;
                        drawX = drawY;
                        drawY = tempX;
                        int tempWidth = width;
                        width = height;
                        height = tempWidth;
                    }

                    if (mode == 0) {
                        // Ids below 1845 are sprites; higher ids index colorTable from 1845.
                        if (sprite < 1845) {
                            byte type = GameEngine.spriteTypes[sprite];
                            int spriteFlags = GameEngine.transformFlags(flags, type);

                            GameEngine.spriteFor(sprite).draw(canvas, drawX, drawY, spriteFlags);
                        } else {
                            int color = GameEngine.colorTable[sprite - 1845];
                            byte blend = GameEngine.colorFlags[sprite - 1845];
                            // A fill happens only when the color isn't 0xFFFFFFFF and the blend
                            // flag is 0.
                            if (color != 0xFFFFFFFF && blend == 0) {
                                canvas.setColor(color);
                                canvas.fillRect(drawX, drawY, width, height);
                            }
                        }
                    } else if (mode == 3) {
                        if (GameEngine.spriteRole(sprite) == targetType) {
                            target.x = drawX;
                            target.y = drawY;
                            target.width = width;
                            target.height = height;
                            // Returning here ends the whole traversal, not just this piece.
                            return;
                        }
                    } else if (mode == 4) {
                        int role = GameEngine.spriteRole(sprite);
                        if (role > 0 && role < 7) {
                            parts[role - 1].aim.x = drawX;
                            parts[role - 1].aim.y = drawY;
                            parts[role - 1].aim.width = width;
                            parts[role - 1].aim.height = height;
                        }
                    } else if (mode == 5) {
                        if (GameEngine.spriteRole(sprite) > 0) {
                            entry = null;
                            entry[0] = (short) drawX;
                            entry[1] = (short) drawY;
                        }
                    } else if (mode != 1) {
                        bounds[0] = ((drawX < bounds[0]) ? drawX : bounds[0]);
                        bounds[2] = ((drawX + width < bounds[2]) ? bounds[2] : (drawX + width));
                        bounds[1] = ((drawY < bounds[1]) ? drawY : bounds[1]);
                        bounds[3] = ((drawY + height < bounds[3]) ? bounds[3] : (drawY + height));
                    }
                }
                pieceIndex--;
            }
            partIndex--;
        }
    }
}
