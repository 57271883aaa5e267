// Stand-in for fr.ganfra.materialspinner.MaterialSpinner (material-spinner library): a Spinner whose
// item 0 is the hint. getSelectedItemPosition() is the raw position (0 = hint), the item-selected
// listener gets the raw position - 1 (-1 = hint), getSelectedItem() is the shown item (the hint text at
// 0). The hint comes from the layout attribute ms_hint or setHint. Written from this project's callers.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    private static final Object HINT_TAG = new Object();

    private CharSequence hint;
    private CharSequence error;
    private HintAdapter hintAdapter;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readHint(attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readHint(attrs);
    }

    private void readHint(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Only ms_hint is read. The library's other layout attributes, such as ms_hintColor or
        // ms_floatingLabelText, have no effect here, and the hint is always drawn in gray.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("ms_hint".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, 0);
                hint = res != 0 ? getContext().getText(res) : attrs.getAttributeValue(i);
            }
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        hintAdapter = new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    /** Raw positions: 0 is the hint; a negative position shows the hint. */
    @Override
    public void setSelection(int position) {
        super.setSelection(Math.max(position, 0));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (hintAdapter != null) {
            hintAdapter.notifyDataSetChanged();
        }
    }

    public void setError(CharSequence error) {
        // In this stub the error is only stored and returned by getError; nothing is shown. The
        // library's spinner draws the error text under itself.
        this.error = error;
    }

    public CharSequence getError() {
        return error;
    }

    /** The caller's adapter behind the hint at position 0. */
    private class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter inner;

        HintAdapter(SpinnerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? (hint == null ? null : hint.toString()) : inner.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : inner.getView(position - 1, reusable(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : inner.getDropDownView(position - 1, reusable(convertView), parent);
        }

        /** A Spinner allows one view type, so the hint's own view is never handed to the inner adapter. */
        private View reusable(View convertView) {
            return convertView != null && convertView.getTag() == HINT_TAG ? null : convertView;
        }

        private View hintView(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setTag(HINT_TAG);
            view.setText(hint);
            view.setTextColor(Color.GRAY);
            return view;
        }
    }
}
