/*
 * Runs a multiple-choice quiz for one lesson, read from the SQLCipher database held in AppGlobals.
 * onCreate loads the lesson's questions in random order, each with its answers, into one map per
 * question. showQuestion draws the entry at currentIndex, and goNext and goPrevious save the
 * checked option into that entry before moving. After the last question, goNext asks for
 * confirmation; finishQuiz counts matching choices, stores a 0..5 score in shared preferences and
 * shows the result. It also sets answersRevealed, so later redraws color the answers and lock the
 * options.
 */
package com.renvenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.customize.CircularScoreView;
import com.renvenia.toefl_practice_six.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import common.AppGlobals;
import common.DatabaseBuilder;
import common.ScoreAnimation;
import common.AdManager;
import common.PressEffectListener;

public class Test2Activity extends AppCompatActivity {
	private Button nextButton;
	private Button prevButton;
	private RadioButton optionA;
	private RadioButton optionB;
	private RadioButton optionC;
	private RadioButton optionD;
	private ImageButton closeButton;
	private ImageButton submitButton;
	private RadioGroup answerGroup;
	private TextView titleView;
	private TextView questionView;
	private TextView progressView;
	/**
	 * One map per question with keys "question" (HTML text), "answer" (answer strings), "iCorrect"
	 * (1-based correct position) and "iSelect" (0 = none, 1..4 = A..D).
	 */
	private ArrayList<HashMap<String, Object>> questions;
	int currentIndex = 0;
	/**
	 * Incremented once per question row in onCreate, so it equals questions.size() and is the
	 * denominator for both scores.
	 */
	int questionCount = 0;
	String lessonId;
	int typeId;
	/**
	 * SharedPreferences key under which finishQuiz writes this lesson's score.
	 */
	String lessonScoreKey;
	/**
	 * Once true, showQuestion colors the chosen and correct options and disables all four.
	 */
	boolean answersRevealed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test2_layout);
		// Must run before the queries below, since it opens AppGlobals.database when no connection
		// exists yet.
		this.initDatabase(savedInstanceState);
		this.setRequestedOrientation(AppGlobals.getScreenOrientation(this));
		AdManager.init(this);
		this.bindViews();
		
		final Intent launchIntent = this.getIntent();
		this.lessonId = launchIntent.getStringExtra("Lesson");
		this.typeId = launchIntent.getIntExtra("TypeID", 1);
		this.lessonScoreKey = launchIntent.getStringExtra("LessonScore");
		this.titleView.setText(launchIntent.getStringExtra("TitleLesson"));
		// The lesson id is bound as a parameter, while the int type id is concatenated into the
		// SQL. ORDER BY random() shuffles the questions on every launch.
		String query = "SELECT * FROM question WHERE item_id = ? AND type_id = " + this.typeId + " ORDER BY random();";
		Cursor questionCursor = AppGlobals.database.rawQuery(query, new String[] { this.lessonId });
		questionCursor.moveToFirst();
		this.questions = new ArrayList<HashMap<String, Object>>();
		// The do-while reads the first row without checking moveToFirst's result, so the lesson
		// must have at least one question, and each question at least one answer.
		do {
			++this.questionCount;
			final HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("question", questionCursor.getString(questionCursor.getColumnIndex("content")));
			query = "SELECT * FROM answer WHERE question_id = " + questionCursor.getInt(questionCursor.getColumnIndex("question_id")) + " AND type_id =" + this.typeId + ";";
			Cursor answerCursor = AppGlobals.database.rawQuery(query, null);
			answerCursor.moveToFirst();
			ArrayList<String> answers = new ArrayList<String>();
			// answers are numbered from 1 in the order the query returns them
			int answerIndex = 1;
			do {
				answers.add(answerCursor.getString(answerCursor.getColumnIndex("content")));
				// If several rows are flagged correct, the later one overwrites "iCorrect".
				if (answerCursor.getInt(answerCursor.getColumnIndex("isCorrect")) == 1) {
					entry.put("iCorrect", answerIndex);
				}
				++answerIndex;
			}
			while (answerCursor.moveToNext());
			answerCursor.close();
			entry.put("answer", answers);
			// Every question starts unanswered; saveSelection overwrites this value.
			entry.put("iSelect", 0);
			this.questions.add(entry);
		}
		while (questionCursor.moveToNext());
		questionCursor.close();
		this.showQuestion(this.currentIndex);
	}
	
	private void bindViews() {
		this.closeButton = (ImageButton)this.findViewById(R.id.imageClose);
		this.submitButton = (ImageButton)this.findViewById(R.id.imageFinish);
		this.nextButton = (Button)this.findViewById(R.id.buttonNext);
		this.prevButton = (Button)this.findViewById(R.id.buttonPrev);
		this.optionA = (RadioButton)this.findViewById(R.id.radioA);
		this.optionB = (RadioButton)this.findViewById(R.id.radioB);
		this.optionC = (RadioButton)this.findViewById(R.id.radioC);
		this.optionD = (RadioButton)this.findViewById(R.id.radioD);
		this.answerGroup = (RadioGroup)this.findViewById(R.id.radioGroup);
		this.titleView = (TextView)this.findViewById(R.id.textTitleTest2);
		this.questionView = (TextView)this.findViewById(R.id.textContentQuestion);
		this.progressView = (TextView)this.findViewById(R.id.textViewProgress);
		this.closeButton.setOnTouchListener(new PressEffectListener());
		this.nextButton.setOnTouchListener(new PressEffectListener());
		this.prevButton.setOnTouchListener(new PressEffectListener());
		this.submitButton.setOnTouchListener(new PressEffectListener());
		this.closeButton.setOnClickListener(this::onCloseClicked);
		this.nextButton.setOnClickListener(this::onNextClicked);
		this.prevButton.setOnClickListener(this::onPrevClicked);
		this.submitButton.setOnClickListener(this::onSubmitClicked);
	}
	
	/**
	 * Reads currentIndex rather than index. Callers change currentIndex first (++ or --) and pass
	 * the new value, so the two agree.
	 */
	private void showQuestion(final int index) {
		this.progressView.setText("Question " + (this.currentIndex + 1) + "/" + this.questionCount);
		final HashMap<String, Object> entry = this.questions.get(this.currentIndex);
		this.questionView.setText(Html.fromHtml((String)entry.get("question")));
		final ArrayList<String> answers = (ArrayList<String>)entry.get("answer");
		// A constant-alpha animation of 0.3 marks Previous as unavailable on the first question,
		// and 1.0 restores it.
		if (this.currentIndex == 0) {
			this.prevButton.setEnabled(false);
			this.prevButton.setAnimation(new AlphaAnimation(0.3f, 0.3f));
		}
		else {
			this.prevButton.setEnabled(true);
			this.prevButton.setAnimation(new AlphaAnimation(1.0f, 1.0f));
		}
		// Clears the highlights from the previously shown question before this one is colored.
		this.optionA.setBackgroundColor(Color.TRANSPARENT);
		this.optionB.setBackgroundColor(Color.TRANSPARENT);
		this.optionC.setBackgroundColor(Color.TRANSPARENT);
		this.optionD.setBackgroundColor(Color.TRANSPARENT);
		if (answers != null) {
			// Assumes at least four answers per question; get(3) fails on fewer.
			this.optionA.setText("A. " + answers.get(0));
			this.optionB.setText("B. " + answers.get(1));
			this.optionC.setText("C. " + answers.get(2));
			this.optionD.setText("D. " + answers.get(3));
			// Clears the check left from the previous question before restoring this question's
			// saved choice.
			this.answerGroup.clearCheck();
			// 1..4 stand for options A..D, 0 for no selection
			switch ((int)entry.get("iSelect")) {
				case 1: {
					this.optionA.setChecked(true);
					if (this.answersRevealed) {
						// The chosen option turns red. If it is also the correct one, the green
						// set below replaces the red, so a right answer ends up green only.
						this.optionA.setBackgroundColor(Color.parseColor("#FF9999"));
					}
					break;
				}
				case 2: {
					this.optionB.setChecked(true);
					if (this.answersRevealed) {
						this.optionB.setBackgroundColor(Color.parseColor("#FF9999"));
					}
					break;
				}
				case 3: {
					this.optionC.setChecked(true);
					if (this.answersRevealed) {
						this.optionC.setBackgroundColor(Color.parseColor("#FF9999"));
					}
					break;
				}
				case 4: {
					this.optionD.setChecked(true);
					if (this.answersRevealed) {
						this.optionD.setBackgroundColor(Color.parseColor("#FF9999"));
					}
					break;
				}
			}
		}
		if (this.answersRevealed) {
			switch ((int)entry.get("iCorrect")) {
				case 1: {
					this.optionA.setBackgroundColor(Color.parseColor("#99FF99"));
					break;
				}
				case 2: {
					this.optionB.setBackgroundColor(Color.parseColor("#99FF99"));
					break;
				}
				case 3: {
					this.optionC.setBackgroundColor(Color.parseColor("#99FF99"));
					break;
				}
				case 4: {
					this.optionD.setBackgroundColor(Color.parseColor("#99FF99"));
					break;
				}
			}
			// Nothing in this class enables the options again, so answers cannot change after
			// scoring.
			this.optionA.setEnabled(false);
			this.optionB.setEnabled(false);
			this.optionC.setEnabled(false);
			this.optionD.setEnabled(false);
		}
	}
	
	private void onCloseClicked(final View v) {
		this.finish();
	}
	
	private void onNextClicked(final View v) {
		this.goNext();
	}
	
	private void onPrevClicked(final View v) {
		this.goPrevious();
	}
	
	private void onSubmitClicked(final View v) {
		this.finishQuiz();
	}
	
	private void onFinishConfirmed(final DialogInterface dialog, final int which) {
		this.finishQuiz();
	}
	
	private static void onFinishCancelled(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
	
	private void onResultClosed(final AlertDialog alert, final View v) {
		alert.dismiss();
		AdManager.showAd(this, null);
	}
	
	/**
	 * Advances exactly as Next does; goNext saves the checked option first.
	 */
	public void radioClick(final View view) {
		this.goNext();
	}
	
	public void goNext() {
		// With 10 questions, indices 0..8 move forward, and index 9 opens the confirmation
		// instead. finishQuiz then saves the last choice.
		if (this.currentIndex < this.questionCount - 1) {
			this.saveSelection();
			this.showQuestion(++this.currentIndex);
		}
		else {
			this.confirmFinish();
		}
	}
	
	public void goPrevious() {
		if (this.currentIndex > 0) {
			this.saveSelection();
			this.showQuestion(--this.currentIndex);
		}
	}
	
	/**
	 * Writes to the entry at currentIndex, so it must run before that index changes.
	 */
	private void saveSelection() {
		int choice = 0;
		if (this.optionA.isChecked()) {
			choice = 1;
		}
		else if (this.optionB.isChecked()) {
			choice = 2;
		}
		else if (this.optionC.isChecked()) {
			choice = 3;
		}
		else if (this.optionD.isChecked()) {
			choice = 4;
		}
		this.questions.get(this.currentIndex).put("iSelect", choice);
	}
	
	public void confirmFinish() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		// Not cancelable, so only Yes or No closes it. Yes scores the quiz.
		alert.setCancelable(false);
		alert.setMessage("Do you want to finish?");
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", this::onFinishConfirmed);
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", Test2Activity::onFinishCancelled);
		alert.show();
	}
	
	/**
	 * Also reached directly from the submit button, without the confirmation.
	 */
	public void finishQuiz() {
		this.saveSelection();
		int correct = 0;
		// Counts entries whose saved choice equals the correct position; unanswered entries hold 0
		// and never match.
		for (int i = 0; i < this.questions.size(); ++i) {
			HashMap<String, Object> q = this.questions.get(i);
			if (q.get("iCorrect") == q.get("iSelect")) {
				++correct;
			}
		}
		SharedPreferences prefs = this.getSharedPreferences("MyLessonsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// stored lesson score is on a 0..5 scale
		float lessonScore = (float)correct / (float)this.questionCount * 5.0f;
		editor.putFloat(this.lessonScoreKey, lessonScore);
		editor.apply();
		this.answersRevealed = true;
		// Integer division truncates: 7 of 10 gives 70, and 2 of 3 gives 66.
		int scorePercent = correct * 100 / this.questionCount;
		AlertDialog resultDialog = new AlertDialog.Builder(this).create();
		View resultView = LayoutInflater.from(this).inflate(R.layout.test1_score_layout, null, false);
		// Closing the result dismisses the dialog, then hands off to AdManager.showAd.
		resultView.findViewById(R.id.buttonClose).setOnClickListener(v -> this.onResultClosed(resultDialog, v));
		CircularScoreView scoreCircle = (CircularScoreView)resultView.findViewById(R.id.scoreCircle);
		scoreCircle.setScore(scorePercent);
		// setScore sets the final value at once; the two-second ScoreAnimation then runs on the
		// circle.
		ScoreAnimation scoreAnimation = new ScoreAnimation(scoreCircle, scorePercent);
		scoreAnimation.setDuration(2000L);
		scoreCircle.startAnimation(scoreAnimation);
		TextView correctView = (TextView)resultView.findViewById(R.id.correctResult);
		TextView incorrectView = (TextView)resultView.findViewById(R.id.incorrectResult);
		correctView.setText("CORRECT: " + correct);
		incorrectView.setText("INCORRECT: " + (this.questionCount - correct));
		resultDialog.setCancelable(false);
		resultDialog.setView(resultView);
		resultDialog.show();
		// Disables and fades the submit button once the result is shown.
		this.submitButton.setEnabled(false);
		this.submitButton.setAlpha(0.5f);
		// Redraws the current question now that answersRevealed is true, so its colors and the
		// locked options appear at once.
		this.showQuestion(this.currentIndex);
	}
	
	public void initDatabase(final Bundle savedInstanceState) {
		// Restores the globals that onSaveInstanceState wrote under the same keys.
		if (savedInstanceState != null) {
			AppGlobals.audioPath = savedInstanceState.getString("AUDIO_PATH");
			AdManager.adsDisabled = savedInstanceState.getBoolean("DisableAds", false);
		}
		// The connection is shared through a static field, so it is opened only when absent. The
		// SQLCipher native libraries are loaded before the open.
		if (AppGlobals.database == null) {
			SQLiteDatabase.loadLibs(this);
			AppGlobals.database = DatabaseBuilder.create(this, "Data.db").open();
		}
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("AUDIO_PATH", AppGlobals.audioPath);
		outState.putBoolean("DisableAds", AdManager.adsDisabled);
	}
}
