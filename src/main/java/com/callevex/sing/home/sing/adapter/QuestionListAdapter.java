/*
 * Draws each question with one CheckBox per option. The user's choices are written straight into
 * the answer_list of the matching entry in answers, so answers must match questions in size and
 * order. Choices are read back from those lists on each bind, which keeps the boxes right when
 * rows are recycled. Each change calls the listener with the row position, and isAllAnswered and
 * getAnswerList let the caller check and send the result.
 */
package com.callevex.sing.home.sing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.sing.R;
import com.callevex.sing.home.sing.entity.QuestionnaireEntity;

import java.util.List;

/**
 * Questionnaire rows: the question and a check box per option. questions holds the server's
 * options; answers (same order) collects the user's choices in their answer_list. A question with
 * is_many 1 takes several choices, any other just one.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.Holder> {

    private final Context context;
    private final List<QuestionnaireEntity> questions;
    private final List<QuestionnaireEntity> answers;
    private OnAnswerChangeListener onAnswerChangeListener;

    public QuestionListAdapter(Context context, List<QuestionnaireEntity> questions, List<QuestionnaireEntity> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    public void setOnAnswerChangeListener(OnAnswerChangeListener listener) {
        this.onAnswerChangeListener = listener;
    }

    /** True when every question has at least one chosen answer. */
    public boolean isAllAnswered() {
        // An empty answers list passes as fully answered, while a null answer_list counts as
        // unanswered.
        for (QuestionnaireEntity answer : answers) {
            if (answer.getAnswer_list() == null || answer.getAnswer_list().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public List<QuestionnaireEntity> getAnswerList() {
        // Returns the same list the rows edit, not a copy.
        return answers;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_question_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final QuestionnaireEntity question = questions.get(position);
        // chosen is this row's live answer list, so the edits below change the caller's data. It
        // must not be null, because contains is called on it.
        final List<String> chosen = answers.get(position).getAnswer_list();
        final boolean many = question.getIs_many() == 1;
        final int index = position;
        holder.tvQuestion.setText((position + 1) + ". " + question.getQuestion() + (many ? "（多选）" : ""));
        final LinearLayout options = holder.layAnswers;
        // Holders are recycled, so the previous question's boxes are removed before the new ones
        // are added.
        options.removeAllViews();
        if (question.getAnswer_list() == null) {
            // Without options, the row shows only the question.
            return;
        }
        for (final String option : question.getAnswer_list()) {
            final CheckBox box = new CheckBox(context);
            box.setText(option);
            box.setTextColor(Color.parseColor("#703D1D"));
            // Matching is by option text, so options with the same text share one saved choice.
            box.setChecked(chosen.contains(option));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The CheckBox has already toggled when onClick runs, so isChecked below gives
                    // the new state.
                    if (!many) {
                        // Single choice clears the saved answer and unchecks the other boxes;
                        // tapping the checked box unchecks it and leaves the answer empty.
                        chosen.clear();
                        for (int i = 0; i < options.getChildCount(); i++) {
                            if (options.getChildAt(i) != box) {
                                ((CheckBox) options.getChildAt(i)).setChecked(false);
                            }
                        }
                    } else {
                        // For multiple choice, removing first and re-adding only when checked
                        // keeps each option at most once. For example, [A, B] with A unchecked
                        // becomes [B].
                        chosen.remove(option);
                    }
                    if (box.isChecked()) {
                        chosen.add(option);
                    }
                    if (onAnswerChangeListener != null) {
                        // index is the position captured when this row was bound.
                        onAnswerChangeListener.onAnswerChanged(index);
                    }
                }
            });
            options.addView(box);
        }
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    public interface OnAnswerChangeListener {
        void onAnswerChanged(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvQuestion;
        final LinearLayout layAnswers;

        Holder(View itemView) {
            super(itemView);
            tvQuestion = itemView.findViewById(R.id.tv_question);
            layAnswers = itemView.findViewById(R.id.lay_answers);
        }
    }
}
