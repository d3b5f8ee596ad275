/*
 * Runs one competition as a multiple-choice quiz. It fetches the competition identified by the
 * "id" argument, shows its image, title and detail, and then steps through its questions one at a
 * time, each with four radio options. The pick for a question is saved into selected, keyed by
 * question id, when the user moves forward with the confirm button or back with the back key, and
 * it is restored into the radio group each time a question is shown. On the last question, confirm
 * does one of three things: it reports an earlier participation, sends the answers through
 * PostAnswers when a user id is held, or opens registration. questionNumber, questionsPair and
 * selected are shared by the key listener, the confirm listener and both tasks, and questionsPair
 * must be loaded before setQuestion runs.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.RegisterActivity;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.CompetitionAnswerResultModel;
import com.brilalia.navayeavval.model.CompetitionQuestionsModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.bumptech.glide.Glide;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompetitionQuestionFragment extends Fragment {

    View layout;
    LinearLayout mainLayout;
    ImageView imageView;
    TextView title, detail, questionTitle;
    RadioGroup radioGroup;
    AppCompatButton confirmButton;
    AppCompatRadioButton q1, q2, q3, q4;
    String itemId;

    /**
     * Zero-based index, into the fetched question list, of the question on screen.
     */
    int questionNumber = 0;
    Pair<CompetitionQuestionsModel, Integer> questionsPair;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Because the view is inflated and the data fetched only once, a return from the back
        // stack shows the same view, the same question and the same picks without a new request.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_competition_question, container, false);
            itemId = getArguments().getString("id");
            mainLayout = (LinearLayout) layout.findViewById(R.id.fragment_competition_question_mainLayout);
            imageView = (ImageView) layout.findViewById(R.id.fragment_competition_question_image);
            title = (TextView) layout.findViewById(R.id.fragment_competition_question_title);
            detail = (TextView) layout.findViewById(R.id.fragment_competition_question_detail);
            questionTitle = (TextView) layout.findViewById(R.id.fragment_competition_question_questionTitle);
            radioGroup = (RadioGroup) layout.findViewById(R.id.fragment_competition_question_radioGroup);

            confirmButton = (AppCompatButton) layout.findViewById(R.id.fragment_competition_question_confirm);

            q1 = (AppCompatRadioButton) layout.findViewById(R.id.fragment_competition_question_q1);
            q2 = (AppCompatRadioButton) layout.findViewById(R.id.fragment_competition_question_q2);
            q3 = (AppCompatRadioButton) layout.findViewById(R.id.fragment_competition_question_q3);
            q4 = (AppCompatRadioButton) layout.findViewById(R.id.fragment_competition_question_q4);

            new GetCompetitionQuestions().execute();
        }
        return layout;
    }

    /**
     * Fills in the title and the four option texts of the question at questionNumber, each option
     * prefixed with its number. It then restores the pick saved for that question.
     */
    void setQuestion() {

        questionTitle.setText(questionsPair.first.getResult().getQuestion().get(questionNumber).getTitle());

        q1.setText("۱ . " + questionsPair.first.getResult().getQuestion().get(questionNumber).getQ1());
        q2.setText("۲ . " + questionsPair.first.getResult().getQuestion().get(questionNumber).getQ2());
        q3.setText("۳ . " + questionsPair.first.getResult().getQuestion().get(questionNumber).getQ3());
        q4.setText("۴ . " + questionsPair.first.getResult().getQuestion().get(questionNumber).getQ4());

        setSelectedView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() == null) {
            return;
        }

        // The view must be focusable and focused to receive key events, so that the back key
        // reaches this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled. On the first question, returning
                // false lets the activity handle back as usual. Otherwise the current pick is
                // saved, the previous question is shown, and the event is consumed. For example,
                // back on index 2 saves its pick and shows index 1.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (questionNumber == 0) {
                        return false;
                    } else {
                        setSelectedID();
                        questionNumber--;
                        setQuestion();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Puts the radio group into the state saved for the current question. A saved index from 0 to
     * 3 checks the matching option and marks it selected. No entry, or any other value, leaves
     * every option unchecked and unselected.
     */
    void setSelectedView() {
        // Unchecking a button by itself leaves the group's checked id on it; clearCheck resets it.
        radioGroup.clearCheck();
        if (selected.get(questionsPair.first.getResult().getQuestion().get(questionNumber).getQid()) != null) {
            switch (selected.get(questionsPair.first.getResult().getQuestion().get(questionNumber).getQid())) {
                case 0:
                    q1.setChecked(true);
                    q1.setSelected(true);
                    q2.setSelected(false);
                    q3.setSelected(false);
                    q4.setSelected(false);
                    break;
                case 1:
                    q1.setSelected(false);
                    q2.setSelected(true);
                    q2.setChecked(true);
                    q3.setSelected(false);
                    q4.setSelected(false);
                    break;
                case 2:
                    q1.setSelected(false);
                    q2.setSelected(false);
                    q3.setSelected(true);
                    q3.setChecked(true);
                    q4.setSelected(false);
                    break;
                case 3:
                    q1.setSelected(false);
                    q2.setSelected(false);
                    q3.setSelected(false);
                    q4.setSelected(true);
                    q4.setChecked(true);
                    break;
                default:
                    q1.setSelected(false);
                    q1.setChecked(false);
                    q2.setChecked(false);
                    q3.setChecked(false);
                    q4.setChecked(false);
                    q2.setSelected(false);
                    q3.setSelected(false);
                    q4.setSelected(false);
                    break;
            }
        } else {
            q1.setSelected(false);
            q1.setChecked(false);
            q2.setChecked(false);
            q3.setChecked(false);
            q4.setChecked(false);
            q2.setSelected(false);
            q3.setSelected(false);
            q4.setSelected(false);
        }
    }

    /**
     * Saves the current pick under the current question's qid, replacing any earlier pick for that
     * qid. When nothing is checked the map is left alone, so an earlier pick survives.
     */
    void setSelectedID() {
        int index = getSelectedID();
        if (index != -1) {
            selected.put(questionsPair.first.getResult().getQuestion().get(questionNumber).getQid(), index);
        }
    }

    /**
     * Returns the position of the checked button among the radio group's children, or -1 when none
     * is checked. With none checked, getCheckedRadioButtonId() gives -1, findViewById finds no
     * view, and indexOfChild of null gives -1. The indexes match cases 0 to 3 in setSelectedView
     * only while the four options are the group's first children, in order.
     */
    int getSelectedID() {
        View rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return radioGroup.indexOfChild(rb);
    }

    /**
     * Maps each question id to its option index, in insertion order. This is the map that
     * PostAnswers sends.
     */
    Map<String, Integer> selected = new LinkedHashMap<>();

    class GetCompetitionQuestions extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.VISIBLE);
            // The content stays hidden behind the activity's progress bar until the reply is
            // bound.
            mainLayout.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            questionsPair = Core.getInstance().getAppService().getQuestions(itemId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                // Success needs both an OK status and an error field equal to "0".
                if (questionsPair.second == AppService.STATUS_CODE_OK && questionsPair.first.getError().equals("0")) {
                    try {
                        // Only the image load is guarded, so a failure there still lets the texts
                        // and questions appear.
                        Glide.with(getActivity()).load(questionsPair.first.getResult().getImage()).into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    title.setText(questionsPair.first.getResult().getTitle());
                    detail.setText(questionsPair.first.getResult().getDetail());

                    // Reset to the first question, including when a retry reloads the data.
                    questionNumber = 0;
                    setQuestion();
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A pick is required before moving on. Without one, a right-aligned
                            // snackbar is shown.
                            if (getSelectedID() != -1) {
                                // If this is not the last question, the pick is saved and the next
                                // question shown. With 5 questions, indices 0 to 3 advance and
                                // index 4 takes the final branch.
                                if (questionNumber < questionsPair.first.getResult().getQuestion().size() - 1) {
                                    setSelectedID();
                                    questionNumber++;
                                    setQuestion();
                                } else if (questionNumber == questionsPair.first.getResult().getQuestion().size() - 1) {
                                    setSelectedID();
                                    // Redraws the last question from the saved map, so the radio
                                    // group matches what will be sent.
                                    setSelectedView();
                                    // A participation value of "1" means the competition was
                                    // already entered. The answers are then kept but not sent.
                                    if (questionsPair.first.getResult().getParticipation().equals("1")) {
                                        Snackbar s = Snackbar.make(mainLayout, "شما قبلا در این مسابقه شرکت کردید!", Snackbar.LENGTH_SHORT);
                                        TextView t = (TextView) s.getView().findViewById(R.id.snackbar_text);
                                        // Gravity-based alignment combined with right gravity
                                        // aligns the snackbar text to the right.
                                        t.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
                                        t.setGravity(Gravity.RIGHT);
                                        s.show();
                                    } else {
                                        // Sending needs a user id that is not empty. Without one,
                                        // the registration screen opens and the saved answers stay
                                        // in place for the next confirm.
                                        if (!Core.getInstance().getDataHolder().getUserId().equals("")) {
                                            // The button waits for the answers' reply, so they
                                            // are sent once.
                                            confirmButton.setEnabled(false);
                                            new PostAnswers().execute();
                                        } else {
                                            startActivity(new Intent(getActivity(), RegisterActivity.class));
                                        }
                                    }

                                }
                            } else {
                                Snackbar s = Snackbar.make(mainLayout, "پاسخی انتخاب نشده !!", Snackbar.LENGTH_SHORT);
                                TextView t = (TextView) s.getView().findViewById(R.id.snackbar_text);
                                t.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
                                t.setGravity(Gravity.RIGHT);
                                s.show();
                            }
                        }
                    });
                } else {
                    View.OnClickListener retryListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            new GetCompetitionQuestions().execute();
                        }
                    };

                    // Cancel hides the spinner, shows the content again and leaves this screen by
                    // popping the back stack.
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                            mainLayout.setVisibility(View.VISIBLE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };
                    ErrorDialogHelper.showNetworkDialog(getContext(), retryListener, cancelListener);
                }
                ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    class PostAnswers extends AsyncTask<Void, Void, Void> {

        private Pair<CompetitionAnswerResultModel, Integer> pairAnswer;

        @Override
        protected Void doInBackground(Void... params) {

            // Sends the competition id together with every saved pick.
            pairAnswer = Core.getInstance().getAppService().postQuestionResult(itemId, selected);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            confirmButton.setEnabled(true);
            // The user may have left this screen while the answers were sent.
            if (!isAdded())
                return;

            // On success this screen is popped. Otherwise the returned error value is shown as a
            // toast, or the network dialog when no reply came.
            if (pairAnswer.second == AppService.STATUS_CODE_OK && pairAnswer.first.getError().equals("0")) {
                getFragmentManager().popBackStack();
            } else if (pairAnswer.first != null) {
                Toast.makeText(getActivity(), pairAnswer.first.getError(), Toast.LENGTH_SHORT).show();
            } else {
                ErrorDialogHelper.showNetworkDialog(getContext());
            }
        }
    }
}
