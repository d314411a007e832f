/*
 * Holds one listening lesson's identity, audio URL, download status and percent progress, together
 * with the row widgets that DownloadTask updates while it fetches that URL.
 */
package com.renvenia;

import android.widget.ImageButton;
import android.widget.ProgressBar;

public class AudioItem
{
    private String id = "";
    private int typeId = 0;
    /**
     * Starts as NOT_STARTED; DownloadTask sets DOWNLOADING when it starts and COMPLETE or FAILED
     * when it ends.
     */
    private DownloadStatus status;
    private String description = "";
    private String url = "";
    /**
     * Holds a percent from 0 to 100 once DownloadTask publishes updates; DownloadTask also stores
     * the raw content length here before the first update.
     */
    private Integer progress = 0;
    /**
     * Both widgets stay null until set; DownloadTask.onPostExecute uses them without a null check,
     * so they must be attached before a download ends.
     */
    private ImageButton button;
    private ProgressBar progressBar;
    
    public AudioItem(final String id, final String description, final int typeId, final String url) {
        this.status = DownloadStatus.NOT_STARTED;
        this.id = id;
        this.description = description;
        this.typeId = typeId;
        this.url = url;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public ImageButton getButton() {
        return this.button;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public DownloadStatus getStatus() {
        return this.status;
    }
    
    public String getId() {
        return this.id;
    }
    
    public Integer getProgress() {
        return this.progress;
    }
    
    public ProgressBar getProgressBar() {
        return this.progressBar;
    }
    
    public int getTypeId() {
        return this.typeId;
    }
    
    public void setButton(final ImageButton button) {
        this.button = button;
    }
    
    public void setStatus(final DownloadStatus status) {
        this.status = status;
    }
    
    public void setProgress(final Integer progress) {
        this.progress = progress;
    }
    
    public void updateProgress(final Integer progress) {
        this.progress = progress;
    }
    
    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    public enum DownloadStatus
    {
        NOT_STARTED, 
        QUEUED, 
        DOWNLOADING, 
        COMPLETE, 
        FAILED;
    }
}
