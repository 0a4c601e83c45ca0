/**
 * MUTABLE STATE: A TARGET FLAG AND ENTITY, A CHASER, AND A POSITION STARTING AT ZERO.
 */
public final class GameState {
    public boolean hasTarget;
    public Entity target;
    public Chaser chaser;
    public Vec2 position = new Vec2();
}
