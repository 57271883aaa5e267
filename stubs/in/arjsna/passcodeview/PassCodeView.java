// Stand-in for in.arjsna.passcodeview.PassCodeView (passcodeview library): a View (usable from layout XML,
// draws no keypad) holding the entered digits and reporting them to its TextChangeListener. A run or
// test enters digits with setPassCode. Written from this project's callers.
package in.arjsna.passcodeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PassCodeView extends View {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private int digitLength = 4;
    private int keyTextColor;
    private boolean error;
    private String passCode = "";
    private TextChangeListener listener;

    public PassCodeView(Context context) {
        super(context);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDigitLength(int digitLength) {
        this.digitLength = digitLength;
    }

    public void setKeyTextColor(int color) {
        keyTextColor = color;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /** Test hook: enters text as typed on the keypad (at most digit-length digits); tells the listener. */
    public void setPassCode(String text) {
        passCode = text.length() > digitLength ? text.substring(0, digitLength) : text;
        error = false;
        if (listener != null) {
            listener.onTextChanged(passCode);
        }
    }
}
