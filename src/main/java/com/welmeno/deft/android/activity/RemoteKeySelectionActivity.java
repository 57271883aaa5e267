/*
 * Lets the user pick which keys of one remote belong to a scene and hands the choice back to the
 * calling screen. onCreate shows a wait dialog, sets up the toolbar and list, then reads the
 * SceneRemoteDetails and list position from the launching intent. Depending on the remote's UI and
 * IR flags it listens to one of two database layouts, and each update rebuilds the shared
 * remoteKeyList of SceneRemoteKey rows, marking those whose tag is already in the remote's
 * selected-tag list. On back, checked rows are copied into the details object, which is returned
 * with the same position as the activity result.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.adapters.SceneRemoteKeySelectionAdapter;
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRemoteKey;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class RemoteKeySelectionActivity extends AppCompatActivity {

    private String TAG = RemoteKeySelectionActivity.class.getSimpleName();

    /**
     * Rows shown in the list, public and static so code outside this instance can reach them. It
     * is reset to null in onCreate and stays null until the first database update arrives;
     * onBackPressed uses that null to leave without a result.
     */
    public static ArrayList<SceneRemoteKey> remoteKeyList;
    /**
     * Entries read from the older key layout, filtered to the current remote's IR id; setKeyName
     * uses them to rename the fixed keys or add extra ones.
     */
    private ArrayList<RemoteKeyDetails> remoteKeyDetails;

    private SceneRemoteKeySelectionAdapter mAdapter;
    private RecyclerView recyclerView;

    private SceneRemoteDetails sceneRemoteDetails;
    /**
     * Position passed in by the caller and sent back unchanged with the result; it is -1 when the
     * intent has none.
     */
    private int remotePos = -1;

    private SimpleArcDialog mDialog;
    /**
     * The query and its listener are kept so onDestroy can detach the listener; both stay null if
     * the intent carries no remote details.
     */
    private Query remoteKeyQuery;
    private ValueEventListener valueEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_key_selection);

        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        mDialog.setConfiguration(configuration);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // The dialog is shown before any data request and is dismissed by the first onDataChange
        // on either path; the user can also cancel it.
        mDialog.show();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(CommonMethods.convertToFirstCapital("Select Remote Keys  "));
        (findViewById(R.id.rl)).setBackground(null);
        (findViewById(R.id.appbr)).setBackground(null);
        setSupportActionBar(toolbar);
        (findViewById(R.id.save_tv)).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(CommonMethods.convertToFirstCapital("Select Remote Keys "));
        Drawable yourdrawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(yourdrawable);

        // Because the field is static it outlives earlier instances, so it is cleared here to keep
        // an old list from being returned if the user leaves before data arrives.
        remoteKeyList = null;
        // getView must run before setAdapterData, which configures the RecyclerView that getView
        // looks up.
        getView();
        setAdapterData();

        Intent intent = getIntent();
        if (intent != null) {
            sceneRemoteDetails = (SceneRemoteDetails) intent.getSerializableExtra("remoteDetails");
            remotePos = intent.getIntExtra("position", -1);
            if (sceneRemoteDetails != null) {
                // Loading starts only when details were passed; otherwise the list stays empty and
                // remoteKeyList stays null.
                setRenoteKey();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every menu item is reported as handled, not only the home arrow.
        return true;
    }

    /**
     * The adapter is built with only this activity; the rows change later and are refreshed
     * through notifyDataSetChanged.
     */
    private void setAdapterData() {
        mAdapter = new SceneRemoteKeySelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        SceneDividerItemDecoration mDividerItemDecoration = new SceneDividerItemDecoration(this);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    private void getView() {

        recyclerView = (RecyclerView) findViewById(R.id.remote_list);
    }

    private void setRenoteKey() {
        // Any remote with the new UI flag uses the newer key layout whatever its IR flag; only
        // remotes without that flag read the older layout.
        if (sceneRemoteDetails.isNewUI() && sceneRemoteDetails.isNewIR()) {
            setNewRemoteKeys();
        } else if (sceneRemoteDetails.isNewUI() && !sceneRemoteDetails.isNewIR()) {
            setNewRemoteKeys();
        } else {
            final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // Older layout: all keys of the user, filtered by remote id here and by IR id later in
            // setOldREmoteKeys.
            remoteKeyQuery = GlobalApplication.firebaseRef.child("remoteKey").child("" + userId)
                    .orderByChild("remoteId").equalTo(sceneRemoteDetails.getRemoteId());
            setOldREmoteKeys();
        }
    }

    private void setNewRemoteKeys() {
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The newer layout keeps keys under user id, then IR id, then remote id, so the path alone
        // selects this remote's keys.
        remoteKeyQuery = GlobalApplication.firebaseRef.child("remoteKey1").
                child("" + userId).child("" + sceneRemoteDetails.getIrid()).child("" + sceneRemoteDetails.getRemoteId());

        // The listener fires once with the current data and again on every change, and each call
        // rebuilds the list from scratch.
        valueEventListener = remoteKeyQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // A new list is assigned even when the snapshot is missing, so an absent node
                // leaves an empty but non-null list, and going back then returns empty selections.
                remoteKeyList = new ArrayList<>();
                if (snapshot.exists()) {
                    Iterator<DataSnapshot> iteratorGroupNames = snapshot.getChildren().iterator();
                    while (iteratorGroupNames.hasNext()) {
                        DataSnapshot next = iteratorGroupNames.next();
                        RemoteKeyDetails30 remoteKeyDetails = next.getValue(RemoteKeyDetails30.class);
                        if (remoteKeyDetails != null) {
                            SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                            // The display name prefers the user's renamed key; a null or empty new
                            // name falls back to the key tag.
                            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
                                sceneRemoteKey.setKeyName(remoteKeyDetails.getNewKeyName());
                            } else {
                                sceneRemoteKey.setKeyName(remoteKeyDetails.getKeyTag());
                            }
                            // The key id as a string becomes the row tag, and that string is what
                            // the selected-tag list is matched against; for example key id 7 gives
                            // tag "7".
                            sceneRemoteKey.setKeyTag("" + remoteKeyDetails.getKeyid());
                            // Only this path sets a command on a row; rows built by setKeyName
                            // never get a setCommand call, so onBackPressed collects whatever
                            // their default command is.
                            sceneRemoteKey.setCommand(remoteKeyDetails.getCommand());

                            if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains("" + remoteKeyDetails.getKeyid())) {
                                sceneRemoteKey.setChecked(true);
                            } else {
                                sceneRemoteKey.setChecked(false);
                            }

                            remoteKeyList.add(sceneRemoteKey);
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void setOldREmoteKeys() {
        try {
            valueEventListener = remoteKeyQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    remoteKeyDetails = new ArrayList<RemoteKeyDetails>();
                    if (snapshot.exists()) {
                        Iterator<DataSnapshot> iterateKeys = snapshot.getChildren().iterator();
                        while (iterateKeys.hasNext()) {
                            DataSnapshot next = iterateKeys.next();
                            RemoteKeyDetails remoteKey = next.getValue(RemoteKeyDetails.class);
                            // Keeps only entries with a non-empty old tag that belong to this
                            // remote's IR id, since the query matched on remote id alone.
                            if (remoteKey != null && remoteKey.getOldTag() != null && !remoteKey.getOldTag().equals("")
                                    && remoteKey.getIrId().equals(sceneRemoteDetails.getIrid())) {
                                remoteKeyDetails.add(remoteKey);
                            }
                        }
                    }
                    // setKeyName runs even when nothing matched, so the fixed keys of the remote
                    // type still appear.
                    setKeyName();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while attaching the listener are caught here; anything thrown
            // later inside onDataChange does not reach this block.
            Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the fixed set of up to 15 keys for the remote type, then overlays names and extra
     * keys from remoteKeyDetails. Tags are two-digit strings from DecimalFormat("00"), so i = 7
     * gives "07", and a saved tag must be in that form for its row to be checked.
     */
    private void setKeyName() {
        remoteKeyList = new ArrayList<>();
        if (sceneRemoteDetails != null) {
            // MOOD LIGHT and AC take names from their own arrays at the same index, and every
            // other type uses REMOTE_KEYS; each array is read at indices 0 to 14.
            if (sceneRemoteDetails.getRemoteType().equals("MOOD LIGHT")) {
                for (int i = 0; i < 15; i++) {
                    DecimalFormat mFormat = new DecimalFormat("00");
                    String keyTag = mFormat.format(i);
                    // Key 13 is added only for remotes without the new IR flag. An old IR remote
                    // therefore gets 15 rows with list index equal to tag, while a new IR remote
                    // gets 14 rows, with tag 14 sitting at index 13.
                    if (i == 13) {
                        if (!sceneRemoteDetails.isNewIR()) {
                            SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                            sceneRemoteKey.setKeyName(GlobalApplication.MOOD_KEYS[i]);
                            sceneRemoteKey.setKeyTag("" + keyTag);

                            if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                                sceneRemoteKey.setChecked(true);
                            } else {
                                sceneRemoteKey.setChecked(false);
                            }

                            remoteKeyList.add(sceneRemoteKey);
                        }
                    } else {
                        SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                        sceneRemoteKey.setKeyName(GlobalApplication.MOOD_KEYS[i]);
                        sceneRemoteKey.setKeyTag("" + keyTag);

                        if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                            sceneRemoteKey.setChecked(true);
                        } else {
                            sceneRemoteKey.setChecked(false);
                        }

                        remoteKeyList.add(sceneRemoteKey);
                    }
                }
            } else {
                if (sceneRemoteDetails.getRemoteType().equals("AC")) {
                    for (int i = 0; i < 15; i++) {
                        DecimalFormat mFormat = new DecimalFormat("00");
                        String keyTag = mFormat.format(i);

                        if (i == 13) {
                            if (!sceneRemoteDetails.isNewIR()) {
                                SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                                sceneRemoteKey.setKeyName(GlobalApplication.AC_KEYS[i]);
                                keyTag = new DecimalFormat("00").format(i);
                                sceneRemoteKey.setKeyTag("" + keyTag);
                                if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                                    sceneRemoteKey.setChecked(true);
                                } else {
                                    sceneRemoteKey.setChecked(false);
                                }

                                remoteKeyList.add(sceneRemoteKey);
                            }
                        } else {
                        SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                        sceneRemoteKey.setKeyName(GlobalApplication.AC_KEYS[i]);
                        keyTag = new DecimalFormat("00").format(i);
                        sceneRemoteKey.setKeyTag("" + keyTag);
                        if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                            sceneRemoteKey.setChecked(true);
                        } else {
                            sceneRemoteKey.setChecked(false);
                        }

                        remoteKeyList.add(sceneRemoteKey);
                        }
                    }
                } else {
                    for (int i = 0; i < 15; i++) {
                        String keyTag = new DecimalFormat("00").format(i);

                        if (i == 13) {
                            if (!sceneRemoteDetails.isNewIR()) {
                                SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                                sceneRemoteKey.setKeyName(GlobalApplication.REMOTE_KEYS[i]);
                                keyTag = new DecimalFormat("00").format(i);
                                sceneRemoteKey.setKeyTag("" + keyTag);
                                if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                                    sceneRemoteKey.setChecked(true);
                                } else {
                                    sceneRemoteKey.setChecked(false);
                                }

                                remoteKeyList.add(sceneRemoteKey);
                            }
                        } else {
                        SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                        sceneRemoteKey.setKeyName(GlobalApplication.REMOTE_KEYS[i]);
                        keyTag = new DecimalFormat("00").format(i);
                        sceneRemoteKey.setKeyTag("" + keyTag);
                        if (sceneRemoteDetails.getSelectedKeyTagList() != null && sceneRemoteDetails.getSelectedKeyTagList().contains(keyTag)) {
                            sceneRemoteKey.setChecked(true);
                        } else {
                            sceneRemoteKey.setChecked(false);
                        }

                        remoteKeyList.add(sceneRemoteKey);
                        }
                    }
                }
            }

            // Overlays the stored keys: tags above 14 are user-added keys appended after the fixed
            // set, while tags 0 to 14 rename the fixed row for that tag.
            for (int i = 0, mSize = remoteKeyDetails.size(); i < mSize; i++) {
                int pos = Integer.parseInt(remoteKeyDetails.get(i).getOldTag());
                if (pos > 14) {
                    SceneRemoteKey sceneRemoteKey = new SceneRemoteKey();
                    sceneRemoteKey.setKeyName(remoteKeyDetails.get(i).getNewKey());
                    sceneRemoteKey.setKeyTag(remoteKeyDetails.get(i).getOldTag());
                    if (sceneRemoteDetails.getSelectedKeyTagList() != null
                            && sceneRemoteDetails.getSelectedKeyTagList().contains(remoteKeyDetails.get(i).getOldTag())) {
                        sceneRemoteKey.setChecked(true);
                    } else {
                        sceneRemoteKey.setChecked(false);
                    }

                    remoteKeyList.add(sceneRemoteKey);
                } else {
                    // On a new IR remote tag 13 has no row, so its stored entry is skipped.
                    if (sceneRemoteDetails.isNewIR() && pos == 13) {
                        //Do Nothing
                    } else {
                        // On new IR remotes the index shifts down by one past the missing key 13.
                        // For example, tag 14 maps to index 13 there, but to index 14 on an old IR
                        // remote, and tag 5 maps to index 5 on both.
                        remoteKeyList.get(sceneRemoteDetails.isNewIR() && pos > 13 ? pos - 1 : pos).setKeyName(remoteKeyDetails.get(i).getNewKey());
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops database callbacks from updating the static list and the
        // adapter after the screen is gone.
        if (remoteKeyQuery != null && valueEventListener != null) {
            remoteKeyQuery.removeEventListener(valueEventListener);
        }
    }

    @Override
    public void onBackPressed() {
        // If nothing has loaded yet, the activity finishes without calling setResult.
        if (remoteKeyList == null) {
            super.onBackPressed();
            return;
        }
        int mSize = remoteKeyList.size();
        if (sceneRemoteDetails.getSelectedKeyNameList() == null) {
            sceneRemoteDetails.setSelectedKeyNameList(new ArrayList<>());
        }

        if (sceneRemoteDetails.getSelectedKeyTagList() == null) {
            sceneRemoteDetails.setSelectedKeyTagList(new ArrayList<>());
        }


        sceneRemoteDetails.getSelectedKeyNameList();
        sceneRemoteDetails.getSelectedKeyTagList();

        ArrayList<String> keyNameList = new ArrayList<>();
        ArrayList<String> keyTagList = new ArrayList<>();
        ArrayList<String> mCommandList = new ArrayList<>();

        // Rows are walked in list order, so the three lists stay aligned by index: entry n of the
        // names, tags and commands describes the same checked key.
        for (int i = 0; i < mSize; i++) {
            if (remoteKeyList.get(i).isChecked()) {
                keyNameList.add(remoteKeyList.get(i).getKeyName());
                keyTagList.add(remoteKeyList.get(i).getKeyTag());
                mCommandList.add(remoteKeyList.get(i).getCommand());
            }
        }

        // The previous selection is replaced outright, not merged, so unchecking a key removes it
        // from the result.
        sceneRemoteDetails.setSelectedKeyNameList(keyNameList);
        sceneRemoteDetails.setSelectedKeyTagList(keyTagList);
        sceneRemoteDetails.setCommandList(mCommandList);

        // The launching intent is reused as the result, carrying the updated details and the
        // unchanged position so the caller can tell which remote entry was edited.
        Intent intent = getIntent();
        intent.putExtra("remoteDetails", sceneRemoteDetails);
        intent.putExtra("position", remotePos);
        setResult(RESULT_OK, intent);
        
        // setResult is called before super.onBackPressed so the result is already in place when
        // the activity finishes.
        super.onBackPressed();
    }
}
