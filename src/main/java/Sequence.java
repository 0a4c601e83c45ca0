/**
 * ENTRY DEFAULTS TO -1, BESIDE A FIXED ARRAY OF SIX STEP BYTES.
 */
public final class Sequence {
    public byte entry = -1;
    public byte[] steps = new byte[6];
}
