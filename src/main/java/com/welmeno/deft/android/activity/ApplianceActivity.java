/*
 * Shows the appliances of one room, chosen by the room id in the launching intent, as a live list
 * backed by Firebase Realtime Database. onCreate watches the room's sortType node, and every value
 * it reports rebuilds the appliance query through setUpApplianceUI. That method's child listener
 * keeps roomAppliances and the adapter in step as records are added, changed and removed. The menu
 * only writes the sort type back to the database, so a change returns through that same watcher. A
 * picked colour becomes a text command sent through DEFTMessageUtil, with a spinner that
 * messageUpdateCompleted closes, and connectivity callbacks toggle snackbars only between onResume
 * and onPause.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.DialogRunnable;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RunnableDialogInterface;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.fragment.UserApplianceAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;

public class ApplianceActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, DEFTMessageStatusInterface
        , CheckInternetConnections.InternetConnectionListener,
        ColorPickerDialogListener,RunnableDialogInterface {
    /**
     * Root reference taken from GlobalApplication in onCreate; every appliance query and deletion
     * starts from it.
     */
    private DatabaseReference localRef;
    private Context context;
    /**
     * Appliances in display order. Each listener callback edits this list in place and then
     * notifies the adapter at the same index, so list positions and adapter positions must stay
     * equal.
     */
    private ArrayList<RoomAppliance> roomAppliances;

    private TextView msgTV;
    private RecyclerView rvAppliance;


    private UserApplianceAdapter applianceAdapter;

    private Snackbar offlineModeSnackBar;
    private Snackbar tabOfflineSnackBar;
    private LinearLayout roomRootLayout;

    /**
     * Room whose appliances are listed. When the intent carries no id, no Firebase listener is
     * attached and the list stays empty.
     */
    private String selectedRoomId;
    private SimpleArcDialog dialog;
    private DatabaseReference sortTypeReference;
    private ValueEventListener sortTypeValueEventListener;
    /**
     * Kept beside applianceChildEventListener so the old listener can be detached before a new
     * query replaces it, and again in onDestroy.
     */
    private Query applianceQuery;

    private ChildEventListener applianceChildEventListener;
    private String TAG=ApplianceActivity.class.getSimpleName();
    public Handler handler = new Handler();
    public DialogRunnable dialogRunnable;
    /**
     * "None" (any case) keeps the room-filtered database order; every other value is handled as
     * alphabetical.
     */
    private String sortType="None";
    private DEFTMessageUtil deftMessageUtil=new DEFTMessageUtil();
    /**
     * Built lazily on the first showPopUpMessage call and reused after that.
     */
    private DatabaseReference popUpMessageRef;
    private ValueEventListener popUpMessageValueEventListener;
    private DialogUtil dialogUtil=new DialogUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_appliance);
        context = this;
        localRef = GlobalApplication.firebaseRef;
        // This spinner stays up until the first sort-type value reaches setAdapterData.
        dialog=dialogUtil.getSimpleArcDialog(ApplianceActivity.this);
        dialog.show();
        dialogRunnable=new DialogRunnable(ApplianceActivity.this);
        msgTV = (TextView) findViewById(R.id.txt_curtain);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        TextView title_tv=(TextView)findViewById(R.id.title_tv);
        title_tv.setText(CommonMethods.convertToFirstCapital("APPLIANCES"));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        roomRootLayout = (LinearLayout) findViewById(R.id.room_background_layout);
        // Both snackbars are built once here and later only shown or dismissed by
        // internetConnectionStatus. The indefinite length keeps them visible until that happens.
        offlineModeSnackBar = Snackbar.make(roomRootLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        tabOfflineSnackBar = Snackbar.make(roomRootLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        // getStringExtra returns null when the extra is absent, which skips all the listener setup
        // below.
        selectedRoomId=getIntent().getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        rvAppliance = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
        rvAppliance.addItemDecoration(dividerItemDecoration);
        rvAppliance.setLayoutManager(layoutManager);
        rvAppliance.setItemAnimator(new DefaultItemAnimator());
        if(selectedRoomId!=null){

            // Path is rooms/<uid>/roomdetails/<roomId>/sortType. It needs a signed-in user: with
            // none, getCurrentUser() returns null and getUid() throws.
            sortTypeReference=GlobalApplication.firebaseRef.child("rooms").
                    child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("roomdetails").child(""+selectedRoomId).child("sortType");
            // Firebase reports the current value once on attach, even when the node is missing,
            // and again on each change. So setUpApplianceUI runs at least once and runs again
            // whenever the sort type is switched.
            sortTypeValueEventListener = sortTypeReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing node leaves sortType unchanged, which is "None" on the first load.
                    if(snapshot!=null&&snapshot.exists()){
                        sortType=snapshot.getValue(String.class);
                    }
                    setUpApplianceUI();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // The popup watcher is attached only when a room was chosen.
            showPopUpMessage();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu for the options menu
        getMenuInflater().inflate(R.menu.appliance_sort_menu, menu);
        // Returning true makes the inflated sort menu visible.
        return true;
    }




    /**
     * Rebuilds the list from nothing. It empties the shared list, detaches the previous child
     * listener, picks a query by sortType and attaches a new listener. Firebase then replays every
     * matching record through onChildAdded, so calling this again is how a sort change takes
     * effect.
     */
    private void setUpApplianceUI() {

        try {

            // Clearing keeps the same list object that was handed to the adapter, instead of
            // swapping in a new one.
            if (roomAppliances != null && roomAppliances.size() > 0) {
                roomAppliances.clear();
            }
            if (roomAppliances == null) {
                roomAppliances = new ArrayList<>();
            }
            // Creates the adapter on the first call only.
            setAdapterData(roomAppliances);

            // Without this step the old listener would keep adding records into the cleared list
            // alongside the new one.
            if (applianceQuery != null && applianceChildEventListener != null) {
                applianceQuery.removeEventListener(applianceChildEventListener);
            }

            if(sortType.equalsIgnoreCase("none")){
                // Filters by roomId on the server, so children arrive already limited to this
                // room, in database order.
                applianceQuery = localRef.
                        child("ApplianceDetails").
                        child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .orderByChild("roomId")
                        .equalTo(selectedRoomId);
            }else {
                // With no equalTo, this returns every appliance of the user sorted by name, so
                // onChildAdded must filter by selectedRoomId itself.
                applianceQuery = localRef.
                        child("ApplianceDetails").
                        child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .orderByChild("applianceName");
            }

            // The empty-list message stays up until the first matching child arrives.
            msgTV.setVisibility(View.VISIBLE);
            rvAppliance.setVisibility(View.GONE);

            applianceChildEventListener = applianceQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    if (snapshot.exists()) {
                        RoomAppliance ra = snapshot.getValue(RoomAppliance.class);
                        // For one hard-coded account only, the record is swapped for the data
                        // DEFTMessageUtil returns for it, whenever that result is not null.
                        if(FirebaseAuth.getInstance().getCurrentUser()!=null&&
                                FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")){
                            RoomAppliance roomAppliance=deftMessageUtil.getGlobalAppApplianceData(ra);
                            if(roomAppliance!=null){
                                ra=roomAppliance;
                            }
                        }
                        // Remove incomplete entries that have neither a name nor a room
                        if(ra != null && ra.getHardwareId()!=null&&ra.getApplianceName()==null&&ra.getRoomId()==null){

                            // Records with a hardware id are keyed <hardwareId>_<id>; for example,
                            // H1 and 3 give H1_3.
                            localRef.
                                    child("ApplianceDetails").
                                    child(GlobalApplication.mAuth.getCurrentUser().getUid())
                                    .child(ra.getHardwareId()+"_"+ra.getId())
                            .removeValue();

                        }else if(ra !=null&&ra.getApplianceName()==null&&ra.getRoomId()==null){
                            // Records without a hardware id are keyed by roomId, slaveId and id
                            // joined with no separator.
                            localRef.
                                    child("ApplianceDetails").
                                    child(GlobalApplication.mAuth.getCurrentUser().getUid())
                                    .child(ra.getRoomId()+ra.getSlaveId()+ra.getId())
                                    .removeValue();
                        }

                        // Alphabetical path: only records of this room are kept. The scans below
                        // skip any record already listed, matching on the same composite keys used
                        // for deletion.
                        if(ra!=null&&ra.getRoomId()!=null&&ra.getRoomId().equals(selectedRoomId)&&!sortType.equalsIgnoreCase("none")) {
                            boolean isAvailable=false;
                            if(ra!=null&&ra.getHardwareId()!=null){
                                for (int count = 0; count < roomAppliances.size(); count++) {
                                    // Keys are compared ignoring case, so H1_3 and h1_3 count as
                                    // the same appliance.
                                    if ((roomAppliances.get(count).getHardwareId()+"_"+roomAppliances.get(count).getId()).equalsIgnoreCase(ra.getHardwareId()+"_"+ra.getId())) {
                                        isAvailable=true;
                                        break;
                                    }
                                }
                            }else {
                                for (int count = 0; count < roomAppliances.size(); count++) {
                                    if ((roomAppliances.get(count).getRoomId()+roomAppliances.get(count).getSlaveId() + roomAppliances.get(count).getId()).equalsIgnoreCase(ra.getRoomId()+ra.getSlaveId() + ra.getId())) {
                                        isAvailable=true;
                                        break;
                                    }
                                }
                            }

                            if(!isAvailable){

                                // Insert the appliance at its alphabetical position
                                int size = roomAppliances.size();
                                boolean isAdded=false;
                                // Looks for a pair of neighbours that bracket the new name,
                                // comparing lower-cased names; size is read before any insert.
                                // Example: with [apple, cherry] and banana, at count 0 apple <
                                // banana and cherry > banana, so banana goes to index 1. A
                                // one-item list never enters the loop, because size - 1 is 0.
                                for (int count = 0; count < size - 1; count++) {
                                    if (roomAppliances.get(count).getApplianceName().toLowerCase().compareTo(ra.getApplianceName().toLowerCase())<0) {
                                        if((roomAppliances.get(count+1).getApplianceName().toLowerCase().compareTo(ra.getApplianceName().toLowerCase())>0)) {
                                            roomAppliances.add(count+1, ra);
                                            applianceAdapter.notifyItemInserted(count + 1);
                                            isAdded=true;
                                        }
                                    }
                                }
                                // No bracketing pair was found. The new name then goes into an
                                // empty list, in front of the first name, or at the end: with
                                // [banana], apple lands at 0 and cherry is appended.
                                if(!isAdded){
                                    if(roomAppliances.size()==0){
                                        roomAppliances.add(ra);
                                        applianceAdapter.notifyItemInserted(0);
                                    }else if(ra.getApplianceName().toLowerCase().compareTo(roomAppliances.get(0).getApplianceName().toLowerCase())<0){
                                        roomAppliances.add(0,ra);
                                        applianceAdapter.notifyItemInserted(0);
                                    }else {
                                        roomAppliances.add(roomAppliances.size(), ra);
                                        applianceAdapter.notifyItemInserted(roomAppliances.size() - 1);
                                    }
                                }
                            }

                            // Any record of this room reaching this path makes the list visible,
                            // even when it was already listed.
                            msgTV.setVisibility(View.GONE);
                            rvAppliance.setVisibility(View.VISIBLE);
                        }else if(ra!=null&&sortType.equalsIgnoreCase("none")&&ra.getRoomId().equals(selectedRoomId)){
                            msgTV.setVisibility(View.GONE);
                            rvAppliance.setVisibility(View.VISIBLE);
                            int adapterIndex = roomAppliances.size();
                            roomAppliances.add(adapterIndex, ra);
                            applianceAdapter.notifyItemInserted(adapterIndex);
                        }
                    }
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    if (snapshot.exists()) {
                        // Replaces the matching entry in place, found by the composite key. A
                        // changed record that is not in the list is ignored.
                        RoomAppliance roomAppliance = snapshot.getValue(RoomAppliance.class);
                        if(roomAppliance!=null&&roomAppliance.getHardwareId()!=null) {
                            for (int count = 0; count < roomAppliances.size(); count++) {
                                if ((roomAppliances.get(count).getHardwareId()+"_"+roomAppliances.get(count).getId()).equalsIgnoreCase(roomAppliance.getHardwareId()+"_"+roomAppliance.getId())) {
                                    roomAppliances.set(count, roomAppliance);
                                    applianceAdapter.notifyItemChanged(count);
                                    break;
                                }
                            }
                        }else{
                            for (int count = 0; count < roomAppliances.size(); count++) {
                                if ((roomAppliances.get(count).getRoomId()+roomAppliances.get(count).getSlaveId() + roomAppliances.get(count).getId()).equalsIgnoreCase(roomAppliance.getRoomId()+roomAppliance.getSlaveId() + roomAppliance.getId())) {
                                    // Only entries without a hardware id are replaced here. So a
                                    // keyless update cannot overwrite a hardware-keyed entry that
                                    // shares its room, slave and id.
                                    if(roomAppliances.get(count).getHardwareId()==null){
                                        roomAppliances.set(count, roomAppliance);
                                        applianceAdapter.notifyItemChanged(count);
                                        break;
                                    }

                                }
                            }
                        }

                    }
                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {


                    if (snapshot.exists()) {
                        // Uses the same key choice as onChildChanged, and removes only the first
                        // match before notifying that position.
                        RoomAppliance roomAppliance = snapshot.getValue(RoomAppliance.class);
                        if(roomAppliance!=null&&roomAppliance.getHardwareId()!=null) {
                            for (int count = 0; count < roomAppliances.size(); count++) {
                                if ((roomAppliances.get(count).getHardwareId()+"_"+roomAppliances.get(count).getId()).equalsIgnoreCase(roomAppliance.getHardwareId()+"_"+roomAppliance.getId())) {
                                    roomAppliances.remove(count);
                                    applianceAdapter.notifyItemRemoved(count);
                                    break;
                                }
                            }
                        }else{

                            for (int count = 0; count < roomAppliances.size(); count++) {
                                if ((roomAppliances.get(count).getRoomId()+roomAppliances.get(count).getSlaveId() + roomAppliances.get(count).getId()).equalsIgnoreCase(roomAppliance.getRoomId()+roomAppliance.getSlaveId() + roomAppliance.getId())) {

                                    roomAppliances.remove(count);
                                    applianceAdapter.notifyItemRemoved(count);

                                    break;
                                }
                            }
                        }
                    }

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Moves only raise a toast; the list order is left as it is.
                    Toast.makeText(context, "" + snapshot, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(context, "" + error, Toast.LENGTH_SHORT).show();
                }
            });



        }catch(Exception e){
            // Any failure during setup, such as a signed-out user at getUid(), is shown as a toast
            // and leaves the list cleared.
            Toast.makeText(context,"exception : "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * In setUpApplianceUI the argument is roomAppliances itself.
     */
    private void setAdapterData(ArrayList<RoomAppliance> applianceLists) {
        if(applianceAdapter== null ) {
            applianceAdapter = new UserApplianceAdapter(applianceLists, context);
            rvAppliance.setAdapter(applianceAdapter);
        }else{
            // Here that list has just been cleared, so addAll adds nothing and only refreshes the
            // adapter.
            roomAppliances.addAll(applianceLists);
            applianceAdapter.notifyDataSetChanged();
        }
        // Showing and then dismissing leaves no spinner up, so the first call closes the one
        // opened in onCreate.
        showSimpleArcDialog(dialog);

        if(applianceLists.size()!=0){
            rvAppliance.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
        }else{
            msgTV.setVisibility(View.VISIBLE);
        }
        dismissSimpleArcDialog(dialog);
    }

    /**
     * Pads to three digits: 7 becomes "007" and 255 stays "255". Colour channels are 0-255, so
     * they always fit.
     */
    private String convertIntToString(int i) {

        return String.format("%03d", i);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void internetConnectionStatus(final boolean isConnected) {
        // Snackbars and views are touched only on the main thread, so the callback posts its work
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OffLineModeSnackbarListener.disableEnableView(isConnected,roomRootLayout);
                dismissSimpleArcDialog(dialog);

                if (isConnected) {

                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
                    // While offline, the master-disconnected snackbar is hidden so that only the
                    // no-internet one shows.
                    if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                        tabOfflineSnackBar.dismiss();
                    } if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.show();
                    }


                }

            }
        });


    }
    /**
     * The master-connection status is received but ignored; tabOfflineSnackBar is only ever
     * dismissed, in the offline branch above.
     */
    @Override
    public void tabConnectionStatus(boolean isConnected) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Connectivity listeners are registered only while the activity is in the foreground,
        // paired with onResume.
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu only writes the value. The sortType listener then sees the change and calls
        // setUpApplianceUI. The reference is null when no room was chosen, so nothing is written.
        if (id == R.id.alphabetical_menu) {
            if (sortTypeReference != null) {
                sortTypeReference.setValue("Alphabetical");
            }
            return true;
        } else if (id == R.id.none_menu) {
            if (sortTypeReference != null) {
                sortTypeReference.setValue("None");
            }
            return true;
        }

        // The toolbar's up arrow is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Watches a per-user message node and shows a dialog for each non-empty value it reports,
     * including the current value on attach.
     */
    public void showPopUpMessage() {

        try{

            if(popUpMessageRef==null){
                popUpMessageRef=GlobalApplication.firebaseRef.child("testPopUpMessage").
                        child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid()).
                        child("message");
            }
            popUpMessageValueEventListener =popUpMessageRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot!=null&&snapshot.exists()){
                        String message=snapshot.getValue(String.class);
                        // The literal value aa shows no popup, and no dialog is opened once the
                        // activity is finishing. Each later change opens a new dialog.
                        if(!message.equals("aa")&&!isFinishing()) {
                            Dialog alertDialog = getAlertDialog(""+message);
                            alertDialog.show();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }catch (Exception e){
            Toast.makeText(context,""+e.getMessage(),Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Builds the dialog without showing it; its Ok button only closes the dialog.
     */
    public Dialog getAlertDialog(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info Message ");
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // color is a packed ARGB int. Only its red, green and blue parts are used below.
        sendColorCommand("" + Integer.toHexString(color), color);
    }
    /**
     * Builds a colour command for the appliance held in UserApplianceAdapter.rgbObject and sends
     * it. For 0xFF1A2B3C, red is 26, green 43 and blue 60, giving ":00:026:043:060:0F" after the
     * appliance part.
     */
    private void sendColorCommand(String hexColor,int color) {
        // Message format: #l<appliance>:00:<red>:<green>:<blue>:0F with three-digit decimal channels
        int green=Color.green(color);
        int red=Color.red(color);
        int blue=Color.blue(color);
        // The appliance part is the constant 023 followed by id when slaveId is null. Otherwise it
        // is roomId+slaveId+id; for example, room R, slave 2 and id 5 give R25.
        String message="#l"+(UserApplianceAdapter.rgbObject.getSlaveId()==null?("023"+UserApplianceAdapter.rgbObject.getId()):(UserApplianceAdapter.rgbObject.getRoomId()+UserApplianceAdapter.rgbObject.getSlaveId()+UserApplianceAdapter.rgbObject.getId()))
                +":00:"+convertIntToString(red)+":"+convertIntToString(green)+":"+convertIntToString(blue)+":0F";
        // The spinner stays up until messageUpdateCompleted closes it.
        showSimpleArcDialog(dialog);
        if(deftMessageUtil==null){
            deftMessageUtil=new DEFTMessageUtil();
        }
        // context is this activity, which implements DEFTMessageStatusInterface, so status
        // callbacks return here.
        deftMessageUtil.sendMessage((DEFTMessageStatusInterface) context,message,UserApplianceAdapter.rgbObject);
        Log.d(TAG,"red : "+red+" green : "+green+" : blue"+blue);
    }

    @Override
    public void messageUpdateCompleted() {
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        if(applianceAdapter!=null){
            applianceAdapter.dismissDialog();
        }
    }
    public void showSimpleArcDialog(SimpleArcDialog dialog){
        // The isShowing check keeps a spinner that is already visible from being shown twice.
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }
    }
    public void dismissSimpleArcDialog(SimpleArcDialog dialog){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissSimpleArcDialog(dialog);

        if(GlobalApplication.waitDialog!=null&&GlobalApplication.waitDialog.isShowing()){
            GlobalApplication.waitDialog.dismiss();
        }

        // dialogRunnable may still be queued on handler; removing it stops it running after
        // destruction.
        if(handler!=null&&dialogRunnable!=null){
            handler.removeCallbacks(dialogRunnable);
        }
        if(dialog!=null){
            dialog=null;
        }
        if(roomAppliances!=null){
            roomAppliances=null;
        }
        // The child listener must be detached before roomAppliances is used again; with the list
        // now null, any later callback would fail.
        if(applianceQuery!=null&&applianceChildEventListener!=null){
            applianceQuery.removeEventListener(applianceChildEventListener);
        }
        if(sortTypeValueEventListener!=null&&sortTypeReference!=null){
            sortTypeReference.removeEventListener(sortTypeValueEventListener);
        }

        if(deftMessageUtil!=null){
            deftMessageUtil=null;
        }

        if(popUpMessageValueEventListener!=null&&popUpMessageRef!=null){
            popUpMessageRef.removeEventListener(popUpMessageValueEventListener);
        }

        // Cleared last, because the dismiss and detach steps above still run while it is set.
        context=null;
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

    @Override
    public void closeDailog() {
        if(applianceAdapter!=null) {
            applianceAdapter.dismissDialog();
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
