/*
 * Lists the audio lessons of one listening type, conversations or lectures, as AudioItem rows.
 * onCreate picks the table and title from the "TypeID" extra and reads one row per item id. It
 * builds each item's download URL under the shared base URL and hands the list to
 * ListeningAdapter. The audio path and ads flag are restored from and saved to the instance state,
 * and the shared database is reopened if its static handle is null.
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

import com.renvenia.AudioItem;
import com.renvenia.toefl_practice_six.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import common.AppGlobals;
import common.DatabaseBuilder;
import common.ItemSpacingDecoration;
import common.AdManager;
import common.PressEffectListener;
import common.ListeningAdapter;

public class LessonListeningActivity extends AppCompatActivity
{
    int typeId;
    ListeningAdapter adapter;
    ImageButton backButton;
    RecyclerView recyclerView;
    TextView titleView;
    /**
     * One entry per item id, each starting as NOT_STARTED with no widgets attached.
     */
    ArrayList<AudioItem> items;
    
    public LessonListeningActivity() {
        this.items = new ArrayList<AudioItem>();
    }
    
    private void initViews() {
        this.backButton = this.findViewById(R.id.buttonBack);
        this.recyclerView = this.findViewById(R.id.recyclerLessons);
        this.titleView = this.findViewById(R.id.textTitle);
        this.backButton.setOnTouchListener(new PressEffectListener());
        this.backButton.setOnClickListener(view -> onBackClicked(view));
    }
    
    private void onBackClicked(final View view) {
        this.onBackPressed();
    }
    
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
        this.setContentView(R.layout.activity_lesson_listening);
        this.restoreState(bundle);
        this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        this.initViews();
        this.typeId = Integer.valueOf(this.getIntent().getStringExtra("TypeID"));
        // Conversations is the default title; only type 2 switches the title, and the table, to
        // lectures.
        this.titleView.setText("TOEFL Conversations");
        String query;
        if (this.typeId == 2) {
            this.titleView.setText("TOEFL Lectures");
            query = "SELECT count(*) countQ, DESC, Audio AS AudioSrc, item_id FROM question2 GROUP BY item_id;";
        }
        else {
            query = "SELECT count(*) countQ, DESC, Audio AS AudioSrc, item_id FROM question1 GROUP BY item_id;";
        }
        // The query runs on the static database handle, which restoreState opened if it was null.
        final Cursor cursor = AppGlobals.database.rawQuery(query, null);
        cursor.moveToFirst();
        // Each pass turns one grouped row into one item, starting from the row moveToFirst
        // selected.
        do {
            final String audioSource = cursor.getString(cursor.getColumnIndex("AudioSrc"));
            final String[] parts = audioSource.split("/");
            // DownloadTask derives the saved name from this URL's last segment with the same
            // "_tag" replacement, so the file on disk is named like this value.
            final String fileName = parts[parts.length - 1].replaceAll("_tag", ".mp3");
            String url;
            // Only type 1 uses the conversation folder; any other type uses the lecture folder.
            if (this.typeId == 1) {
                url = AppGlobals.baseUrl + "/Data/TOEFLConversation/" + fileName;
            }
            else {
                url = AppGlobals.baseUrl + "/Data/TOEFLLecture/" + fileName;
            }
            // Each item gets the row's item id, its description and this screen's type id.
            final AudioItem audioItem = new AudioItem(cursor.getString(cursor.getColumnIndex("item_id")), cursor.getString(cursor.getColumnIndex("DESC")), this.typeId, url);
            this.items.add(audioItem);
        } while (cursor.moveToNext());
        cursor.close();
        this.adapter = new ListeningAdapter(this, R.layout.listening_row, this.items);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration(2));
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
        // These keys must match the ones restoreState reads.
        bundle.putString("AUDIO_PATH", AppGlobals.audioPath);
        bundle.putBoolean("DisableAds", AdManager.adsDisabled);
    }
}
