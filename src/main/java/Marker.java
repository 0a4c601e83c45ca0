/*
 * Type-10 entity that adds two boolean flags, read after the base fields and copied along with
 * them.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Marker extends Entity {
    public boolean flagA;
    public boolean flagB;

    public Marker() {
        type = 10;
    }

    public final void load(DataInputStream dataInput) throws IOException {
        super.load(dataInput);

        // Raw bytes rather than readValue; only the value 1 counts as true.
        flagA = dataInput.readByte() == 1;
        flagB = dataInput.readByte() == 1;
    }

    public final void registerCharacter() {
        super.registerCharacter();
    }

    public final void reset() {
        super.reset();
    }

    public final void copyFrom(Actor actor) {
        super.copyFrom(actor);

        Marker other = (Marker) actor;
        flagA = other.flagA;
        flagB = other.flagB;
    }
}
