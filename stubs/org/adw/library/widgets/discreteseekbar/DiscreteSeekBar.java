// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (discrete-seekbar library): a View
// (usable from layout XML, draws nothing) holding progress between min and max, reporting changes to its
// OnProgressChangeListener. A test drags it with userDragForTests. Written from this project's callers.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int progress;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(int min) {
        this.min = min;
        progress = Math.max(progress, min);
    }

    public void setMax(int max) {
        this.max = max;
        progress = Math.min(progress, max);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(min, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** Test hook: a user drag to value (start tracking, change from the user, stop tracking). */
    public void userDragForTests(int value) {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
        setProgress(value, true);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
