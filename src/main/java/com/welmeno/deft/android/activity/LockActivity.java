/*
 * Shows the signed-in user's locks from the Realtime Database as a vertical list and reacts to
 * internet status changes. onCreate sets up the toolbar and RecyclerView, then attaches two value
 * listeners to the same "Locks/<uid>/lockDetails" node. One listener deletes entries that carry
 * neither lockId nor lockName. The other rebuilds the LockDetails list and a fresh UserLockAdapter
 * on every change. Both listeners are removed in onDestroy, and the connection listeners are
 * registered only between onResume and onPause, so status callbacks reach this screen only while
 * it is in the foreground.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.UserLockAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.LockDetails;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the two listener interfaces, only internetConnectionStatus has an effect here;
 * tabConnectionStatus has an empty body.
 */
public class LockActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener , CheckInternetConnections.InternetConnectionListener {
    private Context context;
    /**
     * localRef is the root reference taken from GlobalApplication; lockRef is the node that
     * setUpLockUI reads to fill the list.
     */
    private DatabaseReference localRef , lockRef ;
    private RecyclerView rvAppliance ;
    private TextView msgTV;

    private TextView toolbarTitle;
    private Toolbar toolbar;

    private RecyclerView.Adapter adapterLock;
    /**
     * Both listeners are kept in fields so onDestroy can detach them from their references.
     */
    private  ValueEventListener  lockValueEventListener,lockListener ;
    /**
     * Points at the same path as lockRef but is used only by the cleanup listener registered in
     * removeIncompleteLocks().
     */
    private DatabaseReference  lockRef1;

    private SimpleArcDialog waitDialog;
    private LinearLayout roomRootLayout ;
    private Snackbar  tabOfflineSnackBar, offlineModeSnackBar ;


    /**
     * Stays null until the first data callback, after which each callback replaces it with a new
     * list.
     */
    private List<LockDetails> lockDetailsList;
    private RecyclerView.OnScrollListener lockScrollListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        context = this;
        // Must be assigned before setUpLockUI runs, because lockRef is derived from it.
        localRef = GlobalApplication.firebaseRef;

        rvAppliance = findViewById(R.id.recycler_view_user_appliance);
        msgTV = findViewById(R.id.txt_curtain);

        roomRootLayout = findViewById(R.id.room_background_layout);
        roomRootLayout = findViewById(R.id.room_background_layout);

        // Both snackbars are created once with indefinite duration, so they stay on screen until
        // internetConnectionStatus dismisses them.
        offlineModeSnackBar = Snackbar.make(roomRootLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        tabOfflineSnackBar = Snackbar.make(roomRootLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText("Gate/Locks");

        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(" Locks ");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        RecyclerView.ItemDecoration itemDecoration = new SceneDividerItemDecoration(context);
        rvAppliance.addItemDecoration(itemDecoration);
        rvAppliance.setLayoutManager(mLayoutManager);
        rvAppliance.setItemAnimator(new DefaultItemAnimator());

        // Remove Deleted Lock
        removeIncompleteLocks();
        // Both listeners fire on their own. When the cleanup deletes an entry, that change
        // triggers the list listener again and the list is rebuilt without it.
        setUpLockUI();
    }
    /**
     * Registers the cleanup listener only when a user with a uid is signed in. Any exception is
     * swallowed, which leaves lockRef1 null, and onDestroy tolerates that.
     */
    public void removeIncompleteLocks(){
        try{
            if(FirebaseAuth.getInstance()!=null && FirebaseAuth.getInstance().getCurrentUser()!=null
                    && FirebaseAuth.getInstance().getCurrentUser().getUid()!=null){

                lockRef1 = GlobalApplication.firebaseRef.child("Locks").child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).child("lockDetails");
                lockListener = lockRef1.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot!=null && dataSnapshot.exists() ){
                            for(DataSnapshot mainSnap : dataSnapshot.getChildren()){
                                if(mainSnap!=null  && mainSnap.exists() ){
                                    // Deletion needs both children missing. An entry holding only
                                    // lockState is removed, while one with lockId but no lockName
                                    // is kept.
                                    if( !mainSnap.hasChild("lockId")  &&
                                            !mainSnap.hasChild("lockName") ){
                                        // The removal changes the node and re-fires this listener.
                                        // On that second pass nothing matches, so the deletes do
                                        // not repeat.
                                        mainSnap.getRef().removeValue();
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
        }catch (Exception ed){

        }
    }

    /**
     * Shows a non-cancelable wait dialog before attaching the list listener. Unlike removeIncompleteLocks(), it
     * reads the uid from GlobalApplication.mAuth with no null check, so a signed-in user is a
     * precondition.
     */
    private void setUpLockUI(){
        waitDialog = new SimpleArcDialog(context);
        waitDialog.setTitle("Processing.....");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();

        lockRef = localRef.child("Locks").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("lockDetails");
        lockValueEventListener = lockRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on each callback means entries deleted remotely disappear from the
                // screen on the next rebuild.
                lockDetailsList = new ArrayList<>();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    String lockName = snapshot.child("lockName").getValue(String.class);
                    String lockId = snapshot.child("lockId").getValue(String.class);
                    // A missing lockState is read as false.
                    boolean Status = Boolean.TRUE.equals(snapshot.child("lockState").getValue(Boolean.class));
                    Integer toggle =  snapshot.child("lockToggle").getValue(Integer.class);
                    // Optional children fall back to defaults when absent: mocAvailable becomes
                    // false, type becomes "Lock" and brand becomes an empty string.
                    Boolean mocAvailable = false;
                    if(snapshot.child("mocAvailable").exists()){
                        mocAvailable = snapshot.child("mocAvailable").getValue(Boolean.class);
                    }
                    String type = "Lock";
                    if(snapshot.child("type").exists()) {
                        type = snapshot.child("type").getValue(String.class);
                    }
                    String brand = "";
                    if(snapshot.child("brand").exists()){
                        brand = snapshot.child("brand").getValue(String.class);
                    }
                    LockDetails  lockDetails = new LockDetails(lockName,lockId,Status,toggle, type, brand);
                    lockDetails.setMocAvailable(mocAvailable);
                    lockDetailsList.add(lockDetails);
                }
                if(lockDetailsList.size()!=0){
                    msgTV.setVisibility(View.GONE);

                    // The colour string is parsed as AARRGGBB, so alpha 0x40 gives 64 of 255
                    // opacity for the colour handed to the adapter.
                    adapterLock = new UserLockAdapter(context,lockDetailsList, Color.parseColor("#4021272b"));
                    rvAppliance.setAdapter(adapterLock);

                    // The dialog closes on the first callback that delivers data; later callbacks
                    // find it already hidden.
                    if (waitDialog.isShowing() && waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    // Scroll Listener
                    if (lockScrollListener != null) {
                        rvAppliance.removeOnScrollListener(lockScrollListener);
                    }
                    rvAppliance.addOnScrollListener(lockScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // onScrolled can also run during layout while the list is not being
                            // dragged; the state is then IDLE and the flag stays true.
                            if(recyclerView.getScrollState()==RecyclerView.SCROLL_STATE_IDLE){
                                GlobalApplication.isLockClickable = true;
                            } else {
                                GlobalApplication.isLockClickable = false;
                            }
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            if(newState==RecyclerView.SCROLL_STATE_IDLE){
                                GlobalApplication.isLockClickable = true;
                            }
                        }
                    });
                }else{
                    // An empty or missing node still dismisses the dialog and shows a message in
                    // place of the list.
                    if (waitDialog.isShowing() && waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    msgTV.setVisibility(View.VISIBLE);
                    msgTV.setText("You have not subscribe locks");
                }
            }
            // A cancelled read closes the dialog and shows the error message.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                msgTV.setVisibility(View.VISIBLE);
                msgTV.setText(databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Detaching both value listeners stops callbacks from reaching the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (lockRef != null && lockValueEventListener != null) {
            lockRef.removeEventListener(lockValueEventListener);
        }
        if(adapterLock!=null){
            adapterLock = null;
        }
        if(lockRef1!=null  && lockListener!=null ){
            lockRef1.removeEventListener(lockListener);
        }
    }

    /**
     * Every item is reported as handled; only the home arrow acts, and it routes through
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here and removal in onPause keep this activity in the shared listener sets
        // only while it is visible.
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
    public void tabConnectionStatus(boolean connected) {

    }

    /**
     * The status can arrive from any thread, so the view and snackbar work is posted to the UI
     * thread.
     */
    @Override
    public void internetConnectionStatus(final boolean InternetConnection) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Passes the status and the root layout to
                // OffLineModeSnackbarListener.disableEnableView.
                OffLineModeSnackbarListener.disableEnableView(InternetConnection, roomRootLayout);

                // Any status update closes the wait dialog, even if no lock data has arrived yet.
                if (waitDialog != null &&  waitDialog.isShowing())
                    waitDialog.dismiss();

                if (InternetConnection) {
                    if (offlineModeSnackBar != null &&  offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
                    // When offline, the master-disconnected bar is dismissed before the
                    // no-internet bar is shown, so the two indefinite bars do not stack.
                    if (tabOfflineSnackBar != null &&  tabOfflineSnackBar.isShown()) {
                        tabOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar != null &&  !offlineModeSnackBar.isShown())
                        offlineModeSnackBar.show();
                }
            }
        });
    }
}
