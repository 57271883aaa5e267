/*
 * Shows the signed-in user's water sprinklers as a three-column grid that stays in step with the
 * database. onCreate builds the RecyclerView in code and gives the adapter the shared sprinklers
 * list. It then registers a value listener on the user's waterSprinklerDetails node, which refills
 * that list on every change. onDestroy detaches the same listener.
 */
package com.welmeno.deft.android.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.fragment.UserWaterSprinklerAdapter;
import com.welmeno.deft.android.model.WaterSprinklerDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the water-sprinkler tiles: waterSprinkler/&lt;uid&gt;/waterSprinklerDetails.
 */
public class WaterSprinklerActivity extends AppCompatActivity {
    private String TAG = WaterSprinklerActivity.class.getSimpleName();
    /**
     * The adapter holds this exact list object, so it is cleared and refilled in place rather than
     * replaced; a new list would leave the grid showing stale rows.
     */
    private final List<WaterSprinklerDetails> sprinklers = new ArrayList<>();
    private DatabaseReference sprinklerRef;
    private ValueEventListener sprinklerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView sprinklerRV = new RecyclerView(this);
        setContentView(sprinklerRV);
        sprinklerRV.setLayoutManager(new GridLayoutManager(this, 3));
        UserWaterSprinklerAdapter adapter = new UserWaterSprinklerAdapter(sprinklers, this, Color.WHITE);
        sprinklerRV.setAdapter(adapter);
        sprinklerRef = GlobalApplication.firebaseRef.child("waterSprinkler").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("waterSprinklerDetails");
        // addValueEventListener returns the listener it registers, which is kept so onDestroy can
        // remove exactly this one.
        sprinklerListener = sprinklerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each callback delivers the whole node, not a difference, so clearing first keeps
                // sprinklers from being added twice.
                sprinklers.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    sprinklers.add(child.getValue(WaterSprinklerDetails.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call the listener would keep writing into the list and adapter of a
        // destroyed activity.
        sprinklerRef.removeEventListener(sprinklerListener);
    }
}
