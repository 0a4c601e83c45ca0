/*
 * Defines a type-4 entity that moves under Motion, reads its scoring values, zone and three
 * optional per-slot routes from a data stream, and reacts to collisions. A collision either pauses
 * it or attaches it to another entity through a path walker. A paused chaser travels outward until
 * it crosses a circle at 80% of the larger screen dimension, then bounces back. When an attached
 * walk completes, the chaser fires an event on the target through a static GameState that all
 * instances share, then schedules its own removal. Trackers read its points, zone, rank, levels
 * and routes through the getters.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Chaser extends Entity {
    public boolean finished;
    public boolean paused;
    /**
     * Movement mode: 1 and 2 count as active and step down on each outward bounce, 3 scales
     * velocity by distance from the origin, and 0 is plain movement.
     */
    private byte mode;
    private byte stateFlags;
    private short maxLevel;
    private short points;
    private byte holdSeconds;
    private short zone;
    private short turnRate;
    private Sequence pathA, pathB, pathC;
    private byte rank;
    public Layout pathLayout = new Layout();
    public Vec2 chaseVector = new Vec2();
    private Scheduler pathWalker = new Scheduler();
    /**
     * 0 when idle, 1 while walking to an attached entity, 2 once the arrival event has scheduled
     * removal; any nonzero value keeps isFinished false.
     */
    private byte pendingAction;
    /**
     * One instance shared by every Chaser; its fields are overwritten before each onEvent call, so
     * its contents only describe the current event.
     */
    private static GameState sharedContext = new GameState();

    public static final int adjustOffset(int i) {
        return i - 2;
    }

    public final boolean isFinished() {
        if (hasPendingAction())
            return false;
        return super.isFinished();
    }

    public final byte getHoldSeconds() {
        return holdSeconds;
    }

    public final byte getMode() {
        return mode;
    }

    public final boolean isActive() {
        if (mode == 1 || mode == 2)
            return true;
        return false;
    }

    public final boolean hasPendingAction() {
        if (pendingAction != 0)
            return true;
        return false;
    }

    public final byte getRank() {
        return rank;
    }

    public final short getZone() {
        return zone;
    }

    public final short getTurnRate() {
        return turnRate;
    }

    public final Sequence getPathA() {
        return pathA;
    }

    public final Sequence getPathB() {
        return pathB;
    }

    public final Sequence getPathC() {
        return pathC;
    }

    public final short getMaxLevel() {
        return maxLevel;
    }

    public final short getPoints() {
        return points;
    }

    public final byte getStateFlags() {
        return stateFlags;
    }

    public final Layout getPathLayout() {
        return pathLayout;
    }

    public final boolean hasMaxLevel() {
        if (maxLevel != 0)
            return true;
        return false;
    }

    /**
     * Starts with three route masks, bits 2, 3 and 2, which load replaces with the stream's own
     * list.
     */
    public Chaser() {
        pathA = new Sequence();
        pathB = new Sequence();
        pathC = new Sequence();

        type = 4;

        pathLayout.masks[0] = (byte) (1 << 2);
        pathLayout.masks[1] = (byte) (1 << 3);
        pathLayout.masks[2] = (byte) (1 << 2);

        pathLayout.count = 3;

        finished = false;
        paused = false;

        chaseVector.reset();
    }

    /**
     * Values must be read in exactly this order after the base entity fields. Each layout mask
     * arrives as a bit index and is stored as 1 << index, so a value of 3 becomes 8.
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);
        points = GameEngine.readValue(dis);
        maxLevel = GameEngine.readValue(dis);
        stateFlags = (byte) GameEngine.readValue(dis);
        mode = (byte) GameEngine.readValue(dis);
        holdSeconds = (byte) GameEngine.readValue(dis);
        zone = GameEngine.readValue(dis);
        turnRate = GameEngine.readValue(dis);

        pathLayout.count = (byte) GameEngine.readValue(dis);
        for (int i = 0; i < pathLayout.count; i++)
            pathLayout.masks[i] = (byte) (1 << GameEngine.readValue(dis));

        rank = (byte) GameEngine.readValue(dis);

        pathA.entry = (byte) GameEngine.readValue(dis);
        // An entry of -1 marks an absent route, and no further bytes are read for it. Otherwise
        // one value is skipped and six per-slot steps follow, one for each Tracker slot 0 to 5.
        if (pathA.entry != -1) {
            GameEngine.readValue(dis);
            for (int i = 0; i < 6; i++)
                pathA.steps[i] = (byte) GameEngine.readValue(dis);
        }
        pathB.entry = (byte) GameEngine.readValue(dis);
        if (pathB.entry != -1) {
            GameEngine.readValue(dis);
            for (int i = 0; i < 6; i++)
                pathB.steps[i] = (byte) GameEngine.readValue(dis);
        }
        pathC.entry = (byte) GameEngine.readValue(dis);
        if (pathC.entry != -1) {
            GameEngine.readValue(dis);
            for (int i = 0; i < 6; i++)
                pathC.steps[i] = (byte) GameEngine.readValue(dis);
        }
    }

    /**
     * Clears the walker target along with the flags, so a reused instance does not resume a
     * previous attachment.
     */
    public final void reset() {
        super.reset();
        finished = false;
        paused = false;
        pendingAction = 0;
        pathWalker.target = null;
    }

    /**
     * Copies all eight mask bytes regardless of count. The three route Sequence objects are shared
     * with the source rather than duplicated.
     */
    public final void copyFrom(Actor entity) {
        super.copyFrom(entity);
        Chaser chaser = (Chaser) entity;
        mode = chaser.mode;
        stateFlags = chaser.stateFlags;
        maxLevel = chaser.maxLevel;
        points = chaser.points;
        holdSeconds = chaser.holdSeconds;

        pathLayout.count = chaser.pathLayout.count;
        for (int i = 0; i < 8; i++)
            pathLayout.masks[i] = chaser.pathLayout.masks[i];

        zone = chaser.zone;
        turnRate = chaser.turnRate;
        pathA = chaser.pathA;
        pathB = chaser.pathB;
        pathC = chaser.pathC;
        rank = chaser.rank;
    }

    public final void update(int frameDelta) {
        // Finishing takes two updates: the first deactivates the entity and the next marks it
        // removed. Motion is not stepped in between.
        if (finished) {
            if (!active) {
                removed = 1;
                return;
            }

            active = false;
            return;
        }
        super.update(frameDelta);

        if (mode == 3) {
            // Distances are in 10-bit fixed point, so the inner circle is twice the slot radius
            // and the outer circle three times it.
            int dist = motion.position.length(), maxDist = GameWorld.getSlotRadius() * 3072;
            int minDist = GameWorld.getSlotRadius() << 11;
            if (dist <= maxDist) {
                if (GameWorld.isLongPress()) {
                    GameEngine.copyVec(motion.velocity, chaseVector);
                    mode = 0;
                } else {
                    // position between the inner and outer radius, 10-bit fixed point
                    int ratio = (((dist - minDist) << 10) / (maxDist - minDist));

                    // Below about 6% of the band, or inside the inner radius where ratio goes
                    // negative, velocity stops and acceleration points along the negated chase
                    // vector.
                    if (ratio < 61) {
                        mode = 0;

                        motion.velocity.reset();
                        motion.acceleration.set(-chaseVector.x, -chaseVector.y);
                    } else {
                        // ratio2 is half of ratio. With slot radius 10 the band runs from 20480 to
                        // 30720, so dist 25600 gives ratio 512 and ratio2 256, which then scales
                        // the copied chase vector.
                        int ratio2 = (ratio << 10) / 2048;
                        GameEngine.copyVec(motion.velocity, chaseVector);
                        GameEngine.scaleVec(motion.velocity, motion.velocity, ratio2);
                    }
                }
            }
        }
        if (isActive() && paused) {
            int distP = motion.getPrevious().length();
            int distC = motion.position.length();
            int slowDist = Math.max(GameEngine.screenWidth, GameEngine.screenHeight) * 80 / 100;
            slowDist *= 1024;
            // Fires only on the frame the entity crosses outward through the circle. The entity is
            // pinned onto the circle and its velocity reversed. setPos also resets the previous
            // position, so the same crossing is not seen again.
            if (distP <= slowDist && distC >= slowDist) {
                GameEngine.normalizeVec(motion.position, motion.position);
                GameEngine.scaleVec(motion.position, motion.position, slowDist);
                paused = false;
                GameEngine.scaleVec(motion.velocity, motion.velocity, -1024);
                motion.setPos(motion.position.x, motion.position.y);
                // Each bounce lowers the mode by one, so a mode-2 chaser bounces twice before
                // leaving the active modes.
                if (mode == 2)
                    mode = 1;
                else if (mode == 1)
                    mode = 0;
            }
        }
        if (pendingAction != 0) {
            pathWalker.update(frameDelta);
            pathWalker.walk(pathWalker.distance, motion.position);
            // 1024 marks a completed walk. If the event handler leaves the walker target
            // unchanged, removal is scheduled and four times the points are scored at the entity's
            // position. The score is added even when removal was already set.
            if (pathWalker.distance == 1024) {
                if (pendingAction == 1) {
                    Entity target = pathWalker.target;
                    sharedContext.hasTarget = true;
                    sharedContext.target = target;
                    sharedContext.chaser = this;
                    GameEngine.copyVec(sharedContext.position, motion.position);
                    target.onEvent(sharedContext);
                    if (pathWalker.target == target) {
                        if (removed != 1) {
                            pendingAction = 2;
                            removed = 1;
                        }
                        GameWorld.addScore((getPoints() << 2), x, y);
                    }
                } else
                    removed = 1;
            }
        }
    }

    /**
     * Uses half of the world's first slot size instead of the view bounds.
     */
    public final int getRadius() {
        return GameWorld.getFirstSlotSize() / 2;
    }

    /**
     * Checks run in this order: paused or finished draws at 0, mode 1 at 8, zone 6 or positive
     * state flags at 3, and everything else at 1.
     */
    public final byte getDrawPriority() {
        if (paused || finished)
            return 0;
        if (mode == 1)
            return 8;
        if (zone == 6 || stateFlags > 0)
            return 3;
        return 1;
    }

    /**
     * Starts the walk toward entity and, for type-2 entities, records this chaser as the Missile's
     * owner.
     */
    public final void attachTo(Entity entity) {
        pathWalker.attach(this, entity);
        pendingAction = 1;
        if (entity.type == 2)
            ((Missile) entity).owner = this;
    }

    /**
     * A type-7 entity clears pause; any other entity, or null, pauses and cancels mode 3. Only a
     * null collision falls back to Entity's velocity reaction, while a real entity is attached
     * instead.
     */
    public final void collide(Entity entity) {
        if (entity != null && entity.type == 7)
            paused = false;
        else {
            paused = true;
            if (mode == 3) {
                mode = 0;
            }
        }
        if (entity != null) {
            attachTo(entity);
        } else
            super.collide(entity);

        if (mode == 1 || mode == 2) {
            super.view.setPose(1, true);
        }
    }
}
