/*
 * Feeds notification messages to an adapter-backed list, one row per message, with only the
 * message text shown. getView reuses recycled rows through a ViewHolder kept in the view's tag, so
 * the view lookups run once per inflated row.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.NotificationDetails;

import java.util.List;

public class UserNotificationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private List<NotificationDetails> notificationList;
    private Context context1;
    private DatabaseReference localRef;

    /**
     * Holds the caller's list directly, so the count and rows follow changes to it after a
     * refresh.
     */
    public UserNotificationAdapter(Context context, List<NotificationDetails> notificationList) {
        this.context1 = context;
        this.notificationList = notificationList;
        localRef = GlobalApplication.firebaseRef;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, so it is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle. A new row is inflated and its
        // holder is stored as the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_notification, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.position = position;

            viewHolder.tvNotificationDateTime = (TextView) convertView.findViewById(R.id.tv_notification_date_time);
            viewHolder.tvNotificationText = (TextView) convertView.findViewById(R.id.tv_notification_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The date/time view is hidden on every bind, recycled rows included.
        viewHolder.tvNotificationDateTime.setVisibility(View.GONE);
        viewHolder.tvNotificationText.setText(notificationList.get(position).getNotificationMessage());
        // Reset here because a recycled holder still carries the position of the row it last
        // showed.
        viewHolder.position = position;

        return convertView;
    }

    public static class ViewHolder {

        public TextView tvNotificationDateTime;
        public TextView tvNotificationText;
        public CardView cvNotification;

        int position;

    }
}
