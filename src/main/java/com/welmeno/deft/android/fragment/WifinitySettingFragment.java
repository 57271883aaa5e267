/*
 * Lists the signed-in user's rooms from the Firebase path roomDetails/<uid> in a RecyclerView,
 * showing a cancelable spinner dialog from onCreate until the adapter reports how many rooms it
 * holds. onCreate builds and shows the dialog, onViewCreated binds the views and then attaches a
 * listening RecyclerRoomAdapter, and the adapter calls back onListItemCount to dismiss the dialog
 * and choose between the list and an empty message. The options menu opens AddStandAloneDevices.
 * onDestroyView stops the adapter's listening and onDestroy dismisses the dialog if it is still
 * up.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RoomAdapterActionListener;
import com.welmeno.deft.android.activity.AddStandAloneDevices;
import com.welmeno.deft.android.adapters.RecyclerRoomAdapter;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WifinitySettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WifinitySettingFragment extends Fragment implements RoomAdapterActionListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Created once per fragment instance and reused if the view is recreated; it is started in
     * setRoomList and stopped in onDestroyView, so each new view restarts it.
     */
    private RecyclerRoomAdapter adapter;
    /**
     * Captured in onCreate; the dialog, adapter, layout manager, divider, toast and intent below
     * are all built from it.
     */
    private Context context;

    private RecyclerView recyclerView;

    /**
     * Spinner shown from onCreate; it is dismissed by onListItemCount, by a failure in
     * setRoomList, or in onDestroy.
     */
    private SimpleArcDialog dialog;
    /**
     * Message view that replaces the list when the room count is zero.
     */
    private TextView msgTV;

    public WifinitySettingFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2; the no-argument
     * factory below sets no arguments at all.
     */
    public static WifinitySettingFragment newInstance(String param1, String param2) {
        WifinitySettingFragment fragment = new WifinitySettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static WifinitySettingFragment newInstance() {
        WifinitySettingFragment fragment = new WifinitySettingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        context = getContext();

        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Shown before any view exists; onListItemCount or the error path in setRoomList normally
        // dismisses it, and a touch outside or the back key also cancels it.
        dialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first because setRoomList configures recyclerView right away.
        initView(view);
        setRoomList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wifinity_setting, menu);

        // Each inflated title is wrapped in a span that colors its whole length black, e.g. a
        // 3-character title gets a span from 0 to 3.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
            item.setTitle(spanString);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.add_standalone) {
            Intent intent = new Intent(context, AddStandAloneDevices.class);
            startActivity(intent);
            return true;
        }

        // Every item, matched or not, is reported as handled, so the selection is not passed on to
        // other handlers.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_wifinity_setting, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.stopListening();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {
        if (view != null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.room_list);
            msgTV = (TextView) view.findViewById(R.id.msg_tv);
        }
    }

    private void setRoomList() {
        try {
            // getCurrentUser() is null when nobody is signed in, and the resulting exception lands
            // in the catch below, which drops the dialog and shows the message as a toast.
            DatabaseReference roomRef = GlobalApplication.firebaseRef
                    .child("roomDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid());
            FirebaseRecyclerOptions<RoomDetails> options = new FirebaseRecyclerOptions.Builder<RoomDetails>()
                    .setQuery(roomRef, RoomDetails.class)
                    .build();

            // Reusing the adapter keeps its options from the first call; the query is rebuilt
            // above but only used when no adapter exists yet.
            if (adapter == null) {
                adapter = new RecyclerRoomAdapter(options, context, this, "wifinity");
            }
            if (adapter != null) {
                adapter.startListening();
            }
            LinearLayoutManager mLayoutManager;
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            // Runs once per setRoomList call on the freshly bound RecyclerView, so each view gets
            // one divider decoration.
            recyclerView.addItemDecoration(new SceneDividerItemDecoration(context));
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } catch (final Exception ex) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(context, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onListItemCount(int itemCount) {
        // The first count from the adapter ends the loading state whether or not any rooms exist.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // With zero rooms the list is hidden and the message shown; any positive count reverses
        // both.
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            msgTV.setVisibility(View.VISIBLE);
            msgTV.setText("No rooms available");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerView.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void editRoom(String pushKey, String roomName, String roomType) {

    }

    @Override
    public void deleteRoom(String pushKey, String pageType) {

    }
}
