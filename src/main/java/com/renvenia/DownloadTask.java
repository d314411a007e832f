/*
 * Downloads one AudioItem's audio on a background thread into a ".download" file, which is renamed
 * to the final name only after the whole stream is read. An interrupted run leaves that partial
 * file for the next run to resume from. Progress goes to the item and its bar as a percent. At the
 * end the outcome depends only on whether the final file exists. Cancellation is cooperative
 * through the public flag, which MainActivity sets on exit.
 */
package com.renvenia;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.renvenia.toefl_practice_six.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import common.AppGlobals;

public class DownloadTask extends AsyncTask<Void, Integer, Void>
{
    /**
     * This plain field is polled by doInBackground at set points, so setting it stops the task at
     * the next check, not in the middle of a read.
     */
    public boolean cancelled;
    final AudioItem item;
    /**
     * Assigned in doInBackground before the first network call and read by onPostExecute to decide
     * the outcome.
     */
    private String filePath;
    
    public DownloadTask(final AudioItem item) {
        this.filePath = "";
        this.cancelled = false;
        this.item = item;
    }
    
    @Override
    protected void onPreExecute() {
        this.item.setStatus(AudioItem.DownloadStatus.DOWNLOADING);
    }
    
    @Override
    protected void onPostExecute(final Void result) {
        // A cancelled or failed run never renames the partial file, so the final file is missing
        // and the item is marked FAILED, unless an earlier run already completed it.
        final File file = new File(this.filePath);
        if (file.exists()) {
            this.item.setStatus(AudioItem.DownloadStatus.COMPLETE);
            this.item.getProgressBar().setVisibility(View.INVISIBLE);
            this.item.getButton().setVisibility(View.VISIBLE);
            this.item.getButton().setImageResource(R.drawable.ic_download_done);
        }
        else {
            this.item.setStatus(AudioItem.DownloadStatus.FAILED);
            this.item.getProgressBar().setVisibility(View.INVISIBLE);
            this.item.getButton().setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onProgressUpdate(final Integer... values) {
        this.item.updateProgress(values[0]);
        final ProgressBar progressBar = this.item.getProgressBar();
        if (progressBar != null) {
            progressBar.setProgress(this.item.getProgress());
            progressBar.invalidate();
        }
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        this.item.setStatus(AudioItem.DownloadStatus.DOWNLOADING);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The saved name is the URL's last segment with "_tag" replaced by ".mp3".
            final String[] parts = this.item.getUrl().split("/");
            final String fileName = parts[parts.length - 1].replaceAll("_tag", ".mp3");
            final URL url = new URL(this.item.getUrl());
            this.filePath = AppGlobals.getFilePath(AppGlobals.audioPath, fileName);
            if (this.cancelled) {
                return null;
            }
            final URLConnection connection = url.openConnection();
            connection.connect();
            if (this.cancelled) {
                return null;
            }
            final File dir = new File(this.filePath.substring(0, this.filePath.lastIndexOf("/")));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final int contentLength = connection.getContentLength();
            this.item.setProgress(contentLength);
            inputStream = connection.getInputStream();
            // No range is requested, so the server sends the whole file every time; on resume, the
            // bytes already on disk are read again and dropped below.
            final File partialFile = new File(this.filePath + ".download");
            long existingLength;
            if (partialFile.exists()) {
                existingLength = partialFile.length();
                fileOutputStream = new FileOutputStream(this.filePath + ".download", true);
            }
            else {
                fileOutputStream = new FileOutputStream(this.filePath + ".download");
                existingLength = 0L;
            }
            final byte[] buffer = new byte[128];
            long total = 0L;
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                final long newTotal = total + read;
                // Percent of the whole stream read so far, not of bytes written: with
                // contentLength 1000 and 640 bytes read it publishes 64.
                this.publishProgress((int)(100L * newTotal / contentLength));
                if (this.cancelled) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    return null;
                }
                // a resumed download appends only the bytes beyond the partial file
                final int skip = (int)Math.max(0L, existingLength - total);
                total = newTotal;
                // With 300 bytes on disk and 128-byte reads, the first two reads (totals 128, 256)
                // are dropped whole, and the third (256 to 384) skips 44 bytes and writes the last
                // 84.
                if (newTotal <= existingLength) {
                    continue;
                }
                fileOutputStream.write(buffer, skip, read - skip);
                total = newTotal;
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            // The rename follows the full write, so the final name never points at a partial file.
            new File(this.filePath + ".download").renameTo(new File(this.filePath));
        }
        catch (final Exception ex) {
            // Any failure is only printed; the task still finishes, and onPostExecute reports
            // FAILED if the final file is missing.
            ex.printStackTrace();
        }
        finally {
            // Closing again after a finished or cancelled download does nothing.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
