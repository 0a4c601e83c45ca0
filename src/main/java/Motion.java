/**
 * Holds fixed-point kinematics: step integrates acceleration into velocity and velocity into
 * position, keeping the pre-step position as previous for crossing checks.
 */
public final class Motion {
    public Vec2 position = new Vec2();
    public Vec2 velocity = new Vec2();
    public Vec2 acceleration = new Vec2();
    public int flags;
    private Vec2 previous = new Vec2();
    private static Vec2 scratch = new Vec2();

    public final void copyFrom(Motion other) {
        GameEngine.copyVec(other.position, position);
        GameEngine.copyVec(other.velocity, velocity);
        GameEngine.copyVec(other.acceleration, acceleration);
        GameEngine.copyVec(other.previous, previous);
        // Writes this object's state into other, not the other way round.
        other.flags = flags;
    }

    public final Vec2 getPrevious() {
        return previous;
    }

    public final void step(int frameDelta) {
        // Saved before integrating; velocity updates before position, so the new velocity already
        // moves this frame.
        GameEngine.copyVec(previous, position);

        GameEngine.scaleVec(scratch, acceleration, frameDelta);
        GameEngine.addVec(velocity, velocity, scratch);

        GameEngine.scaleVec(scratch, velocity, frameDelta);
        GameEngine.addVec(position, position, scratch);
    }

    public final void setPos(int x, int y) {
        // Resetting previous too hides the jump from crossing checks.
        position.set(x, y);
        GameEngine.copyVec(previous, position);
    }

    public final void reset() {
        position.reset();
        velocity.reset();
        acceleration.reset();
        previous.reset();
    }

}
