/*
 * Runs one listening-practice lesson: an audio player with speed, seek and repeat controls, a list
 * of multiple-choice questions, a transcript page, and a score at the end. onCreate reads the
 * lesson extras and starts a background thread that loads questions and answers from the SQLCipher
 * database, builds transcript HTML and chooses local or streamed audio, posting each UI step back
 * through runOnUiThread. Each question is a map in questionItems; the adapter reads it and its
 * radio listeners write the chosen option into it. showScoreDialog compares each choice with the
 * correct option and sets the answered flag, which makes the adapter show the results. Player
 * position and play state go into the instance bundle and are fed back to playMedia when the
 * screen is recreated.
 */
package com.renvenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.toefl_practice_six.R;
import com.renvenia.customize.CircularScoreView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import common.AppGlobals;
import common.DatabaseBuilder;
import common.ScoreAnimation;
import common.AdManager;
import common.PressEffectListener;

/**
 * Unchecked casts are needed because answer lists come out of HashMap<String, Object> values and
 * must be cast back to ArrayList<String>.
 */
@SuppressWarnings({"unchecked"})
public class TestActivity extends AppCompatActivity implements Player.Listener {
    private ListView listView;
    private ImageButton backButton;
    // One map per question with keys subQuestion, item_id, answer (option texts), iCorrect
    // (1-based index of the correct option) and iSelect (1-based chosen option, 0 for none).
    private ArrayList<HashMap<String, Object>> questionItems;
    private Context context;
    private ImageButton submitButton;
    private int lessonId = 0;
    private String script;

    private ImageButton playPauseButton, forwardButton, rewindButton, slowButton, fastButton, repeatButton, toggleButton;
    private TextView speedText, titleText, positionText;
    private SeekBar seekBar;
    // Created on the UI thread in field initialisation, so posted runnables such as
    // progressUpdater run on the UI thread.
    private Handler handler = new Handler();
    private SimpleExoPlayer player;
    private boolean repeatEnabled = false;

    private android.app.Dialog progressDialog;
    // Set once the score is shown; the adapter reads it to lock the options and colour correct and
    // wrong choices.
    private boolean answered = false;
    private QuestionAdapter adapter;
    private String html;
    private WebView webView;
    // Skip distance in milliseconds, the unit of ExoPlayer positions, so each rewind or forward
    // button press moves 3 seconds.
    private int seekStep = 3000;
    private int typeId = 0;
    // Incremented once per question row read, and used as the divisor for both the stored score
    // and the percentage.
    private int questionCount = 0;

    private String scoreKey, audioSrc;
    private boolean autoPlay = false;
    // Together with playerPosition and autoPlay, this holds the playback state saved across
    // recreation; -1 tells playMedia to start from the beginning.
    private int windowIndex = 0;
    private long playerPosition = 0;
    private float playbackSpeed = 1.0f;

    private void resetPlaybackState() {
        // A fresh lesson starts playing as soon as the player is prepared.
        autoPlay = true;
        // An unset window index, paired with ExoPlayer's unset time.
        windowIndex = -1;
        playerPosition = C.TIME_UNSET;
    }

    private void increaseSpeed(SharedPreferences prefs, View v) {
        // The bound is checked before adding, so the last step can land just above 2.0. The speed
        // is stored as a float and only shown rounded to one decimal, so repeated 0.1 steps
        // display as 1.1x, 1.2x and so on even if the float drifts.
        if (player != null && playbackSpeed < 2.0f) {
            playbackSpeed += .1f;
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
            String mText = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
            speedText.setText(mText);
            // Persisted under the same preferences key that initViews reads, so the next lesson
            // opens at this speed.
            prefs.edit().putFloat("AudioSpeed", playbackSpeed).apply();
        }
    }

    private void seekBackward(View v) {
        if (player != null) {
            int newPosition = (int) player.getCurrentPosition() - seekStep;
            // Clamps a jump past the start: at 2000 ms, a 3000 ms step gives -1000, so the player
            // seeks to 1 ms instead.
            if (newPosition < 0) newPosition = 1;
            player.seekTo(newPosition);
        }
    }

    private void seekForward(View v) {
        if (player != null) {
            int newPosition;
            newPosition = (int) player.getCurrentPosition() + seekStep;
            // Check if we are going to exceed the total duration of the lecture
            if (newPosition > player.getDuration()) newPosition = (int) player.getDuration() - 1;
            player.seekTo(newPosition);
        }
    }

    private void toggleRepeat(View v) {
        // The assignment inside the condition flips the flag first, then tests its new value, so
        // the true branch runs when repeat has just been turned on.
        if (repeatEnabled = !repeatEnabled) {
            repeatButton.setSelected(true);
            // The player may not exist yet; playMedia applies repeatEnabled when it creates or
            // reloads the player, so the choice is not lost.
            if (player != null)
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } else {
            repeatButton.setSelected(false);
            if (player != null)
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    private void onSubmitClick(View v) {
        showScoreDialog();
    }

    private void toggleListAndWeb(View v) {
        toggleListAndWebView();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void togglePlayPause(View v) {
        if (player != null) {
            // Play state is switched through playWhenReady, and the icon shows the action the next
            // tap will take.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
                playPauseButton.setImageResource(R.drawable.ic_play);
            } else {
                player.setPlayWhenReady(true);
                playPauseButton.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    private void decreaseSpeed(SharedPreferences prefs, View v) {
        // Mirrors increaseSpeed: the test is on the value before subtracting, so the slowest
        // reachable speed is about 0.3x.
        if (player != null && playbackSpeed > 0.3f) {
            playbackSpeed -= .1f;
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
            String mText = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
            speedText.setText(mText);
            prefs.edit().putFloat("AudioSpeed", playbackSpeed).apply();
        }
    }

    private void closeScoreDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        // Closing the score dialog is the point where an interstitial is requested through
        // AdManager.
        AdManager.showAd(TestActivity.this, null);
    }

    private void loadQuestions() {
        loadQuestionData();
    }

    // Runs on the UI thread through playAudio, because ExoPlayer must be used from the thread it
    // was built on.
    private void playMedia(boolean isFile, String url) {
        try {
            // The player is built lazily on the first call and registers this activity for state
            // and error callbacks; later calls reuse it after stopping the current item.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(context).build();
                player.addListener(this);
                player.setPlayWhenReady(true);
            } else player.stop();
            MediaItem mediaItem = MediaItem.fromUri(isFile ? Uri.fromFile(new File(url)) : Uri.parse(url));
            player.setMediaItem(mediaItem);
            // A screen restored from its saved state goes back to its saved position and play
            // state.
            if (windowIndex != -1) player.seekTo(windowIndex, playerPosition);
            player.prepare();
            player.setPlayWhenReady(autoPlay);
            if (repeatEnabled) player.setRepeatMode(Player.REPEAT_MODE_ALL);
            else player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
            playPauseButton.setImageResource(autoPlay ? R.drawable.ic_pause : R.drawable.ic_play);
            seekBar.setProgress(0);
            // The seek bar works as a 0–100 percent scale, filled in by progressUpdater.
            seekBar.setMax(100);
            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitleText(String text) {
        titleText.setText(text);
    }

    private void bindAdapter() {
        adapter = new QuestionAdapter(context, R.layout.lv_question_item, questionItems);
        listView.setAdapter(adapter);
    }

    private void loadWebContent() {
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextZoom(110);
        // A null encoding makes loadData treat the string as plain, not Base64, content; the
        // charset in the MIME type handles non-ASCII transcript text.
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    private static void dismissDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    private void showConnectionError() {
        // Shown when the audio is not on disk and AppGlobals reports no network, so the lesson
        // opens without audio.
        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.setTitle("Connection Error!");
        builder.setMessage("No internet connectivity detected. Please reconnect and try again.");
        builder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", TestActivity::dismissDialog);
        builder.show();
    }

    private void hideProgress() {
        // The dialog is dismissed only while showing, so a second call, or a call after it closed,
        // does nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void playAudio(String filePath, boolean isLocalFile) {
        runOnUiThread(() -> playMedia(isLocalFile, filePath));
    }

    // Runs on the background thread started in onCreate. Every view change below is posted with
    // runOnUiThread, and the database queries stay off the UI thread.
    private void loadQuestionData() {
        /*---------- Fetch Data From Database Start ------------*/
        String query = "SELECT * FROM question1 WHERE item_id = " + lessonId;
        // TypeID 2 reads the question2 and answer2 tables; any other value, including the default
        // 1, reads question1 and answer1.
        if (typeId == 2)
            query = "SELECT * FROM question2 WHERE item_id = " + lessonId;
        Cursor cur = AppGlobals.database.rawQuery(query, null);
        cur.moveToFirst();
        questionItems = new ArrayList<HashMap<String, Object>>();
        // The transcript and title come from the first question row only; all rows of one lesson
        // are read as sharing them.
        String transcript = cur.getString(cur.getColumnIndex("script"));
        String title = cur.getString(cur.getColumnIndex("DESC"));
        runOnUiThread(() -> setTitleText(title));
        // A do-while, so the first row, already under the cursor, is processed before moveToNext
        // is called.
        do {
            questionCount++;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("subQuestion", cur.getString(cur.getColumnIndex("content")));
            map.put("item_id", cur.getString(cur.getColumnIndex("item_id")));
            String query_answer = "SELECT * FROM answer1 WHERE question_id = " + cur.getInt(cur.getColumnIndex("question_id")) + ";";
            if (typeId == 2)
                query_answer = "SELECT * FROM answer2 WHERE question_id = " + cur.getInt(cur.getColumnIndex("question_id")) + ";";
            Cursor cursor_sub = AppGlobals.database.rawQuery(query_answer, null);
            cursor_sub.moveToFirst();
            ArrayList<String> answer = new ArrayList<>();
            int i = 1;
            do {
                answer.add(cursor_sub.getString(cursor_sub.getColumnIndex("content")));
                // Answers are numbered 1, 2, 3… in query order. iCorrect gets the number of the
                // row flagged isCorrect = 1, and if several rows are flagged the last one wins.
                if (cursor_sub.getInt(cursor_sub.getColumnIndex("isCorrect")) == 1) map.put("iCorrect", i);
                i++;
            } while (cursor_sub.moveToNext());
            cursor_sub.close();
            map.put("answer", answer);
            // 0 marks an unanswered question; it never equals an iCorrect of 1 to 4, so unanswered
            // questions score as wrong.
            map.put("iSelect", 0);

            questionItems.add(map);
        } while (cur.moveToNext());
        cur.close();
        // The adapter is bound on the UI thread after the whole list is built, so it never sees a
        // half-filled list.
        runOnUiThread(this::bindAdapter);
        /*---------- Fetch Data From Database End ------------*/
        // Transcript Manipulation Logic Starts Here
        html = "<html>";
        html += "<body> ";
        // Paired blank lines collapse first so paragraphs do not become empty rows; the first
        // remaining line is the heading, printed bold.
        String[] scripts = transcript.trim().replaceAll("\n\n", "\n").split("\n");
        html += "<b>" + scripts[0] + "</b><br><br>";
        for (int i = 1; i < scripts.length; i++) {
            String line = scripts[i].trim();
            // Treats a short label ending in ': ' as a speaker name and bolds it. For example,
            // "Professor: Today we start" becomes <b>Professor: </b>Today we start. A colon at
            // index 0, or at index 30 or more, leaves the line plain.
            if (line.indexOf(": ") > 0 && line.indexOf(": ") < 30)
                html += "&nbsp;&nbsp;&nbsp;<b>" + line.replaceFirst(": ", ": </b>").trim() + "<br>";
            else html += "&nbsp;&nbsp;&nbsp;" + line.trim() + "<br>";
        }
        html += " </body></html>";
        runOnUiThread(this::loadWebContent);
        String[] parts = audioSrc.split("/");
        // Derives the cached file name from the last path segment of the source: "…/lecture3_tag"
        // becomes "lecture3.mp3", looked up under AppGlobals.audioPath.
        String audioName = parts[parts.length - 1].replaceAll("_tag", ".mp3");
        String filePath = AppGlobals.audioPath + audioName;
        File file = new File(filePath);
        // A downloaded copy is preferred; streaming from audioSrc is tried only when no local file
        // exists and the network is up.
        if (file.exists()) playAudio(filePath, true);
        else if (AppGlobals.isNetworkAvailable(this))
            playAudio(audioSrc, false);
        else runOnUiThread(this::showConnectionError);
        // Posted last, so the loading dialog stays up until the questions, transcript and audio
        // request have all been queued.
        runOnUiThread(this::hideProgress);
    }


    private void savePlayerState() {
        if (player != null) {
            // Captures what playMedia needs to resume. The content position is clamped at 0 so the
            // saved value is never negative.
            autoPlay = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            playerPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void initViews() {
        context = this;
        backButton = (ImageButton) findViewById(R.id.backButton);
        playPauseButton = (ImageButton) findViewById(R.id.playPauseButton);
        slowButton = (ImageButton) findViewById(R.id.slowButton);
        fastButton = (ImageButton) findViewById(R.id.fastButton);
        repeatButton = (ImageButton) findViewById(R.id.repeatButton);
        forwardButton = (ImageButton) findViewById(R.id.forwardButton);
        rewindButton = (ImageButton) findViewById(R.id.rewindButton);
        speedText = (TextView) findViewById(R.id.speedText);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        submitButton = (ImageButton) findViewById(R.id.submitButton);
        toggleButton = (ImageButton) findViewById(R.id.toggleButton);
        listView = (ListView) findViewById(R.id.lvQuestion);
        webView = (WebView) findViewById(R.id.transcript);
        positionText = (TextView) findViewById(R.id.positionText);
        titleText = (TextView) findViewById(R.id.lessonName);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Register event listeners
        backButton.setOnTouchListener(new PressEffectListener());
        playPauseButton.setOnTouchListener(new PressEffectListener());
        slowButton.setOnTouchListener(new PressEffectListener());
        fastButton.setOnTouchListener(new PressEffectListener());
        repeatButton.setOnTouchListener(new PressEffectListener());
        toggleButton.setOnTouchListener(new PressEffectListener());
        rewindButton.setOnTouchListener(new PressEffectListener());
        forwardButton.setOnTouchListener(new PressEffectListener());
        // The same preferences object is captured by the slow and fast lambdas below, so speed
        // changes are written back to the file this value is read from.
        SharedPreferences prefs = getSharedPreferences("MyLessonsFile", MODE_PRIVATE);
        playbackSpeed = prefs.getFloat("AudioSpeed", 1.0f);
        String mText = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
        speedText.setText(mText);
        backButton.setOnClickListener(this::onBackClick);
        playPauseButton.setOnClickListener(this::togglePlayPause);
        slowButton.setOnClickListener(v -> decreaseSpeed(prefs, v));
        fastButton.setOnClickListener(v -> increaseSpeed(prefs, v));
        rewindButton.setOnClickListener(this::seekBackward);
        forwardButton.setOnClickListener(this::seekForward);
        repeatButton.setOnClickListener(this::toggleRepeat);
        submitButton.setOnClickListener(this::onSubmitClick);
        toggleButton.setOnClickListener(this::toggleListAndWeb);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updater while the user drags, so it does not move the thumb
                // under their finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing first avoids a second updater chain when scheduleProgressUpdate
                // restarts it below.
                handler.removeCallbacks(progressUpdater);
                if (player == null) return;
                int duration = (int) player.getDuration();
                int progress = seekBar.getProgress();
                // The 0–100 thumb value and the duration in milliseconds are handed to
                // AppGlobals.getSeekPosition, and the player seeks to the position it returns.
                int newPosition = AppGlobals.getSeekPosition(progress, duration);
                player.seekTo(newPosition);
                scheduleProgressUpdate();
            }
        });
        // The question list is shown first; toggleListAndWebView swaps it with the transcript.
        webView.setVisibility(View.INVISIBLE);
    }

    private void pausePlayerIfPlaying() {
        if (player != null && player.isPlaying()) {
            player.setPlayWhenReady(false);
            playPauseButton.setImageResource(R.drawable.ic_play);
        }
    }

    // Counts questions whose chosen option number equals the correct one. The boxed Integer values
    // 0 to 4 come from Java's small-value cache, so the == test matches equal numbers.
    public void showScoreDialog() {
        int score = 0;
        for (int i = 0; i < questionItems.size(); i++) {
            HashMap<String, Object> item = questionItems.get(i);
            if (item.get("iCorrect") == item.get("iSelect")) score++;
        }
        SharedPreferences.Editor editor = getSharedPreferences("MyLessonsFile", MODE_PRIVATE).edit();
        // Stores the result on a 0–5 scale with integer division: 7 correct out of 10 gives 35 /
        // 10 = 3.
        editor.putInt(scoreKey, (score * 5) / questionCount);
        editor.apply();
        pausePlayerIfPlaying();
        answered = true;
        // Computed in double for the display: 7 of 10 gives 70.0, shown as 70 in the circular
        // view.
        double percentage = ((score * 100d) / questionCount);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.score_dialog, null, false);
        dialogLayout.findViewById(R.id.CloseButton).setOnClickListener(v -> closeScoreDialog(dialog, v));
        CircularScoreView scoreView = dialogLayout.findViewById(R.id.circularScoreView);
        scoreView.setScore((int) percentage);
        Animation animation = new ScoreAnimation(scoreView, (int) percentage);
        animation.setDuration(2000);
        scoreView.startAnimation(animation);
        TextView correctCount = (TextView) dialogLayout.findViewById(R.id.correctCount);
        TextView incorrectCount = (TextView) dialogLayout.findViewById(R.id.incorrectCount);
        correctCount.setText("CORRECT: " + score);
        incorrectCount.setText("INCORRECT: " + (questionCount - score));
        // Not cancelable, so the close button, which also triggers the ad, is the only way out.
        dialog.setCancelable(false);
        dialog.setView(dialogLayout);
        dialog.show();
        // Redraws the rows so getView, now seeing answered = true, disables the options and
        // colours the correct and wrong ones.
        adapter.notifyDataSetChanged();
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);
    }

    // Restores the globals written in onSaveInstanceState and opens the database if it is not open
    // yet; onCreate calls this before anything that touches AppGlobals.database.
    public void loadArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppGlobals.audioPath = savedInstanceState.getString("AUDIO_PATH");
            AdManager.adsDisabled = savedInstanceState.getBoolean("DisableAds", false);
        }
        if (AppGlobals.database == null) {
            // SQLCipher's native libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(this);
            AppGlobals.database = DatabaseBuilder.create(this, "Data.db").open();
        }
    }

    public void toggleListAndWebView() {
        // The button's selected state records which pane is visible: selected means the
        // transcript, unselected means the question list.
        if (toggleButton.isSelected()) {
            listView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            toggleButton.setSelected(false);
        } else {
            listView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            toggleButton.setSelected(true);
        }
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    // Every 500 ms, writes the elapsed time and percent to the views and reposts itself. The chain
    // stops once player is null, for example after releasePlayer.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                long totalDuration = player.getDuration();
                long currentPosition = player.getCurrentPosition();
                positionText.setText(AppGlobals.formatTime(currentPosition));
                int percentage = AppGlobals.getPercent(currentPosition, totalDuration);
                seekBar.setProgress(percentage);
                // At the end of the media the bar wraps to 0, and the play icon is restored unless
                // repeat will start the audio again.
                if (percentage == 100) {
                    seekBar.setProgress(0);
                    if (player.getRepeatMode() == Player.REPEAT_MODE_OFF)
                        playPauseButton.setImageResource(R.drawable.ic_play);
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 500);
    }

    @Override
    public void onBackPressed() {
        // Pausing after super means the audio stops even though the activity is already finishing.
        super.onBackPressed();
        pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_test_activity);
        // Must come before the background load, which queries AppGlobals.database.
        loadArgs(savedInstanceState);
        setRequestedOrientation(AppGlobals.getScreenOrientation(this));
        AdManager.init(this);
        // A recreated activity takes its play flag, window and position from the bundle; a new one
        // resets them so playback starts at the beginning.
        if (savedInstanceState != null) {
            autoPlay = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playerPosition = savedInstanceState.getLong("position");
        } else resetPlaybackState();
        initViews();
        Intent intent = getIntent();
        typeId = intent.getIntExtra("TypeID", 1);
        // The lesson id arrives as a string extra and is parsed to an int for the item_id queries.
        lessonId = Integer.parseInt(intent.getStringExtra("Lesson"));
        scoreKey = intent.getStringExtra("LessonScore");
        audioSrc = intent.getStringExtra("AudioSrc");
        progressDialog = ProgressDialog.show(this, "Loading data", "Please wait...");
        // Loading runs off the UI thread; loadQuestionData hides the progress dialog when it is
        // done.
        new Thread(this::loadQuestions).start();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            // Frees the player's codecs and threads. Clearing the field also ends the
            // progressUpdater chain, which checks for null.
            player.release();
            player = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            if (playbackState == Player.STATE_ENDED) {
                playPauseButton.setImageResource(R.drawable.ic_play);
                seekBar.setProgress(0);
            }
            if (playbackState == Player.STATE_BUFFERING) {
                // While buffering, the secondary progress shows how much is loaded, on the same
                // 0–100 scale as the main progress.
                int progress = AppGlobals.getPercent(player.getBufferedPosition(), player.getDuration());
                seekBar.setSecondaryProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean shouldRetry(PlaybackException error) {
        // Returns false for every error, so onPlayerError always takes the save branch.
        return false;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (shouldRetry(error)) {
            resetPlaybackState();
            loadQuestionData();

        } else savePlayerState();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Saves state only when the jump comes with a player error; normal seeks and loops leave
        // the saved fields alone.
        if (player.getPlayerError() != null) savePlayerState();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Save global settings
        bundle.putString("AUDIO_PATH", AppGlobals.audioPath);
        // Global settings are saved with the screen so loadArgs can put them back when the
        // activity is recreated.
        bundle.putBoolean("DisableAds", AdManager.adsDisabled);
        // Save player-specific information.
        savePlayerState();

        // Save top-level information
        bundle.putBoolean("auto_play", autoPlay);
        bundle.putInt("window", windowIndex);
        bundle.putLong("position", playerPosition);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*--------------------------- Inner class with nested class start ------------------------------------*/
    private class QuestionAdapter extends ArrayAdapter<HashMap<String, Object>> {
        /**
         * Holds the same list as questionItems, so iSelect values written here are the ones
         * showScoreDialog reads.
         */
        private ArrayList<HashMap<String, Object>> questions;
        private int layoutResId;
        /**
         * One inflated row per question, kept by position. Rows are never recycled across
         * questions, so each row's radio buttons keep their checked state while scrolling.
         */
        private ArrayList<View> viewCache;
        private Context context;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Takes the cached row if this position has already been built, and otherwise inflates
            // a new one.
            View rowView = viewCache.size() >= (position + 1) ? viewCache.get(position) : null;
            if (rowView == null) {
                rowView = ((Activity) context).getLayoutInflater().inflate(this.layoutResId, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.questionView = (TextView) rowView.findViewById(R.id.tvQuestion);
                holder.option1 = (RadioButton) rowView.findViewById(R.id.ans1);
                holder.option2 = (RadioButton) rowView.findViewById(R.id.ans2);
                holder.option3 = (RadioButton) rowView.findViewById(R.id.ans3);
                holder.option4 = (RadioButton) rowView.findViewById(R.id.ans4);

                // Each option carries its question's position as a tag, which the check listeners
                // read to know which map to update.
                holder.option1.setTag(position);
                holder.option2.setTag(position);
                holder.option3.setTag(position);
                holder.option4.setTag(position);
                holder.option1.setChecked(false);
                holder.option2.setChecked(false);
                holder.option3.setChecked(false);
                holder.option4.setChecked(false);
                holder.option1.setOnCheckedChangeListener(this::onOption1Checked);
                holder.option2.setOnCheckedChangeListener(this::onOption2Checked);
                holder.option3.setOnCheckedChangeListener(this::onOption3Checked);
                holder.option4.setOnCheckedChangeListener(this::onOption4Checked);
                rowView.setTag(holder);
                // Inserted at its own index; the cache assumes rows are first requested in
                // increasing position order.
                viewCache.add(position, rowView);
            }
            HashMap<String, Object> item = this.questions.get(position);
            if (item == null)
                return rowView;
            ViewHolder holder = (ViewHolder) rowView.getTag();
            if (answered) {
                holder.option1.setEnabled(false);
                holder.option2.setEnabled(false);
                holder.option3.setEnabled(false);
                holder.option4.setEnabled(false);
                // Green marks the correct option. A value outside 1–4 matches no case and colours
                // nothing.
                switch ((int) item.get("iCorrect")) {
                    case 1:
                        holder.option1.setBackgroundColor(Color.parseColor("#99FF99"));
                        break;
                    case 2:
                        holder.option2.setBackgroundColor(Color.parseColor("#99FF99"));
                        break;
                    case 3:
                        holder.option3.setBackgroundColor(Color.parseColor("#99FF99"));
                        break;
                    case 4:
                        holder.option4.setBackgroundColor(Color.parseColor("#99FF99"));
                        break;
                }
                // Red marks a wrong choice. An unanswered question (iSelect 0) matches no case, so
                // only the correct option is coloured.
                if (item.get("iSelect") != item.get("iCorrect")) {
                    switch ((int) item.get("iSelect")) {
                        case 1:
                            holder.option1.setBackgroundColor(Color.parseColor("#FF9999"));
                            break;
                        case 2:
                            holder.option2.setBackgroundColor(Color.parseColor("#FF9999"));
                            break;
                        case 3:
                            holder.option3.setBackgroundColor(Color.parseColor("#FF9999"));
                            break;
                        case 4:
                            holder.option4.setBackgroundColor(Color.parseColor("#FF9999"));
                            break;
                    }
                }
            }
            String question = (String) item.get("subQuestion");
            holder.questionView.setText(question.trim());
            ArrayList<String> answers = (ArrayList<String>) item.get("answer");
            // Exactly four option buttons exist, so the first four answers are shown and a list
            // with fewer than four cannot be displayed.
            if (answers != null) {
                holder.option1.setText(answers.get(0));
                holder.option2.setText(answers.get(1));
                holder.option3.setText(answers.get(2));
                holder.option4.setText(answers.get(3));
            }
            return rowView;
        }


        QuestionAdapter(Context context, int layoutResId, ArrayList<HashMap<String, Object>> questions) {
            super(context, layoutResId, questions);
            this.questions = questions;
            this.layoutResId = layoutResId;
            this.context = context;
            viewCache = new ArrayList<>();
        }

        private void onOption1Checked(CompoundButton buttonView, boolean isChecked) {
            // Only check events are recorded, so unchecking an earlier option does not clear the
            // value; iSelect keeps the number of the last option checked.
            if (isChecked) {
                final int questionPosition = (Integer) buttonView.getTag();
                questions.get(questionPosition).put("iSelect", 1);
            }
        }

        private void onOption2Checked(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                final int questionPosition = (Integer) buttonView.getTag();
                questions.get(questionPosition).put("iSelect", 2);
            }
        }

        private void onOption3Checked(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                final int questionPosition = (Integer) buttonView.getTag();
                questions.get(questionPosition).put("iSelect", 3);
            }
        }

        private void onOption4Checked(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                final int questionPosition = (Integer) buttonView.getTag();
                questions.get(questionPosition).put("iSelect", 4);
            }
        }


        /**
         * Holds the row's widgets, stored in the row's tag so getView does not look them up again.
         */
        class ViewHolder {
            TextView questionView;
            RadioButton option1, option2, option3, option4;
        }
    }
}
