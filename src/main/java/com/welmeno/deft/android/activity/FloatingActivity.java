/*
 * Lists the signed-in user's automation rules stored under mqttIFTT/<uid> in Firebase. The user
 * can switch each rule on or off, read its if and then text, and open AddRoutine to edit a rule or
 * create one. onCreate wires the views, starts a persistent listener that prunes rule nodes, and
 * binds a FirebaseRecyclerAdapter whose query is narrowed to one sensor when a sensor rule extra
 * arrives. A loading dialog shown at start is closed by the first row bind, by an empty result or
 * by a two-second timeout. onDestroy detaches the adapter, the prune listener and the timeout.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.IFTTTDetails;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

/**
 * Implements both connection listener interfaces, but only the internet callback changes the
 * screen; the tab callback is left empty.
 */
public class FloatingActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {
    private RecyclerView recyclerView;
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;
    /**
     * Raw-typed handle to the adapter built in setAdapterData; the add button reads its item
     * count, and onDestroy stops it.
     */
    private FirebaseRecyclerAdapter cAdapter;
    /**
     * Shared by the add button and every row click; each handler builds a fresh Intent here just
     * before filling and starting it, so isRuleAllowed depends on the add handler having set it
     * first.
     */
    private Intent intent;
    private TextView msgTV, titleTV;
    private ImageView addIV;
    /**
     * Loading indicator created and shown in initView, then dismissed from several places: the
     * first row bind, an empty result, the timeout runnable, and toggle completion.
     */
    private SimpleArcDialog dialog;
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Reference and listener kept together so onDestroy can detach the prune listener that removeIncompleteRules
     * attaches.
     */
    private DatabaseReference coreRef;
    private ValueEventListener coreListener;
    /**
     * Created with the activity on the main thread, so the posted timeout runs on the UI thread
     * and may touch the dialog and show a Toast.
     */
    private Handler handler = new Handler();
    /**
     * Fires 2000 ms after initView posts it; it acts only if the loading dialog is still up,
     * meaning no row was bound and no empty result arrived in that time.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Toast.makeText(FloatingActivity.this, "taking too time to load !!", Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Order matters: initView assigns recyclerView, msgTV, addIV and dialog, and removeIncompleteRules, the click
     * listener and setAdapterData all read them afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating);
        initView();
        removeIncompleteRules();
        // The add flow reads the rule tree once with a single-value event and passes its child
        // count (0 when the node is absent) to isRuleAllowed, which then launches AddRoutine.
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(FloatingActivity.this, AddRoutine.class);
                int itemCount = cAdapter.getItemCount();
                GlobalApplication.firebaseRef
                        .child("mqttIFTT")
                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                if (dataSnapshot != null && dataSnapshot.exists()) {
                                    Long count = dataSnapshot.getChildrenCount();
                                    isRuleAllowed(count);
                                } else {
                                    isRuleAllowed(0L);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Toast.makeText(FloatingActivity.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        setAdapterData();

    }

    /**
     * Fills the Intent prepared by the add button for create mode: an empty rule id and an update
     * flag of false. If this screen was opened with sensor rule data, that parcel is forwarded so
     * the new rule is tied to the same sensor.
     */
    public void isRuleAllowed(long count) {
        intent.putExtra(Constant.RULE_ID, "");
        intent.putExtra(Constant.RULE_UPDATE_FLAG, false);
        if (getIntent() != null && getIntent().hasExtra("" + Constant.SENSOR_RULE_DATA)) {
            intent.putExtra("" + Constant.SENSOR_RULE_DATA, (Parcelable) getIntent().getParcelableExtra(Constant.SENSOR_RULE_DATA));
        }
        startActivity(intent);
    }

    /**
     * Attaches a persistent listener, so every change under the user's rule node re-runs the
     * sweep, including the change caused by its own removals. The listener is attached only when a
     * current user with a uid exists.
     */
    public void removeIncompleteRules() {
        try {
            if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                coreRef = GlobalApplication.firebaseRef.child("mqttIFTT").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                coreListener = coreRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            for (DataSnapshot node : dataSnapshot.getChildren()) {
                                // remove nodes that carry none of the rule fields
                                if (node != null && node.exists()) {
                                    // A node is kept when it has any one of ruleId, operator or
                                    // ifStatement, so only nodes with none of them are removed.
                                    if (node.hasChild("ruleId") || node.hasChild("operator") || node.hasChild("ifStatement")) {

                                    } else {
                                        DatabaseReference databaseReference = node.getRef();
                                        databaseReference.removeValue();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the list query and adapter; it must run after initView because it uses recyclerView,
     * msgTV and dialog. Any exception, such as a null current user, is shown as a Toast and the
     * list stays unbound.
     */
    private void setAdapterData() {
        try {
            Query query = null;
            // With a sensor rule extra, only rules whose sensorId equals the sensor's id as a
            // string are listed; for example, id 7 matches sensorId "7". Otherwise every rule
            // under the user's node is listed.
            if (getIntent().hasExtra("" + Constant.SENSOR_RULE_DATA)) {
                IfSensorDetails ifSensorDetails = getIntent().getParcelableExtra("" + Constant.SENSOR_RULE_DATA);
                query = GlobalApplication.firebaseRef.child("mqttIFTT").child(GlobalApplication.mAuth.getCurrentUser().getUid()).orderByChild("sensorId").equalTo("" + ifSensorDetails.getId());
            } else {
                query = GlobalApplication.firebaseRef.child("mqttIFTT").child(GlobalApplication.mAuth.getCurrentUser().getUid());
            }

            FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<IFTTTDetails>()
                    .setQuery(query, IFTTTDetails.class)
                    .build();

            // FirebaseUI maps each child of the query to an IFTTTDetails and keeps the rows in
            // step with the database while it is listening.
            cAdapter = new FirebaseRecyclerAdapter<IFTTTDetails, IFTTTHolder>(options) {

                @NonNull
                @Override
                public IFTTTHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
                    View view = LayoutInflater.from(group.getContext()).inflate(R.layout.ifttt_item_list, group, false);
                    return new IFTTTHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull IFTTTHolder holder, int position, @NonNull IFTTTDetails model) {
                    // The first bound row means data has arrived, so the loading dialog is closed
                    // here rather than when the load finishes.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (holder != null && model != null) {
                        // Rows with an empty or missing name fall back to the rule id, for example
                        // " Rule : r12".
                        if (model.getRuleName() != null && !model.getRuleName().equals("")) {
                            holder.ruleNameTV.setText(CommonMethods.convertToFirstCapital(" " + model.getRuleName()));
                        } else {
                            holder.ruleNameTV.setText(" Rule : " + model.getRuleId());
                        }
                        holder.cretedByTV.setText("Created By : " + model.getCreatedBy());
                        holder.icon_IV.setImageResource(R.drawable.ic_functions_color_24dp);
                        // The switch image only reflects the stored state; pressing it writes the
                        // new value, and the icon changes when the adapter rebinds with the
                        // updated data.
                        if (model.isState()) {
                            holder.ruleActivationIV.setImageResource(R.drawable.mn_switch_on);
                        } else {
                            holder.ruleActivationIV.setImageResource(R.drawable.mn_switch_off);
                        }

                        holder.ifTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getDialog("" + model.getIfStatement(), "If Statement ").show();
                            }
                        });

                        holder.thenTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getDialog("" + model.getThenStatement(), "Then Statement ").show();
                            }
                        });

                        // Toggling writes the negation of the bound model's state to the same rule
                        // id in two trees, mqttIFTT and ifttt. For example, a rule bound with
                        // state true gets false in both. The loading dialog stays up until the
                        // ifttt write completes.
                        holder.ruleActivationIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // the excluded account may not toggle rules
                                if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("EXCLUDED_USER_UID_PLACEHOLDER")) {
                                    if (dialog != null && !dialog.isShowing()) {
                                        dialog.show();

                                    }
                                    // This write has no completion listener, so its result is not
                                    // reported to the user.
                                    GlobalApplication.firebaseRef
                                            .child("mqttIFTT")
                                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(model.getRuleId())
                                            .child("state")
                                            .setValue(!model.isState());

                                    GlobalApplication.firebaseRef
                                            .child("ifttt")
                                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(model.getRuleId())
                                            .child("state")
                                            .setValue(!model.isState()).addOnCompleteListener(new OnCompleteListener<Void>() {

                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            // On completion the dialog closes whether or not the
                                            // write succeeded, and a failed write shows its
                                            // exception text in a Toast.
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            if (!task.isSuccessful()) {
                                                Toast.makeText(FloatingActivity.this, "" + task.getException(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }


                            }
                        });
                        // Tapping the row body opens AddRoutine in update mode, passing the rule
                        // id, whether a sensor created the rule, and the sensor id.
                        holder.RL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent = new Intent(FloatingActivity.this, AddRoutine.class);
                                intent.putExtra(Constant.RULE_ID, model.getRuleId());
                                intent.putExtra(Constant.RULE_UPDATE_FLAG, true);
                                intent.putExtra(Constant.IS_RULE_CREATED_BY_SENSOR, model.isCreatedBySensor());
                                intent.putExtra(Constant.SENSOR_ID, model.getSensorId());
                                startActivity(intent);
                            }
                        });
                    }

                }

                // Called after each batch of changes. With zero rows it closes the loading dialog
                // and shows the "No rule available" message in place of the list; otherwise the
                // list is shown.
                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    if (getItemCount() <= 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        msgTV.setVisibility(View.VISIBLE);
                        msgTV.setText("No rule available !!");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        msgTV.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            };
            // Listening starts before the adapter is attached; onDestroy calls stopListening to
            // release the query listener.
            cAdapter.startListening();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(this);
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(cAdapter);

        } catch (Exception ex) {
            Toast.makeText(this, " Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a confirmation dialog for deleting a rule. Delete removes the rule id from the
     * iftttEditData, ifttt and mqttIFTT trees; only the mqttIFTT removal reports success or its
     * error message in a Toast.
     */
    public Dialog getDialog(IFTTTDetails model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingActivity.this);
        builder.setTitle("Delete Rule  ");
        builder.setMessage("Would you like to Delete Rule " + model.getRuleId() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DatabaseReference databaseReference = GlobalApplication.firebaseRef.child("mqttIFTT").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(model.getRuleId());
                DatabaseReference databaseReference1 = GlobalApplication.firebaseRef.child("ifttt").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(model.getRuleId());
                DatabaseReference iftttEditRef = GlobalApplication.firebaseRef.child("iftttEditData").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(model.getRuleId());

                iftttEditRef.removeValue();
                databaseReference1.removeValue();
                databaseReference.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            Toast.makeText(FloatingActivity.this, "Delete Successfully ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FloatingActivity.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * Read-only viewer for a rule's if or then text. The text is made selectable so the user can
     * copy it, and "OK" simply closes the dialog.
     */
    public Dialog getDialog(String ifThenStatment, String title) {
        TextView txt = new TextView(this);
        txt.setText("" + ifThenStatment);
        txt.setTextIsSelectable(true);
        txt.setPadding(20, 10, 10, 10);
        AlertDialog.Builder builder = new AlertDialog.Builder(FloatingActivity.this);
        builder.setTitle("" + title);
        builder.setView(txt);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }


    /**
     * Sets up the toolbar with a back arrow and clears the backgrounds of the rl and appbr views.
     * It looks up the views the rest of the class uses and shows the loading dialog together with
     * its two-second timeout.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            findViewById(R.id.rl).setBackground(null);
            findViewById(R.id.appbr).setBackground(null);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        // The view with id delete_iv is made visible here and gets the add handler in onCreate.
        addIV = (ImageView) findViewById(R.id.delete_iv);
        addIV.setVisibility(View.VISIBLE);
        dialog = dialogUtil.getSimpleArcDialog(this);
        dialog.show();
        // Both snackbars are indefinite, so they stay until internetConnectionStatus dismisses
        // them.
        tabOfflineSnackBar = Snackbar.make(findViewById(R.id.cordinator_layout), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(findViewById(R.id.cordinator_layout), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        handler.postDelayed(runnable, 2000);

        titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(CommonMethods.convertToFirstCapital("ROUTINES"));
        recyclerView = (RecyclerView) findViewById(R.id.appliance_rv);
        msgTV = (TextView) findViewById(R.id.msgTV);
    }

    @Override
    public void tabConnectionStatus(boolean isTabConnected) {

    }

    /**
     * The callback is switched onto the UI thread before it touches views or snackbars. The
     * coordinator layout is handed to OffLineModeSnackbarListener.disableEnableView together with
     * the connection flag.
     */
    @Override
    public void internetConnectionStatus(boolean isConnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinator_layout);
                OffLineModeSnackbarListener.disableEnableView(isConnected, coordinatorLayout);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Online hides only the no-internet snackbar. Offline hides the tab-disconnected
                // snackbar and shows the no-internet one if it is not already visible.
                if (isConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true for every item, so any menu selection counts as handled; only the home arrow
     * triggers back navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Undoes what onCreate started: it stops the adapter's query listener, cancels a pending
     * timeout so it cannot run after the activity is gone, and detaches the prune listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cAdapter != null) {
            cAdapter.stopListening();
        }
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (dialogUtil != null) {
            dialogUtil = null;
        }
        if (coreRef != null && coreListener != null) {
            coreRef.removeEventListener(coreListener);
        }

    }

    /**
     * Row views for one rule, looked up once when the row is inflated so that each bind only sets
     * values and click handlers.
     */
    public static class IFTTTHolder extends RecyclerView.ViewHolder {
        /**
         * define all holder views
         */

        public ImageView icon_IV, ruleActivationIV, dots_iv;
        public TextView ruleNameTV, ifTV, thenTV, cretedByTV;
        public RelativeLayout RL;

        /**
         * The view ids must exist in ifttt_item_list, the layout inflated in onCreateViewHolder.
         */
        public IFTTTHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                icon_IV = (ImageView) itemView.findViewById(R.id.app_image);
                ruleActivationIV = (ImageView) itemView.findViewById(R.id.switch2_IV);
                dots_iv = (ImageView) itemView.findViewById(R.id.dots_iv);

                ruleNameTV = (TextView) itemView.findViewById(R.id.app_name);
                ifTV = (TextView) itemView.findViewById(R.id.if_tv);
                thenTV = (TextView) itemView.findViewById(R.id.then_tv);
                cretedByTV = (TextView) itemView.findViewById(R.id.creted_by_tv);

                RL = (RelativeLayout) itemView.findViewById(R.id.RL);
            }

        }
    }
}
