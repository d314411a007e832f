package common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed and lets the touch through to its click listener.
 */
public class PressEffectListener implements View.OnTouchListener
{
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                view.setAlpha(0.5f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                view.setAlpha(1.0f);
                break;
            }
        }
        return false;
    }
}
