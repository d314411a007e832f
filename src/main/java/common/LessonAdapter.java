/*
 * Binds lesson pairs to a RecyclerView with two cells per row. onBindViewHolder splits each row's
 * array into halves and passes each half to bindLesson. bindLesson hides a cell whose id is null;
 * otherwise it shows the title and the rating stored under "Reading_<typeId>_<lessonId>". A click
 * starts Test2Activity, and the same score key is sent to it as "LessonScore".
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.activity.Test2Activity;
import com.renvenia.toefl_practice_six.R;

import java.util.ArrayList;

/**
 * Rows of two reading lessons, each as [id, "Lesson N", id, "Lesson N+1"]. A lone last lesson has
 * nulls in the second half. Each lesson shows its stored 0..5 score and opens its test.
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.RowHolder>
{
    private final Context context;
    private final int layout;
    private final int typeId;
    /**
     * Each entry is a four-element array: indexes 0 and 2 hold ids, indexes 1 and 3 hold titles.
     */
    private final ArrayList<String[]> lessons;
    
    public LessonAdapter(final Context context, final int layout, final int typeId, final ArrayList<String[]> lessons) {
        this.context = context;
        this.layout = layout;
        this.typeId = typeId;
        this.lessons = lessons;
    }
    
    @Override
    public RowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RowHolder(LayoutInflater.from(this.context).inflate(this.layout, parent, false));
    }
    
    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        final String[] lesson = this.lessons.get(position);
        this.bindLesson(holder.itemView.findViewById(R.id.lessonFirst), lesson[0], lesson[1]);
        this.bindLesson(holder.itemView.findViewById(R.id.lessonSecond), lesson[2], lesson[3]);
    }
    
    private void bindLesson(final View cell, final String lessonId, final String title) {
        if (lessonId == null) {
            // INVISIBLE rather than GONE keeps the empty half's space in the row layout.
            cell.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because a recycled row may carry a cell that was hidden for an earlier lone last
        // lesson.
        cell.setVisibility(View.VISIBLE);
        // For example, typeId 3 and lesson "12" give "Reading_3_12". This key is read for the
        // rating and then handed to the test.
        final String scoreKey = "Reading_" + this.typeId + "_" + lessonId;
        final SharedPreferences prefs = this.context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        ((TextView)cell.findViewById(R.id.lessonTitle)).setText(title);
        ((RatingBar)cell.findViewById(R.id.lessonRating)).setRating(prefs.getFloat(scoreKey, 0.0f));
        // The touch listener returns false, so the click listener below still fires.
        cell.setOnTouchListener(new PressEffectListener());
        // The lambda captures this bind's id and title, so a recycled cell always opens the lesson
        // it currently shows.
        cell.setOnClickListener(view -> {
            final Intent intent = new Intent(this.context, Test2Activity.class);
            intent.putExtra("Lesson", lessonId);
            intent.putExtra("TypeID", this.typeId);
            intent.putExtra("LessonScore", scoreKey);
            intent.putExtra("TitleLesson", title);
            this.context.startActivity(intent);
        });
    }
    
    @Override
    public int getItemCount() {
        return this.lessons.size();
    }
    
    static class RowHolder extends RecyclerView.ViewHolder
    {
        RowHolder(final View itemView) {
            super(itemView);
        }
    }
}
