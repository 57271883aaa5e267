// Stand-in for com.leo.simplearcloader.SimpleArcDialog (simplearcloader library): a wait dialog that
// shows the text of its ArcConfiguration (no arc is drawn). Written from this project's callers.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {

    private final TextView textView;

    public SimpleArcDialog(Context context) {
        super(context);
        textView = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        setContentView(textView);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        textView.setText(configuration.text);
    }
}
