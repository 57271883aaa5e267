/*
 * Shows one type of notification log as a paged, pull-to-refresh list. newInstance puts the type
 * into the arguments, and onCreate reads it back into mParam1. onCreateView binds an empty adapter
 * over finalList, shows a loading dialog, and listens on RESTfulData/notification in Firebase for
 * the server ip and port. Once both are known, getNotification requests page 0 and installs a
 * scroll listener that requests the next page when the last row comes into view. requestToServer
 * queues a Volley request; a page-0 reply replaces finalList and later pages extend it.
 * onDestroyView removes the Firebase listener.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.NotificationDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This is TabFragment class
 */
public class TabFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the notification type.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Must be one of the six strings handled in apiRequestByType, or no request is made. A switch
     * on a null string throws NullPointerException.
     */
    private String mParam1;

    private View view;
    private ProgressBar progress_bar;
    private ListView rvNotification;
    private UserNotificationAdapter adapterNotification;
    /**
     * The adapter is built over this list, and later pages change it in place followed by
     * notifyDataSetChanged.
     */
    private List<NotificationDetails> finalList = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private String TAG = TabFragment.class.getSimpleName();

    private Context context;
    private TextView msgTV;
    private SimpleArcDialog dialog;

    /**
     * Page index sent as the count query parameter. It starts at 0, the refresh gesture resets it,
     * and each scroll to the end increments it.
     */
    private int pageCount = 0;

    private String ipAddr = null;
    private String port = null;
    private DatabaseReference notificationUrlRef;
    /**
     * Kept so onDestroyView can detach the same listener it added.
     */
    private ValueEventListener notificationVEL;

    public TabFragment() {
    }

    /**
     * this methord is used to create fragment with parameter.
     *
     * @param param1 type of notification
     */
    public static TabFragment newInstance(String param1) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Arguments survive fragment re-creation, unlike constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * this methord is used to take the bundle from the parent activity and initilase the object;
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = null;
        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            view = inflater.inflate(R.layout.fragment_tab, container, false);

            //find id
            rvNotification = (ListView) view.findViewById(R.id.user_all_notification_lv);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            msgTV = (TextView) view.findViewById(R.id.msg_tv);
            // Until the first reply arrives, the message is shown and the list is hidden.
            msgTV.setText("Please wait !!");
            msgTV.setVisibility(View.VISIBLE);
            rvNotification.setVisibility(View.GONE);

            context = getContext();
            progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);

            dialog = new SimpleArcDialog(context);
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            // The dialog can be cancelled by touching outside it, so the user can dismiss it
            // without waiting for the load.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            // 20 is only the initial capacity; the list grows as pages are appended.
            finalList = new ArrayList<>(20);
            // pageCount is 0 here, so this creates and attaches the adapter that every later reply
            // depends on.
            setAdapterData();

            //getting ipaddr and port from firebase
            notificationUrlRef = GlobalApplication.firebaseRef.child("RESTfulData/notification");
            // The listener fires on every change to the node, not once. Each change re-reads ip
            // and port and calls getNotification again with the current pageCount.
            notificationVEL = notificationUrlRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        ipAddr = snapshot.child("ip").getValue(String.class);
                        port = snapshot.child("port").getValue(String.class);

                        // The request is made only when port is present and ip is present and
                        // non-empty.
                        if (port != null && ipAddr != null && !ipAddr.equals(""))
                            getNotification();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }

            });

            // swipe refresh on the listView
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (dialog != null && !dialog.isShowing())
                        dialog.show();

                    // Resetting to page 0 makes the reply clear finalList rather than append to
                    // it. If ip or port is still unknown, no request is sent.
                    pageCount = 0;
                    if (ipAddr != null && port != null)
                        getNotification();
                }
            });

        } catch (Exception e) {
        }

        return view;
    }

    /**
     * this methord is used get the notification from the backend.
     */
    private void getNotification() {

        // Requests the current page before the scroll listener exists.
        apiRequestByType();

        // setOnScrollListener replaces any earlier listener, so repeated calls keep just one.
        rvNotification.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int currentScrollState, currentFirstVisibleItem, currentVisibleItemCount, totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                // A change in the total row count means a page has arrived, which allows the next
                // end-of-list check to request more.
                if (totalItemCount != this.totalItemCount)
                    loadingMore = false;
                this.totalItemCount = totalItemCount;
            }

            boolean loadingMore;

            /**
             * methord checks the scroll is on last item or not
             */
            private void isScrollCompleted() {
                // Example: with 20 rows, the first visible row at 15 and 5 rows visible, 15 + 5 =
                // 20, so an idle list at the bottom requests the next page. loadingMore then
                // blocks repeats until the row count changes.
                if (!loadingMore && this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
                    pageCount++;
                    apiRequestByType();
                    loadingMore = true;
                }
            }

        });

        // The refresh spinner and dialog close as soon as the request is queued; progress_bar
        // covers the wait for the reply.
        swipeRefreshLayout.setRefreshing(false);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

    }

    /**
     * Based on the type Request the web service
     */
    private void apiRequestByType() {

        // type can pass from activity
        switch (mParam1) {
            // Each type maps to its constant and sends the current pageCount. Unknown types fall
            // through with no request.
            case "energy":
                apiCall(Constant.ENERGY_NOTIFICATION, pageCount);
                break;
            case "globalOff":
                apiCall(Constant.GLOBALOFF_NOTIFICATION, pageCount);
                break;
            case "lock":
                apiCall(Constant.LOCK_NOTIFICATION, pageCount);
                break;
            case "motionDetection":
                apiCall(Constant.MOTION_NOTIFICATION, pageCount);
                break;
            case "Information":
                apiCall(Constant.INFORMATION_NOTIFICATION, pageCount);
                break;
            case "schedular":
                apiCall(Constant.SCHEDULAR_NOTIFICATION, pageCount);
                break;
        }

    }

    /**
     * call the webservice
     *
     * @param type     :that is send as query parameter to call the service
     * @param pageCount: is send as query parameter to call the service
     */
    public void apiCall(final String type, final int pageCount) {

        // progress_bar stays visible until the response or error callback hides it.
        progress_bar.setVisibility(View.VISIBLE);
        requestToServer(type, pageCount);
    }


    /**
     * Notifies the ListView to set its Adapter
     */
    public void setAdapterData() {

        // Page 0 builds a new adapter over finalList; any other page only notifies the existing
        // adapter.
        if (pageCount == 0) {
            adapterNotification = new UserNotificationAdapter(context, finalList);
            rvNotification.setAdapter(adapterNotification);
            adapterNotification.notifyDataSetChanged();

        } else
            adapterNotification.notifyDataSetChanged();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the Firebase listener so its callbacks stop reaching views that no longer
        // exist.
        if (notificationUrlRef != null && notificationVEL != null)
            notificationUrlRef.removeEventListener(notificationVEL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onStart() {

        // Because onStart runs after onCreateView, this closes the dialog opened there once the
        // fragment starts.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onStart();

    }

    /**
     * this methord is used to request towards the web service
     *
     * @param type
     * @param pageCount
     */
    public void requestToServer(final String type, final int pageCount) {

        try {

            progress_bar.setVisibility(View.VISIBLE);

            // Builds
            // <ip>:<port>/api/deft/notification/logs?uid=<uid>&notificationType=<type>&count=<page>,
            // for example count=2 for the third page.
            final String url = "http://" + ipAddr + ":" + port + "/api/deft/notification/logs" + "?" + "uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                    + "&notificationType=" + type
                    + "&count=" + pageCount;

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // A page-0 reply replaces the list contents and shows the list, but
                            // only once the adapter exists.
                            if (pageCount == 0) {
                                if (adapterNotification != null) {
                                    finalList.clear();
                                    finalList.addAll(parseJsonArray(response));
                                    adapterNotification.notifyDataSetChanged();
                                    rvNotification.setVisibility(View.VISIBLE);
                                    msgTV.setVisibility(View.GONE);
                                }
                            } else {
                                // Later pages are appended to the existing rows.
                                finalList.addAll(parseJsonArray(response));
                                adapterNotification.notifyDataSetChanged();
                            }

                            setMessageVisibility(type);
                            progress_bar.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Sets the visibility first, then replaces the text. With no rows, "please try
                    // again" is shown in place of the "No <type>" message.
                    setMessageVisibility(type);
                    Log.d(TAG, "--- url : " + url);
                    Log.d(TAG, "--- error : " + error);
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    msgTV.setText("please try again ");
                    progress_bar.setVisibility(View.GONE);
                }
            });

            //add to the requestQueue
            GlobalApplication.getInstance().addToRequestQueue(jsonArrayRequest, TAG);

        } catch (Exception e) {
            // Any failure while building or queuing the request, such as having no signed-in user,
            // shows only this toast.
            Toast.makeText(context, "loading... ", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * methord sets the visibility of the messagetextview
     *
     * @param type
     */
    private void setMessageVisibility(String type) {
        try {
            // Visibility depends on the adapter's row count after the reply is applied, not on the
            // size of the last page.
            if (adapterNotification.getCount() != 0) {
                rvNotification.setVisibility(View.VISIBLE);
                msgTV.setVisibility(View.GONE);
            } else {
                rvNotification.setVisibility(View.GONE);
                msgTV.setText(CommonMethods.convertToFirstCapital("No " + type + " !!"));
                msgTV.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * methord parseses the jsonArray
     *
     * @param jsonResponse
     * @return
     */
    private List<NotificationDetails> parseJsonArray(JSONArray jsonResponse) {
        // Only notificationMessage is read from each element.
        List<NotificationDetails> arrayList = new ArrayList<>();

        try {
            // A null array gives an empty list.
            for (int i = 0; jsonResponse != null && i < jsonResponse.length(); i++) {

                String notificationMessage = jsonResponse.getJSONObject(i).getString("notificationMessage");

                NotificationDetails notification = new NotificationDetails();

                notification.setNotificationMessage(notificationMessage);
                arrayList.add(notification);
            }

        } catch (Exception e) {
            // A bad element stops parsing, and the rows read before it are still returned. For
            // example, if the second of three elements lacks notificationMessage, one row comes
            // back.
            msgTV.setText("please try again !!");

        }
        return arrayList;
    }
}
