/*
 * Lists remote-control keys for selection, reading and writing the static
 * RemoteKeySelectionActivity.remoteKeyList instead of holding data of its own. Each row shows its
 * key as text, as a solid colour swatch or as a drawable image, chosen by the form of the key
 * name. Each row also has a checkbox whose state is written back to the shared list's checked flag
 * on every tap. The activity fills remoteKeyList, and a null list counts as empty.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.RemoteKeySelectionActivity;
import com.welmeno.deft.android.model.SceneRemoteKey;

public class SceneRemoteKeySelectionAdapter extends RecyclerView.Adapter<SceneRemoteKeySelectionAdapter.RemoteKeyHolder> {

    private Context context;

    public SceneRemoteKeySelectionAdapter(Context context) {
        this.context = context;

    }

    @NonNull
    @Override
    public RemoteKeyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.scene_remote_selection, viewGroup, false);
        RemoteKeyHolder remoteKeyHolder = new RemoteKeyHolder(view);
        return remoteKeyHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RemoteKeyHolder holder, int pos) {
        SceneRemoteKey item = RemoteKeySelectionActivity.remoteKeyList.get(pos);

        // The checkbox state comes from the shared list on every bind, so recycled rows show the
        // right state.
        holder.aCheck.setChecked(item.isChecked());

        // A plain name is non-empty and starts with neither "#" nor "i_"; "POWER", for example,
        // shows as text on the white17 background.
        if (item.getKeyName() != null && !item.getKeyName().equals("") && !item.getKeyName().startsWith("#") && !item.getKeyName().startsWith("i_")) {
            holder.remoteKeyNameTV.setText("" + item.getKeyName());
            holder.remoteKeyNameTV.setBackgroundColor(context.getResources().getColor(R.color.white17));
            holder.remoteKeyIv.setVisibility(View.GONE);
            holder.remoteKeyNameTV.setVisibility(View.VISIBLE);
        } else if (item.getKeyName() != null && !item.getKeyName().equals("") && item.getKeyName().startsWith("#")) {
            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
            // for any other form; "#FF0000", for example, fills the swatch red with no text.
            int colorCode = Color.parseColor(item.getKeyName());
            holder.remoteKeyNameTV.setText("");
            holder.remoteKeyNameTV.setBackgroundColor(colorCode);
            holder.remoteKeyIv.setVisibility(View.GONE);
            holder.remoteKeyNameTV.setVisibility(View.VISIBLE);
        } else if (item.getKeyName() != null && !item.getKeyName().equals("") && item.getKeyName().startsWith("i_")) {
            holder.remoteKeyNameTV.setVisibility(View.GONE);
            holder.remoteKeyIv.setVisibility(View.VISIBLE);

            // Drops the "i_" prefix and looks up the rest as a drawable name in the app package,
            // so "i_mute" resolves the drawable named mute. getIdentifier returns 0 when no
            // drawable has that name.
            String key = "" + item.getKeyName().substring(2);
            int imageId = context.getResources().getIdentifier(key, "drawable", context.getApplicationContext().getPackageName());
            Drawable drawable = context.getResources().getDrawable(imageId);
            holder.remoteKeyIv.setBackground(drawable);
        }

        // A tap anywhere on the row toggles the box and copies the new state into the shared list
        // at pos.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.aCheck.isChecked()) {
                    holder.aCheck.setChecked(false);
                } else {
                    holder.aCheck.setChecked(true);
                }
                RemoteKeySelectionActivity.remoteKeyList.get(pos).setChecked(holder.aCheck.isChecked());
            }
        });

        // A direct tap on the checkbox already toggles it, so only the write-back is needed here.
        holder.aCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteKeySelectionActivity.remoteKeyList.get(pos).setChecked(holder.aCheck.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null shared list gives 0 rows instead of an exception.
        if (RemoteKeySelectionActivity.remoteKeyList != null) {
            return RemoteKeySelectionActivity.remoteKeyList.size();

        }
        return 0;
    }


    public static class RemoteKeyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        public CheckBox aCheck;
        public ImageView remoteKeyIv;
        public TextView remoteKeyNameTV;

        public RemoteKeyHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rl);
            aCheck = (CheckBox) itemView.findViewById(R.id.checkbox);
            remoteKeyIv = (ImageView) itemView.findViewById(R.id.key_iv);
            remoteKeyNameTV = (TextView) itemView.findViewById(R.id.key_name_tv);
        }
    }
}
