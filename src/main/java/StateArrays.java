/**
 * One undo record: three parallel arrays of length 3; index i across all three gives one board
 * cell's column, row and old character.
 */
public final class StateArrays {
    public int cols[] = new int[3];
    public int rows[] = new int[3];
    public char cells[] = new char[3];
}
