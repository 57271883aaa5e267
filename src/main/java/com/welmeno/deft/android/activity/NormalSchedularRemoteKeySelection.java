/*
 * Lets the user choose remote keys for one room in a scene. It reads the room details and position
 * from the intent and builds a flat list: a header, then every remote in
 * GlobalApplication.remoteList that belongs to the room, with key selections already stored on the
 * room copied over. The list goes into a RecyclerView, or a message is shown when it is empty. A
 * result for REQUEST_FOR_REMOTE_KEY_SELECTION carries an edited remote and its list position,
 * which replaces that entry. On back, remotes with at least one selected key are written into the
 * room details, which are returned as the result.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.adapters.SceneApplianceWithHeaderRAdapter;
import com.welmeno.deft.android.model.SceneHeaderDetails;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRoomDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;

public class NormalSchedularRemoteKeySelection extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Mixed list of one SceneHeaderDetails followed by SceneRemoteDetails entries; its indexes
     * equal adapter positions, and onActivityResult relies on that.
     */
    private ArrayList<Object> applianceDetails;
    private SceneApplianceWithHeaderRAdapter mAdapter;
    private String roomId;
    private SceneRoomDetails sceneRoomDetails;
    private ArrayList<SceneRemoteDetails> sceneRemoteList;
    /**
     * Stays -1 when no "position" extra was sent; onBackPressed writes the selections back only
     * when it is not -1.
     */
    private int pos = -1;
    private TextView messageTV;
    private boolean isMoodAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_schedular_remote_key_selection);

        // Extras are read only when "roomDetails" is present. Otherwise roomId stays null, no
        // remote matches in initData, and the empty message is shown.
        if(getIntent()!=null&&getIntent().hasExtra("roomDetails")){
            sceneRoomDetails = (SceneRoomDetails)getIntent().getSerializableExtra("roomDetails");
            pos = getIntent().getIntExtra("position",-1);
            if(getIntent().hasExtra("isMoodAccess")) {
                isMoodAccess = getIntent().getBooleanExtra("isMoodAccess", false);
            }
            roomId = sceneRoomDetails.getRoomId();
        }
        // initView must run before setRecyclerAdapterData, which uses its views, and initData must
        // run before it so the list exists.
        initToolbar();
        initView();
        initData();
        setRecyclerAdapterData();
    }

    private void setRecyclerAdapterData() {

        if (applianceDetails == null || applianceDetails.size() == 0) {
            messageTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Besides the list, the adapter receives the room's light and curtain counts and
            // selections, plus the room position.
            mAdapter = new SceneApplianceWithHeaderRAdapter(this,applianceDetails,sceneRoomDetails.getLightCount(),sceneRoomDetails.getApplianceSelected(),sceneRoomDetails.getCurtainCount(),sceneRoomDetails.getCurtainSelected(),pos);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            RecyclerView.ItemDecoration itemDecoration = new SceneDividerItemDecoration(this);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            messageTV.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds applianceDetails from the global remote list, keeping only the remotes whose room
     * id equals roomId.
     */
    private void initData() {
        applianceDetails = new ArrayList<>();
        boolean isHeaderSet = false;

        if (GlobalApplication.remoteList != null&& GlobalApplication.remoteList.size()>0) {
            int remoteCount = GlobalApplication.remoteList.size();
            for (int i = 0; i < remoteCount; i++) {

                // The header is added once, just before the first matching remote. With remotes in
                // rooms A, B, A and roomId A, the list becomes [header, remote 0, remote 2]; when
                // nothing matches, there is no header and the list stays empty.
                if(!isHeaderSet) {
                    if (GlobalApplication.remoteList.get(i).getRoomId() != null && GlobalApplication.remoteList.get(i).getRoomId().equals(roomId)) {
                        isHeaderSet = true;
                        SceneHeaderDetails sceneHeaderDetails = new SceneHeaderDetails();
                        sceneHeaderDetails.setTitle(" Remotes ");
                        sceneHeaderDetails.setImg(R.drawable.mn_remote_control_32);
                        applianceDetails.add(sceneHeaderDetails);
                    }
                }

                if(GlobalApplication.remoteList.get(i).getRoomId() != null && GlobalApplication.remoteList.get(i).getRoomId().equals(roomId)){
                    SceneRemoteDetails sceneRemoteDetails = new SceneRemoteDetails();
                    sceneRemoteDetails.setRemoteId(GlobalApplication.remoteList.get(i).getRemoteId());
                    sceneRemoteDetails.setIrid(GlobalApplication.remoteList.get(i).getIRId());
                    sceneRemoteDetails.setRemoteNAme(GlobalApplication.remoteList.get(i).getRemoteName());
                    sceneRemoteDetails.setRemoteType(GlobalApplication.remoteList.get(i).getRemoteType());
                    sceneRemoteDetails.setNewIR(GlobalApplication.remoteList.get(i).isNewIR());
                    sceneRemoteDetails.setNewUI(GlobalApplication.remoteList.get(i).isNewUI());

                    if (sceneRoomDetails != null && sceneRoomDetails.getSceneRemoteDetails() != null) {
                        int listSize = sceneRoomDetails.getSceneRemoteDetails() == null ? 0 : sceneRoomDetails.getSceneRemoteDetails().size();
                        for (int k = 0; k < listSize; k++) {
                            // A stored remote is matched on both IR id and remote id; the first
                            // match supplies the tag, name and command lists, and the loop stops.
                            if (GlobalApplication.remoteList.get(i).getIRId().equals(sceneRoomDetails.getSceneRemoteDetails().get(k).getIrid()) &&
                                    GlobalApplication.remoteList.get(i).getRemoteId().equals(sceneRoomDetails.getSceneRemoteDetails().get(k).getRemoteId())) {

                                sceneRemoteDetails.setSelectedKeyTagList(sceneRoomDetails.getSceneRemoteDetails().get(k).getSelectedKeyTagList());
                                sceneRemoteDetails.setSelectedKeyNameList(sceneRoomDetails.getSceneRemoteDetails().get(k).getSelectedKeyNameList());
                                sceneRemoteDetails.setCommandList(sceneRoomDetails.getSceneRemoteDetails().get(k).getCommandList());
                                break;
                            }
                        }
                    }
                    applianceDetails.add(sceneRemoteDetails);
                }
            }
        }
    }

    private void initView() {
        recyclerView = (RecyclerView)findViewById(R.id.remote_rv);
        messageTV = (TextView)findViewById(R.id.messageTv);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("Select RemoteKeys"));
        setSupportActionBar(toolbar);

        findViewById(R.id.save_tv).setVisibility(View.GONE);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Only SceneRemoteDetails entries with a non-empty selected-tag list are kept, so the
        // header and remotes with no chosen keys are left out.
        if(pos!=-1){
            int listSize = applianceDetails == null ? 0 : applianceDetails.size();
            sceneRemoteList = new ArrayList<>();
            for (int i = 0; i < listSize; i++) {
                if (applianceDetails.get(i) instanceof SceneRemoteDetails) {
                    if (((SceneRemoteDetails) applianceDetails.get(i)).getSelectedKeyTagList() != null && ((SceneRemoteDetails) applianceDetails.get(i)).getSelectedKeyTagList().size() > 0) {
                        sceneRemoteList.add((SceneRemoteDetails) applianceDetails.get(i));
                    }
                }
            }
            // The room's remote list is replaced, not merged, so a remote whose selections were
            // all cleared drops out of the room details.
            sceneRoomDetails.setSceneRemoteDetails(sceneRemoteList);
        }

        // The intent that started this screen is sent back with "roomDetails" replaced, so its
        // other extras, such as "position", return to the caller unchanged.
        Intent intent = getIntent();

        intent.putExtra("roomDetails",sceneRoomDetails);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == SceneAppliaceSelectionActivity.REQUEST_FOR_REMOTE_KEY_SELECTION){
            if(resultCode == RESULT_OK){
                if(data!=null) {
                    if (sceneRemoteList == null) {
                        sceneRemoteList = new ArrayList<>();
                    }
                    // The returned position must be a valid index into applianceDetails; because
                    // the header sits at index 0, remotes start at index 1.
                    int positionSelected = data.getIntExtra("position", -1);
                    SceneRemoteDetails sceneRemoteDetails = (SceneRemoteDetails) data.getSerializableExtra("remoteDetails");

                    applianceDetails.set(positionSelected, sceneRemoteDetails);

                    if (mAdapter != null) {
                        // Only the changed row is redrawn.
                        mAdapter.notifyItemChanged(positionSelected);
                    }
                }
            }

        }
    }
}
