/*
 * Draws a score as a filled disc with a ring and a centered "N%" label. The progress arc starts at
 * the top and sweeps clockwise in proportion to the score, capped at 100, and a track arc covers
 * the rest of the ring. Colors come from styled XML attributes with defaults. onSizeChanged
 * computes all geometry (diameter, center, arc bounds, text size, stroke widths) that onDraw uses,
 * so drawing relies on a size pass first. Each setter changes a paint or the score, then schedules
 * a redraw and a relayout.
 */
package com.renvenia.customize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.renvenia.toefl_practice_six.R;

public class CircularScoreView extends View {
	private int score;
	private int textColor;
	private int primaryColor;
	private int secondaryColor;
	private int backgroundColor;
	private Paint textPaint;
	private Paint fillPaint;
	private Paint progressPaint;
	private Paint trackPaint;
	private float diameter;
	private float centerX;
	private float centerY;
	private float textSize;
	private RectF arcBounds;
	
	public CircularScoreView(final Context context, @Nullable final AttributeSet attributeSet) {
		super(context, attributeSet);
		// The TypedArray is recycled even if a read throws.
		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CircularScoreView, 0, 0);
		try {
			this.score = attributes.getInteger(R.styleable.CircularScoreView_score, 0);
			this.textColor = attributes.getColor(R.styleable.CircularScoreView_scoreTextColor, ResourcesCompat.getColor(this.getResources(), android.R.color.white, null));
			this.primaryColor = attributes.getColor(R.styleable.CircularScoreView_scorePrimaryColor, ResourcesCompat.getColor(this.getResources(), R.color.score_primary, null));
			this.secondaryColor = attributes.getColor(R.styleable.CircularScoreView_scoreSecondaryColor, ResourcesCompat.getColor(this.getResources(), android.R.color.black, null));
			this.backgroundColor = attributes.getColor(R.styleable.CircularScoreView_scoreBackgroundColor, ResourcesCompat.getColor(this.getResources(), R.color.score_background, null));
		}
		finally {
			attributes.recycle();
		}
		// Runs after the colors are read. textSize is still 0 here; onSizeChanged sets the real
		// size.
		this.initPaints();
	}
	
	private void initPaints() {
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(this.textColor);
		this.textPaint.setTextSize(this.textSize);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(this.backgroundColor);
		this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
		this.progressPaint.setColor(this.primaryColor);
		this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setColor(this.secondaryColor);
	}
	
	public int getScore() {
		return this.score;
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(this.centerX, this.centerY, this.diameter / 2.0f, this.fillPaint);
		// Clamps only from above and writes the result back, so after a draw getScore never
		// returns more than 100.
		final int score = Math.min(100, this.score);
		this.score = score;
		// For example, a score of 70 gives a sweep of 0.7 * 360 = 252 degrees.
		final float sweepAngle = score / 100.0f * 360.0f;
		// the track covers the rest of the circle after the progress arc, which starts at the top
		canvas.drawArc(this.arcBounds, 270.0f + sweepAngle, 360.0f - sweepAngle, false, this.trackPaint);
		// Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock.
		canvas.drawArc(this.arcBounds, 270.0f, sweepAngle, false, this.progressPaint);
		final String text = Integer.toString(this.score) + "%";
		// ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
		// until the glyphs are vertically centered on centerY.
		canvas.drawText(text, this.centerX - this.textPaint.measureText(text) / 2.0f, this.centerY - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f, this.textPaint);
	}
	
	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		final float horizontalInsets = (float)(this.getPaddingLeft() + this.getPaddingRight());
		final float verticalInsets = (float)(this.getPaddingTop() + this.getPaddingBottom());
		// For a 200x300 view with 10 px padding on every side, both insets are 20, giving a
		// diameter of min(180, 280) = 180.
		this.diameter = Math.min(width - horizontalInsets, height - verticalInsets);
		final float insetsLeft = horizontalInsets / 2.0f;
		final float insetsTop = verticalInsets / 2.0f;
		// Insets the arc path by 7% of the diameter. The stroke is also 7% wide and centered on
		// the path, so the ring stays inside the disc. In the example this is 12.6 px.
		this.arcBounds = new RectF(
			insetsLeft + this.diameter * 0.07f, insetsTop + this.diameter * 0.07f,
			insetsLeft + this.diameter * 0.93f, insetsTop + this.diameter * 0.93f
		);
		// In the example, both centers are (20 + 180) / 2 = 100, which is padding plus the radius.
		// The disc sits at the top-left of the padded area rather than in the middle of any extra
		// space.
		this.centerX = (horizontalInsets + this.diameter) / 2.0f;
		this.centerY = (verticalInsets + this.diameter) / 2.0f;
		// Label height is a third of the diameter, 60 in the example.
		this.textPaint.setTextSize(this.textSize = this.diameter / 3.0f);
		this.progressPaint.setStrokeWidth(0.07f * this.diameter);
		this.trackPaint.setStrokeWidth(0.07f * this.diameter);
	}
	
	@Override
	public void setBackgroundColor(final int color) {
		this.fillPaint.setColor(color);
		this.invalidate();
		this.requestLayout();
	}
	
	public void setPrimaryColor(final int color) {
		this.progressPaint.setColor(color);
		this.invalidate();
		this.requestLayout();
	}
	
	public void setScore(final int score) {
		this.score = score;
		this.invalidate();
		this.requestLayout();
	}
	
	public void setSecondaryColor(final int color) {
		this.trackPaint.setColor(color);
		this.invalidate();
		this.requestLayout();
	}
	
	public void setTextColor(final int color) {
		this.textPaint.setColor(color);
		this.invalidate();
		this.requestLayout();
	}
}
