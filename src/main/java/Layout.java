/**
 * A FIXED ARRAY OF EIGHT MASK BYTES PLUS A SEPARATE BYTE COUNT.
 */
public final class Layout {
    public byte[] masks = new byte[8];
    public byte count;
}
