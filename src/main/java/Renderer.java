/**
 * Wraps one CharacterView that setMode points at the popup character and a pose. computeBounds
 * reads the shared bounds after resetBounds and gives x, y plus that box, or a zero-size box at x,
 * y when the bounds are inverted.
 */
public final class Renderer {
    private CharacterView animation = new CharacterView();

    public final void setPosition(int x, int y) {
        animation.setOffset(x, y);
    }

    public final void update(int ms) {
        animation.applyState(ms);
    }

    public final CharacterView getAnimation() {
        return animation;
    }

    public final void setMode(byte pose, boolean wrap) {
        animation.setCharacter(GameWorld.POPUP).setPose(pose, wrap);
    }

    public static void computeBounds(CharacterView view, Rect out, int x, int y) {
        view.resetBounds();
        int[] b = CharacterView.bounds;
        if (b[2] < b[0]) {
            out.set(x, y, 0, 0);
        } else {
            out.set(x + b[0], y + b[1], b[2] - b[0], b[3] - b[1]);
        }
    }
}
