/*
 * Shows the lessons of one reading question type as a list, two lessons per row. onCreate reads
 * the type from the "TypeID" intent extra and sets the title. It makes sure the shared database is
 * open, counts the question items of that type and pairs their ids into rows for LessonAdapter.
 * The audio path and ads flag live in static globals, so they are saved with the instance state
 * and put back before anything else runs.
 */
package com.renvenia.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.toefl_practice_six.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import common.AppGlobals;
import common.DatabaseBuilder;
import common.AdManager;
import common.PressEffectListener;
import common.LessonAdapter;

public class LessonActivity extends AppCompatActivity
{
    ImageButton backButton;
    TextView titleView;
    int typeId;
    LessonAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Each entry holds a question id and its "Lesson n" label at indexes 0 and 1, and the next
     * lesson's id and label at 2 and 3.
     */
    ArrayList<String[]> lessons;
    
    public LessonActivity() {
        this.lessons = new ArrayList<String[]>();
    }
    
    private void initViews() {
        this.backButton = this.findViewById(R.id.buttonBack);
        this.titleView = this.findViewById(R.id.textTitle);
        this.recyclerView = this.findViewById(R.id.recyclerLessons);
        this.backButton.setOnTouchListener(new PressEffectListener());
        this.backButton.setOnClickListener(view -> onBackClicked(view));
    }
    
    private void onBackClicked(final View view) {
        this.onBackPressed();
    }
    
    /**
     * Puts back the globals saved by onSaveInstanceState when the system recreates the screen, and
     * reopens the database if the static handle is null; onCreate calls it right after setting the
     * layout.
     */
    public void restoreState(final Bundle bundle) {
        if (bundle != null) {
            AppGlobals.audioPath = bundle.getString("AUDIO_PATH");
            AdManager.adsDisabled = bundle.getBoolean("DisableAds", false);
        }
        if (AppGlobals.database == null) {
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseBuilder.create(this, "Data.db").open();
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_lesson);
        this.restoreState(bundle);
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        this.initViews();
        // The extra is a decimal string, the tag of the button tapped in MainActivity; a
        // non-numeric value makes Integer.valueOf throw here.
        this.typeId = Integer.valueOf(this.getIntent().getStringExtra("TypeID"));
        // Types 1 to 4 get a title; any other value keeps the title from the layout.
        switch (this.typeId) {
            case 4: {
                this.titleView.setText("Reading Comprehension");
                break;
            }
            case 3: {
                this.titleView.setText("Synonym");
                break;
            }
            case 2: {
                this.titleView.setText("Incorrect Word");
                break;
            }
            case 1: {
                this.titleView.setText("Sentence Completion");
                break;
            }
        }
        if (AppGlobals.database == null) {
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseBuilder.create(this, "Data.db").open();
        }
        // Grouping by item id turns each item into one lesson; type 4 takes its items from
        // tblSubQuestion instead.
        String query = "SELECT count(*) countQ, item_id AS Question_ID FROM question WHERE type_id = " + this.typeId + " GROUP BY item_id;";
        if (this.typeId == 4) {
            query = "SELECT count(*) countQ, Question_ID FROM tblSubQuestion GROUP BY Question_ID;";
        }
        final Cursor cursor = AppGlobals.database.rawQuery(query, null);
        cursor.moveToFirst();
        // For example, five items give the rows {id1, Lesson 1, id2, Lesson 2}, {id3, Lesson 3,
        // id4, Lesson 4} and {id5, Lesson 5, null, null}, because the counter rises once for the
        // second lesson of a row and once at the end of each row.
        int lessonNumber = 1;
        // each row of the list holds two lessons side by side; with an odd count the last row
        // holds one lesson, with nulls in the second half
        do {
            final String[] lesson = new String[4];
            lesson[0] = cursor.getString(cursor.getColumnIndex("Question_ID"));
            lesson[1] = "Lesson " + lessonNumber;
            if (cursor.moveToNext()) {
                ++lessonNumber;
                lesson[2] = cursor.getString(cursor.getColumnIndex("Question_ID"));
                lesson[3] = "Lesson " + lessonNumber;
            }
            this.lessons.add(lesson);
            ++lessonNumber;
        } while (cursor.moveToNext());
        cursor.close();
        this.adapter = new LessonAdapter(this, R.layout.lesson_row, this.typeId, this.lessons);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AdManager.onResume(this);
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        // Rebinds every row each time the screen comes back to the front.
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState.
        bundle.putString("AUDIO_PATH", AppGlobals.audioPath);
        bundle.putBoolean("DisableAds", AdManager.adsDisabled);
    }
}
