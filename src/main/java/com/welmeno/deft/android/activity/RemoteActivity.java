/*
 * Shows the signed-in user's remotes for the current room in a Firebase-backed list, and lets the
 * user open, rename, delete or add one. onCreate builds one shared progress dialog (mDialog) that
 * most flows show and hide. When a user is signed in and GlobalApplication.roomID is non-empty,
 * onCreate binds a FirebaseRecyclerAdapter to that user's "remote" node, and onStart/onStop start
 * and stop its listening. A long press builds a context menu and stores the row's model in
 * remoteDetails, which the rename and delete handlers read afterwards, so the menu must be built
 * before an item is chosen. Deleting removes the remote node, then its "remoteKey1" entry and
 * supported-appliance references, and rewrites the index-aligned remoteId/remoteName/remoteType
 * lists under "wifinityDevices".
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.operations.RemoteOperations;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;

/**
 * Implements both connection listener interfaces: only the internet callback changes the screen,
 * while the tab callback is empty.
 */
public class RemoteActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {

    /**
     * Raw-typed adapter that is null until setRemoteList builds it, which is why onStart and
     * onStop check it before use.
     */
    private FirebaseRecyclerAdapter adapter1;
    private Snackbar offlineModeSnackBar;
    private RelativeLayout relativeLayout;
    private TextView msgTv, toolbarTitle;
    /**
     * Shared progress dialog: shown in onCreate and again by the rename and delete flows, and
     * dismissed by the adapter's first data callback, by write completions and on errors.
     */
    private SimpleArcDialog mDialog;
    private RecyclerView remoteRecyclerView;
    /**
     * Set in onCreate to the uid path and then reassigned by removeIncompleteRemotes(), so onDestroy detaches
     * remoteListener from the reference that removeIncompleteRemotes() built.
     */
    private DatabaseReference remoteRef;
    private Context context;
    /**
     * Model of the row whose context menu was built last; onContextItemSelected, the rename dialog
     * and the delete dialog all act on this value.
     */
    private RemoteDetails remoteDetails;
    private Snackbar tabOfflineSnackBar;
    private String TAG = RemoteActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Handle returned by addValueEventListener, kept only so onDestroy can remove the listener.
     */
    private ValueEventListener remoteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        try {
            context = RemoteActivity.this;
            // The progress dialog is shown before any data is requested, and the adapter's
            // onDataChanged closes it once the first query result arrives.
            mDialog = new SimpleArcDialog(context);
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            mDialog.setConfiguration(configuration);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            relativeLayout = findViewById(R.id.RL);
            context = RemoteActivity.this;
            // Both snackbars use LENGTH_INDEFINITE, so each stays on screen until
            // internetConnectionStatus dismisses it.
            offlineModeSnackBar = Snackbar.make(relativeLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
            tabOfflineSnackBar = Snackbar.make(relativeLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);

            toolbar =findViewById(R.id.toolbar);
            toolbarTitle = findViewById(R.id.title_tv);
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("REMOTES "));
            setSupportActionBar(toolbar);

            // The layout's save view has no role on this screen, so it is hidden.
            View save_tv =  findViewById(R.id.save_tv);
            save_tv.setVisibility(View.GONE);
            // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so
            // these calls must stay after that line.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            remoteRecyclerView = findViewById(R.id.appliance_RV);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(RemoteActivity.this, LinearLayoutManager.VERTICAL, false);
            remoteRecyclerView.setLayoutManager(mLayoutManager);
            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
            remoteRecyclerView.addItemDecoration(dividerItemDecoration);

            msgTv = findViewById(R.id.msgTv);
            msgTv.setVisibility(View.GONE);

            // The list is bound only for a signed-in user with a known room. With an empty roomID
            // no adapter is built, and the progress dialog stays up until the user cancels it.
            if(FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && remoteRef == null){
                if(!GlobalApplication.roomID.equals("")){
                    remoteRef = GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    setRemoteList();
                }
            }
            // Runs whether or not the list was bound, attaching the listener that deletes entries
            // lacking every identifying key.
            removeIncompleteRemotes();
        } catch (Exception e) {
            Log.d(TAG, "---- Exception  : " + e.getMessage());
        }
    }

    /** Removes remote entries that carry none of the identifying fields */
    public void removeIncompleteRemotes(){
        try{
            // All three checks must pass before remoteRef is replaced; otherwise the reference
            // from onCreate is kept.
            if(FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                remoteRef = GlobalApplication.firebaseRef.child("remote").child( ""+ FirebaseAuth.getInstance().getCurrentUser().getUid());
                // A value listener fires once with the current data and again on every change, so
                // each removal below also triggers another pass over the remaining children.
                remoteListener = remoteRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists()){
                            for(DataSnapshot d : dataSnapshot.getChildren()){
                                // A child is removed only when it has none of the four keys. For
                                // example, a child holding just "roomId" and "remoteName" is
                                // deleted, while one holding only "remoteType" is kept.
                                if(d != null && d.exists() && !d.hasChild("remoteId") && !d.hasChild("IRId") && !d.hasChild("Ids") && !d.hasChild("remoteType")){
                                    d.getRef().removeValue();
                                }
                            }
                        }
                    }

                    // Read errors are ignored, so the cleanup silently stops.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Needs remoteRef already set. The query keeps only children whose "roomId" value equals
     * GlobalApplication.roomID, so remotes of other rooms never reach the adapter.
     */
    public void setRemoteList() {
        try {
            remoteRecyclerView.setVisibility(View.VISIBLE);
            Query applianceQuery = remoteRef.orderByChild("roomId").equalTo(GlobalApplication.roomID);

            if(applianceQuery != null) {
                // Each matching child is deserialised into a RemoteDetails instance before it is
                // bound.
                FirebaseRecyclerOptions<RemoteDetails> options1 = new FirebaseRecyclerOptions.Builder<RemoteDetails>().
                        setQuery(applianceQuery, RemoteDetails.class).build();

                adapter1 = new FirebaseRecyclerAdapter<RemoteDetails, RemoteViewHolder>(options1) {

                    @Override
                    protected void onBindViewHolder(@NonNull RemoteViewHolder holder, int position, @NonNull final RemoteDetails model) {
                        if(holder != null && model != null) {
                            // The title falls back to the remote type when no name is stored.
                            if (model.getRemoteName() != null) { holder.remoteNameTV.setText("" + model.getRemoteName()); } else {
                                holder.remoteNameTV.setText("" + model.getRemoteType());
                            }
                            if (model.getRemoteType() != null) { holder.remoteTypeTV.setText("" + model.getRemoteType()); } else {
                                holder.remoteTypeTV.setText("");
                            }
                            // Returning false leaves the long press unconsumed, so the view goes
                            // on to show its context menu using the listener registered just here.
                            holder.card_view.setOnLongClickListener( new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    holder.card_view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                                        @Override
                                        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                            // Records which row the menu belongs to, because the
                                            // item handler receives only the MenuItem and not the
                                            // model.
                                            remoteDetails = model;
                                            int order = 1;
                                            // Both items get the same order: 1 plus the shortcut
                                            // list size, so 3 shortcuts give order 4. They also
                                            // share v.getId(), which is why the handler matches
                                            // them by title.
                                            if(GlobalApplication.shortcutApplianceList != null){ order = order + GlobalApplication.shortcutApplianceList.size(); }
                                            contextMenu.add(Menu.NONE, v.getId(), order, "Rename remote");
                                            contextMenu.add(Menu.NONE, v.getId(), order, "delete");
                                        }
                                    });
                                    return false;
                                }
                            });

                            // The icon is picked by exact, case-sensitive comparison of the type
                            // string; a type matching none of these leaves the image view as it
                            // was.
                            if("TV".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_tv_80); }
                            else if("DVD".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_dvd_80); }
                            if("AC".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_ac_80); }
                            if("SETTOP BOX".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_settopbox_80); }
                            if("Music System".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_music_system_80); }
                            if("PROJECTOR".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_projector_80); }
                            // Mood lights and LED strips share one icon.
                            if("MOOD LIGHT".equals(model.getRemoteType()) || "LED Strip".equals(model.getRemoteType())){ holder.remoteIconIV.setImageResource(R.drawable.remote_moodlight_80); }

                            holder.card_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opening a remote is delegated to
                                    // RemoteOperations.launchRemote with this activity as the
                                    // context.
                                    RemoteOperations.launchRemote(context, model);
                                }
                            });
                        }
                    }

                    @Override
                    @NonNull
                    public RemoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // attachToRoot is false because RecyclerView attaches the row view itself.
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_list, parent, false);
                        return new RemoteViewHolder(view);
                    }

                    @Override
                    public void onDataChanged() {
                        if(mDialog != null&& mDialog.isShowing() ){ mDialog.dismiss();}
                        if (getItemCount() == 0) {
                            remoteRecyclerView.setVisibility(View.GONE);
                            msgTv.setVisibility(View.VISIBLE);
                            msgTv.setText("No remote available  !!!!");
                        } else {
                            remoteRecyclerView.setVisibility( View.VISIBLE);
                            msgTv.setVisibility( View.GONE);
                        }
                    }
                };
            }
            // startListening begins the query. onStart calls it again for later restarts, and
            // onStop pauses it.
            adapter1.startListening();
            remoteRecyclerView.setAdapter(adapter1);
        } catch (Exception e) {
            Log.d(TAG, "--- Exception : " + e.getMessage());
            if(mDialog != null && mDialog.isShowing()){mDialog.dismiss();  }
        }
    }

    /**
     * The toolbar's up arrow acts the same as the back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // adapter1 stays null when onCreate skipped binding, for example with no signed-in user or
        // an empty room.
        if (adapter1 != null) {
            adapter1.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter1 != null) {
            // Stops query updates while the activity is not visible; onStart resumes them.
            adapter1.stopListening();
        }
    }

    /**
     * Static holder that caches the four row views so binding does not repeat findViewById, and
     * that holds no reference to the activity.
     */
    public static class RemoteViewHolder extends RecyclerView.ViewHolder {
        public TextView remoteTypeTV;
        public TextView remoteNameTV;
        public RelativeLayout card_view;
        public ImageView remoteIconIV;

        public RemoteViewHolder(View v) {
            super(v);
            // If a lookup or cast fails, the remaining fields stay null and the error is only
            // logged.
            try {
                remoteTypeTV = (TextView) v.findViewById(R.id.remote_type_tv);
                remoteNameTV = (TextView) v.findViewById(R.id.remote_name_tv);
                card_view = (RelativeLayout) v.findViewById(R.id.rl);
                remoteIconIV = (ImageView) v.findViewById(R.id.remote_icon_iv);
            } catch (Exception e) {
                Log.d("REmote adapter", "--- Exception : " + e.getMessage());
            }
        }
    }

    /**
     * Uses its own save button instead of a dialog positive button, so the dialog closes only when
     * the write completes, and an empty name keeps it open with an error.
     */
    private Dialog editRemoteNameDialog(final RemoteDetails remoteDetails) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RemoteActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Rename remote");

        View myView = inflater.inflate(R.layout.rename_remote_name, null);
        final Button save_btn = (Button) myView.findViewById(R.id.save_btn);
        final EditText nameEt = (EditText) myView.findViewById(R.id.nameEt);
        TextView remote_details_tv = myView.findViewById(R.id.remote_details_tv);
        // Shows the IR id and remote id so the user can tell apart remotes with similar names.
        remote_details_tv.setText("IRID : " + remoteDetails.getIRId() + "    AND    Remote ID : " + remoteDetails.getRemoteId());

        builder.setView(myView);
        final AlertDialog dialog = builder.create();
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameEt.getText().toString() != null && !nameEt.getText().toString().equals("")) {
                    if(mDialog != null && !mDialog.isShowing()){mDialog.show();}
                    // Writes only the "remoteName" child of remote/<uid>/<Ids>; the adapter's
                    // query listener then shows the new name without an explicit refresh.
                    GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child( ""+ remoteDetails.getIds()).child( "remoteName").setValue(nameEt.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // On completion both dialogs are closed whether or not the
                                    // write succeeded; only a failure adds a toast.
                                    if(mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    if(dialog != null && dialog.isShowing()){ dialog.dismiss(); }
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(context, "remote name not change", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    nameEt.setError("please enter remote name ");
                }
            }
        });
        return dialog;
    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public  void run(){
                    OffLineModeSnackbarListener.disableEnableView(isMobileConnected, relativeLayout);
                    if( mDialog != null &&  mDialog.isShowing()){ mDialog.dismiss(); }
                    if (isMobileConnected) {
                        if(offlineModeSnackBar != null && offlineModeSnackBar.isShown()){ offlineModeSnackBar.dismiss(); }
                    }else {
                        if(tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()){tabOfflineSnackBar.dismiss(); }
                        if(offlineModeSnackBar != null && !offlineModeSnackBar.isShown()){  offlineModeSnackBar.show(); }
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Removing the value listener stops the cleanup callbacks from outliving the activity, and
     * closing a showing dialog avoids leaking its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(remoteRef != null && remoteListener != null){
            remoteRef.removeEventListener(remoteListener);
        }
        if( mDialog != null &&  mDialog.isShowing()){ mDialog.dismiss(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.standalone_remote_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The add action opens AddStandAloneRemote; every other item goes to the default
            // handling.
            case R.id.add_remote:
                addStandAloneRemote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes the current room id as the "roomId" extra so the new remote can be created for this
     * room.
     */
    private void addStandAloneRemote() {
        Intent intent = new Intent(RemoteActivity.this, AddStandAloneRemote.class);
        intent.putExtra("roomId", ""+GlobalApplication.roomID);
        startActivity(intent);
    }

    /**
     * Items are matched by title because both share one id. Delete is allowed only when the stored
     * IR id starts with "I"; otherwise a toast refuses it. The result of super is returned in
     * every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getTitle().equals("Rename remote")) {
                editRemoteNameDialog(remoteDetails).show();
            }else if (item.getTitle().equals("delete")) {
                if(remoteDetails.getIRId().startsWith("I")){
                    if(mDialog != null && !mDialog.isShowing()){mDialog.show();}
                    if(remoteDetails != null) {
                        deleteRemote(remoteDetails);
                    }
                    if( mDialog != null &&  !mDialog.isShowing()){ mDialog.dismiss(); }
                }else {
                    Toast.makeText(context, "you are not allow to  delete hardware recorded remote !!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a null field on remoteDetails, is reported as a toast
            // instead of being thrown.
            Toast.makeText(context, "context item click Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The actual deletion happens only if the user confirms in the dialog built by getDialog,
     * which is given the remoteDetails field.
     */
    private void deleteRemote(final RemoteDetails details) {
        if (details != null) {
            try {
                getDialog(remoteDetails).show();
            } catch (Exception e) {
                Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the progress dialog as soon as the confirmation is built. Cancel dismisses both
     * dialogs, and Delete removes the remote node and, once that succeeds, rewrites the device's
     * lists.
     */
    public Dialog getDialog(final RemoteDetails details) {
        if(mDialog != null && !mDialog.isShowing()){mDialog.show();}
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Delete remote  ");

        // The remote name in the message comes from the details parameter, while the Delete
        // handler reads the remoteDetails field.
        builder.setMessage("Would you like to Delete remote " + details.getRemoteName() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Removes remote/<uid>/<Ids>. Only after that succeeds are the
                    // remoteKey1/<uid>/<IRId>/<remoteId> entry and the supported-appliance
                    // references removed, so a failed delete leaves them in place.
                    final Task<Void> removeTask = GlobalApplication.firebaseRef.child("remote").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child(""+remoteDetails.getIds()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if( mDialog != null &&  mDialog.isShowing()){ mDialog.dismiss(); }
                                    if (task.isSuccessful()) {
                                        GlobalApplication.firebaseRef.child("remoteKey1").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .child(""+remoteDetails.getIRId()).child(remoteDetails.getRemoteId()).removeValue();
                                        RemoteOperations.deleteRemoteSupportedApplianceRef(remoteDetails.getIds());
                                    }else {
                                        Toast.makeText(context, "exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    /** Get remote name , remote id and remote type list  */
                    removeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                    GlobalApplication.firebaseRef.child("wifinityDevices").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child(""+remoteDetails.getIRId()).addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                        {
                            if (dataSnapshot.exists())
                            {
                                /** Get remote id from Firebase  */
                                /** remote id insert in list   */
                                int count = -1;
                                DataSnapshot remoteIdSnapshot = dataSnapshot.child("remoteId");
                                ArrayList<String> remoteIdList = getListFromSnapshot(remoteIdSnapshot);
                                if(remoteIdList!= null && remoteIdList.contains(remoteDetails.getRemoteId())){
                                    for (int i = 0; i < remoteIdList.size(); i ++ ){
                                        // For example, with ids [a, b, c], deleting b gives count
                                        // 1, so names[1] and types[1] are removed next.
                                        if(remoteIdList.get(i).equals(remoteDetails.getRemoteId())) {
                                            count = i;
                                            break;
                                        }else {
                                            count = -1;
                                        }
                                    }
                                    // remove(Object) drops only the first equal entry, which is
                                    // the one at count.
                                    remoteIdList.remove(remoteDetails.getRemoteId());
                                }


                                /** Get remote name from Firebase  */
                                /** remote name insert in list   */
                                DataSnapshot remoteNameSnapshot = dataSnapshot.child("remoteName");
                                ArrayList<String> remoteNameList = getListFromSnapshot(remoteNameSnapshot);
                                // remove(int) removes by position, and it is skipped when the id
                                // was not found, so the name list is then written back unchanged.
                                if(remoteNameList != null && remoteNameList.size() > 0 && count != -1){
                                    remoteNameList.remove(count);
                                }

                                /** Get remote type from Firebase  */
                                /** remote type insert in list   */
                                DataSnapshot remoteTypeSnapshot = dataSnapshot.child("remoteType");
                                ArrayList<String> remoteTypeList = getListFromSnapshot(remoteTypeSnapshot);
                                if(remoteTypeList != null && remoteTypeList.size() > 0 && count != -1){
                                    remoteTypeList.remove(count);
                                }

                                // The three lists are written back separately, without a
                                // transaction; a null list makes setValue delete that child.
                                GlobalApplication.firebaseRef.child("wifinityDevices").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid()).child(""+remoteDetails.getIRId()).child("remoteName").setValue(remoteNameList);
                                GlobalApplication.firebaseRef.child("wifinityDevices").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid()).child(""+remoteDetails.getIRId()).child("remoteId").setValue(remoteIdList);
                                GlobalApplication.firebaseRef.child("wifinityDevices").child(""+ FirebaseAuth.getInstance().getCurrentUser().getUid()).child(""+remoteDetails.getIRId()).child("remoteType").setValue(remoteTypeList);
                            }
                        }
                        // Read errors are ignored, so the device's lists keep their old contents.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError)
                        {
                        }
                    });
                    }
                    });
                }catch (Exception e){
                    Log.d("","");
                }
            }
        });
        // Cancelling also closes the progress dialog that getDialog showed when it was built.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                dialogInterface.dismiss();
            }
        });
        return builder.create();
    }

    /** Copy the string values of the snapshot's children into a list */
    private ArrayList<String> getListFromSnapshot(DataSnapshot dataSnapshot){
        try{
            // Returns null for a missing node, which the callers' null checks turn into "skip this
            // list".
            if(dataSnapshot == null || !dataSnapshot.exists()  ){
                return null;
            }
            ArrayList<String> arrayList = new ArrayList<>();
            try {
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren())
                {
                    // If a child value fails to convert to String, the inner catch returns the
                    // values gathered before it.
                    String name = postSnapshot.getValue(String.class);
                    arrayList.add(name);
                }
            } catch (Exception e ){
                return  arrayList;
            }
            return arrayList;
        } catch (Exception e){
            return null;
        }

    }

    /**
     * Tab connection changes are received but have no effect on this screen.
     */
    @Override
    public void tabConnectionStatus(final boolean isTabConnected) {

    }
}
