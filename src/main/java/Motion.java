public final class Motion {
    public Vec2 posA = new Vec2();
    public Vec2 posB = new Vec2();
    public Vec2 posC = new Vec2();
    public int flags;
    private Vec2 posD = new Vec2();
    private static Vec2 scratch = new Vec2();

    public final void copyFrom(Motion other) {
        GameEngine.copyVec(other.posA, posA);
        GameEngine.copyVec(other.posB, posB);
        GameEngine.copyVec(other.posC, posC);
        GameEngine.copyVec(other.posD, posD);
        other.flags = flags;
    }

    public final Vec2 getPosD() {
        return posD;
    }

    public final void step(int frameDelta) {
        GameEngine.copyVec(posD, posA);

        GameEngine.scaleVec(scratch, posC, frameDelta);
        GameEngine.addVec(posB, posB, scratch);

        GameEngine.scaleVec(scratch, posB, frameDelta);
        GameEngine.addVec(posA, posA, scratch);
    }

    public final void setPos(int x, int y) {
        posA.set(x, y);
        GameEngine.copyVec(posD, posA);
    }

    public final void reset() {
        posA.reset();
        posB.reset();
        posC.reset();
        posD.reset();
    }

}
