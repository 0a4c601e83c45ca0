import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class EntityTest {
    @Before
    public void load() throws Exception {
        Fixtures.loadWorld();
    }

    @Test
    public void loadAndCopyKeepEachClassFields() throws Exception {
        Marker marker = new Marker();
        marker.load(Fixtures.data("1 5 7\n\u0001\u0002"));
        Marker copy = new Marker();
        copy.copyFrom(marker);
        assertTrue(copy.active);
        assertEquals(5, copy.kind);
        assertEquals(7, copy.variant);
        assertTrue(copy.flagA);
        assertFalse(copy.flagB);

        Chaser red = (Chaser) GameWorld.templates[0];
        assertEquals(1, red.getRank());
        assertEquals(3, red.getZone());
        assertEquals(6, red.getPathC().steps[0]);
        assertEquals(-2, red.getPathC().steps[2]);
        assertEquals(-1, ((Chaser) GameWorld.templates[1]).getPathB().entry);
        Missile missile = (Missile) GameWorld.spawn(GameWorld.templates[2], 0);
        assertEquals(3, missile.delaySeconds);
        assertEquals(0, missile.slot);
    }

    @Test
    public void updateMovesAndTurns() {
        Entity e = new Entity();
        e.motion.velocity.set(10 << 10, 0);
        e.speed = 360 << 10;
        e.update(1024);
        assertEquals(10 << 10, e.motion.position.x);
        assertEquals(0, e.motion.getPrevious().x);
        assertEquals(360 << 10, e.angle);
        e.update(512);
        assertEquals(180 << 10, e.angle);
    }

    @Test
    public void collideSendsAnEntityAwayThreeTimesFaster() {
        Entity in = new Entity();
        in.motion.setPos(100 << 10, 0);
        in.motion.velocity.set(-1024, 0);
        in.collide(null);
        assertEquals(3072, in.motion.velocity.x);
        in.collide(null);
        assertEquals(9216, in.motion.velocity.x);
    }

    @Test
    public void finishedOnlyMovingAwayPastTheSlotRadius() {
        Entity e = new Entity();
        e.motion.velocity.set(1024, 0);
        e.motion.setPos(31 << 10, 0);
        assertFalse(e.isFinished());
        e.motion.setPos(33 << 10, 0);
        assertTrue(e.isFinished());
        e.motion.velocity.set(-1024, 0);
        assertFalse(e.isFinished());
    }

    @Test
    public void modeThreeChaserSlowsStopsOrComesInOnALongPress() {
        Chaser chaser = (Chaser) GameWorld.spawn(GameWorld.templates[5], 90);
        assertEquals(3, chaser.getMode());
        chaser.motion.setPos(80 << 10, 0);
        chaser.update(0);
        assertEquals("half way between 2 and 3 radii: a quarter of its speed", -30720 / 4, chaser.motion.velocity.x);

        chaser.motion.setPos(65 << 10, 0);
        chaser.update(0);
        assertEquals(0, chaser.getMode());
        assertEquals(0, chaser.motion.velocity.x);
        assertEquals(30720, chaser.motion.acceleration.x);

        chaser = (Chaser) GameWorld.spawn(GameWorld.templates[5], 90);
        chaser.motion.setPos(80 << 10, 0);
        GameWorld.heldTime = 500;
        chaser.update(0);
        assertEquals(0, chaser.getMode());
        assertEquals(-30720, chaser.motion.velocity.x);
    }

    @Test
    public void struckChaserBouncesBackInFromItsCircle() {
        Chaser chaser = (Chaser) GameWorld.spawn(GameWorld.templates[3], 90);
        assertEquals(2, chaser.getMode());
        chaser.collide(null);
        assertTrue(chaser.paused);
        assertEquals(1, chaser.view.pose);
        chaser.motion.setPos(143000, 0);
        chaser.update(30);
        assertFalse(chaser.paused);
        assertEquals(1, chaser.getMode());
        assertEquals(143360, chaser.motion.position.x);
        assertEquals(-92160, chaser.motion.velocity.x);
    }

    @Test
    public void attachedChaserWalksToItsTargetAndScores() {
        Chaser chaser = (Chaser) GameWorld.spawn(GameWorld.templates[0], 90);
        Missile missile = (Missile) GameWorld.spawn(GameWorld.templates[2], 0);
        chaser.collide(missile);
        assertSame(chaser, missile.owner);
        assertFalse(chaser.isFinished());
        for (int t = 0; t < 1024; t += 32)
            chaser.update(32);
        assertEquals(missile.motion.position.y, chaser.motion.position.y);
        assertEquals(1, chaser.removed);
        assertEquals(40, GameWorld.score);
        assertEquals(1, GameWorld.controller.state);
    }
}
