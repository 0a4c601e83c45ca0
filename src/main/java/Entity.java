/*
 * Base for world objects, coupling a CharacterView for drawing with a Motion for fixed-point
 * position, velocity and acceleration, plus a spinning angle. Each update spins the angle, steps
 * the motion and advances the view. draw culls against the screen rectangle, and isFinished
 * reports when the object is moving away from the player beyond the slot radius. Subclasses
 * override the hooks for priority, layer, solidity, events and collisions.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Entity extends Actor {
  public CharacterView view = new CharacterView();
  public Motion motion = new Motion();
  public int speed;
  public int angle;
  public short kind;
  public short variant;
  private static Rect tmpBox = new Rect();
  private static Vec2 tmpVec = new Vec2();
  public byte removed = 0;
  public boolean culled;

  public void onEvent(GameState gameState) {}

  public byte getDrawPriority() {
    return 0;
  }

  public byte getLayer() {
    return 6;
  }

  public boolean isSolid() {
    return false;
  }

  public final void clampAngle() {
    if (0 != angle) {
      angle = 0;
    }
  }

  public final short getKind() {
    return kind;
  }

  /**
   * Half the larger side of the view bounds, refreshed before measuring.
   */
  public int getRadius() {
    view.resetBounds();
    return Math.max(Math.abs(view.bounds[2] - view.bounds[0]),
                    Math.abs(view.bounds[3] - view.bounds[1])) / 2;
  }

  public Entity() {
    motion.acceleration.reset();
    motion.velocity.reset();
    motion.position.reset();
    motion.flags = 0;
    speed = 0;
    angle = 0;
  }

  public void load(DataInputStream dataInput) throws IOException {
    super.load(dataInput);
    kind = GameEngine.readValue(dataInput);
    variant = GameEngine.readValue(dataInput);
  }

  public void registerCharacter() {
    GameEngine.characterIds[GameEngine.characterCount++] = kind;
  }

  public void reset() {
    view.setCharacter(kind);
    view.setPose(0, true);
  }

  public void copyFrom(Actor actor) {
    Entity entity = (Entity) actor;
    super.copyFrom(actor);
    kind = entity.kind;
    variant = entity.variant;
    // Motion.copyFrom writes into its argument, so this copies the source's motion into this
    // entity.
    entity.motion.copyFrom(motion);
  }

  public void draw(Graphics graphics) {
    if (!active) {
      culled = true;
      return;
    }
    Renderer.computeBounds(view, tmpBox, x, y);
    // Zero-size bounds return without changing culled, which keeps its last value.
    if (tmpBox.width == 0 || tmpBox.height == 0) return;
    if (!tmpBox.intersects(GameEngine.screenRect)) {
      culled = true;
      return;
    }
    culled = false;
    view.draw(graphics, x, y, angle >> 10);
  }

  public void update(int frameDelta) {
    // 368640 is 360 << 10, the same scale that draw removes with >> 10. A single wrap keeps one
    // overshoot per update in range.
    angle += (speed * frameDelta) >> 10;

    if (angle < -368640) {
      angle += 368640;
    } else if (angle > 368640) {
      angle -= 368640;
    }

    motion.step(frameDelta);
    view.applyState(frameDelta);
  }

  public void collide(Entity entity) {
    // Moving away from the origin triples velocity; otherwise velocity is reversed and tripled.
    if (GameEngine.dotVec(motion.position, motion.velocity) > 0) {
      motion.velocity.x *= 3;
      motion.velocity.y *= 3;
    } else {
      motion.velocity.x *= -3;
      motion.velocity.y *= -3;
    }
  }

  public boolean isFinished() {
    GameEngine.subVec(tmpVec, motion.position, GameWorld.player.motion.position);
    if (GameEngine.dotVec(tmpVec, motion.velocity) >= 0) {
      int radius = GameWorld.getSlotRadius();
      // With slot radius 10 the threshold on the squared distance is 102400, checked only while
      // moving away from the player.
      if (tmpVec.lengthSquared() > ((radius * radius))<<10) return true;
    }
    return false;
  }
}
