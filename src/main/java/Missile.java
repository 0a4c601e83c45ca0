/*
 * ENTITY OF TYPE 2 WITH A DELAY AND A SLOT. LOAD READS THESE AFTER THE BASE FIELDS, AND COPYFROM
 * COPIES THEM AFTER THE BASE COPY.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Missile extends Entity {
    public Chaser owner;
    public int delaySeconds;
    public byte slot;

    public Missile() {
        type = 2;
    }

    public final void load(DataInputStream dataInput) throws IOException {
        super.load(dataInput);
        delaySeconds = GameEngine.readValue(dataInput);
        slot = (byte) GameEngine.readValue(dataInput);
    }

    public final void copyFrom(Actor actor) {
        super.copyFrom(actor);

        // THE CAST THROWS ClassCastException UNLESS ACTOR IS A MISSILE.
        Missile other = (Missile) actor;
        delaySeconds = other.delaySeconds;
        slot = other.slot;
    }
}
