/*
 * Lists one room's sensors and lets the user add another one under a two-character id.
 * onViewCreated sets up two reads of the user's mqttSensorDetails node. A value listener collects
 * every sensor key of all rooms into sensorIds. A FirebaseRecyclerAdapter, filtered on roomId,
 * fills the list, and it only listens between onStart and onStop. The add icon opens the form with
 * the first free id taken from sensorIds. addSensor checks the form against sensorIds before it
 * writes. Room id and name arrive through newInstance arguments.
 */
package com.welmeno.deft.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.SensorDetails;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sensors tab of the room set-up: lists the room's sensors of mqttSensorDetails/&lt;uid&gt; and adds one
 * (two-digit id, first free one suggested).
 */
public class SensorFragment extends Fragment {
    private static final String TAG = SensorFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "roomName";
    private static final String ARG_PARAM2 = "roomId";

    /**
     * Both stay null if the fragment was created without arguments, for example not through
     * newInstance.
     */
    private String roomId, roomName;
    private EditText sensorNameET, sensorIdET;
    private Button addBtn;
    private FirebaseRecyclerAdapter<SensorDetails, SlaveFragment.ViewHolder> adapter;
    private DatabaseReference reference;
    private ValueEventListener valueEventListener;
    /**
     * Holds the keys of every sensor of the user, across all rooms, so ids must be unique per user
     * and not only per room.
     */
    private ArrayList<String> sensorIds = new ArrayList<>();

    public SensorFragment() {
    }

    public static SensorFragment newInstance(String roomId, String roomName) {
        SensorFragment fragment = new SensorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, roomId);
        args.putString(ARG_PARAM1, roomName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            roomId = getArguments().getString(ARG_PARAM2);
            roomName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sensorNameET = view.findViewById(R.id.txtItem);
        sensorIdET = view.findViewById(R.id.id_et);
        addBtn = view.findViewById(R.id.btnAdd);
        ImageView addSensorIV = view.findViewById(R.id.add_appliance);
        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new SceneDividerItemDecoration(getContext()));

        // The view can be rebuilt while the fragment instance lives on, so the old listener is
        // detached before a new one is attached.
        if (reference != null && valueEventListener != null) {
            reference.removeEventListener(valueEventListener);
        }
        reference = GlobalApplication.firebaseRef.child("mqttSensorDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        valueEventListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A fresh list is built on each change, so keys deleted from the database also
                // drop out of sensorIds.
                sensorIds = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    sensorIds.add(child.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // Only sensors whose roomId child equals this room's id are shown, although the same node
        // holds the sensors of every room.
        FirebaseRecyclerOptions<SensorDetails> options = new FirebaseRecyclerOptions.Builder<SensorDetails>()
                .setQuery(reference.orderByChild("roomId").equalTo(roomId), SensorDetails.class)
                .build();
        adapter = new FirebaseRecyclerAdapter<SensorDetails, SlaveFragment.ViewHolder>(options) {
            @NonNull
            @Override
            public SlaveFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SlaveFragment.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.appliance_list_item, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull SlaveFragment.ViewHolder holder, int position, @NonNull SensorDetails model) {
                holder.applianceNameTV.setText("" + model.getSensorName());
                // Concatenating with an empty string turns a null id or name into the text "null"
                // instead of throwing.
                holder.applianceID.setText("" + model.getId());
                holder.applianceType.setText("Sensor");
                holder.dimmableStatus.setVisibility(View.GONE);
                holder.optionIV.setVisibility(View.GONE);
            }
        };
        listView.setAdapter(adapter);

        addSensorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisibility(View.VISIBLE);
                // Suggests the lowest free id. It relies on sensorIds having already been filled
                // by the value listener.
                sensorIdET.setText(getSensorId());
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSensor();
            }
        });
    }

    /**
     * Checks run in order and only the first failure is flagged: an empty name, then an id whose
     * length is not 2, then an id already in use. Only the length of the id is tested. The node is
     * written under the id as its key, so setValue replaces anything stored there. The name field
     * is cleared and the form hidden only after a write.
     */
    private void addSensor() {
        String name = sensorNameET.getText().toString().trim();
        String id = sensorIdET.getText().toString().trim();
        if (name.isEmpty()) {
            sensorNameET.setError("enter sensor name");
        } else if (id.length() != 2) {
            sensorIdET.setError("sensor id must be two digit");
        } else if (sensorIds.contains(id)) {
            sensorIdET.setError("sensor id already available");
        } else {
            Map<String, Object> sensor = new HashMap<>();
            sensor.put("id", id);
            sensor.put("sensorName", name);
            // Concatenating with an empty string stores the text "null" when roomId or roomName
            // was never set.
            sensor.put("roomId", "" + roomId);
            sensor.put("roomName", "" + roomName);
            reference.child(id).setValue(sensor);
            sensorNameET.setText("");
            setViewVisibility(View.GONE);
        }
    }

    /**
     * Counts up from 1 and formats each number with two digits until one is not taken. For
     * example, with 01, 02 and 04 taken it returns "03". Once 01 to 99 are all taken it returns
     * "100", which addSensor refuses because of its length.
     */
    private String getSensorId() {
        int i = 1;
        while (sensorIds.contains(new DecimalFormat("00").format(i))) {
            i++;
        }
        return new DecimalFormat("00").format(i);
    }

    private void setViewVisibility(int visibility) {
        sensorNameET.setVisibility(visibility);
        sensorIdET.setVisibility(visibility);
        addBtn.setVisibility(visibility);
    }

    /**
     * FirebaseRecyclerAdapter loads and updates rows only while it is listening. Tying
     * startListening to onStart and stopListening to onStop stops updates while the fragment is
     * not visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reference != null && valueEventListener != null) {
            reference.removeEventListener(valueEventListener);
        }
    }
}
