/*
 * Lets the signed-in user list, add, edit and delete lock and gate-controller records stored in
 * the Firebase Realtime Database under Locks/<uid>/lockDetails, each keyed by its id. onCreate
 * shows a blocking progress dialog, wires the form in getViews, then loadLocks attaches a value
 * listener that rebuilds the static lockIndex and gateIndex id lists and dismisses that dialog.
 * setListData binds a FirebaseRecyclerAdapter to the same reference, so it must run after
 * loadLocks assigns it. The add form proposes a free id from those lists and validates typed ids
 * against them before writing, and deletes from the popup menu feed back through the same
 * listener.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.SlaveFragment;
import com.welmeno.deft.android.model.LockDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddLockActivity extends AppCompatActivity {

    private EditText cName, cIdET, extraEt;
    private Button addBtn;
    private DatabaseReference reference;
    private RecyclerView listView;
    /**
     * Raw-typed adapter that mirrors the lockDetails node; it starts listening in setListData and
     * again in onStart, and stops in onStop.
     */
    private FirebaseRecyclerAdapter adapter1;
    /**
     * These exact strings are shown in the spinner, compared with getSelectedItem, and written as
     * the record's "type" field, so "Gate Controller" must stay identical to the string loadLocks
     * tests for.
     */
    private final String[] LOCKTYPE = {"Lock", "Gate Controller"};
    private Context context;
    /**
     * Ids already in use, rebuilt from scratch on every database change: lock keys parsed whole,
     * gate keys reduced to their third character. Both stay null until the first snapshot arrives.
     */
    public static ArrayList<Integer> lockIndex, gateIndex;
    private ImageView addApplianceIV;
    private SimpleArcDialog dialog;
    private MaterialSpinner lTypeSpinner;
    private CheckBox moc_cb;
    /**
     * Kept so onDestroy can detach the value listener, which FirebaseRecyclerAdapter's start/stop
     * calls do not manage.
     */
    private ValueEventListener lockListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lock);
        context = this;
        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Shown before any view setup; it is only dismissed once the first lockDetails snapshot
        // arrives or the read is cancelled, so the user cannot act on empty id lists.
        dialog.show();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title_tv = findViewById(R.id.title_tv);
        String title = "Locks ";
        title = CommonMethods.convertToFirstCapital(title);
        title_tv.setText(title);
        setSupportActionBar(toolbar);
        final View saveView = findViewById(R.id.save_tv);
        // The shared toolbar's save action has no use on this screen, so it is hidden.
        saveView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getViews();
        loadLocks();
    }

    private void getViews() {
        try {
            addApplianceIV = findViewById(R.id.add_appliance);
            listView = findViewById(R.id.list);
            cName = findViewById(R.id.txtItem);
            lTypeSpinner = findViewById(R.id.appliance_type_spinner);
            extraEt = findViewById(R.id.extra_et);
            cIdET = findViewById(R.id.id_et);
            addBtn = findViewById(R.id.btnAdd);
            moc_cb = findViewById(R.id.moc_cb);

            // A vertical list with the project's divider decoration between rows.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            listView.setLayoutManager(manager);
            SceneDividerItemDecoration decoration = new SceneDividerItemDecoration(context);
            listView.addItemDecoration(decoration);
            ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, LOCKTYPE);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            lTypeSpinner.setAdapter(dataAdapter);

            lTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    int position = i;
                    // A position of -1 is treated as no type chosen: the form fields and add
                    // button are hidden and the spinner shows an error.
                    if (position == -1) {
                        lTypeSpinner.setError("select type");
                        cName.setVisibility(View.GONE);
                        cIdET.setVisibility(View.GONE);
                        extraEt.setVisibility(View.GONE);
                        addBtn.setVisibility(View.GONE);
                    } else {
                        cName.setVisibility(View.VISIBLE);
                        cIdET.setVisibility(View.VISIBLE);
                        extraEt.setVisibility(View.VISIBLE);
                        addBtn.setVisibility(View.VISIBLE);
                        // Every type change clears the form, then pre-fills a suggested id from
                        // the current index lists.
                        cName.setText("");
                        cIdET.setText("");
                        extraEt.setText("");
                        lTypeSpinner.setError(null);
                        if (lTypeSpinner.getSelectedItem().equals("Lock")) {
                            moc_cb.setVisibility(View.VISIBLE);
                            // For locks the id is the lowest free number; with lockIndex [0, 1, 3]
                            // getLockID returns 2, so the field shows "2".
                            cIdET.setText("" + getLockID(lockIndex));
                        } else {
                            moc_cb.setVisibility(View.GONE);
                            // Gate ids are "09" plus a gate number; with gateIndex [1, 2]
                            // getGateID returns 2, so the field shows "093", and with no gates it
                            // shows "091".
                            cIdET.setText("09" + (getGateID(gateIndex) + 1));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    lTypeSpinner.setError("select type");
                    cName.setVisibility(View.GONE);
                    cIdET.setVisibility(View.GONE);
                    moc_cb.setVisibility(View.GONE);
                    extraEt.setVisibility(View.GONE);
                    addBtn.setVisibility(View.GONE);
                }
            });


            addApplianceIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reveals the type spinner with no selection, which routes through the -1
                    // branch above and keeps the rest of the form hidden until a type is picked.
                    lTypeSpinner.setVisibility(View.VISIBLE);
                    lTypeSpinner.setSelection(-1);
                    moc_cb.setChecked(false);
                }
            });

            cName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error set here is read again by the add button, which refuses to save
                    // while cName carries any error.
                    if (s.length() > 0) {
                        cName.setError(null);
                    } else {
                        cName.setError("enter lock name");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            cIdET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error left on cIdET decides whether the add button writes, so these
                    // checks are the only id validation before saving.
                    if (lTypeSpinner.getSelectedItem().equals("Lock")) {
                        // Lock ids must be exactly one character and not already in lockIndex;
                        // typing "3" when lockIndex holds 3 flags a duplicate.
                        if (s.length() > 0 && s.length() < 2) {
                            if (lockIndex.contains(Integer.parseInt("" + s))) {
                                cIdET.setError("lock id already available");
                            } else {
                                cIdET.setError(null);
                            }
                        } else {
                            cIdET.setError("lock id must be single digit");
                        }
                    } else {
                        // Gate ids must be three characters beginning "09"; only the third
                        // character is checked against gateIndex, so "092" clashes when gate 2
                        // already exists.
                        if (s.length() == 3 && !s.toString().startsWith("09")) {
                            cIdET.setError("please use 09 to assign slave !!");
                        } else if (s.length() > 0 && s.length() == 3) {
                            if (gateIndex.contains(Integer.parseInt("" + s.charAt(2)))) {
                                cIdET.setError("gate id already available");
                            } else {
                                cIdET.setError(null);
                            }
                        } else {
                            cIdET.setError("gate id must be three digit");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    try {
                        // The dialog is shown first and each branch below dismisses it again,
                        // except the write path, which leaves that to the completion callback.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                        if (cName.getText() == null || cName.getText().toString().equals("") || cName.getError() != null) {
                            cName.setError("enter lock name");
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else if (cIdET.getError() == null && cName.getText() != null && !cName.getText().toString().equals("")) {
                            String name = cName.getText().toString();
                            Map<String, Object> taskMap = new HashMap<>();
                            // The record is stored under a child keyed by the id text, so saving
                            // an id that already exists replaces that record whole.
                            taskMap.put("lockId", "" + cIdET.getText().toString());
                            taskMap.put("lockName", name);
                            taskMap.put("lockState", false);
                            // New records always start unlocked with a toggle count of 0; brand
                            // comes from the free-text extra field.
                            taskMap.put("lockToggle", 0);
                            taskMap.put("brand", extraEt.getText().toString());
                            taskMap.put("type", lTypeSpinner.getSelectedItem());
                            taskMap.put("mocAvailable", moc_cb.isChecked());
                            reference.child("" + cIdET.getText().toString()).setValue(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    try {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (task.isSuccessful()) {
                                            // Only a successful write hides the form; on failure
                                            // it stays visible so the user can retry.
                                            setViewVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // These resets run right after the write is queued, not after it
                            // completes, so the fields are cleared even if the write later fails.
                            view.setVisibility(View.VISIBLE);
                            cName.setText("");
                            cIdET.setText("");
                            extraEt.setText("");
                            lTypeSpinner.setSelection(0);
                        } else if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                    }
                }

            });

        } catch (Exception e) {
            Toast.makeText(context, "getViews() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies one visibility to the whole add form and resets the spinner to its first entry
     * before hiding it.
     */
    private void setViewVisibility(int status) {
        cName.setVisibility(status);
        cIdET.setVisibility(status);
        addBtn.setVisibility(status);
        extraEt.setVisibility(status);
        lTypeSpinner.setSelection(0);
        moc_cb.setVisibility(status);
        lTypeSpinner.setVisibility(status);
    }

    private void loadLocks() {
        try {
            // Fails with a caught exception if no user is signed in; the reference is reused by
            // setListData and the add and delete actions.
            reference = GlobalApplication.firebaseRef.child("Locks").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("lockDetails");
            lockListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    lockIndex = new ArrayList<>();
                    gateIndex = new ArrayList<>();
                    // The dialog is dismissed on every snapshot, including the first, which is
                    // what ends the wait started in onCreate.
                    dialog.dismiss();
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            if (dataSnapshot1 != null && dataSnapshot1.exists()) {
                                // Children whose type is "Gate Controller" contribute the digit at
                                // key index 2, so key "093" adds 3; all others, including records
                                // with no type field, have their whole key parsed as a lock
                                // number.
                                if (dataSnapshot1.child("type").exists() && dataSnapshot1.child("type").getValue(String.class).equals("Gate Controller")) {
                                    gateIndex.add(Integer.parseInt("" + dataSnapshot1.getKey().charAt(2)));
                                } else {
                                    lockIndex.add(Integer.parseInt(dataSnapshot1.getKey()));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Called right after the listener is attached, without waiting for data, because the
            // adapter only needs the reference.
            setListData();
        } catch (Exception e) {
            Toast.makeText(context, "addLock () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setListData() {
        try {
            FirebaseRecyclerOptions<LockDetails> options =
                    new FirebaseRecyclerOptions.Builder<LockDetails>()
                            .setQuery(reference, LockDetails.class)
                            .build();

            // Reuses SlaveFragment's row holder and appliance layout, so the lock fields are
            // mapped onto appliance-named views.
            adapter1 = new FirebaseRecyclerAdapter<LockDetails, SlaveFragment.ViewHolder>(options) {
                @NonNull
                @Override
                public SlaveFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.appliance_list_item, parent, false);
                    return new SlaveFragment.ViewHolder(view);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    // If the index lists know of more ids than the adapter currently holds, a full
                    // refresh is forced to catch the adapter up.
                    if (lockIndex != null && gateIndex != null && lockIndex.size() + gateIndex.size() > getItemCount()) {
                        adapter1.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onBindViewHolder(@NonNull final SlaveFragment.ViewHolder holder, int position, @NonNull final LockDetails model) {

                    try {
                        holder.applianceNameTV.setText("" + model.getLockName());
                        holder.applianceType.setVisibility(View.VISIBLE);
                        holder.applianceID.setVisibility(View.VISIBLE);
                        holder.applianceID.setText("" + model.getLockId());
                        // The dimmable indicator from the shared row layout has no meaning for
                        // locks and is hidden.
                        holder.dimmableStatus.setVisibility(View.GONE);
                        // Records written without a type field are shown as "Lock", matching how
                        // loadLocks files them.
                        if (model.getType() == null) {
                            holder.applianceType.setText("Lock");
                        } else {
                            holder.applianceType.setText("" + model.getType());
                        }

                        holder.rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupMenu popup = new PopupMenu(context, v);
                                popup.getMenuInflater().inflate(R.menu.scene_menu, popup.getMenu());
                                popup.show();
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                // ApplianceEdit receives mocAvailable under the
                                                // "dimmable" key, and a missing type is sent as
                                                // lowercase "lock".
                                                Intent intent = new Intent(context, ApplianceEdit.class);
                                                intent.putExtra("appName", "" + model.getLockName());
                                                intent.putExtra("id", model.getLockId());
                                                intent.putExtra("dimmable", model.isMocAvailable());
                                                intent.putExtra("type", "" + (model.getType() != null ? model.getType() : "lock"));
                                                startActivity(intent);
                                                return true;
                                            case R.id.delete:
                                                // Deleting removes the child keyed by the lock id;
                                                // the value listener then rebuilds the index lists,
                                                // freeing that id for the next suggestion.
                                                reference.child("" + model.getLockId()).removeValue();
                                                return true;
                                            default:
                                                return false;
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {

                        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Listening starts here as well as in onStart because onCreate builds the adapter only
            // after onStart's check would have run.
            if (adapter1 != null) {
                adapter1.startListening();
                adapter1.notifyDataSetChanged();
                listView.setAdapter(adapter1);
            }

        } catch (Exception e) {
            Toast.makeText(context, "setListData() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Lowest lock id, starting at 0, not yet in the list
    private int getLockID(ArrayList<Integer> listID) {
        // Scans upward from 0 and stops at the first number not in the list, capped at the list
        // size; with [0, 1, 2] every value matches and it returns 3, and an empty list gives 0.
        int result = 0;
        while (result < listID.size()) {
            if (listID.contains(result)) {
                result++;
            } else {
                break;
            }
        }
        return result;
    }

    // Count of consecutive gate ids in use starting at 1; the caller adds 1 for the next free one
    private int getGateID(ArrayList<Integer> listID) {
        // Like getLockID but tests result + 1, so it counts gates 1, 2, … in unbroken order; with
        // [1, 3] it stops at 1 and the caller suggests gate 2.
        int result = 0;
        while (result < listID.size()) {
            if (listID.contains(result + 1)) {
                result++;
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter1 != null) {
            adapter1.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter1 != null) {
            adapter1.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The value listener stays attached through onStop, so it is detached only when the
        // activity is destroyed.
        if (reference != null && lockListener != null) {
            reference.removeEventListener(lockListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so the item is consumed whether or not it was the home
        // button.
        return true;
    }
}
