/*
 * Lists the curtains whose roomId matches the room passed in the intent, kept live from the
 * database by a FirebaseRecyclerAdapter, and turns taps into device commands. Open sends level 2,
 * close sends level 1, and releasing a rolling curtain's seek bar sends its position. Each command
 * goes through sendMessage, which writes the command string to the user's mqtt message node. The
 * adapter only receives data between onStart and onStop.
 */
package com.welmeno.deft.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.CurtainDetails;

/**
 * The Curtain tile: the selected room's curtains, opened, closed or set to a level with "M012&lt;id&gt;&lt;level&gt;0F".
 */
public class CurtainActivity extends AppCompatActivity {
    private String TAG = CurtainActivity.class.getSimpleName();
    /**
     * Created in onCreate; onStart and onStop start and stop its database listening.
     */
    private FirebaseRecyclerAdapter<CurtainDetails, CurtainHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        // The room to show; the query below keeps only curtains whose roomId equals this value.
        String roomId = getIntent().getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
        FirebaseRecyclerOptions<CurtainDetails> options = new FirebaseRecyclerOptions.Builder<CurtainDetails>()
                .setQuery(GlobalApplication.firebaseRef.child("MqttCurtain").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child("curtainDetails").orderByChild("roomId").equalTo(roomId), CurtainDetails.class)
                .build();
        adapter = new FirebaseRecyclerAdapter<CurtainDetails, CurtainHolder>(options) {
            @NonNull
            @Override
            public CurtainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CurtainHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_curtain, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull CurtainHolder holder, int position, @NonNull CurtainDetails model) {
                holder.nameTV.setText(model.getCurtainName());
                holder.openBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(model.getCurtainId(), 2);
                    }
                });
                holder.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(model.getCurtainId(), 1);
                    }
                });
                // Only curtains of type "Rolling" get the level bar; the others can only be opened
                // and closed.
                holder.levelSB.setVisibility("Rolling".equals(model.getCurtainType()) ? View.VISIBLE : View.GONE);
                // setProgress fires only onProgressChanged, which is empty, so binding a row never
                // sends a command.
                holder.levelSB.setProgress(model.getcurtainLevel());
                holder.levelSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sent on release only, so one drag sends a single command; curtain "05"
                        // released at 40 gives "M01205400F".
                        sendMessage(model.getCurtainId(), seekBar.getProgress());
                    }
                });
            }
        };
        RecyclerView curtainRV = findViewById(R.id.curtain_rv);
        curtainRV.setLayoutManager(new LinearLayoutManager(this));
        curtainRV.setAdapter(adapter);
    }

    /**
     * The level is appended without padding, so the command's width varies: curtain "05" opening
     * (2) gives "M0120520F" and closing (1) gives "M0120510F". The second write replaces the
     * command with "aa", so the node holds "aa" once both writes apply.
     */
    private void sendMessage(String curtainId, int level) {
        String uid = GlobalApplication.mAuth.getCurrentUser().getUid();
        GlobalApplication.firebaseRef.child("mqtt").child(uid).child("applianceData").child("message").setValue("M012" + curtainId + level + "0F");
        GlobalApplication.firebaseRef.child("mqtt").child(uid).child("applianceData").child("message").setValue("aa");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts listening so the rows fill and stay current while the screen is visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    /**
     * Caches the row views from user_curtain so binding does not look them up again.
     */
    static class CurtainHolder extends RecyclerView.ViewHolder {
        TextView nameTV;
        Button openBtn;
        Button closeBtn;
        SeekBar levelSB;

        CurtainHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.curtain_name_tv);
            openBtn = view.findViewById(R.id.curtain_open_btn);
            closeBtn = view.findViewById(R.id.curtain_close_btn);
            levelSB = view.findViewById(R.id.curtain_level_sb);
        }
    }
}
