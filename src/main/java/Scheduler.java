// WALKS A CHASER FROM WHERE IT WAS ATTACHED TO ITS TARGET ENTITY
public final class Scheduler {
    public Entity target;
    public int distance;
    private Vec2 start = new Vec2();

    public final void attach(Chaser chaser, Entity entity) {
        target = entity;
        distance = 0;
        GameEngine.copyVec(start, chaser.motion.position);
    }

    // THE WHOLE WAY TAKES 1024 MS
    public final void update(int ms) {
        // DISTANCE RUNS FROM 0 TO 1024, ONE UNIT PER MS.
        distance = GameEngine.moveToward(distance, ms, 1024);
    }

    /**
     * THE RESULT IS START + (TARGET - START) * DISTANCE / 1024, USING THE TARGET'S CURRENT
     * POSITION, SO A MOVING TARGET IS FOLLOWED. 512 IS HALF WAY.
     */
    public final void walk(int distance, Vec2 out) {
        GameEngine.subVec(out, target.motion.position, start);
        GameEngine.scaleVec(out, out, distance);
        GameEngine.addVec(out, out, start);
    }
}
