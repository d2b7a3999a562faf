package common;

/**
 * One question of the sign test: the asked sign and the four options, all indices into the sign
 * lists, and what the user chose on it.
 */
public class TestState {

    public Integer signIndex;
    public Integer optionA, optionB, optionC, optionD;
    /** Button index 0..3 of the option that equals signIndex. */
    public int correctPosition;
    /** Button index 0..3 that was tapped, -1 until the question is answered. */
    public int selected = -1;
    public boolean answered = false;
}
