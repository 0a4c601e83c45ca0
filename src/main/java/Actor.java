/*
 * Actor state: an active flag, a position and a type. load reads only the flag, and copyFrom
 * copies flag and type but not position.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Actor {
    public boolean active;
    public int x, y;
    public int type;

    public void load(DataInputStream dataInput) throws IOException {
        active = GameEngine.readValue(dataInput) != 0;
    }

    public void copyFrom(Actor actor) {
        active = actor.active;
        type = actor.type;
    }
}
