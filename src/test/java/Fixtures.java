/*
 * Test helpers. loadWorld fixes a 176x176 screen before loading the real level files. data turns a
 * string into a stream for load methods. Recorder logs each fillRect as "x,y wxh #colour" with the
 * current translation applied.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// LOADS THE WORLD FROM THE GAME'S OWN DATA; RECORDS WHAT A VIEW PAINTS
final class Fixtures {
    static void loadWorld() throws Exception {
        // Set directly, because no canvas is made here.
        GameEngine.screenWidth = GameEngine.screenHeight = 176;
        GameEngine.screenRect.set(0, 0, 176, 176);
        GameWorld.load();
    }

    static DataInputStream data(String text) {
        return new DataInputStream(new ByteArrayInputStream(text.getBytes()));
    }

    static final class Recorder extends Graphics {
        final Vector fills = new Vector();
        private int tx, ty, color;

        public void translate(int x, int y) {
            tx += x;
            ty += y;
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public void fillRect(int x, int y, int w, int h) {
            // toHexString drops leading zeros, so black logs as #0.
            fills.addElement((x + tx) + "," + (y + ty) + " " + w + "x" + h + " #" + Integer.toHexString(color));
        }
    }
}
