/*
 * Shows the signed-in user's schedulers, stored under mqttSchedular/<uid> in the realtime
 * database, as a live list built with FirebaseRecyclerAdapter. Each row shows the name, the time
 * in 12-hour form, three counts, seven weekday circles and an on/off switch. Tapping the switch
 * inverts the activated flag and rewrites the matching entry in schedularTime/<uid>/state. Delete
 * removes the scheduler from mqttSchedular, mqttSchedularCommand and mqttSchedularRoomDetails, and
 * drops its entries from the state and times lists. The adapter listens between onStart and
 * onStop, a cleanup listener stays attached until onDestroy, and connectivity callbacks registered
 * between onResume and onPause drive an offline snackbar.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.SchedularDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements both connection listener interfaces so the GlobalApplication connection checkers can
 * call back while this activity is registered, which is between onResume and onPause.
 */
public class SchedularActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {

    private String TAG = SchedularActivity.class.getSimpleName();
    /**
     * Raw-typed adapter over mqttSchedular/<uid>. It stays null when onCreate returns early
     * because no user is signed in, which is why onStart and onStop check it before use.
     */
    private FirebaseRecyclerAdapter cAdapter;
    private TextView msgTV;
    private RecyclerView rvAppliance;
    /**
     * Set to this activity in onCreate. Inner listeners use it for intents, popups, dialogs and
     * toasts.
     */
    private Context context;
    /**
     * Loading indicator. It is shown in onCreate and updateSchedulerState, and closed only through
     * dismissProgressDialog.
     */
    private SimpleArcDialog simpleArcDialog;
    private DialogUtil dialogUtil = new DialogUtil();
    private String uid;
    /**
     * schedularRef keeps the node watched by the cleanup listener so onDestroy can detach it.
     * localRef is the GlobalApplication root reference used to read and write scheduler data.
     */
    private DatabaseReference schedularRef, localRef;
    /**
     * Kept because addValueEventListener returns this instance, and removeEventListener in
     * onDestroy needs the same one.
     */
    private ValueEventListener schedularListener;
    private RelativeLayout roomRootLayout;
    /**
     * Both bars are indefinite, so they stay on screen until internetConnectionStatus dismisses
     * them.
     */
    private Snackbar offlineModeSnackBar, tabOfflineSnackBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedular);
        // Without a signed-in user only the layout is set. uid, the views and cAdapter all stay
        // unset.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        context = this;
        simpleArcDialog = dialogUtil.getSimpleArcDialog(context);
        // The dialog stays up until the first row binds, the list turns out empty, or a
        // connectivity callback arrives.
        simpleArcDialog.show();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(CommonMethods.convertToFirstCapital("SCHEDULERS "));
        setSupportActionBar(toolbar);
        ImageView del_iv = (ImageView) findViewById(R.id.delete_iv);
        del_iv.setVisibility(View.VISIBLE);
        rvAppliance = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
        msgTV = (TextView) findViewById(R.id.txt_curtain);
        roomRootLayout = (RelativeLayout) findViewById(R.id.room_background_layout);
        // Anchored on roomRootLayout, which is the same view that internetConnectionStatus passes
        // to disableEnableView.
        offlineModeSnackBar = Snackbar.make(roomRootLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        tabOfflineSnackBar = Snackbar.make(roomRootLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Must be assigned before setNewSceneUI, which builds the adapter query from localRef.
        localRef = GlobalApplication.firebaseRef;
        // add scene method call
        del_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AddSceneActivity in create mode with the next id. That id is one more than
                // the id of the last adapter item, or 1 when the list is empty. Example: the last
                // item has id "4", so 5 is passed. The last item in query order must hold the
                // highest id, and ids must parse as an int.
                Intent sceneIntent = new Intent(context, AddSceneActivity.class);
                sceneIntent.putExtra(Constant.SCHEDULAR_UPDATE_FLAG, false);
                // cAdapter is read at click time. It was created in setNewSceneUI, which runs
                // before any click can arrive.
                int childCount = cAdapter.getItemCount();
                if (childCount != 0) {
                    SchedularDetails l = (SchedularDetails) cAdapter.getItem(childCount - 1);
                    sceneIntent.putExtra(Constant.SCHEDULAR_ID, Integer.parseInt(l.getId()) + 1);
                } else {
                    sceneIntent.putExtra(Constant.SCHEDULAR_ID, 1);
                }
                startActivity(sceneIntent);

            }
        });
        // The cleanup listener is attached before the adapter is built. Both watch
        // mqttSchedular/<uid>.
        removeIncompleteSchedulers();
        // scene UI set
        setNewSceneUI();
    }

    /**
     * Attaches a persistent listener on mqttSchedular/<uid>. On every snapshot it removes each
     * child that has neither a days nor a name field, and keeps a child that has only one of the
     * two. Each removal changes the node and fires the listener again, and that second pass finds
     * nothing more to delete. The listener stays attached until onDestroy.
     */
    public void removeIncompleteSchedulers() {
        // remove incomplete schedulers that have neither days nor name
        schedularRef = GlobalApplication.firebaseRef.child("mqttSchedular").child("" + uid);
        schedularListener = schedularRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot st : dataSnapshot.getChildren()) {
                        if (st != null && st.exists()) {
                            // Both fields must be missing. For example, a child with days but no
                            // name is kept.
                            if (!st.hasChild("days") && !st.hasChild("name")) {
                                st.getRef().removeValue();
                            }
                        }
                    }
                }
            }

            // Database errors are ignored, so the cleanup simply stops.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

    }


    /**
     * Checks for null and for an already visible dialog, so repeated calls are harmless.
     * dismissProgressDialog uses the same guard in reverse.
     */
    private void showProgressDialog() {
        if (simpleArcDialog != null && !simpleArcDialog.isShowing()) {
            simpleArcDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
            simpleArcDialog.dismiss();
        }

    }

    /**
     * Builds a FirebaseRecyclerAdapter bound live to mqttSchedular/<uid>. It maps each child to
     * SchedularDetails and reuses MoodActivity.SceneHolder for the row views, then attaches the
     * adapter to the RecyclerView. Data only flows once onStart calls startListening.
     */
    private void setNewSceneUI() {

        DatabaseReference sceneRef = localRef.child("mqttSchedular").child(uid);
        FirebaseRecyclerOptions<SchedularDetails> options = new FirebaseRecyclerOptions.Builder<SchedularDetails>().setQuery(sceneRef, SchedularDetails.class).build();
        cAdapter = new FirebaseRecyclerAdapter<SchedularDetails, MoodActivity.SceneHolder>(options) {


            @NonNull
            @Override
            public MoodActivity.SceneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Reuses the scene_list_item1 row layout. attachToRoot is false because
                // RecyclerView attaches rows itself.
                View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_list_item1, parent, false);
                return new MoodActivity.SceneHolder(itemview);
            }

            @Override
            protected void onBindViewHolder(@NonNull MoodActivity.SceneHolder holder, int position, @NonNull SchedularDetails model) {
                // Closes the loading dialog when the first row binds. Later calls do nothing
                // because the dialog is no longer showing.
                dismissProgressDialog();
                // The name is optional in stored data. The cleanup listener only deletes entries
                // that lack both name and days.
                if (model.getName() != null)
                    holder.sceneNameTV.setText(CommonMethods.convertToFirstCapital(model.getName()));
                // convertTo12 turns "HH:mm" into "hh:mm a", for example "18:45" into "06:45 PM".
                // Input it cannot parse is shown unchanged.
                holder.timeTV.setText("" + convertTo12(model.getTime()));
                // The count reads are wrapped so that a failure while filling them is logged
                // instead of aborting the rest of the bind.
                try {
                    holder.lCountTV.setText("" + model.getApplianceCount());
                    holder.cCountTV.setText("" + model.getCurtainCount());
                    holder.rCountTV.setText("" + model.getRemoteCount());
                } catch (Exception e) {

                    Log.d(TAG, "Eception L : " + e.getMessage());
                }
                holder.sceneStatusIV.setImageResource(R.drawable.ic_schedule_color_96dp);
                // The switch image reflects the stored activated flag. A tap writes the inverse
                // through updateSchedulerState, and the resulting data change rebinds this row
                // with the new image.
                if (model.isActivated()) {
                    holder.sceneOperationIV.setImageResource(R.drawable.mn_switch_on);
                } else {
                    holder.sceneOperationIV.setImageResource(R.drawable.mn_switch_off);
                }
                holder.sceneOperationIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // model is the snapshot bound to this row, so the toggle inverts the value
                        // it had at its last bind.
                        updateSchedulerState(model);
                    }
                });
                holder.dots_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // A new popup is built on every tap. The click listener is attached right
                        // after show() and still receives the menu clicks.
                        PopupMenu p = new PopupMenu(context, view);
                        p.getMenuInflater().inflate(R.menu.scene_menu, p.getMenu());
                        p.show();
                        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    // Delete and edit are only allowed while the scheduler is
                                    // inactive. Otherwise getDialog1 asks the user to deactivate
                                    // it first.
                                    case R.id.delete:
                                        if (!model.isActivated()) {
                                            getDialog(model).show();
                                        } else {
                                            getDialog1(model).show();
                                        }

                                        return true;
                                    case R.id.edit:
                                        if (!model.isActivated()) {
                                            // Edit mode passes the whole model with the update
                                            // flag set to true, unlike the add button, which
                                            // passes false and a new id. putExtra with this object
                                            // requires SchedularDetails to be Serializable or
                                            // Parcelable.
                                            Intent intent = new Intent(context, AddSceneActivity.class);
                                            intent.putExtra(Constant.SCHEDULAR_DETAILS, model);
                                            intent.putExtra(Constant.SCHEDULAR_UPDATE_FLAG, true);
                                            startActivity(intent);
                                        } else {
                                            getDialog1(model).show();
                                        }
                                        return true;
                                    default:
                                        return false;
                                }

                            }
                        });
                    }
                });
                // days holds full English day names. Each circle is highlighted when its name is
                // in the list, with matching exact and case-sensitive. Example:
                // ["Monday","Friday"] highlights only monTV and friTV. A null or empty list clears
                // all seven, which also resets circles left over on a recycled row.
                if (model.getDays() != null && model.getDays().size() != 0) {
                    ArrayList<String> daysArrayList = model.getDays();
                    if (daysArrayList == null) {
                        return;
                    }
                    boolean isTrue = false;
                    //sunday    Monday  Tuesday  Wednesday Thursday Friday Saturday

                    isTrue = daysArrayList.contains("Sunday");
                    setSelectionStateToTextView(holder.sunTV, isTrue);

                    isTrue = daysArrayList.contains("Monday");
                    setSelectionStateToTextView(holder.monTV, isTrue);

                    isTrue = daysArrayList.contains("Tuesday");
                    setSelectionStateToTextView(holder.tueTv, isTrue);

                    isTrue = daysArrayList.contains("Wednesday");
                    setSelectionStateToTextView(holder.wedTV, isTrue);

                    isTrue = daysArrayList.contains("Thursday");
                    setSelectionStateToTextView(holder.thusTV, isTrue);

                    isTrue = daysArrayList.contains("Friday");
                    setSelectionStateToTextView(holder.friTV, isTrue);

                    isTrue = daysArrayList.contains("Saturday");
                    setSelectionStateToTextView(holder.satTV, isTrue);

                } else {
                    setSelectionStateToTextView(holder.sunTV, false);
                    setSelectionStateToTextView(holder.monTV, false);
                    setSelectionStateToTextView(holder.tueTv, false);
                    setSelectionStateToTextView(holder.wedTV, false);
                    setSelectionStateToTextView(holder.thusTV, false);
                    setSelectionStateToTextView(holder.friTV, false);
                    setSelectionStateToTextView(holder.satTV, false);
                }
            }

            // Runs after each batch of data changes. When the list is empty no row will bind, so
            // the loading dialog is closed here and the placeholder message is shown.
            @Override
            public void onDataChanged() {
                super.onDataChanged();

                if (getItemCount() == 0) {
                    dismissProgressDialog();
                    msgTV.setVisibility(View.VISIBLE);
                    msgTV.setText(CommonMethods.convertToFirstCapital("No Scheduler Available"));
                } else {
                    msgTV.setVisibility(View.GONE);
                }
            }
        };


        // Sets up a vertical list with divider decoration and the default animator. The adapter is
        // attached last.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
        rvAppliance.addItemDecoration(dividerItemDecoration);
        rvAppliance.setLayoutManager(mLayoutManager);
        rvAppliance.setItemAnimator(new DefaultItemAnimator());
        rvAppliance.setAdapter(cAdapter);
    }

    /**
     * Selected days get the circular_day_selection background, and the others get
     * circular_white_btn.
     */
    private void setSelectionStateToTextView(TextView textView, boolean isTrue) {
        if (isTrue)
            textView.setBackground(getResources().getDrawable(R.drawable.circular_day_selection));
        else
            textView.setBackground(getResources().getDrawable(R.drawable.circular_white_btn));
    }

    /**
     * Toggles a scheduler and mirrors the change into schedularTime/<uid>/state, whose children
     * are "id:flag" strings. One read of state is made. Its callback first inverts activated under
     * mqttSchedular, then rewrites the first state entry whose id part matches. Example: for id
     * "3" while active, activated becomes false and "3:true" becomes "3:false". The mqttSchedular
     * write happens even when state is missing. Exceptions thrown while setting up the read are
     * swallowed.
     */
    private void updateSchedulerState(final SchedularDetails schedularDetails) {
        try {
            // For one fixed uid the toggle returns at once, showing no dialog and making no write.
            if (uid.equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                return;
            }
            // The dialog is closed in both callbacks of the read below.
            showProgressDialog();

            final DatabaseReference ref1 = GlobalApplication.firebaseRef.child("schedularTime").
                    child(uid).
                    child("state");

            ref1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    dismissProgressDialog();
                    localRef.child("mqttSchedular").
                            child(uid).
                            child(schedularDetails.getId()).child("activated").setValue(!schedularDetails.isActivated());
                    // This holds the new state as text, the inverse of the bound model's flag.
                    String activated = schedularDetails.isActivated() ? "false" : "true";
                    if (!dataSnapshot.exists()) {
                        return;
                    }
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }
                    for (DataSnapshot sc : dataSnapshot.getChildren()) {
                        if (sc.exists()) {
                            String key = sc.getKey();
                            String value = sc.getValue(String.class);
                            if (value == null || key == null) {
                                continue;
                            }
                            // Only the part before the first colon is compared. For example,
                            // "12:true" gives "12", so it does not match id "1".
                            List<String> items = Arrays.asList(value.split(":"));
                            String id = items.get(0);
                            if (id.equals(schedularDetails.getId())) {
                                // The existing child key is kept, so the entry stays at the same
                                // position in state.
                                ref1.child("" + key).setValue(schedularDetails.getId() + ":" + activated);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    dismissProgressDialog();
                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception ignored) {
        }

    }

    /**
     * Detaches the cleanup listener, which otherwise keeps deleting entries after the activity is
     * gone. The adapter was already stopped in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (dialogUtil != null)
            dialogUtil = null;
        if (schedularRef != null && schedularListener != null) {
            schedularRef.removeEventListener(schedularListener);
        }
    }

    /**
     * Parses 24-hour "HH:mm" and formats it as "hh:mm a" in the default locale, for example
     * "00:15" into "12:15 AM". A null input returns null. A parse failure prints the stack trace
     * and returns the input unchanged. SimpleDateFormat is lenient by default, so "25:00" rolls
     * over to "01:00 AM".
     */
    private String convertTo12(String input) {


        String output = input;
        Date dateObj = null;
        if (input != null) {
            try {
                SimpleDateFormat sdfSource = new SimpleDateFormat("HH:mm"); // input dateformat
                SimpleDateFormat sdfDestination = new SimpleDateFormat("hh:mm a"); // output dateformat
                dateObj = sdfSource.parse(input);
                System.out.println(sdfDestination.format(dateObj));
                return "" + sdfDestination.format(dateObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    // asks to deactivate the scheduler first
    public Dialog getDialog1(final SchedularDetails model) {
        // Information only. The OK handler is empty because AlertDialog closes itself when a
        // button is clicked. It is shown for both delete and edit of an active scheduler.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Schedular Deactivate ");
        alertDialogBuilder.setMessage("deactivate  " + model.getName() + " Schedular First !!");
        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });


        return alertDialogBuilder.create();
    }

    //remove scene
    public Dialog getDialog(final SchedularDetails model) {
        // Confirmation dialog. Delete removes the scheduler from every node listed below. Each
        // removal is started independently, and only the mqttSchedular one reports back with a
        // toast.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Delete Scene  ");
        alertDialogBuilder.setMessage("Would you like to Delete Scene " + model.getName() + " ?");
        alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks the flag of the model that was bound when the dialog was built.
                if (!model.isActivated()) {
                    // delete current scheduler
                    localRef.child("mqttSchedular").
                            child(GlobalApplication.mAuth.getCurrentUser().getUid()).
                            child("" + model.getId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(context, model.getName() + " Schedular deleted ", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Removes this scheduler's children under mqttSchedularCommand and
                    // mqttSchedularRoomDetails without waiting for them to complete.
                    GlobalApplication.firebaseRef.child("mqttSchedularCommand").
                            child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                            child(model.getId()).removeValue();
                    GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").
                            child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                            child(model.getId()).removeValue();
                    // state is read as a whole list of "id:flag" strings. The first entry whose id
                    // part equals the model id is removed, and the list is written back. Example:
                    // ["1:true","3:false"] with id "3" becomes ["1:true"].
                    final DatabaseReference ref1 = GlobalApplication.firebaseRef.child("schedularTime").
                            child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                            child("state");


                    ref1.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot == null || !dataSnapshot.exists() || dataSnapshot.getValue() == null) {
                                return;
                            }
                            // The cast relies on the stored value being array-like.
                            ArrayList<String> temp = (ArrayList<String>) dataSnapshot.getValue();
                            for (int i = 0; i < temp.size(); i++) {
                                String value = temp.get(i);
                                List<String> items = Arrays.asList(value.split(":"));

                                String id = items.get(0);

                                if (id.equals(model.getId())) {
                                    // Only the first match is removed. The break also stops the
                                    // loop before it continues over shifted indexes.
                                    temp.remove(i);
                                    break;
                                }
                            }

                            // The whole list is written back, so the remaining entries are
                            // renumbered from 0.
                            ref1.setValue(temp);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                    // times entries are comma-separated, and the id is the text after the first
                    // colon in the last comma field. Example: "a,b,c:7" gives last field "c:7",
                    // and items.get(1) is "7".
                    final DatabaseReference ref2 = GlobalApplication.firebaseRef.child("schedularTime").
                            child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                            child("times");


                    ref2.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot == null || !dataSnapshot.exists() || dataSnapshot.getValue() == null) {
                                return;
                            }
                            ArrayList<String> temp = (ArrayList<String>) dataSnapshot.getValue();
                            for (int i = 0; i < temp.size(); i++) {

                                String value = temp.get(i);
                                List<String> items = Arrays.asList(value.split(","));

                                String value1 = items.get(items.size() - 1);
                                items = Arrays.asList(value1.split(":"));
                                String id = items.get(1);
                                if (id.equals(model.getId())) {
                                    temp.remove(i);
                                    break;
                                }
                            }

                            // As with state, the whole list is rewritten and the remaining entries
                            // shift down one index.
                            ref2.setValue(temp);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                } else {
                    Toast.makeText(context, "Deactivate Schedular First ", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Cancel only closes the dialog.
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        return alertDialogBuilder.create();
    }


    /***
     * recyclerview method start
     **/
    @Override
    protected void onStart() {
        // The adapter listens only while the activity is visible. Each start reloads the query and
        // triggers onDataChanged.
        super.onStart();
        if (cAdapter != null) {
            cAdapter.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cAdapter != null) {
            cAdapter.stopListening();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
        }
        // Returns true for every item, so no menu selection falls through to the superclass.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground. onPause removes the same instance from both
        // checkers.
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {

    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {

        // The work is posted to the UI thread because it changes views, the dialog and the
        // snackbars.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, roomRootLayout);
                // Any connectivity callback closes the loading dialog, whether or not data has
                // arrived.
                dismissProgressDialog();
                if (isMobileConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
                    // When offline, the master-disconnected bar is replaced by the no-internet
                    // bar. When online, only the no-internet bar is hidden.
                    if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                        tabOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.show();
                    }
                }
            }
        });

    }
}
