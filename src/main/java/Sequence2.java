/*
 * Reads a count-prefixed list of byte values followed by two more bytes, allocating a fresh values
 * array on each load.
 */
import java.io.DataInputStream;

public final class Sequence2 {
    public byte count;
    public byte[] values = null;
    public byte first;
    public byte last;

    public final void load(DataInputStream dis) {
        int i;

        count = (byte) GameEngine.readValue(dis);
        values = new byte[count];
        for (i = 0; i < count; i++)
            values[i] = (byte) GameEngine.readValue(dis);

        first = (byte) GameEngine.readValue(dis);
        last = (byte) GameEngine.readValue(dis);
    }
}
