/*
 * An Animation that sets the circle's shown score on each frame to the target scaled by the
 * interpolated time.
 */
package common;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renvenia.customize.CircularScoreView;

/**
 * Counts a score circle up from 0 to its score.
 */
public class ScoreAnimation extends Animation
{
    private final CircularScoreView view;
    private final int score;
    
    public ScoreAnimation(final CircularScoreView view, final int score) {
        this.view = view;
        this.score = score;
    }
    
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // The cast truncates: for example, score 80 at time 0.5 shows 40, and the full 80 appears
        // only at time 1.0.
        this.view.setScore((int)(this.score * interpolatedTime));
    }
}
