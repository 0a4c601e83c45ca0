/*
 * Follows the popup Controller through its renderer's pose. setState(1) plays pose 1. After three
 * 100 ms updates it is leaving (state 3) with pose 2, and after three more it stops (state 4).
 * Leaving from state 2 plays pose 3 instead.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ControllerTest {
    @Before
    public void load() throws Exception {
        Fixtures.loadWorld();
    }

    @Test
    public void popupAppearsLeavesAndStopsThroughItsRenderer() {
        Controller popup = new Controller();
        popup.setup((byte) 0, 50, 60);
        CharacterView view = popup.renderer.getAnimation();
        assertEquals(0, view.pose);
        popup.setState((byte) 1);
        assertEquals(1, view.pose);

        for (int t = 0; t < 3; t++)
            popup.update(100);
        assertEquals(3, popup.state);
        assertEquals("leaving after state 1 plays mode 2", 2, view.pose);
        for (int t = 0; t < 3; t++)
            popup.update(100);
        assertEquals(4, popup.state);

        Fixtures.Recorder g = new Fixtures.Recorder();
        view.paint(g);
        // A stopped popup still paints its last frame.
        assertEquals("47,49 6x6 #ffe600", g.fills.elementAt(0));
    }

    @Test
    public void leavingModeFollowsTheStateItLeaves() {
        Controller popup = new Controller();
        popup.setup((byte) 0, 0, 0);
        popup.setState((byte) 2);
        popup.setState((byte) 3);
        assertEquals(3, popup.renderer.getAnimation().pose);
    }
}
