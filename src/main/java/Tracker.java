/**
 * Manages one of six player slots. It positions an aim rectangle from the player's character pose,
 * plays limb and rest animations, and holds a Chaser target whose routes and points drive scoring.
 * setTarget and lockOn start an engagement, update advances timers each frame and awards points,
 * and release or clearTarget end it. Static helpers test a slot's compatibility with a chaser's
 * zone and build slot bit masks. layoutSlots recomputes all six aim rectangles together using a
 * CharacterView shared by every instance.
 */
public final class Tracker {
    private byte slot;
    /**
     * Milliseconds accumulated toward a hold or the next level bonus; reset whenever a new target
     * is taken.
     */
    private int delayTicks;
    /**
     * 0 when idle, 1 from startSlot until the limb animation finishes, then 2 for exactly one
     * update before returning to 0.
     */
    private byte slotState;
    /**
     * Countdown in milliseconds set by lockOn; when it runs out the slot unlocks and releases.
     */
    private int pendingDelay;
    private boolean locked;
    public Chaser target;
    public byte targetLevel;
    public CharacterView limbView = new CharacterView();
    public CharacterView restView = new CharacterView();
    private Rect bounds = new Rect();
    public Rect aim = new Rect();
    public boolean hasMoved;
    public short aimX;
    public short aimY;

    private static CharacterView aimView = new CharacterView();

    private static Vec2 scratchVec  = new Vec2();
    private static Vec2 scratchVecA = new Vec2();
    private static Vec2 scratchVecB = new Vec2();
    private static Vec2 scratchVecC = new Vec2();

    private static Rect scratchBox = new Rect();

    public final boolean isSlotActive() {
        if (slotState == 2)
            return true;
        return false;
    }

    public final byte getSlotState() {
        return slotState;
    }

    /**
     * Size of the aim rectangle saved by the last layoutSlots.
     */
    public final int getBoundsSize() {
        return Math.max(bounds.width, bounds.height);
    }

    public final boolean isLocked() {
        return locked;
    }

    public final Chaser getTarget() {
        return target;
    }

    public final short getTargetLevel() {
        return targetLevel;
    }

    public final Rect getAim() {
        return aim;
    }

    public final short getAimX() {
        return aimX;
    }

    public final short getAimY() {
        return aimY;
    }

    public final void setSlot(byte newSlot) {
        slot = newSlot;
        slotState = 0;
        locked = false;
        pendingDelay = 0;
    }

    public final void computeAim() {
        aimView.setCharacter(GameWorld.player.view.charId);
        aimView.setAngle(GameWorld.player.angle >> 10, GameWorld.player.view.pose);

        aimView.restartCharacter();
        // Part index slot + 7 selects this slot's region of the player's pose, and the centre of
        // that region becomes the aim point.
        aimView.setTarget(slot + 1 + 6, scratchBox);

        aimX = (short) (scratchBox.x + (scratchBox.width / 2));
        aimY = (short) (scratchBox.y + (scratchBox.height / 2));
        aim.move(aimX, aimY);
    }

    public final void update(int frameDelta) {
        computeAim();

        restView.applyState(frameDelta);
        limbView.applyState(frameDelta);

        // When the remaining delay fits within this frame, the lock ends and the slot releases,
        // which also drops the target.
        if (pendingDelay != 0) {
            if (pendingDelay <= frameDelta) {
                locked = false;
                pendingDelay = 0;

                release();
            } else
                pendingDelay -= frameDelta;
        }
        if (slotState == 1 && limbView.isDone())
            slotState = 2;
        else {
            if (slotState == 2)
                slotState = 0;
        }
        if (target == null)
            return;

        // While a level is active, each time more than 2500 ms accumulate the slot scores the
        // level bonus (shifted down by 10) times the target's points. Surplus time is discarded.
        if (targetLevel != 0) {
            delayTicks += frameDelta;
            if (delayTicks <= 2500)
                return;

            delayTicks = 0;
            GameWorld.applyScore((GameWorld.computeLevelBonus(slot) >> 10) * target.getPoints(), slot);
            return;
        } else {
            // Without levels, a chaser with a hold time scores five times its points once, after
            // holdSeconds * 1000 ms, then plays route C or releases if that route is absent.
            // Afterwards, the route's slots are reset on every update in which the limb animation
            // has ended.
            if (target.getHoldSeconds() != 0) {
                int delayTicksMax = target.getHoldSeconds() * 1000;
                if (delayTicks < delayTicksMax) {
                    delayTicks += frameDelta;
                    if (delayTicks >= delayTicksMax) {
                        Chaser chaser = target;
                        GameWorld.applyScore(chaser.getPoints() * 5, slot);
                        GameWorld.setStance((byte) 9);
                        if (!applyRoute(chaser.getPathC()))
                            release();
                        return;
                    }
                } else {
                    if (limbView.charId != 0 && limbView.isDone()) {
                        GameWorld.resetSlotsFor(target.getPathC());
                    }
                }
            }
        }
    }

    public final void clearTarget() {
        target = null;
        targetLevel = 0;

        limbView.clearPose();
        restView.clearPose();

        hasMoved = false;
        locked = false;
    }

    /**
     * Slots 0 and 1 accept zones 0, 2, 3 and 5; slots 2 and 3 accept zones 1, 2, 4 and 5; slot 4
     * accepts only zone 7; slot 5 accepts zone 6 or a chaser with positive state flags. Any other
     * slot accepts nothing.
     */
    public static boolean isCompatible(int slot, Chaser chaser) {
        short zone = chaser.getZone();

        switch (slot) {
            case 0:
            case 1:
                if (zone == 3 || zone == 0 || zone == 5 || zone == 2)
                    return true;
                break;
            case 2:
            case 3:
                if (zone == 4 || zone == 1 || zone == 5 || zone == 2)
                    return true;
                break;
            case 4:
                if (zone == 7)
                    return true;
                break;
            case 5:
                if (zone == 6 || chaser.getStateFlags() > 0)
                    return true;
                break;
        }

        return false;
    }

    public final void setTarget(Chaser chaser) {
        // A target already held at its maximum level is ignored.
        if (target != null && target == chaser && targetLevel != 0 && targetLevel == chaser.getMaxLevel())
            return;

        // Rank 2 climbs levels. A new target, or one without levels, plays route A at level 0 and
        // then starts at level 1 if it has levels; hitting the same target again only raises the
        // level. Ranks other than 1 and 2 change nothing.
        if (chaser.getRank() == 2) {
            if (target != chaser || chaser.getMaxLevel() == 0) {
                targetLevel = 0;
                applyRoute(chaser.getPathA());

                delayTicks = 0;
                target = chaser;
                targetLevel = (byte) (chaser.getMaxLevel() != 0 ? 1 : 0);
            } else
                targetLevel++;
        } else if (chaser.getRank() == 1) {
            // Rank 1 plays route A on the first hit and route B on repeats, raising the level on
            // each repeat.
            if (target == null || target != chaser)
                applyRoute(chaser.getPathA());
            else
                applyRoute(chaser.getPathB());

            if (target == chaser)
                targetLevel++;
            else {
                delayTicks = 0;
                target = chaser;
                targetLevel = 0;
            }
        }
    }

    public final void lockOn(Missile missile) {
        setSlot(missile.slot);
        // The delay arrives in seconds and is kept in milliseconds.
        pendingDelay = missile.delaySeconds * 1000;
        locked = true;
    }

    private boolean applyRoute(Sequence routeData) {
        // Steps hold one value per slot. A -1 in the step or the entry means no route and returns
        // false, and -2 clears the limb. Otherwise the pose is the step plus the current level, so
        // step 4 at level 2 plays pose 6.
        byte slotData = routeData.steps[slot];
        byte charData = routeData.entry;

        if (charData == -1 || slotData == -1) {
            return false;
        }

        switch (slotData) {
            case -2:
                limbView.clearPose();
                break;
            default:
                limbView.setCharacter(charData);
                limbView.setPose(slotData + targetLevel, true);
        }
        return true;
    }

    public final void startSlot() {
        slotState = 1;

        // Only slots 0 to 3 get a start animation; slots 4 and 5 just enter state 1.
        if (slot == 0) {
            limbView.setCharacter(GameWorld.player.view.charId);
            limbView.setPose(22, true);
        } else if (slot == 1) {
            limbView.setCharacter(GameWorld.player.view.charId);
            limbView.setPose(28, true);
        } else if (slot == 2) {
            limbView.setCharacter(GameWorld.player.view.charId);
            limbView.setPose(23, true);
        } else if (slot == 3) {
            limbView.setCharacter(GameWorld.player.view.charId);
            limbView.setPose(29, true);
        }
    }

    public final void release() {
        // Slot 4 shows its idle pose on the rest view and hides the limb, and every other slot
        // does the opposite. Both paths drop the target and mark the tracker as moved.
        if (slot == 4) {
            restView.setCharacter(GameWorld.player.view.charId);
            restView.setPose(slot + 1, true);

            limbView.clearPose();
        } else {
            limbView.setCharacter(GameWorld.player.view.charId);
            limbView.setPose(slot + 1, true);

            restView.clearPose();
        }
        locked = false;
        target = null;
        targetLevel = 0;
        hasMoved = true;
        slotState = 0;
    }

    /**
     * Zone 4 maps to bits 2 and 3 (12), zone 3 to bits 0 and 1 (3), and zone 5 to whichever pair
     * holds slotIndex. Any other zone yields the single bit of slotIndex, so index 2 gives 4.
     */
    public static byte slotMask(short zone, int slotIndex) {
        byte mask = 0;
        if (zone == 4) {
            mask = 12;
        } else if (zone == 3) {
            mask = 3;
        } else if (zone == 5) {
            if ((slotIndex == 1) || (slotIndex == 0)) {
                mask = 3;
            } else {
                mask = 12;
            }
        } else {
            mask = (byte) (mask | 1 << slotIndex);
        }

        return mask;
    }

    public static void layoutSlots(Tracker[] trackers) {
      byte i;

      // Each previous aim rectangle is saved into bounds before the aims are zeroed, so
      // getBoundsSize reports the prior layout.
      for (i = 0; i < 6; i++) {
        trackers[i].bounds.assignFrom(trackers[i].aim);

        trackers[i].aim.height = 0;
        trackers[i].aim.width = 0;
        trackers[i].aim.y = 0;
        trackers[i].aim.x = 0;
      }
      for (i = 0; i < 6; i++) {
        aimView.setCharacter(GameWorld.player.view.charId);
        aimView.flags = 0;

        int slot = i + 1;

        // Each pass poses the shared view at angle 0 with pose i + 1 and hands it all trackers,
        // then reads only trackers[i].aim back.
        aimView.setAngle(0, slot);
        aimView.restartCharacter();
        aimView.setParts(trackers);

        scratchVec.x = trackers[i].aim.x;
        scratchVec.y = trackers[i].aim.y;

        // The player's angle is truncated toward zero to a multiple of angleStep, so 47 with a
        // step of 15 rotates by 45.
        int rotation = (GameWorld.player.angle >> 10) / CharacterView.angleStep * CharacterView.angleStep;

        GameEngine.rotateVec(scratchVec, scratchVec, rotation);

        trackers[i].aim.x = scratchVec.x;
        trackers[i].aim.y = scratchVec.y;
      }
    }
}
