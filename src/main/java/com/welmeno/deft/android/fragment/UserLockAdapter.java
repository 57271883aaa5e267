/*
 * Binds a list of LockDetails to RecyclerView cards and turns taps into lock commands written to
 * the Firebase Realtime Database. Tapping a lock's name opens ApplianceEdit. Tapping its icon
 * either sends a gate command at once or reads the user's customerLockPassword from
 * mqttUserDetails. With no stored password the unlock command goes out directly; otherwise a
 * passcode dialog is shown first. Every command goes through sendLockMessage, which writes it to
 * the user's mqtt/applianceData/message node while a shared SimpleArcDialog shows progress. The
 * fields lockPassword and passCode carry state from the database read into the passcode dialog,
 * and caught exceptions are logged under notification/error keyed by uid and time.
 */
package com.welmeno.deft.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.ApplianceEdit;
import com.welmeno.deft.android.model.LockDetails;
import com.leo.simplearcloader.SimpleArcDialog;

import in.arjsna.passcodeview.PassCodeView;

import java.util.ArrayList;
import java.util.List;

public class UserLockAdapter extends RecyclerView.Adapter<UserLockAdapter.ViewHolder> {

    Context context1;
    private List<LockDetails> lockList = new ArrayList<>();
    DatabaseReference localRef;
    /**
     * One progress dialog is shared by all rows, and it cannot be dismissed by the user. Only
     * sendLockMessage's code closes it, after a write completes or when it declines to send.
     */
    SimpleArcDialog waitDialog;
    /**
     * Holds the customerLockPassword from the most recent mqttUserDetails read. Its length sets
     * the passcode digit count, and the Done button compares the entry against it.
     */
    String lockPassword;
    /**
     * Holds the digits typed into the passcode view. It is reset to null before each dialog opens,
     * so an earlier entry cannot match.
     */
    String passCode;
    /**
     * Holds the last passcode dialog built by showAuthenticationDialog.
     */
    Dialog dialog;

    /**
     * Keeps the caller's list itself rather than a copy, so changes to it show after a notify
     * call. The database root is taken from GlobalApplication at construction time.
     */
    public UserLockAdapter(Context c1, List<LockDetails> l1, int c_id) {
        this.context1 = c1;
        this.lockList = l1;
        localRef = GlobalApplication.firebaseRef;

        // The wait dialog is built once here and made non-cancelable, both by outside touch and by
        // back.
        waitDialog = new SimpleArcDialog(context1);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);


    }


    /**
     * Caches a row's views once per inflated row, so rebinding avoids repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLockName;
        public CardView cvLock;
        public ImageView userApplianceIcon;
        public RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            cvLock = itemView.findViewById(R.id.card_view_lock);
            tvLockName = itemView.findViewById(R.id.tv_user_lock_name);
            userApplianceIcon = itemView.findViewById(R.id.user_icon);
            layout = itemView.findViewById(R.id.user_lock_layout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_lock, parent, false);
        UserLockAdapter.ViewHolder vh = new UserLockAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // lockDetails is captured at bind time for the state checks. The icon handler re-reads
            // lockList.get(position) for type, id and name when it is clicked.
            final LockDetails lockDetails = lockList.get(position);

            holder.tvLockName.setText(lockList.get(position).getLockName());

            holder.tvLockName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editLockName(lockDetails);
                }
            });


            // Only non-gate locks with MOC available get a state icon: the open icon when
            // lockState is true, the outline icon otherwise. Any other row keeps whatever icon its
            // view already shows.
            if (!"Gate Controller".equals(lockDetails.getType())) {
                if (lockDetails.isMocAvailable()) {
                    if (lockDetails.isLockState()) {
                        holder.userApplianceIcon.setImageResource(R.drawable.ic_lock_open_black_24dp);
                    } else {
                        holder.userApplianceIcon.setImageResource(R.drawable.ic_lock_outline_black_24dp1);
                    }
                }
            }
            holder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Gate controllers skip the password check and send at once with a
                    // confirmation toast. For example, lockId "7" gives the command
                    // "C0127024500000F".
                    if (lockList.get(position).getType() != null && lockList.get(position).getType().equals("Gate Controller")) {
                        String messageToSend = "C012" + lockList.get(position).getLockId() + "024500000F";

                        sendLockMessage(messageToSend, true, lockList.get(position).getLockName());

                    } else if (lockDetails.isMocAvailable() && lockDetails.isLockState()) {
                        Toast.makeText(context1, "Lock is already open !!", Toast.LENGTH_SHORT).show();
                    } else if (lockDetails.isMocAvailable() && !lockDetails.isLockState()) {
                        // In this branch nothing happens unless both cloud and mobile connectivity
                        // are up. The password is read fresh on each tap, so a changed
                        // customerLockPassword applies on the next tap.
                        if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {

                            localRef.child("mqttUserDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // An empty or missing password means no prompt. The wait
                                    // dialog shows and the unlock command goes out directly; for
                                    // lockId "7" that command is "L012720F".
                                    lockPassword = dataSnapshot.child("customerLockPassword").getValue(String.class);
                                    if (lockPassword == null || lockPassword.length() == 0) {

                                        if (waitDialog != null && !waitDialog.isShowing()) {
                                            waitDialog.show();
                                        }
                                        String messageToSend = "L012" + lockList.get(position).getLockId() + "20F";
                                        sendLockMessage(messageToSend, false, lockList.get(position).getLockName());

                                    } else {

                                        // Clears any earlier entry before the dialog opens.
                                        passCode = null;
                                        showAuthenticationDialog(position);

                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(context1, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // Locks without MOC available follow the same password flow as closed MOC
                        // locks. Unlike that flow, they show a connectivity toast when offline.
                        if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                            localRef.child("mqttUserDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    lockPassword = dataSnapshot.child("customerLockPassword").getValue(String.class);
                                    if (lockPassword == null || lockPassword.length() == 0) {

                                        if (waitDialog != null && !waitDialog.isShowing()) {
                                            waitDialog.show();
                                        }
                                        String messageToSend = "L012" + lockList.get(position).getLockId() + "20F";
                                        sendLockMessage(messageToSend, false, lockList.get(position).getLockName());

                                    } else {
                                        passCode = null;
                                        showAuthenticationDialog(position);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(context1, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(context1, "check connectivity !!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        } catch (Exception ex) {
            // A failure while binding is logged under notification/error/<uid>/<currentTimeMillis>
            // with the exception's message.
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(ex.getMessage());
        }
    }

    /**
     * Writes message to mqtt/<uid>/applianceData/message. isGateController only decides whether
     * the completion toast appears, and controllerName names the controller in that toast.
     */
    public void sendLockMessage(String message, final boolean isGateController, final String controllerName) {
        try {
            // Sends only for a signed-in user whose uid differs from one fixed uid. Otherwise it
            // just closes any showing wait dialog.
            if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                if (waitDialog != null && !waitDialog.isShowing())
                    waitDialog.show();

                localRef
                        .child("mqtt")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("applianceData")
                        .child("message")
                        .setValue(message)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The completion callback runs on success and failure alike. The
                                // gate toast therefore appears either way, and the wait dialog
                                // closes 1500 ms later.
                                if (isGateController) {
                                    Toast.makeText(context1, controllerName + " controller operated ", Toast.LENGTH_SHORT).show();
                                }

                                // new Handler() binds to the calling thread's looper. Firebase
                                // completion callbacks run on the main thread, so the dismissal is
                                // posted there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waitDialog != null && waitDialog.isShowing())
                                            waitDialog.dismiss();

                                    }
                                }, 1500);
                                // On failure, the exception's message is shown as a toast.
                                if (!task.isSuccessful()) {
                                    Toast.makeText(context1, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // Writes the fixed value "aa" to the same node right after, without waiting for
                // the first write. The completion listener above belongs to the message write
                // only.
                localRef
                        .child("mqtt")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("applianceData")
                        .child("message")
                        .setValue("aa");
            } else if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            // The error is logged only when a signed-in user with a uid is present.
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    /**
     * Opens ApplianceEdit with the lock's name, id, type ("lock" when type is null) and isUserEdit
     * set to true. The dimmable extra carries isMocAvailable.
     */
    private void editLockName(LockDetails lockDetails) {
        Intent intent = new Intent(context1, ApplianceEdit.class);
        intent.putExtra("appName", "" + lockDetails.getLockName());
        intent.putExtra("id", lockDetails.getLockId());
        intent.putExtra("type", "" + ((lockDetails.getType() != null) ? lockDetails.getType() : "lock"));
        intent.putExtra("isUserEdit", true);
        intent.putExtra("dimmable", lockDetails.isMocAvailable());
        context1.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return lockList.size();
    }

    /**
     * Called only after lockPassword was read as non-empty, so its length gives the digit count.
     * Done sends the unlock command only when connectivity holds and the typed passcode equals
     * lockPassword. Otherwise it flags the view with an error or shows a connectivity toast.
     */
    private void showAuthenticationDialog(final int position) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context1);
            LayoutInflater inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialog = inflater.inflate(R.layout.admin_auth_dialog, null);
            final PassCodeView passCodeView = dialog.findViewById(R.id.pass_code_view);
            TextView promt = dialog.findViewById(R.id.promptview);
            passCodeView.setDigitLength(lockPassword.length());
            passCodeView.setKeyTextColor(R.color.colorPrimary);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                        if (passCode != null && passCode.equals(lockPassword)) {
                            String messageToSend = "L012" + lockList.get(position).getLockId() + "20F";
                            sendLockMessage(messageToSend, false, lockList.get(position).getLockName());
                        } else {
                            passCodeView.setError(true);
                            Toast.makeText(context1, "wrong password", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context1, "coonectivity issue", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Copies the view's text into passCode on each change, so Done compares the latest
            // entry.
            passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
                @Override
                public void onTextChanged(String text) {
                    passCode = text.toString();
                }
            });

            builder.setView(dialog);
            // Back and outside taps cannot close the dialog; only Cancel or Done close it.
            builder.setCancelable(false);
            this.dialog = builder.create();
            this.dialog.show();

        } catch (Exception ex) {
            // Failures while building the dialog are logged the same way as bind errors.
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(ex.getMessage());
        }
    }

}
