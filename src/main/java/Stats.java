/**
 * Holds five public int fields with no behaviour.
 */
public final class Stats {
    public int fieldA;
    public int fieldB;
    public int fieldC;
    public int fieldD;
    public int fieldE;
}
