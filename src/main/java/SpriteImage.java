import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// BLANK PLACEHOLDER FOR THE MISSING SPRITE ART: A TRANSPARENT IMAGE OF THE SPRITE'S SIZE
public final class SpriteImage {
    private Image image;

    public SpriteImage(int width, int height) {
        image = Image.createRGBImage(new int[width * height], width, height, true);
    }

    public final void draw(Graphics g, int x, int y, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
