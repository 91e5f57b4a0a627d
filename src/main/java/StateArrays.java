/**
 * Three parallel arrays of length 3; index i across all three describes one entry.
 */
public final class StateArrays {
    public int indices[] = new int[3];
    public int counts[] = new int[3];
    public char marks[] = new char[3];
}
