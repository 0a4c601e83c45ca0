/*
 * Tests the Tracker slots of a freshly loaded world, covering targeting chasers, scoring,
 * throwing, missile locks, strikes, aim layout and slot compatibility. Trackers share GameWorld
 * state, including the score and the player's view and angle. Each test therefore reloads the
 * world first. Some calls must come in order: setTarget before update, startSlot before lockOn,
 * and layoutSlots before update when the aim is read.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TrackerTest {
    /**
     * These are the world's own tracker objects, so slot updates show up in GameWorld.score and
     * the player view.
     */
    private Tracker[] slots;

    @Before
    public void load() throws Exception {
        // Reloading before each test gives every test a score of 0 and untouched slots.
        Fixtures.loadWorld();
        slots = GameWorld.trackers;
    }

    @Test
    public void rankOneHitPlaysItsRoutesThenScoresThrowsAndResets() {
        Chaser red = (Chaser) GameWorld.spawn(GameWorld.templates[0], 0);
        slots[0].setTarget(red);
        // The first hit of a chaser selects character 1 and pose 2.
        assertEquals(1, slots[0].limbView.charId);
        assertEquals(2, slots[0].limbView.pose);

        // A single update of 1000 covers the whole hold. At that point the player switches to pose
        // 9 and the limb to pose 6.
        slots[0].update(1000);
        assertEquals("after its hold seconds: five times its points", 50, GameWorld.score);
        assertEquals(9, GameWorld.player.view.pose);
        assertEquals(6, slots[0].limbView.pose);

        // Three further updates of 100 finish the throw, which clears the target and returns both
        // views to the player's idle poses.
        for (int t = 0; t < 3; t++)
            slots[0].update(100);
        assertNull(slots[0].getTarget());
        assertEquals(GameWorld.PLAYER, slots[0].limbView.charId);
        assertEquals(1, slots[0].limbView.pose);
        assertEquals(0, GameWorld.player.view.pose);
    }

    @Test
    public void secondHitOfTheSameChaserTakesRouteB() {
        Chaser red = (Chaser) GameWorld.spawn(GameWorld.templates[0], 0);
        slots[1].setTarget(red);
        // A second setTarget on the same chaser raises its level to 1 and gives pose 4.
        slots[1].setTarget(red);
        assertEquals(4, slots[1].limbView.pose);
        assertEquals(1, slots[1].getTargetLevel());
    }

    @Test
    public void rankTwoCatchScoresEveryTwoAndAHalfSecondsByLevelUpToItsSteps() {
        Chaser blue = (Chaser) GameWorld.spawn(GameWorld.templates[1], 0);
        slots[2].setTarget(blue);
        assertEquals(1, slots[2].getTargetLevel());
        // Exactly 2500 is not enough, so the first score arrives only on the next unit, adding 5
        // at level 1.
        slots[2].update(2500);
        assertEquals(0, GameWorld.score);
        slots[2].update(1);
        assertEquals(5, GameWorld.score);

        slots[2].setTarget(blue);
        // The level rises to 2, and one update of 2501 adds 10, going from 5 to 15, which is 5 per
        // level.
        slots[2].setTarget(blue);
        assertEquals(2, slots[2].getTargetLevel());
        slots[2].update(2501);
        assertEquals(15, GameWorld.score);
    }

    @Test
    public void missileLocksItsSlotUntilItsDelayThenReleasesIt() {
        Missile missile = (Missile) GameWorld.spawn(GameWorld.templates[2], 0);
        // startSlot is called before lockOn, and while the slot is locked its state reads 0.
        slots[0].startSlot();
        slots[0].lockOn(missile);
        assertTrue(slots[0].isLocked());
        assertEquals(0, slots[0].getSlotState());
        slots[0].update(2999);
        assertTrue(slots[0].isLocked());
        // The lock ends once 3000 units have passed, after 2999 plus 2 here, and the limb returns
        // to pose 1.
        slots[0].update(2);
        assertFalse(slots[0].isLocked());
        assertEquals(1, slots[0].limbView.pose);
    }

    @Test
    public void strikeIsActiveForOneUpdateWhenItsAnimationEnds() {
        slots[0].startSlot();
        assertEquals(22, slots[0].limbView.pose);
        // The strike is active only on the second update of 100, when its animation ends, and is
        // off again on the next.
        slots[0].update(100);
        assertFalse(slots[0].isSlotActive());
        slots[0].update(100);
        assertTrue(slots[0].isSlotActive());
        slots[0].update(100);
        assertFalse(slots[0].isSlotActive());
    }

    @Test
    public void aimIsTheSlotReachTurnedWithThePlayerFromItsJoint() {
        Tracker.layoutSlots(slots);
        slots[0].update(0);
        // getAim returns an object that later updates change in place, so the same aim is checked
        // again after the turn.
        Rect aim = slots[0].getAim();
        assertEquals("-18,-34 16x28", aim.x + "," + aim.y + " " + aim.width + "x" + aim.height);

        // The player angle is stored shifted left by 10. After relaying and updating, the aim
        // moves from -18,-34 to 34,-18 and keeps its 16x28 size.
        GameWorld.player.angle = 90 << 10;
        Tracker.layoutSlots(slots);
        slots[0].update(0);
        assertEquals("34,-18 16x28", aim.x + "," + aim.y + " " + aim.width + "x" + aim.height);
        assertEquals(28, slots[0].getBoundsSize());
    }

    @Test
    public void compatibleSlotsFollowTheChasersKind() {
        // Template 0 fits slot 0 but not slots 2 or 5, while template 3 fits slots 1 and 3 but not
        // slot 4.
        Chaser chaser = (Chaser) GameWorld.templates[0];
        assertTrue(Tracker.isCompatible(0, chaser));
        assertFalse(Tracker.isCompatible(2, chaser));
        assertFalse(Tracker.isCompatible(5, chaser));
        chaser = (Chaser) GameWorld.templates[3];
        assertTrue(Tracker.isCompatible(1, chaser));
        assertTrue(Tracker.isCompatible(3, chaser));
        assertFalse(Tracker.isCompatible(4, chaser));
    }
}
