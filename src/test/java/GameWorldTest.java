/*
 * Runs GameWorld on the 176x176 fixture world. Covers what load leaves behind, spawn timing and
 * approach, slot strikes, missiles locking slots, removal past the spawn circle, turning and long
 * presses, and keys sent to a real GameEngine canvas before and after loading.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public class GameWorldTest {
    private Tracker[] slots;

    @Before
    public void load() throws Exception {
        Fixtures.loadWorld();
        slots = GameWorld.trackers;
    }

    @Test
    public void loadsTheLevelItsCharactersAndThePlayerAtRest() {
        assertEquals(6, GameWorld.templates.length);
        assertEquals(6, GameEngine.characterCount);
        assertEquals(5, GameEngine.characterIds[4]);
        assertEquals(45, CharacterView.angleStep);
        assertEquals(88, GameWorld.player.x);
        assertEquals(3, slots[2].limbView.pose);
        assertEquals(-1, slots[4].limbView.pose);
        assertEquals(5, slots[4].restView.pose);
    }

    @Test
    public void spawnsEveryInterval() {
        GameWorld.update(1499);
        assertEquals(0, GameWorld.entities.size());
        GameWorld.update(1);
        Entity chaser = (Entity) GameWorld.entities.elementAt(0);
        // 176 * 80 / 100 = 140 px. After 1024 ms at 30 px per 1024 ms it is at 110, and the delta
        // of 1 allows for rounding.
        assertEquals("on its circle", 140, chaser.motion.position.length() >> 10, 1);
        GameWorld.update(1024);
        assertEquals("heading in", 110, chaser.motion.position.length() >> 10, 1);
    }

    @Test
    public void strikeHitsACompatibleChaserInReachAndMissesGoBackToRest() {
        Chaser red = (Chaser) GameWorld.spawn(GameWorld.templates[0], 0);
        red.motion.setPos(0, -20 << 10);
        // Slot 0 (key 1) can catch this chaser; slot 2 cannot.
        GameWorld.keyPressed(0, 0);
        GameWorld.keyPressed(2, 0);
        for (int t = 0; t < 3; t++)
            GameWorld.update(100);
        assertSame(red, slots[0].getTarget());
        assertTrue(red.paused);
        // The hit sends the chaser back out, upward.
        assertTrue(red.motion.velocity.y < 0);
        assertNull("legs cannot catch this kind", slots[2].getTarget());
        assertEquals(3, slots[2].limbView.pose);
    }

    @Test
    public void missileReachingThePlayerLocksItsSlot() {
        Entity missile = GameWorld.spawn(GameWorld.templates[2], 0);
        missile.motion.setPos(0, -5 << 10);
        // At 5 px it is inside the player's radius, so the first update locks slot 0 and flags the
        // missile; the second update drops it.
        GameWorld.update(30);
        assertTrue(slots[0].isLocked());
        GameWorld.update(30);
        assertFalse(GameWorld.entities.contains(missile));
        GameWorld.keyPressed(0, 0);
        // The key is ignored while the slot is locked, so its state stays 0.
        assertEquals(0, slots[0].getSlotState());
    }

    @Test
    public void leavesOnlyPastItsCircleMovingAway() {
        Entity marker = GameWorld.spawn(GameWorld.templates[4], 0);
        marker.motion.velocity.set(0, -30720);
        marker.motion.setPos(0, -130 << 10);
        // Moving out by 900 units puts it at 134020, still inside 143360. The second update moves
        // it from 143360 to 144260, which is past the circle.
        GameWorld.update(30);
        assertTrue(marker.isFinished());
        assertTrue(GameWorld.entities.contains(marker));
        marker.motion.setPos(0, -140 << 10);
        GameWorld.update(30);
        assertFalse(GameWorld.entities.contains(marker));
    }

    @Test
    public void keysTurnThePlayerAndAHeldKeyIsALongPress() {
        GameWorld.keyPressed(-1, Canvas.RIGHT);
        GameWorld.keyPressed(-1, Canvas.RIGHT);
        GameWorld.keyPressed(-1, Canvas.LEFT);
        assertEquals(45 << 10, GameWorld.player.angle);
        // Timed from the last press: 499 ms is not enough, and one more millisecond reaches
        // LONG_PRESS.
        GameWorld.update(499);
        assertFalse(GameWorld.isLongPress());
        GameWorld.update(1);
        assertTrue(GameWorld.isLongPress());
    }

    @Test
    public void aKeyBeforeTheLevelHasLoadedIsIgnored() throws Exception {
        // Sets up MicroEmulator's default device through Headless's private field, so a Canvas can
        // be built in a plain JVM.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(new Headless())).initParams(new ArrayList(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        GameEngine engine = new GameEngine();
        // With no player and empty trackers, the key must leave everything untouched.
        GameWorld.player = null;
        GameWorld.trackers = new Tracker[6];
        engine.keyPressed(Canvas.KEY_NUM1);
        Fixtures.loadWorld();
        engine.keyPressed(Canvas.KEY_NUM1);
        // KEY_NUM1 - KEY_NUM1 is slot 0, and state 1 means its strike has started.
        assertEquals(1, GameWorld.trackers[0].getSlotState());
    }
}
