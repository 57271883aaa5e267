/*
 * Binds RoomAppliance items to tiles that show an icon for the on or off state, an optional room
 * name and a dim or colour label. A tap on a tile goes through switchAppliance. A tap on the label
 * goes to the colour picker or showDimDialog. Each path first checks the global clickable flag
 * chosen by listType. For the demo account, changes only touch local and global app data.
 * Otherwise a wait dialog is shown, which dismissDialog closes or dialogRunnable handles after 3
 * seconds, and the command is sent through DEFTMessageUtil. rgbObject is static state that the
 * host reads back after a colour is picked.
 */
package com.welmeno.deft.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.DialogRunnable;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.activity.OnAppliancesActivity;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Appliance tiles of a room (ApplianceActivity), of the ON list (OnAppliancesActivity) and of the home
 * page's most operated grid (RoomListFragment). A tap switches the appliance; the dim text opens the
 * dim dialog of a dimmable appliance that is on, or the colour picker of an RGB strip, whose colour the
 * host sends (rgbObject). The demo account only switches its local list.
 */
public class UserApplianceAdapter extends RecyclerView.Adapter<UserApplianceAdapter.ViewHolder> {
    private String TAG = UserApplianceAdapter.class.getSimpleName();
    /**
     * Set just before the colour picker opens, so the host can tell which strip the picked colour
     * belongs to.
     */
    public static RoomAppliance rgbObject;
    private List<RoomAppliance> appliances;
    private Context context;
    private boolean frequentlyOperated;
    private String listType;
    private SimpleArcDialog waitDialog;
    private Handler handler = new Handler();
    private DialogRunnable dialogRunnable;
    private DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();

    /**
     * Used for the most operated grid: frequentlyOperated makes the room name visible on each
     * tile.
     */
    public UserApplianceAdapter(Context context, List<RoomAppliance> appliances, boolean frequentlyOperated) {
        this.context = context;
        this.appliances = appliances;
        this.frequentlyOperated = frequentlyOperated;
        dialogRunnable = new DialogRunnable(context);
    }

    /**
     * A non-null listType marks the ON list. It selects GlobalApplication.isOnDevicesClickable and
     * lets switching off remove the tile.
     */
    public UserApplianceAdapter(Context context, List<RoomAppliance> appliances, String listType) {
        this.context = context;
        this.appliances = appliances;
        this.listType = listType;
        dialogRunnable = new DialogRunnable(context);
    }

    public UserApplianceAdapter(ArrayList<RoomAppliance> appliances, Context context) {
        this.context = context;
        this.appliances = appliances;
        dialogRunnable = new DialogRunnable(context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView userApplianceIcon;
        public TextView tvApplianceName;
        public TextView tvAppDimValue;
        public TextView tvRoomName;

        public ViewHolder(View itemView) {
            super(itemView);
            userApplianceIcon = (ImageView) itemView.findViewById(R.id.user_icon);
            tvApplianceName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAppDimValue = (TextView) itemView.findViewById(R.id.tv_dim_value);
            tvRoomName = (TextView) itemView.findViewById(R.id.tv_room_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final RoomAppliance appliance = appliances.get(position);
        viewHolder.tvApplianceName.setText(appliance.getApplianceName());
        viewHolder.tvRoomName.setText(appliance.getRoomName());
        // The room name is shown only for lists that mix rooms, meaning the most operated grid or
        // the ON list.
        viewHolder.tvRoomName.setVisibility(frequentlyOperated || listType != null ? View.VISIBLE : View.GONE);
        String type = String.valueOf(appliance.getApplianceType());
        viewHolder.userApplianceIcon.setImageResource(appliance.isState()
                ? deftMessageUtil.getOnImageResourceId(type) : deftMessageUtil.getOffImageResourceId(type));
        viewHolder.tvAppDimValue.setVisibility(isRGB(appliance) || appliance.isDimmable() ? View.VISIBLE : View.GONE);
        // RGB strips show "Colour" instead of a number, because their value is picked in a colour
        // dialog.
        viewHolder.tvAppDimValue.setText(isRGB(appliance) ? "Colour" : "" + appliance.getDimableValue());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not taken from binding, because rows can be
                // removed after they were bound. NO_POSITION covers a tile that is being removed.
                if (isClickable() && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    switchAppliance(viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label acts in one of three ways: an RGB strip opens the colour picker with
                // its three stored properties, an appliance that is on opens the dim dialog, and
                // an appliance that is off only shows a toast.
                if (!isClickable()) return;
                if (isRGB(appliance)) {
                    rgbObject = appliance;
                    deftMessageUtil.showColorPickerDialog(context, appliance.getProperty1(), appliance.getProperty2(), appliance.getProperty3());
                } else if (appliance.isState()) {
                    showDimDialog(appliance);
                } else {
                    Toast.makeText(context, "PLEASE SWITCH ON " + appliance.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appliances.size();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it by the caller show up
     * here too.
     */
    public void updateFrequentlyOperatedList(List<RoomAppliance> frequentlyOperatedList) {
        appliances = frequentlyOperatedList;
        notifyDataSetChanged();
    }

    /**
     * Removes the pending 3-second runnable before dismissing, so it cannot act on a dialog that
     * is already closed.
     */
    public void dismissDialog() {
        handler.removeCallbacks(dialogRunnable);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * The click count is updated before the guest check, so both the demo account and signed-in
     * users count toward the most operated list. For the demo account the state flips locally. In
     * the ON list a switched-off appliance is removed and OnAppliancesActivity is asked to show
     * its message. Otherwise the tile is redrawn.
     */
    private void switchAppliance(int position) {
        RoomAppliance appliance = appliances.get(position);
        deftMessageUtil.updateApplianceClickCount(appliance);
        if (isGuest()) {
            appliance.setState(!appliance.isState());
            deftMessageUtil.updateGlobalAppApplianceData(appliance);
            if (listType != null && !appliance.isState()) {
                appliances.remove(position);
                notifyItemRemoved(position);
                if (context instanceof OnAppliancesActivity) {
                    ((OnAppliancesActivity) context).showOnApplianceMsg();
                }
            } else {
                notifyItemChanged(position);
            }
            return;
        }
        showWaitDialog();
        deftMessageUtil.applianceOnOffUIOperation(context, appliance);
    }

    /**
     * The seek bar range depends on the dim type. Triac runs from 10 to 99 and other types from 1
     * to 5, and a non-zero minDimming replaces the lower bound. For example, a non-Triac appliance
     * with minDimming 3 gets a range of 3 to 5.
     */
    private void showDimDialog(final RoomAppliance appliance) {
        final Dialog dimDialog = new Dialog(context);
        dimDialog.setContentView(R.layout.appliance);
        DiscreteSeekBar seekBar = (DiscreteSeekBar) dimDialog.findViewById(R.id.discrete_seek_bar_curtain);
        boolean isTriac = "Triac".equalsIgnoreCase(appliance.getDimType());
        seekBar.setMin(appliance.getMinDimming() != 0 ? appliance.getMinDimming() : (isTriac ? 10 : 1));
        seekBar.setMax(isTriac ? 99 : 5);
        seekBar.setProgress(appliance.getDimableValue());
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            // Acts only when the user releases the thumb, so a drag sends one value and not a
            // stream of them. The demo account only updates app data and redraws.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                dimDialog.dismiss();
                appliance.setDimableValue(discreteSeekBar.getProgress());
                if (isGuest()) {
                    deftMessageUtil.updateGlobalAppApplianceData(appliance);
                    notifyDataSetChanged();
                    return;
                }
                showWaitDialog();
                // The record key is hardwareId plus "_" plus id when a hardwareId exists, for
                // example "H1_2". Otherwise it is roomId, slaveId and id joined with no separator.
                GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(appliance.getHardwareId() != null ? appliance.getHardwareId() + "_" + appliance.getId()
                                : appliance.getRoomId() + appliance.getSlaveId() + appliance.getId())
                        .child("dimableValue").setValue(appliance.getDimableValue());
                String command = deftMessageUtil.getAppliaceDimCommand(appliance);
                if (command != null) {
                    // The host context must implement DEFTMessageStatusInterface, or this cast
                    // throws ClassCastException.
                    deftMessageUtil.sendMessage((DEFTMessageStatusInterface) context, command, appliance);
                }
            }
        });
        dimDialog.show();
    }

    /**
     * Each call makes a new dialog and overwrites waitDialog. After 3000 ms dialogRunnable runs
     * unless dismissDialog removed it first.
     */
    private void showWaitDialog() {
        waitDialog = CommonMethods.getArcDialog(context);
        waitDialog.show();
        handler.postDelayed(dialogRunnable, 3000);
    }

    private boolean isClickable() {
        return listType == null ? GlobalApplication.isApplianceClickable : GlobalApplication.isOnDevicesClickable;
    }

    private boolean isRGB(RoomAppliance appliance) {
        return "Strip Light".equals(appliance.getApplianceType()) && "RGB".equals(appliance.getStripType());
    }

    /**
     * A signed-out session or one fixed uid counts as the demo account.
     */
    private boolean isGuest() {
        return FirebaseAuth.getInstance().getCurrentUser() == null
                || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1");
    }
}
