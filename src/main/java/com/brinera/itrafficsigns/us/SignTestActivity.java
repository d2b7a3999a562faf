/*
 * Runs a multiple-choice quiz of at most 30 questions over the sign lists passed in the intent
 * extras. nextQuestion picks a sign not yet asked, places it at a random one of four buttons and
 * fills the rest with distractors from pickOption. Each question goes into testedQuestions, and
 * testState with currentIndex marks the one shown. refreshQuestion draws the image, labels and
 * neutral colours, and markAnswer then colours buttons and updates the score. The lists must be
 * set before nextQuestion, and testState must exist before any markAnswer call.
 */
package com.brinera.itrafficsigns.us;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import common.BaseActivity;
import common.TestState;

import java.util.ArrayList;
import java.util.Random;

public class SignTestActivity extends BaseActivity {

    /**
     * The question on screen; after nextQuestion or the previous button it is the same object as
     * testedQuestions.get(currentIndex).
     */
    public TestState testState;
    public ImageView signImage;
    public Button answerButtonA, answerButtonB, answerButtonC, answerButtonD;
    public LinearLayout imageLayout;
    public TextView correctText, wrongText, questionText;
    public ImageButton nextButton, previousButton;

    public Integer currentIndex = 0;
    /**
     * Every generated question in the order asked, capped at 30; also used to avoid repeating
     * signs and recent distractors.
     */
    public final ArrayList<TestState> testedQuestions = new ArrayList<>();
    public Integer wrongCount = 0, correctCount = 0, answeredCount = 0;
    public ArrayList<String> signNames = new ArrayList<String>();
    public ArrayList<String> signImages = new ArrayList<String>();
    public ArrayList<String> signTypes = new ArrayList<String>();
    public final Random random = new Random();
    /**
     * Static application context that markAnswer and refreshQuestion use for resources and
     * drawables.
     */
    public static Context appContext;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // set up back arrow to navigate to MainActivity
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        // setDisplayOptions only changes the bits in its mask, so this call keeps the home-as-up
        // flag set by the line above.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);


        signImage = findViewById(R.id.imageView);
        answerButtonA = findViewById(R.id.answerA);
        answerButtonB = findViewById(R.id.answerB);
        answerButtonC = findViewById(R.id.answerC);
        answerButtonD = findViewById(R.id.answerD);
        imageLayout = findViewById(R.id.lytImageView);
        correctText = findViewById(R.id.txt_correct);
        wrongText = findViewById(R.id.txt_wrong);
        nextButton = findViewById(R.id.imgNext);
        previousButton = findViewById(R.id.imgPrevious);
        questionText = findViewById(R.id.txt_sign_question);

        // The space flag pads counts, for example 5 becomes " 5" and 12 becomes " 12".
        correctText.setText(getResources().getText(R.string.correct) + String.format("% 2d", correctCount));
        wrongText.setText(getResources().getText(R.string.wrong) + String.format("% 2d", wrongCount));

        // Button positions 0 to 3 match optionA to optionD in markAnswer.
        answerButtonA.setOnClickListener(v -> markAnswer(0, false, false));
        answerButtonB.setOnClickListener(v -> markAnswer(1, false, false));
        answerButtonC.setOnClickListener(v -> markAnswer(2, false, false));
        answerButtonD.setOnClickListener(v -> markAnswer(3, false, false));
        nextButton.setOnClickListener(v -> nextQuestion());
        previousButton.setOnClickListener(v -> {
            if (currentIndex > 0) {
                if (testedQuestions.get(currentIndex).answered)
                    markAnswer(testedQuestions.get(currentIndex).selected, true, true);
                // Steps back to the stored question and redraws it with neutral colours before its
                // earlier answer is replayed.
                --currentIndex;
                testState = testedQuestions.get(currentIndex);
                refreshQuestion();
                // As on nextQuestion's cap path: clearing answered lets this markAnswer pass its
                // guard and show the choice made and the panel. It sets the flag again.
                testState.answered = false;
                markAnswer(testedQuestions.get(currentIndex).selected, false, true);
                // With simulate true this only colours the correct button green. Answer state and
                // counts never change. A skipped question stays open, so its answer is not shown.
                if (testState.answered)
                    markAnswer(testedQuestions.get(currentIndex).correctPosition, true, true);
                // Question numbers shown are one-based, so index 0 displays as question 1.
                questionText.setText(String.format(getResources().getString(R.string.sign_question), currentIndex + 1));
            }
        });

        Intent intent = getIntent(); // gets the previously created intent
        appContext = getApplicationContext();
        // The lists from the extras replace the empty defaults; without extras no question is
        // created.
        if (intent != null && intent.getExtras() != null) {
            this.signNames.clear();
            this.signTypes.clear();
            this.signImages.clear();
            this.signNames = intent.getExtras().getStringArrayList("names");
            this.signTypes = intent.getExtras().getStringArrayList("types");
            this.signImages = intent.getExtras().getStringArrayList("images");
            // The first question is generated only when none exists yet.
            if (this.testState == null)
                nextQuestion();
        }

        setupLayout();
    }

    /**
     * position is a button index from 0 to 3, and negative values are ignored. With simulate true,
     * only the button is coloured, even on an answered question. With simulate false, the question
     * becomes answered and the labels and panel update. In that case restore true redraws a stored
     * answer: it skips counting and keeps the stored selection. Green means the option at that
     * position equals signIndex.
     */
    public void markAnswer(int position, boolean simulate, boolean restore) {
        if (position < 0) return;
        // A real tap on an answered question is ignored, so each question is counted at most once.
        if (testState.answered == true && simulate == false) return;

        View colorView = null;
        boolean correctAnswer = false;

        // For example, if optionC equals signIndex, tapping C (position 2) turns it dark green and
        // counts as correct, while tapping A turns A red and counts as wrong.
        switch (position) { // get button's ID
            case 0:
                if (testState.optionA.equals(testState.signIndex)) {
                    colorView = answerButtonA;
                    correctAnswer = true;
                } else
                    colorView = answerButtonA;
                break;
            case 1:
                if (testState.optionB.equals(testState.signIndex)) {
                    colorView = answerButtonB;
                    correctAnswer = true;
                } else
                    colorView = answerButtonB;
                break;
            case 2:
                if (testState.optionC.equals(testState.signIndex)) {
                    colorView = answerButtonC;
                    correctAnswer = true;
                } else
                    colorView = answerButtonC;
                break;
            case 3:
                if (testState.optionD.equals(testState.signIndex)) {
                    colorView = answerButtonD;
                    correctAnswer = true;
                } else
                    colorView = answerButtonD;
                break;
        }
        // Positions above 3 match no case and leave colorView null, so no button is recoloured.
        if (colorView != null) {
            colorView.setBackgroundResource(correctAnswer ? R.color.dark_green : R.color.red);
        }
        if (simulate == false) {
            testState.answered = true;
            // The restore path redraws labels and the panel from the stored counts without adding
            // to them or overwriting selected.
            if (!restore) {
                answeredCount++;
                testState.selected = position;
                if (correctAnswer) {
                    correctCount++;
                } else {
                    wrongCount++;
                }
            }

            correctText.setText(getResources().getText(R.string.correct) + String.format("% 2d", correctCount));
            wrongText.setText(getResources().getText(R.string.wrong) + String.format("% 2d", wrongCount));
            // The image panel's background shows whether the marked position was the correct one.
            imageLayout.setBackground(ContextCompat.getDrawable(appContext,
                    correctAnswer ? R.drawable.correct_answer : R.drawable.wrong_answer));
        }
    }

    public void nextQuestion() { // set correct answers and wrong answers for each entry
        // With 30 questions stored, no question is added: the shown question is redrawn with its
        // stored answer and a toast explains the limit. Below the cap, every call appends a new
        // question, even after moving back.
        if (testedQuestions.size() == 30) {
            if (testState.answered) {
                testState.answered = false;
                refreshQuestion();
                // A negative selected means no choice was recorded, so nothing is replayed.
                if (testState.selected >= 0) {
                    markAnswer(testState.selected, false, true);
                    markAnswer(testState.correctPosition, true, true);
                }
            }
            Toast.makeText(getApplicationContext(), R.string.max_test_count_has_been_achieved, Toast.LENGTH_LONG).show();
        } else {

            this.testState = new TestState();
            // nextInt(maxIndex + 1) returns 0..size-1, every sign. No signs makes nextInt throw.
            Integer maxIndex = this.signNames.size() - 1;
            // avoid duplicate sign index
            boolean duplicatedSignIndex = true;
            Integer sIndex = 0;
            // Retries until it draws a sign index that no stored question uses, which needs more
            // signs than stored questions.
            do {
                duplicatedSignIndex = false;
                sIndex = random.nextInt(maxIndex + 1);
                for (int idx = 0; idx < testedQuestions.size(); idx++) {
                    duplicatedSignIndex |= testedQuestions.get(idx).signIndex.equals(sIndex);
                }
            } while (duplicatedSignIndex == true);
            this.testState.signIndex = sIndex;

            // For example, correctPosition 2 puts the sign in optionC and fills A, B and D with
            // distractors, each excluding the correct sign and those already picked.
            this.testState.correctPosition = random.nextInt(4);
            switch (this.testState.correctPosition) {
                case 0:
                    this.testState.optionA = this.testState.signIndex;
                    this.testState.optionB = pickOption(this.testState.signIndex);
                    this.testState.optionC = pickOption(this.testState.signIndex, this.testState.optionB);
                    this.testState.optionD = pickOption(this.testState.signIndex, this.testState.optionB, this.testState.optionC);
                    break;
                case 1:
                    this.testState.optionB = this.testState.signIndex;
                    this.testState.optionA = pickOption(this.testState.signIndex);
                    this.testState.optionC = pickOption(this.testState.signIndex, this.testState.optionA);
                    this.testState.optionD = pickOption(this.testState.signIndex, this.testState.optionA, this.testState.optionC);
                    break;
                case 2:
                    this.testState.optionC = this.testState.signIndex;
                    this.testState.optionA = pickOption(this.testState.signIndex);
                    this.testState.optionB = pickOption(this.testState.signIndex, this.testState.optionA);
                    this.testState.optionD = pickOption(this.testState.signIndex, this.testState.optionA, this.testState.optionB);
                    break;
                case 3:
                    this.testState.optionD = this.testState.signIndex;
                    this.testState.optionA = pickOption(this.testState.signIndex);
                    this.testState.optionB = pickOption(this.testState.signIndex, this.testState.optionA);
                    this.testState.optionC = pickOption(this.testState.signIndex, this.testState.optionA, this.testState.optionB);
                    break;
            }

            this.testedQuestions.add(this.testState);

            refreshQuestion();
            // The new question is the last one in the history, so the index moves to the end.
            this.currentIndex = this.testedQuestions.size() - 1;

            questionText.setText(String.format(getResources().getString(R.string.sign_question), currentIndex + 1));
        }
    }

    /**
     * Returns a random sign index that is not in invalid, not used as any option in the last five
     * stored questions, and whose name before the first comma neither contains nor is contained in
     * the prefix of any invalid name. For example, "Stop, all way" is rejected against "Stop".
     * Loops until such a sign exists.
     */
    public Integer pickOption(Integer... invalid) {
        Integer maxIndex = this.signNames.size() - 1;

        int historyCount = 5;
        // For example, with 7 stored questions it checks indexes 2 to 6; with 3 stored it checks
        // from 0.
        Integer prevIndex = ((this.testedQuestions.size() - historyCount) >= 0) ? (this.testedQuestions.size() - historyCount) : 0;

        boolean invalidOption;
        Integer option = 0;
        do {
            invalidOption = false;
            option = random.nextInt(maxIndex + 1);

            for (int i = prevIndex; i < testedQuestions.size(); i++) {
                invalidOption |=
                        testedQuestions.get(i).optionA.equals(option) |
                                testedQuestions.get(i).optionB.equals(option) |
                                testedQuestions.get(i).optionC.equals(option) |
                                testedQuestions.get(i).optionD.equals(option);
            }

            for (int idx = 0; idx < invalid.length; idx++) {
                invalidOption |= invalid[idx].equals(option);
                String option1Name = this.signNames.get(option);
                // Only a comma after the first character cuts the name, so the prefix keeps at
                // least one character.
                if (option1Name.indexOf(",") > 0)
                    option1Name = option1Name.substring(0, option1Name.indexOf(","));

                String option2Name = this.signNames.get(invalid[idx]);
                if (option2Name.indexOf(",") > 0)
                    option2Name = option2Name.substring(0, option2Name.indexOf(","));

                // Checking in both directions rejects a name that is a shorter or longer form of
                // the other.
                invalidOption |= option1Name.contains(option2Name);
                invalidOption |= option2Name.contains(option1Name);
            }

        } while (invalidOption == true);

        return option;
    }

    public void refreshQuestion() {
        // The image string is used as a mipmap resource name; getIdentifier returns 0 when no
        // resource has that name.
        int signImageId = appContext
                .getResources()
                .getIdentifier(
                        signImages.get(this.testState.signIndex),
                        "mipmap",
                        appContext.getPackageName());
        signImage.setImageResource(signImageId);
        answerButtonA.setText(" " + this.signNames.get(this.testState.optionA));
        answerButtonB.setText(" " + this.signNames.get(this.testState.optionB));
        answerButtonC.setText(" " + this.signNames.get(this.testState.optionC));
        answerButtonD.setText(" " + this.signNames.get(this.testState.optionD));

        // All four buttons and the panel go back to neutral, clearing the marks of the previous
        // question; markAnswer recolours them afterwards.
        answerButtonA.setBackgroundResource(R.color.blue_sign);
        answerButtonB.setBackgroundResource(R.color.blue_sign);
        answerButtonC.setBackgroundResource(R.color.blue_sign);
        answerButtonD.setBackgroundResource(R.color.blue_sign);
        imageLayout.setBackground(ContextCompat.getDrawable(appContext, R.drawable.not_selected));
        questionText.setText(String.format(getResources().getString(R.string.sign_question), currentIndex + 1));
    }
}
