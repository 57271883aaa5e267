/*
 * Drives a TV or set-top-box remote whose keys are stored as a list under the user, IR and remote
 * ids. Each button view maps to a position in that list. A tap writes the key's timestamp and
 * sends its command through RemoteUtil, and the timestamp change re-fires the key listener, which
 * rebuilds the list and redraws the power icon. A long press opens a sheet to rename or record
 * that key. Recording writes the record command to the message node and waits up to 30 seconds for
 * a reply. The number pad and extra keys open as bottom sheets routed to the same handlers.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;

import java.util.ArrayList;

/**
 * TV / set-top box remote with 30 keys (SETTOP_BOX_KEYS_30) or 40 (WIFINITY_SETTOP_BOX_KEYS).
 * Positions 0..14 are the keys of TV15KeyRemoteActivity; with a recorded number pad 15..24 are the
 * digits 0..9 and the extra keys follow, otherwise the extra keys start at 15.
 */
public class TV30KeyRemoteActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, DEFTMessageStatusInterface {

    private static final String TAG = TV30KeyRemoteActivity.class.getSimpleName();

    /**
     * Positions 0 and 1 both point at the power button so that each array index equals its key's
     * list position. Power is handled apart from the other keys, which is why keyIndex starts at
     * 2.
     */
    private static final int[] MAIN_KEYS = {R.id.power_ib, R.id.power_ib, R.id.home_ib, R.id.mute_ib, R.id.menu_ib, R.id.back_ib,
            R.id.ok_tv, R.id.up_iv, R.id.down_iv, R.id.left_iv, R.id.right_iv, R.id.ch_up_ib, R.id.ch_down_ib, R.id.plus_ib, R.id.minus_ib};
    /**
     * Digit i maps to list position 15 + i, but only when the number pad is recorded.
     */
    private static final int[] NUMBER_KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
            R.id.btn_7, R.id.btn_8, R.id.btn_9};
    /**
     * Extra key i maps to list position extraStart() + i.
     */
    private static final int[] EXTRA_KEYS = {R.id.btn_15, R.id.btn_16, R.id.btn_17, R.id.btn_18, R.id.btn_19, R.id.btn_20, R.id.btn_21,
            R.id.btn_22, R.id.btn_23, R.id.btn_24, R.id.btn_25, R.id.btn_26, R.id.btn_27, R.id.btn_28, R.id.btn_29};

    private Context context;
    private ImageButton power_ib;
    /**
     * Content of the last opened extra-key sheet, kept so bindExtraKeys can relabel it when data
     * changes; null until that sheet is first opened.
     */
    private View extraKeysView;
    private RemoteDetails remoteDetails;
    /**
     * Key list in the order the database returns the children; null until the first snapshot
     * arrives, and each key action checks it.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    private DatabaseReference remotekeyRef, msgRef, mqttValidationRef;
    /**
     * remoteKeyListener watches the key list; listener is the current record-status wait and is
     * replaced on each recording.
     */
    private ValueEventListener remoteKeyListener, listener;
    private SimpleArcDialog dialog;
    private RemoteUtil remoteUtil = new RemoteUtil();
    /**
     * Shared by the record-status listener and its timeout, so the timeout does nothing after a
     * reply.
     */
    private boolean isRecorded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv30_key_remote);
        context = this;
        // remoteDetails must come in the intent, because initView reads it with no null check.
        if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null)
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        msgRef = remoteUtil.getMsgReference(remoteDetails);
        initView();
        loadDataToView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText(CommonMethods.convertToFirstCapital("" + (remoteDetails.getRemoteName() != null ? remoteDetails.getRemoteName() : remoteDetails.getRemoteType())));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));

        power_ib = findViewById(R.id.power_ib);
        for (int id : MAIN_KEYS) {
            findViewById(id).setOnClickListener(this);
            findViewById(id).setOnLongClickListener(this);
        }
        findViewById(R.id.btn_06).setOnClickListener(this);
        findViewById(R.id.more_key_ib).setOnClickListener(this);
        // channels are sent as digit keys to the Wifinity controller only (ChannelListActivity)
        View genre = findViewById(R.id.genre_ib);
        genre.setOnClickListener(this);
        // The genre button is shown only when IRId starts with "I".
        genre.setVisibility(remoteDetails.getIRId() != null && remoteDetails.getIRId().startsWith("I") ? View.VISIBLE : View.GONE);

        // The progress dialog stays up until the first key snapshot or an error dismisses it.
        dialog = new DialogUtil().getSimpleArcDialog(context);
        dialog.show();
    }

    private void loadDataToView() {
        try {
            // All three ids are needed to build the key path; without them no listener is added
            // and key taps stay ignored.
            if (remoteDetails != null && remoteDetails.getRemoteId() != null && remoteDetails.getIRId() != null) {
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());
                remoteKeyListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (snapshot.exists()) {
                            // Each change rebuilds the list from scratch, so renames and
                            // timestamps written by this screen show up here too.
                            remoteKeyDetails = new ArrayList<>();
                            for (DataSnapshot key : snapshot.getChildren())
                                remoteKeyDetails.add(key.getValue(RemoteKeyDetails30.class));
                            // Both redraws depend on the new list; bindExtraKeys does nothing
                            // until the extra-key sheet has been opened.
                            setPowerStatus();
                            bindExtraKeys();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(context, "loadDataToView () :  " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private int extraStart() {
        // With a recorded keypad, extra key btn_17 (i = 2) maps to 27; without one it maps to 17.
        return remoteDetails.isNumberKeypadRecorded() ? 25 : 15;
    }

    // Power icon and tag from whichever of the two power keys was pressed last.
    private void setPowerStatus() {
        // Fewer than two keys means there is no on/off pair, so the icon stays as it is.
        if (remoteKeyDetails.size() < 2)
            return;
        RemoteKeyDetails30 on = remoteKeyDetails.get(0), off = remoteKeyDetails.get(1);
        // On pressed at 100 and off at 200 gives isOff, the power_off icon and tag "01". With no
        // off timestamp the state is on.
        boolean isOff = off.getTimestamp() != null && (on.getTimestamp() == null || off.getTimestamp() > on.getTimestamp());
        power_ib.setImageResource(isOff ? R.drawable.power_off : R.drawable.power_on);
        // onLongClick reads this tag to choose which power key to edit.
        power_ib.setTag(isOff ? "01" : "00");
    }

    // Sends the power key that was pressed less recently; the first press sends OFF.
    private void powerClickOperation() {
        // On at 100 and off at 200 sends on (0). On at 200 and off at 100 sends off (1). With only
        // on stamped it sends off.
        RemoteKeyDetails30 on = remoteKeyDetails.get(0), off = remoteKeyDetails.get(1);
        if (on.getTimestamp() == null && off.getTimestamp() == null)
            pressKey(1);
        else if (on.getTimestamp() == null || (off.getTimestamp() != null && on.getTimestamp() < off.getTimestamp()))
            pressKey(0);
        else
            pressKey(1);
    }

    private void pressKey(int index) {
        // keyIndex returns -1 for unknown or disabled keys, and this check drops them along with
        // any position past the list.
        if (remoteKeyDetails == null || index < 0 || index >= remoteKeyDetails.size())
            return;
        RemoteKeyDetails30 key = remoteKeyDetails.get(index);
        // The timestamp write re-fires remoteKeyListener, which is how the power icon follows the
        // last press.
        remotekeyRef.child("" + key.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
        remoteUtil.sendRemoteMessage(context, "" + key.getCommand(), msgRef, remoteDetails);
    }

    // List position of a key view, or -1.
    private int keyIndex(int viewId) {
        // Starts at 2 because positions 0 and 1 are the power keys, resolved by
        // powerClickOperation and onLongClick.
        for (int i = 2; i < MAIN_KEYS.length; i++)
            if (MAIN_KEYS[i] == viewId) return i;
        for (int i = 0; i < NUMBER_KEYS.length; i++)
            if (NUMBER_KEYS[i] == viewId) return remoteDetails.isNumberKeypadRecorded() ? 15 + i : -1;
        for (int i = 0; i < EXTRA_KEYS.length; i++)
            if (EXTRA_KEYS[i] == viewId) return extraStart() + i;
        return -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Handled before the empty-list check so the genre screen opens even before the keys load.
        if (id == R.id.genre_ib) {
            startActivity(new Intent(context, GenreActivity.class).putExtra("remoteDetails", remoteDetails));
            return;
        }
        if (remoteKeyDetails == null || remoteKeyDetails.isEmpty())
            return;
        if (id == R.id.power_ib) {
            powerClickOperation();
        } else if (id == R.id.btn_06) {
            if (remoteDetails.isNumberKeypadRecorded())
                showSheet(R.layout.number_key_pad, NUMBER_KEYS);
            else
                Toast.makeText(context, "keypad disabled", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.more_key_ib) {
            // The view is kept so later key data can relabel it; binding now labels it from the
            // list already loaded.
            extraKeysView = showSheet(R.layout.remote_extra_key1, EXTRA_KEYS);
            bindExtraKeys();
        } else {
            // Main, digit and extra keys from either sheet all end up here.
            pressKey(keyIndex(id));
        }
    }

    private View showSheet(int layout, int[] keys) {
        // Each call builds a new dialog.
        View view = LayoutInflater.from(context).inflate(layout, null);
        for (int id : keys) {
            // Wired to this activity so sheet keys share onClick and onLongClick with the main
            // keys.
            view.findViewById(id).setOnClickListener(this);
            view.findViewById(id).setOnLongClickListener(this);
        }
        Dialog sheet = new Dialog(context, R.style.MaterialDialogSheet);
        sheet.setContentView(view);
        sheet.setCancelable(true);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.show();
        return view;
    }

    // Extra keys: the stored name on each key, keys the remote does not have are hidden.
    private void bindExtraKeys() {
        if (extraKeysView == null || remoteKeyDetails == null)
            return;
        for (int i = 0; i < EXTRA_KEYS.length; i++) {
            TextView key = extraKeysView.findViewById(EXTRA_KEYS[i]);
            // Thirty keys with a recorded pad leave positions 25..29, so five extra keys show and
            // ten hide. Forty keys show all fifteen. Thirty keys without a pad start at 15 and
            // show all fifteen.
            int index = extraStart() + i;
            key.setVisibility(index < remoteKeyDetails.size() ? View.VISIBLE : View.GONE);
            if (index < remoteKeyDetails.size()) {
                String name = remoteKeyDetails.get(index).getNewKeyName();
                // Falls back from the user's name to the stored tag; if both are empty, the
                // layout's own text stays.
                if (name == null || name.equals(""))
                    name = remoteKeyDetails.get(index).getKeyTag();
                if (name != null && !name.equals(""))
                    key.setText(name);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // For power, the tag set in setPowerStatus picks the key a tap would send next: "01" (off
        // pressed last) gives on (0), otherwise off (1).
        int index = v.getId() == R.id.power_ib ? ("01".equals(power_ib.getTag()) ? 0 : 1) : keyIndex(v.getId());
        if (remoteKeyDetails != null && index >= 0 && index < remoteKeyDetails.size()) {
            final int finalIndex = index;
            // Returning false lets the view go on to show its context menu, and creating that menu
            // opens the edit sheet, so the sheet appears on this same long press. The index is
            // fixed at press time.
            v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                    getKeyEditDialog(finalIndex).show();
                }
            });
        }
        return false;
    }

    // Key sheet: rename (extra keys only) and record.
    private Dialog getKeyEditDialog(final int index) {
        // The index was range-checked in onLongClick.
        final RemoteKeyDetails30 key = remoteKeyDetails.get(index);
        Dialog sheet = new Dialog(context, R.style.MaterialDialogSheet);
        View view = LayoutInflater.from(context).inflate(R.layout.rename_key1, null);
        TextView renameTv = view.findViewById(R.id.rename_key_tv);
        final View renameLayout = view.findViewById(R.id.rename_ui_layout);
        final EditText renameEt = view.findViewById(R.id.rename_et);
        renameLayout.setVisibility(View.GONE);
        // The field starts with the custom name, or else the stored tag; the recorded command is
        // shown below it.
        renameEt.setText(key.getNewKeyName() != null && !key.getNewKeyName().equals("") ? key.getNewKeyName() : key.getKeyTag());
        ((TextView) view.findViewById(R.id.recorded_cmd_data_tv)).setText("" + key.getCommand());
        // Only extra keys can be renamed; the power, main and digit positions all lie below
        // extraStart().
        renameTv.setEnabled(index >= extraStart());
        renameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameLayout.setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameLayout.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.save_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameEt.getText().toString().length() > 0) {
                    // The write re-fires the key listener, which relabels the extra-key sheet if
                    // it is open.
                    remotekeyRef.child("" + key.getKeyid()).child("newKeyName").setValue(renameEt.getText().toString());
                    renameLayout.setVisibility(View.GONE);
                } else {
                    renameEt.setError("enter key name");
                }
            }
        });
        view.findViewById(R.id.record_key_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the key's record command, not its send command.
                recordMessage(key.getKeyRecordCommand());
            }
        });
        sheet.setContentView(view);
        sheet.setCancelable(true);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        return sheet;
    }

    private void recordMessage(String msg) {
        // Nothing is recorded without a signed-in user, or for one fixed account id.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1"))
            return;
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        // The command goes out first, then "aa" replaces it on the message node; the reply is
        // awaited on a separate validation node.
        msgRef.setValue(msg);
        msgRef.setValue("aa");
        checkRecordStatus(msg);
    }

    // Waits on the validation node for the device's echo of the record command ("...1F" = ready).
    public void checkRecordStatus(final String msg) {
        mqttValidationRef = remoteUtil.getRemoteKeyValidationRef();
        // A new recording drops the previous wait so that only one listener reacts.
        if (listener != null)
            mqttValidationRef.removeEventListener(listener);
        isRecorded = false;
        listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String response = snapshot.getValue(String.class);
                // Matches on the command without its last two characters. Sending "R0101AB" waits
                // for a reply starting "R0101": "R01011F" shows "Press Key to record", any other
                // ending shows the failure toast. Unrelated values are ignored.
                if (response == null || !response.startsWith(msg.substring(0, msg.length() - 2)))
                    return;
                isRecorded = true;
                mqttValidationRef.removeEventListener(this);
                // Clears the node after reading so this reply is not taken again by a later wait.
                mqttValidationRef.setValue("");
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, response.endsWith("1F") ? "Press Key to record " + response
                        : "Key not recorded successfully : Response :  " + response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // Captures this wait's listener so the timeout can tell whether a newer recording replaced
        // it.
        final ValueEventListener waiting = listener;
        // After 30 000 ms without a matching reply, the wait is dropped and "No response" is
        // shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the reply came, a newer recording took over, or onDestroy
                // cleared the ref.
                if (isRecorded || listener != waiting || mqttValidationRef == null)
                    return;
                mqttValidationRef.removeEventListener(waiting);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
            }
        }, 30000);
    }

    @Override
    public void messageUpdateCompleted() {
        // Called when a message send completes; hides the progress dialog.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remotekeyRef != null && remoteKeyListener != null)
            remotekeyRef.removeEventListener(remoteKeyListener);
        if (mqttValidationRef != null && listener != null)
            mqttValidationRef.removeEventListener(listener);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Cleared so a pending 30-second timeout sees null and returns.
        mqttValidationRef = null;
    }
}
