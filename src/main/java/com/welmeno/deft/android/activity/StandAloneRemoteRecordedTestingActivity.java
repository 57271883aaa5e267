/*
 * Lets the user try the stored code sets for one remote type and brand, one at a time, and confirm
 * one. onCreate counts the entries under a database branch chosen by the hardware ID prefix and
 * shows the position as "current/total". The arrows and No move a one-based position. The power
 * card reads the command stored at that position minus one and writes it to a message node for
 * this user and device. Yes passes the same zero-based index to SaveRecordedRemoteActivity, and
 * the position and total are the state every click path shares.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

/*
 This class represents the view for testing a recorded remote signal that will be used as a stand-alone remote
 for controlling appliances
*/
public class StandAloneRemoteRecordedTestingActivity extends AppCompatActivity implements View.OnClickListener {
    private String remoteType; // Type of the remote
    private String remoteTypeName; // Name of the remote type
    private String hardwareId; // Hardware ID of the device linked to the remote
    private String brand; // Brand of the remote
    private String remoteId; // ID of the remote
    private String roomId; // ID of the room where the remote is located
    private TextView remoteNumberTV; // TextView displaying the current remote number
    /**
     * Stays 0 until the count query answers with existing data; while it is 0, neither the arrows
     * nor the No button can move the position past 1.
     */
    private int remoteCount = 0; // Number of recorded remotes available
    private ImageView leftArrowIV; // ImageView representing the left arrow
    private ImageView rightArrowIV; // ImageView representing the right arrow
    /**
     * One-based position shown to the user; every database key and the "index" extra use
     * currentCount - 1, so position 1 reads child "0".
     */
    private int currentCount = 1; // Currently selected remote number
    private TextView yesBtn; // button to record yes
    private TextView noBtn; // button to record no
    private Toolbar toolbar; // Toolbar for the activity
    private TextView toolbarTitle; // TextView displaying the title in the toolbar
    private CardView powerBtn; // CardView representing the power button
    private Context context; // Context of the activity
    private SimpleArcDialog dialog; // Dialog for loading

    private void initView() {
        yesBtn = findViewById(R.id.yes_btn);
        noBtn = findViewById(R.id.no_btn);
        powerBtn = findViewById(R.id.round_card);
        remoteNumberTV = findViewById(R.id.remote_number_tv);
        leftArrowIV = findViewById(R.id.left_arrow_iv);
        rightArrowIV = findViewById(R.id.right_arrow_iv);
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
        powerBtn.setOnClickListener(this);
        // Clicks on the number text reach onClick but match no case, so only the trailing
        // middle-position check runs for them.
        remoteNumberTV.setOnClickListener(this);
        leftArrowIV.setOnClickListener(this);
        rightArrowIV.setOnClickListener(this);
        // Both arrows start hidden; the right one appears only when the count query finds more
        // than one entry.
        leftArrowIV.setVisibility(View.GONE);
        rightArrowIV.setVisibility(View.GONE);
    }
    // Called when the activity is created
    // This method initializes the activity, sets its content view, retrieves extras from the intent,
    // and initializes views and details
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_alone_remote_recorded_testing);
        context = this;
        if (getIntent() != null) {
            remoteType = getIntent().getStringExtra("remoteType");
            remoteTypeName = getIntent().getStringExtra("remoteTypeName");
            brand = getIntent().getStringExtra("brand");
            hardwareId = getIntent().getStringExtra("hardwareId");
            remoteId = getIntent().getStringExtra("remoteId");
            roomId = getIntent().getStringExtra("roomId");
        }
        initDialog();
        initView();
        setToolBarDetails();
        // Runs last because its callback writes to the counter text and the right arrow, which
        // initView must already have looked up.
        remoteRecordStatus();
    }
    // Initializes the ArcDialog for displaying loading
    private void initDialog() {
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // Not cancellable by touch or back, so the spinner stays until a database callback, the
        // 700 ms timer or onBackPressed closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
    // Sets up the toolbar and its title
    private void setToolBarDetails() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText("Remote Record  ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
    // Checks the status of recorded remotes in the Firebase database and updates the UI accordingly
    private void remoteRecordStatus() {
        DatabaseReference databaseReference = null;
        // The hardware ID prefix picks the database branch; a null ID or any other prefix leaves
        // the reference null, so nothing is queried and remoteCount stays 0. Prefixing with ""
        // turns a null type name or brand into the key "null".
        if (hardwareId != null && hardwareId.startsWith("I00")) {
            databaseReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("" + remoteTypeName).child("" + brand);
        } else if (hardwareId != null && hardwareId.startsWith("I01")) {
            databaseReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("" + remoteTypeName).child("" + brand);
        }
        if (databaseReference != null) {
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // The number of stored entries becomes the total; for example, 3 children
                        // give "1/3" and show the right arrow, while 1 child gives "1/1" with no
                        // arrows.
                        remoteCount = (int) snapshot.getChildrenCount();
                        remoteNumberTV.setText(currentCount + "/" + remoteCount);
                        if (remoteCount > 1) {
                            rightArrowIV.setVisibility(View.VISIBLE);
                        } else {
                            rightArrowIV.setVisibility(View.GONE);
                        }
                    } else {
                        // No total is set here, so remoteCount keeps its earlier value and the
                        // counter text is left unchanged.
                        Toast.makeText(context, "No remote Found !!", Toast.LENGTH_SHORT).show();
                    }
                }

                // Read errors are ignored, leaving the counter and the arrows as they were.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }
    // Overrides the back button press behavior
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes a still-showing spinner so its window is not left attached to the finishing
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }
    // Called when an item in the options menu is selected
    // This method handles the back button press behavior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // Called when a view is clicked. This method handles the logic for remote navigation,
    // sending recorded commands, and starting the SaveRecordedRemoteActivity based on the view's ID
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_arrow_iv:
                // Stepping back stops at 1; for example, from 2/3 one tap gives 1/3, hides the
                // left arrow and shows the right one.
                if (currentCount > 1) {
                    currentCount--;
                }
                remoteNumberTV.setText(currentCount + "/" + remoteCount);
                if (currentCount == 1) {
                    rightArrowIV.setVisibility(View.VISIBLE);
                    leftArrowIV.setVisibility(View.GONE);
                } else {
                    leftArrowIV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.no_btn:
                // Move on to the next recorded remote
                if (currentCount < remoteCount) {
                    currentCount++;
                    remoteNumberTV.setText(currentCount + "/" + remoteCount);
                }
                // On the last entry the right arrow hides; for example, No at 2/3 moves to 3/3,
                // hides the right arrow and shows the left one because the total exceeds one.
                if (currentCount == remoteCount) {
                    if (remoteCount > 1) {
                        leftArrowIV.setVisibility(View.VISIBLE);
                    }
                    rightArrowIV.setVisibility(View.GONE);
                } else {
                    rightArrowIV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.right_arrow_iv:
                if (currentCount < remoteCount) {
                    currentCount++;
                }
                remoteNumberTV.setText(currentCount + "/" + remoteCount);
                // At the last entry only the left arrow stays; before that the right arrow remains
                // shown.
                if (currentCount == remoteCount) {
                    leftArrowIV.setVisibility(View.VISIBLE);
                    rightArrowIV.setVisibility(View.GONE);
                } else {
                    rightArrowIV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.round_card:
                // The spinner covers the lookup; the fallback branch below closes it at once when
                // the hardware ID matches neither prefix.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                DatabaseReference databaseReference = null;
                if (hardwareId != null && hardwareId.startsWith("I00")) {
                    // The path is branch, type name, brand, zero-based position, then the fixed
                    // key "000"; for example, position 2 reads child "1".
                    databaseReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("" + remoteTypeName)
                            .child("" + brand).child("" + (currentCount - 1)).child("000");
                } else if (hardwareId != null && hardwareId.startsWith("I01")) {
                    databaseReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("" + remoteTypeName)
                            .child("" + brand).child("" + (currentCount - 1)).child("000");
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "no record found against this remote !!", Toast.LENGTH_SHORT).show();
                }
                if (databaseReference != null) {
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (snapshot != null && snapshot.exists()) {
                                // The spinner was closed just above and the send reopens it for
                                // its own short wait; a missing "command" child yields null, which
                                // is passed on unchanged.
                                String command = snapshot.child("command").getValue(String.class);
                                sendRecordedCommand(command);
                            } else {
                                Toast.makeText(context, "no data found", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // On a cancelled read only the spinner closes, and the user gets no
                            // message.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.yes_btn:
                Intent intent = new Intent(context, SaveRecordedRemoteActivity.class);
                intent.putExtra("remoteType", "" + remoteType);
                intent.putExtra("remoteTypeName", "" + remoteTypeName);
                intent.putExtra("brand", "" + brand);
                // The zero-based index of the shown entry. Type, type name and brand are
                // stringified, so null arrives as "null", while the three IDs are passed as they
                // are.
                intent.putExtra("index", currentCount - 1);
                intent.putExtra("hardwareId", hardwareId);
                intent.putExtra("remoteId", remoteId);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
                break;
        }
        // Runs after every click: any middle position, such as 2 of 3, shows both arrows and
        // overrides a single-arrow state set in the cases above.
        if (currentCount > 1 && currentCount < remoteCount) {
            leftArrowIV.setVisibility(View.VISIBLE);
            rightArrowIV.setVisibility(View.VISIBLE);
        }
    }
    // Sends a recorded command to the remote device
    private void sendRecordedCommand(String command) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // The spinner closes after 700 ms even if the write has not completed; the completion
        // listener also closes it, whichever comes first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 700);
        // The node key joins the signed-in user's UID and the hardware ID with an underscore; a
        // null current user would throw here.
        DatabaseReference reference = GlobalApplication.firebaseRef
                .child("wifinityMessage").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + hardwareId).child("message");
        reference.setValue(command).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only a failed write gives feedback, showing the exception text as a toast.
                if (task == null || !task.isSuccessful()) {
                    Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A second write to the same node follows at once. Writes apply in the order issued, so
        // the node ends holding "aa" after the command, and only the first write reports back
        // through the listener above.
        reference.setValue("aa");
    }
}
