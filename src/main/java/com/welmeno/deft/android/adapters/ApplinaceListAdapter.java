/*
 * Shows a mixed list of scene appliances, curtains and sensors as uppercase "NAME, ROOM" rows.
 * Each row has a tap target that opens AppliceSettingActivity and a cancel icon that removes the
 * row. Every constructor casts the Context to ListUpdateListener, and that listener is told the
 * list type on each removal. Callers fill the public mList directly and call updateList to redraw.
 * When the list type is "when", each removed entry's key is added to whenRemovableHardwareList
 * with a prefix naming its kind, where the caller can read it.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AppliceSettingActivity;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;

import java.util.ArrayList;

public class ApplinaceListAdapter extends RecyclerView.Adapter<ApplinaceListAdapter.ListHolder> {
    private Context context;
    private String ruleId;
    /**
     * Holds items of three possible runtime types, and onBindViewHolder picks its branch by that
     * type; an item of any other type gets no text or listeners set on its row.
     */
    public ArrayList<Object> mList;
    /**
     * Only the (type, ruleId) constructor creates this list. Entries are "C:" plus a unique key
     * for appliances, "M:" plus a unique key for curtains and "S:" plus an id for sensors.
     */
    public ArrayList<String> whenRemovableHardwareList;
    private ListUpdateListener listUpdateListener;
    /**
     * The one-argument constructor sets this to the empty string, which makes appliance rows
     * ignore taps; the value "when" turns on tracking of removed hardware.
     */
    private String listType;
    private String calledActvityName;

    /**
     * Throws ClassCastException if the context does not implement ListUpdateListener; the other
     * constructors do the same cast.
     */
    public ApplinaceListAdapter(@NonNull Context context) {
        this.context = context;
        listUpdateListener= (ListUpdateListener) context;
        mList=new ArrayList<>();
        listType="";
    }

    public ApplinaceListAdapter(@NonNull Context context, String type, String ruleId) {
        this.context = context;
        mList=new ArrayList<>();

        listUpdateListener= (ListUpdateListener) context;
        this.listType= type;
        this.ruleId= ruleId;
        whenRemovableHardwareList=new ArrayList<>();
    }

    /**
     * calledActvityName is sent as the CalledByActivityName extra when a row is tapped.
     */
    public ApplinaceListAdapter(@NonNull Context context, String type, String calledActvityName, String activity_name) {
        this.context = context;
        mList=new ArrayList<>();
        listUpdateListener= (ListUpdateListener) context;
        this.listType= type;
        this.calledActvityName=calledActvityName;
    }

    /**
     * Redraws every row; callers use it after changing mList themselves.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.action_list, viewGroup, false);
        ListHolder listHolder = new ListHolder(view);
        return listHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ListHolder listHolder, int pos) {
        StringBuffer statement;
        // The click listeners below capture pos from this bind, so they act on whatever item sits
        // at that index when they are clicked.
        Object item = mList.get(pos);

        if (item instanceof SceneApplianceDetails || item.getClass().isInstance( SceneApplianceDetails.class)) {
        statement= new StringBuffer();
        // Null names are skipped, so an appliance with only a room shows "KITCHEN", and one with
        // only a name shows "FAN, " with the trailing separator.
        if(((SceneApplianceDetails)item).getAppName()!=null){
            statement.append(((SceneApplianceDetails)item).getAppName().toUpperCase()+", ");
        }
        if(((SceneApplianceDetails)item).getRoomName()!=null){
            statement.append(((SceneApplianceDetails)item).getRoomName().toUpperCase());
        }
        listHolder.statementTV.setText(statement);
            listHolder.statementTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // an empty list type opens no settings screen
                    if (!listType.equals("")) {
                        // String concatenation turns a null calledActvityName into the text "null"
                        // in the extra.
                        Intent intent = new Intent(context, AppliceSettingActivity.class);
                        intent.putExtra("type", "" + listType);
                        intent.putExtra("CalledByActivityName", "" + calledActvityName);
                        intent.putExtra("object", (SceneApplianceDetails) mList.get(pos));
                        context.startActivity(intent);
                    }

                }
            });

            listHolder.cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before mList.remove runs below, so it still sees the
                    // item in the list.
                    updateList();
                    listUpdateListener.listUpdate(listType);
                    // Only "when" lists record removed hardware, and the size check guards the
                    // read at pos.
                    if (listType != null && listType.equals("when")) {
                        if (mList != null && mList.size() > pos) {
                            SceneApplianceDetails details = (SceneApplianceDetails) mList.get(pos);
                            // For example, an appliance whose unique key is 12 is recorded as
                            // "C:12".
                            whenRemovableHardwareList.add("C:" + details.getUniqueKey());
                        }
                    }
                    // The int argument selects ArrayList's remove-by-index overload, not
                    // remove-by-object.
                    mList.remove(pos);
                }
            });


        }

        else if (item instanceof SceneCurtainDetails || item.getClass().isInstance( SceneCurtainDetails.class)) {
            statement= new StringBuffer();
            // Both the curtain name and the room name must be non-null here, because toUpperCase
            // is called on each without a check.
            statement.append(((SceneCurtainDetails)item).getCurtainName().toUpperCase() + ", ").append(((SceneCurtainDetails)item).getRoomName().toUpperCase());
            listHolder.statementTV.setText(statement);

            listHolder.statementTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Curtain rows open the settings screen whatever listType holds, unlike
                        // appliance rows.
                        Intent intent = new Intent(context, AppliceSettingActivity.class);
                        intent.putExtra("type", "" + listType);
                        intent.putExtra("CalledByActivityName", "" + calledActvityName);
                        // The cast follows the type found at pos when the row is clicked.
                        if(mList.get(pos) instanceof SceneCurtainDetails) {
                            intent.putExtra("object", (SceneCurtainDetails) mList.get(pos));
                        }else {
                            intent.putExtra("object", (SceneApplianceDetails) mList.get(pos));
                        }
                        context.startActivity(intent);

                }
            });

            listHolder.cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listUpdateListener.listUpdate(listType);
                    updateList();
                    if (listType != null && listType.equals("when")) {
                        if (mList != null && mList.size() > pos) {
                            SceneCurtainDetails details = (SceneCurtainDetails) mList.get(pos);
                            // Curtains are recorded with an "M:" prefix, for example "M:7".
                            whenRemovableHardwareList.add("M:" + details.getUniqueKey());
                        }
                    }
                    mList.remove(pos);
                }
            });


        }else if (item instanceof IfSensorDetails || item.getClass().isInstance( IfSensorDetails.class)){
            statement= new StringBuffer();
                // As with appliances, a null sensor or room name is skipped rather than shown.
                if(((IfSensorDetails)item).getSensorName()!=null){
                    statement.append(((IfSensorDetails)item).getSensorName().toUpperCase() + ", ");
                }
                if(((IfSensorDetails)item).getRoomName()!=null) {
                    statement.append(((IfSensorDetails)item).getRoomName().toUpperCase());
                }
                listHolder.statementTV.setText(statement);

                listHolder.statementTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Sensor taps also open the screen without checking listType.
                            Intent intent = new Intent(context, AppliceSettingActivity.class);
                            intent.putExtra("type", "" + listType);
                            intent.putExtra("object", (IfSensorDetails) mList.get(pos));
                            intent.putExtra("CalledByActivityName", "" + calledActvityName);
                            context.startActivity(intent);
                    }
                });

                listHolder.cancelIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listUpdateListener.listUpdate(listType);
                        updateList();
                        if (listType != null && listType.equals("when")) {
                            if (mList != null && mList.size() > pos) {
                                IfSensorDetails details = (IfSensorDetails) mList.get(pos);
                                // Sensors are recorded by getId rather than by a unique key, as
                                // "S:" plus the id.
                                whenRemovableHardwareList.add("S:" + details.getId());
                            }
                        }
                        mList.remove(pos);
                    }
                });

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's text view and cancel icon from the action_list layout.
     */
    public static class ListHolder extends RecyclerView.ViewHolder{
        public TextView statementTV;
        public ImageView cancelIV;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            cancelIV=itemView.findViewById(R.id.imageView);
            statementTV=itemView.findViewById(R.id.statementTV);
        }
    }
    /**
     * The hosting Context implements this, and it is called with the adapter's listType after each
     * cancel tap.
     */
    public interface ListUpdateListener {
        public void  listUpdate(String listType);
    }
}
