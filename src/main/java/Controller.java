/**
 * Drives a Renderer whose position eases toward a target held in 10-bit fixed point, choosing
 * animation index level*4 + mode. States 1 and 2 pick mode 1 and advance to 3, then 4, as each
 * animation finishes. Entering 3 picks mode 2 or 3 from the prior state. setup forces state 6 so
 * that setState(0) applies mode 0.
 */
public final class Controller {
	public byte state;
	public byte level;
	private Vec2 position = new Vec2(), target = new Vec2();
	public Renderer renderer;
	private static Rect tmpRect = new Rect();

	public Controller() {
		renderer = new Renderer();
		state = 0;
		level = 5;
	}

	public final void setup(byte level, int x, int y) {
		state = 6;
		this.level = level;
		position.set(x << 10, y << 10);
		target.set(x << 10, y << 10);
		renderer.setPosition(x, y);
		setState((byte) 0);
	}

	public final void setState(byte state) {
		if (this.state != state) {
			if (state == 0)
				applyMode((byte) 0);
			else {
				if (state == 3)
					if (this.state == 1)
						applyMode((byte) 2);
					else if (this.state == 2)
						applyMode((byte) 3);
					else
						applyMode((byte) 0);
				else if ((state == 1) || (state == 2))
					applyMode((byte) 1);
			}

			this.state = state;
		}
	}

	public final void update(int frameDelta) {
		// State 4 stops animation while position keeps easing.
		if (state != 4)
			renderer.update(frameDelta);

		position.advance(target, frameDelta);

		renderer.setPosition(position.x >> 10, position.y >> 10);
		if (renderer.getAnimation().isDone()) {
			if ((state == 2) || (state == 1))
				setState((byte) 3);
			else if (state == 3)
				setState((byte) 4);
		}
	}

	private void applyMode(byte mode) {
		renderer.setMode((byte) ((level << 2) + mode), false);
	}

}
