/*
 * Drives the sign test screen with the real intent from MainActivity's start button, so it runs on
 * the full sign lists. Helpers read a question's four options, map positions 0..3 to buttons A..D,
 * and check button colours, counters and the answer panel. Tests cover answering, moving forward
 * and back through up to thirty questions, the rules for choosing options, closing through the up
 * arrow, and reaching the last sign index.
 */
package com.brinera.itrafficsigns.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import common.TestState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignTestActivityTest {

    private final SignTestActivity activity = startFromMainActivity();

    private static SignTestActivity startFromMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_test).performClick();
        // The captured intent carries the names, types and images extras the test screen needs.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SignTestActivity.class, intent).setup().get();
    }

    private static List<Integer> options(TestState question) {
        return Arrays.asList(question.optionA, question.optionB, question.optionC, question.optionD);
    }

    private Button button(int position) {
        return new Button[]{activity.answerButtonA, activity.answerButtonB,
                activity.answerButtonC, activity.answerButtonD}[position];
    }

    /**
     * The cast assumes the button background is a plain ColorDrawable.
     */
    private void assertColour(int colour, int position) {
        assertEquals(activity.getColor(colour), ((ColorDrawable) button(position).getBackground()).getColor());
    }

    /**
     * question is the 1-based number shown; panel is the drawable resource the image layout's
     * background was created from.
     */
    private void assertScreen(int question, int correct, int wrong, int panel) {
        assertEquals(activity.getString(R.string.sign_question, question), activity.questionText.getText().toString());
        assertEquals(activity.getString(R.string.correct) + " " + correct, activity.correctText.getText().toString());
        assertEquals(activity.getString(R.string.wrong) + " " + wrong, activity.wrongText.getText().toString());
        assertEquals(panel, shadowOf(activity.imageLayout.getBackground()).getCreatedFromResId());
    }

    /**
     * Keeps the text before the first comma unless the comma is at index 0, e.g. "Yield, Ahead"
     * becomes "Yield".
     */
    private String cut(int sign) {
        String name = activity.signNames.get(sign);
        return name.indexOf(",") > 0 ? name.substring(0, name.indexOf(",")) : name;
    }

    /** The question at index holds its sign once and follows pickOption's rules. */
    private void assertFollowsRules(int index) {
        TestState question = activity.testedQuestions.get(index);
        List<Integer> options = options(question);
        // The button at correctPosition must hold the asked sign.
        assertEquals(question.signIndex, options.get(question.correctPosition));
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                // Checking containment both ways means no option's short name may appear inside
                // another's.
                assertFalse(cut(options.get(i)).contains(cut(options.get(j))));
                assertFalse(cut(options.get(j)).contains(cut(options.get(i))));
            }
            if (i == question.correctPosition) continue;
            // A wrong option must not occur among any option of the up to five preceding
            // questions; Math.max stops the first questions from reaching back past index 0.
            for (int earlier = Math.max(0, index - 5); earlier < index; earlier++) {
                assertFalse(options(activity.testedQuestions.get(earlier)).contains(options.get(i)));
            }
        }
    }

    @Test
    public void answerColoursTheButtonCountsAndIgnoresASecondTap() {
        TestState question = activity.testState;
        int image = activity.getResources().getIdentifier(
                activity.signImages.get(question.signIndex), "mipmap", activity.getPackageName());
        assertEquals(image, shadowOf(activity.signImage.getDrawable()).getCreatedFromResId());
        // Button labels carry a leading space before the sign name.
        assertEquals(" " + activity.signNames.get(question.optionC), button(2).getText().toString());
        assertScreen(1, 0, 0, R.drawable.not_selected);

        button(question.correctPosition).performClick();
        // Adding 1 mod 4 always picks a different button, wrapping 3 to 0.
        int other = (question.correctPosition + 1) % 4;
        // The second tap must change nothing: counters stay 1 and 0 and the other button keeps its
        // plain colour.
        button(other).performClick();
        assertColour(R.color.dark_green, question.correctPosition);
        assertColour(R.color.blue_sign, other);
        assertScreen(1, 1, 0, R.drawable.correct_answer);

        activity.nextButton.performClick();
        button((activity.testState.correctPosition + 1) % 4).performClick();
        assertColour(R.color.red, (activity.testState.correctPosition + 1) % 4);
        assertScreen(2, 1, 1, R.drawable.wrong_answer);
    }

    @Test
    public void nextAsksNewSignsByTheRulesUpToThirty() {
        Set<Integer> asked = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            assertScreen(i + 1, 0, 0, R.drawable.not_selected);
            // Set.add returns false on a repeat, so no sign may be asked twice in thirty
            // questions.
            assertTrue(asked.add(activity.testState.signIndex));
            assertFollowsRules(i);
            activity.nextButton.performClick();
        }
        assertEquals(30, activity.testedQuestions.size());
        // The thirtieth Next press adds no question; it only toasts and the screen stays on
        // question 30.
        assertEquals(activity.getString(R.string.max_test_count_has_been_achieved), ShadowToast.getTextOfLatestToast());
        assertScreen(30, 0, 0, R.drawable.not_selected);
    }

    @Test
    public void previousShowsTheEarlierChoiceAndTheCorrectAnswer() {
        // Previous on the first question leaves the index at 0.
        activity.previousButton.performClick();
        assertEquals(0, (int) activity.currentIndex);

        TestState first = activity.testState;
        int wrong = (first.correctPosition + 1) % 4;
        button(wrong).performClick();
        activity.nextButton.performClick();
        activity.previousButton.performClick();

        // Going back must restore the same stored TestState object, with the earlier wrong choice
        // red and the correct one green.
        assertSame(first, activity.testState);
        assertColour(R.color.red, wrong);
        assertColour(R.color.dark_green, first.correctPosition);
        assertScreen(1, 0, 1, R.drawable.wrong_answer);
        // Tapping an already answered question leaves the counters and the panel unchanged.
        button(first.correctPosition).performClick();
        assertScreen(1, 0, 1, R.drawable.wrong_answer);

        // Question 2 was skipped: it comes back open, its answer not shown.
        activity.nextButton.performClick();
        activity.previousButton.performClick();
        assertSame(activity.testedQuestions.get(1), activity.testState);
        assertColour(R.color.blue_sign, activity.testState.correctPosition);
        assertScreen(2, 0, 1, R.drawable.not_selected);
    }

    @Test
    public void upArrowClosesTheTest() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastSignCanBeAskedAndOffered() {
        int last = activity.signNames.size() - 1;
        boolean asked = false, offered = false;
        // Clearing the history each run lifts the recent-question rule, so each draw is free. Up
        // to 3000 draws are tried until the last index has been both asked and offered as a wrong
        // option.
        for (int run = 0; run < 3000 && !(asked && offered); run++) {
            activity.testedQuestions.clear();
            activity.nextQuestion();
            asked |= activity.testState.signIndex == last;
            offered |= activity.testState.signIndex != last && options(activity.testState).contains(last);
        }
        assertTrue(asked);
        assertTrue(offered);
    }
}
