/**
 * Pairs a public short array with a separate public int size.
 */
public final class Buffer {

    public int size;
    public short[] data;
}
