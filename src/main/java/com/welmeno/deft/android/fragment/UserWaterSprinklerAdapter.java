/*
 * Binds water sprinkler entries to RecyclerView rows showing the sprinkler's name, its id and an
 * on/off icon, and turns a tap on the icon into a toggle request. A tap counts only when
 * GlobalApplication reports both cloud and mobile connectivity and sprinklers are clickable. It
 * then shows a spinner that closes after 3000 ms and calls setToggle. setToggle writes 1 to
 * waterSprinkler/<uid>/waterSprinklerDetails/<sprinklerId>/toggle in a Firebase transaction behind
 * its own spinner. Rows whose toggle flag is already 1 show a spinner for 3500 ms each time they
 * are bound.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.WaterSprinklerDetails;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.List;

public class UserWaterSprinklerAdapter extends RecyclerView.Adapter<UserWaterSprinklerAdapter.ViewHolder> {
    private List<WaterSprinklerDetails> detailsList;
    Context context;
    private int cardBackgroundColor;
    /**
     * Replaced by a new dialog on every setToggle call. The transaction callbacks dismiss
     * whichever instance the field holds when they run.
     */
    SimpleArcDialog waitDialog;
    DatabaseReference localRef = GlobalApplication.firebaseRef;

    public UserWaterSprinklerAdapter(List<WaterSprinklerDetails> detailsList, Context context,int cardBackgroundColor) {
        this.context    = context;
        this.detailsList  = detailsList;
        this.cardBackgroundColor=cardBackgroundColor;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain to a reference to the view items via the corresponding widgets, e.g. for ImageView:
        public ImageView userWaterSprinklerIcon;
        public CardView cvWaterSprinkler;
        public TextView tvWaterSprinklerName;
        public TextView tvSprinklerId;
        public RelativeLayout layout;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            cvWaterSprinkler=(CardView)itemView.findViewById(R.id.card_view_water_sprinkler);
            tvWaterSprinklerName = (TextView) itemView.findViewById(R.id.tv_user_water_sprinkler_name);
            tvSprinklerId = (TextView) itemView.findViewById(R.id.sprinkler_id);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            userWaterSprinklerIcon = (ImageView) itemView.findViewById(R.id.water_sprinkler_icon);

        }

    }

    @Override
    public UserWaterSprinklerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View iconView = inflater.inflate(R.layout.user_water_sprinkler, parent, false);
        UserWaterSprinklerAdapter.ViewHolder viewHolder = new UserWaterSprinklerAdapter.ViewHolder(iconView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserWaterSprinklerAdapter.ViewHolder viewHolder, final int position) {
        final WaterSprinklerDetails waterSprinklerDetails = detailsList.get(position);
        // Set item views based on your views and data model
        String sprinklerName = detailsList.get(position).getWaterSprinklerName();
        viewHolder.tvWaterSprinklerName.setText(sprinklerName);
        viewHolder.tvSprinklerId.setText(detailsList.get(position).getWaterSprinklerId());
        // The icon comes from the model's state: mn_light_on when on, mn_light_off when off.
        if (detailsList.get(position).isState())
            viewHolder.userWaterSprinklerIcon.setImageResource(getOnImageResourceId());
        else
            viewHolder.userWaterSprinklerIcon.setImageResource(getOffImageResourceId());

        // While the model's toggle flag is 1, each bind shows a spinner for 3500 ms. Unlike the
        // tap spinner, this one can be cancelled with the back button.
        if (detailsList.get(position).isToggle() == 1) {
            final SimpleArcDialog rowDialog = new SimpleArcDialog(viewHolder.itemView.getContext());
            rowDialog.setCanceledOnTouchOutside(false);
            rowDialog.setCancelable(true);
            rowDialog.show();
            // A Handler built with no arguments uses the current thread's looper; binding runs on
            // the main thread, so the dismiss runs there too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    rowDialog.dismiss();
                }
            }, 3500);
        }
        viewHolder.userWaterSprinklerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both connectivity flags must be true. Otherwise a toast is shown, while a tap
                // with the clickable flag off is ignored without any message.
                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                    if (GlobalApplication.isWaterSprinklerClickable) {
                        final SimpleArcDialog tapDialog = new SimpleArcDialog(view.getContext());
                        tapDialog.setCanceledOnTouchOutside(false);
                        tapDialog.setCancelable(false);
                        tapDialog.show();
                        // setToggle shows its own spinner built from the adapter's context, so two
                        // spinners can be on screen at once.
                        setToggle(waterSprinklerDetails);
                        Handler handler = new Handler();
                        // tapDialog closes after 3000 ms whether or not the Firebase write has
                        // finished.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                tapDialog.dismiss();
                            }
                        }, 3000);
                    }
                } else {
                    Toast.makeText(context, "connectivity issue ", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows a cancelable spinner and runs a transaction that sets the sprinkler's toggle node to
     * 1.
     */
    public void setToggle(WaterSprinklerDetails detail) {
        waitDialog = new SimpleArcDialog(context);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.setCancelable(true);
        // The dialog was created just above, so this check passes and it is shown.
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        try {
            // If no user is signed in, getCurrentUser() returns null and the exception ends in the
            // empty catch; the spinner then stays until the user cancels it, which
            // setCancelable(true) allows.
            GlobalApplication.firebaseRef.child("waterSprinkler").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("waterSprinklerDetails")
                    .child(detail.getWaterSprinklerId()).child("toggle").
                    runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // Writes 1 whatever the current value is; a retried doTransaction
                            // writes 1 again.
                            mutableData.setValue(1);
                            // The spinner is dismissed in both doTransaction and onComplete,
                            // whichever runs first.
                            if (waitDialog != null && waitDialog.isShowing())
                                waitDialog.dismiss();
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            if (waitDialog != null)
                                waitDialog.dismiss();
                        }
                    });
        } catch (Exception ex) {

        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor, so the row count follows the caller's changes
        // to it.
        return detailsList.size();
    }


    /**
     * Drawable for a sprinkler whose state is on.
     */
    public int getOnImageResourceId() {
        return R.drawable.mn_light_on;
    }

    /**
     * Drawable for a sprinkler whose state is off.
     */
    public int getOffImageResourceId() {
        return R.drawable.mn_light_off;
    }

}
