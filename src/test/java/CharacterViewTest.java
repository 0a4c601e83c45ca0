/*
 * Checks CharacterView against the fixture world. A non-looping pose stops on its last frame,
 * pieces circle with the angle, bounds match the drawn piece and vanish without a pose, and an
 * entity far off screen is culled.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CharacterViewTest {
    @Before
    public void load() throws Exception {
        Fixtures.loadWorld();
    }

    @Test
    public void animationRunsToDoneOnItsLastFrameAndHolds() {
        CharacterView view = new CharacterView().setCharacter(GameWorld.POPUP).setPose(1, false);
        int doneAt = -1;
        // Ticks 1 to 3 reach frames 1, 2 and 3. doneAt ending at 3 also means isDone is false on
        // ticks 4 and 5 while the pose only holds.
        for (int tick = 1; tick <= 5; tick++) {
            view.applyState(100);
            if (view.isDone())
                doneAt = tick;
        }
        assertEquals("four frames: the last is reached on the third tick", 3, doneAt);

        view.setPose(0, true);
        view.applyState(100);
        assertTrue("a one-frame loop is done each time it comes round", view.isDone());
    }

    @Test
    public void paintTurnsPiecesByFlipsAndSectors() {
        CharacterView view = new CharacterView().setCharacter(1).setPose(2, true);
        // The piece centre is 26 px above 50, 60 at 0 degrees, (18, -18) away at 45 and 26 px
        // right at 90, so it turns clockwise with rounding.
        String[] expected = {"44,28", "62,36", "70,54", "62,72"};
        for (int step = 0; step < 4; step++) {
            Fixtures.Recorder g = new Fixtures.Recorder();
            view.draw(g, 50, 60, step * 45);
            assertEquals("at " + step * 45 + " degrees", expected[step] + " 12x12 #dc2828", g.fills.elementAt(0));
        }
    }

    @Test
    public void boundsCoverTheFrameAndAreEmptyWithoutACell() {
        CharacterView view = new CharacterView().setCharacter(1).setPose(0, true);
        Rect box = new Rect();
        Renderer.computeBounds(view, box, 50, 60);
        assertEquals("44,54 12x12", box.x + "," + box.y + " " + box.width + "x" + box.height);

        // With no pose there is no cell, so computeBounds takes the empty branch.
        Renderer.computeBounds(view.clearPose(), box, 50, 60);
        assertEquals(0, box.width);
    }

    @Test
    public void entityDrawIsCulledOffScreen() {
        // At 0 degrees the chaser sits 140 px above the player, at y = 88 - 140 = -52, which is
        // off the 176-pixel screen.
        Entity chaser = GameWorld.spawn(GameWorld.templates[0], 0);
        Fixtures.Recorder g = new Fixtures.Recorder();
        chaser.draw(g);
        assertTrue(chaser.culled);
        assertEquals(0, g.fills.size());

        chaser.x = chaser.y = 30;
        chaser.draw(g);
        assertFalse(chaser.culled);
        // The 12x12 piece is centred on 30, 30.
        assertEquals("24,24 12x12 #dc2828", g.fills.elementAt(0));
    }
}
