/*
 * Binds AudioItems to RecyclerView rows. Each row shows a description, the score stored under
 * "Listening_<typeId>_<id>" and a download control. On each bind the item is handed the row's
 * button and progress bar. The icon depends on whether the audio's file name exists under
 * AppGlobals.audioPath. Tapping the button runs startDownload, which swaps the button for the
 * progress bar and starts a DownloadTask recorded in AppGlobals.downloadTasks. Tapping the row
 * opens TestActivity with the lesson id, type, score key and audio URL.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.AudioItem;
import com.renvenia.DownloadTask;
import com.renvenia.activity.TestActivity;
import com.renvenia.toefl_practice_six.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One row a listening lesson: its description, stored 0..5 score, and a download button that
 * gives way to a progress bar while its DownloadTask runs. A tap on the row opens the test.
 */
public class ListeningAdapter extends RecyclerView.Adapter<ListeningAdapter.RowHolder>
{
    private final Context context;
    private final int layout;
    private final ArrayList<AudioItem> items;
    
    public ListeningAdapter(final Context context, final int layout, final ArrayList<AudioItem> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }
    
    @Override
    public RowHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RowHolder(LayoutInflater.from(this.context).inflate(this.layout, parent, false));
    }
    
    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        final AudioItem item = this.items.get(position);
        final String scoreKey = "Listening_" + item.getTypeId() + "_" + item.getId();
        final ImageButton button = holder.itemView.findViewById(R.id.buttonDownload);
        final ProgressBar progressBar = holder.itemView.findViewById(R.id.progressDownload);
        // Reassigned on every bind because holders are recycled, so the item points at the views
        // of the row that currently shows it.
        item.setButton(button);
        item.setProgressBar(progressBar);
        ((TextView)holder.itemView.findViewById(R.id.textDescription)).setText(item.getDescription());
        ((RatingBar)holder.itemView.findViewById(R.id.listeningRating)).setRating(this.context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).getInt(scoreKey, 0));
        // The local file name is the URL's last path segment; for example, ".../audio/conv1.mp3"
        // gives "conv1.mp3".
        final String[] parts = item.getUrl().split("/");
        if (new File(AppGlobals.getFilePath(AppGlobals.audioPath, parts[parts.length - 1])).exists()) {
            // A file on disk marks the item complete. A missing file does not reset the status, so
            // a running item stays DOWNLOADING.
            item.setStatus(AudioItem.DownloadStatus.COMPLETE);
            button.setImageResource(R.drawable.ic_download_done);
        }
        else {
            button.setImageResource(R.drawable.ic_download);
        }
        // Only a DOWNLOADING item shows the progress bar in place of the button, so a row rebound
        // mid-download keeps showing progress.
        final boolean downloading = item.getStatus() == AudioItem.DownloadStatus.DOWNLOADING;
        progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        button.setVisibility(downloading ? View.INVISIBLE : View.VISIBLE);
        button.setOnTouchListener(new PressEffectListener());
        button.setOnClickListener(view -> this.startDownload(item));
        holder.itemView.setOnClickListener(view -> {
            final Intent intent = new Intent(this.context, TestActivity.class);
            intent.putExtra("Lesson", item.getId());
            intent.putExtra("TypeID", item.getTypeId());
            intent.putExtra("LessonScore", scoreKey);
            intent.putExtra("AudioSrc", item.getUrl());
            this.context.startActivity(intent);
        });
    }
    
    private void startDownload(final AudioItem item) {
        // Ignores taps on finished or running downloads, so one item is never given two tasks by
        // this method.
        if (item.getStatus() == AudioItem.DownloadStatus.COMPLETE || item.getStatus() == AudioItem.DownloadStatus.DOWNLOADING) {
            return;
        }
        // Uses the views stored on the item, which the latest bind set to the row now showing it.
        item.getButton().setVisibility(View.INVISIBLE);
        item.getProgressBar().setProgress(0);
        item.getProgressBar().setVisibility(View.VISIBLE);
        final DownloadTask task = new DownloadTask(item);
        // Recorded in the shared static list, which outlives this adapter and its activity.
        AppGlobals.downloadTasks.add(task);
        task.execute();
    }
    
    @Override
    public int getItemCount() {
        return this.items.size();
    }
    
    static class RowHolder extends RecyclerView.ViewHolder
    {
        RowHolder(final View itemView) {
            super(itemView);
        }
    }
}
