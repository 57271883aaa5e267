/*
 * Turns appliance records into command strings, writes them to Firebase Realtime Database, and
 * reads or updates the shared in-memory GlobalApplication.applianceList. The usual path starts at
 * applianceOnOffUIOperation, which writes the flipped state under ApplianceDetails (and under
 * rooms when there is no hardware id). It then builds a command with getAppliaceCommand and hands
 * it to sendMessage, which picks a wifinityMessage or mqtt node and notifies a
 * DEFTMessageStatusInterface. The command builders rely on getSlaveId and the percentage helpers,
 * and like sendMessage they act only for a signed-in user whose uid differs from one hard-coded
 * uid. The lookup, update and guest click-count methods all match list entries by room id,
 * appliance id, and hardware id or slave id; the class has no fields of its own.
 */
package com.welmeno.deft.android.Util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class DEFTMessageUtil {

    /**
     * Writes message to a per-user Firebase node and reports completion to
     * deftMessageStatusInterface, which may be null. Nothing is written unless a user is signed in
     * and the uid is not the hard-coded one, but the 700 ms callback below is still scheduled, so
     * callers are notified either way. For a written message they can be notified twice, once by
     * the write listener and once by the timer.
     */
    public void sendMessage(final DEFTMessageStatusInterface deftMessageStatusInterface, String message, RoomAppliance roomAppliance) {
        try {
            if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                    !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

                DatabaseReference databaseReference = null;

                // Messages starting with "#l" and any message for an appliance with a hardware id
                // go to wifinityMessage/<uid>_<hardwareId>/message; all others, including a null
                // message, go to mqtt/<uid>/applianceData/message. A null hardware id is joined
                // into the key as the text null. roomAppliance must be non-null whenever message
                // is non-null.
                if (message != null && (message.startsWith("#l") || roomAppliance.getHardwareId() != null)) {
                    databaseReference = GlobalApplication.firebaseRef.child("wifinityMessage")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + roomAppliance.getHardwareId())
                            .child("message");
                } else {
                    databaseReference = GlobalApplication.firebaseRef.child("mqtt")
                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("applianceData").child("message");
                }

                // A null message builds a reference but writes nothing.
                if (message != null) {
                    // The listener ignores the task result, so it fires when this first write
                    // finishes, whether it succeeded or failed.
                    databaseReference.setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (deftMessageStatusInterface != null) {
                                deftMessageStatusInterface.messageUpdateCompleted();
                            }
                        }
                    });
                    // Written right after the command to the same node, so once both writes land
                    // the node holds "aa" instead of the command.
                    databaseReference.setValue("aa");

                }
            }
            // A no-argument Handler binds to the calling thread's Looper, so sendMessage must run
            // on a thread that has one, normally the main thread; otherwise the constructor throws
            // and the catch below takes it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deftMessageStatusInterface != null) {
                        deftMessageStatusInterface.messageUpdateCompleted();
                    }
                }

            }, 700);
        } catch (Exception e) {
            // Any exception, for example from a null roomAppliance, is logged and not rethrown; if
            // it happens before the timer is posted, the status interface is never notified.
            Log.i("", "" + e.getStackTrace());
        }
    }


    /**
     * Integer math truncates: 255 and 40 give 10200 / 100 = 102. The product is formed before
     * dividing, so very large inputs can overflow int.
     */
    public int getValueFromPercentage(int totalVal, int percent) {
        return ((totalVal * percent) / 100);
    }

    /**
     * Zero-pads to at least three digits: 7 becomes "007" and 42 becomes "042"; longer numbers
     * such as 1234 are kept whole.
     */
    public String convertIntToString(int data) {
        return String.format("%03d", data);
    }

    /**
     * Returns null when the room id is null, which makes both RoomAppliance command builders
     * return null too. Otherwise room id, slave id and appliance id are joined with no separator,
     * so room "R1", slave "S2" and appliance "3" give "R1S23".
     */
    public String getSlaveId(RoomAppliance roomAppliance) {

        if (roomAppliance.getRoomId() == null) return null;

        String slaveId;
        // With no slave id the room id is left out and the fixed text "023" goes before the
        // appliance id, so appliance "3" gives "0233".
        if (roomAppliance.getSlaveId() == null) {
            slaveId = "023" + roomAppliance.getId();
        } else {
            slaveId = roomAppliance.getRoomId() + roomAppliance.getSlaveId() + roomAppliance.getId();
        }

        return slaveId;
    }

    /**
     * Maps a device dim value back to a 0-100 scale, undoing getPercentageDimValue up to
     * truncation: with minimum dimming 20, v 59 gives 39 * 100 / 79 = 49.4, returned as 49, while
     * 50 had been scaled to 59. A minimum dimming of 99 divides by zero in floating point, and the
     * cast then yields an extreme int or 0 rather than an exception.
     */
    public int getReverseOfPercentageDimValue(int v, RoomAppliance roomAppliance) {
        return (int) (((float) (v - roomAppliance.getMinDimming())) * (100.0 / (99 - roomAppliance.getMinDimming())));
    }

    /**
     * Integer percentage, truncated: value 128 of range 255 gives 12800 / 255 = 50. A range of 0
     * throws ArithmeticException.
     */
    public int getPercentageFromValue(int value, int range) {
        int percentage = (value * 100) / range;
        return percentage;
    }


    /**
     * Scales a 0-100 percentage into the span from minimum dimming up to 99: with minimum dimming
     * 20, v 50 gives 50 * 0.79 + 20 = 59.5, truncated to 59, and v 0 gives 20.
     */
    public int getPercentageDimValue(int v, SceneApplianceDetails roomAppliance) {
        return (int) ((v * ((99 - (double) roomAppliance.getMinDimming()) / 100)) + (double) roomAppliance.getMinDimming());
    }

    /**
     * Builds the C012 command for a scene entry from the entry's own dim value and the stateCode
     * the caller passes in. The slave id here joins room, slave and app ids directly, without the
     * fallback getSlaveId applies, so a null part appears as the text null. It returns null when
     * no user is signed in, for the hard-coded uid, and for a dimmable entry whose dim type is
     * neither null, RC nor Triac.
     */
    public String getSceneApplianceCommand(SceneApplianceDetails roomAppliance, int stateCode) {
        String slaveId = roomAppliance.getRoomId() + roomAppliance.getSlaveID() + roomAppliance.getAppId();
        // Check the dimmable of the appliance ..
        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            // Branch order matters: the null dim type case comes first, so the equals calls in the
            // later dimmable branches never see null. Worked case: room "1", slave "2", app "3",
            // stateCode 1 and dim value 40 give "C012" + "123" + "1" + "1" + "40" + "00000" + "F"
            // = "C012123114000000F".
            if (roomAppliance.isDimmable() && roomAppliance.getDimType() == null) {
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimValue() + "00000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("RC")) {
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimValue() + "99000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("Triac")) {
                // A zero dim value sends the fixed 99 in place of a scaled value; any other value
                // goes through getPercentageDimValue, so 50 with minimum dimming 20 is sent as 59.
                if (roomAppliance.getDimValue() == 0) {
                    return "C012" + slaveId + stateCode + "1599000" + "F";
                } else
                    return "C012" + slaveId + stateCode + "15" + getPercentageDimValue(roomAppliance.getDimValue(), roomAppliance) + "000" + "F";
            } else if (!roomAppliance.isDimmable() && roomAppliance.getDimType() == null) {
                // Non-dimmable entries ignore the dim value; the next branch sends 99 instead of
                // 00 for any non-null dim type.
                return "C012" + slaveId + stateCode + "0500000" + "F";
            } else if (!roomAppliance.isDimmable() && roomAppliance.getDimType() != null) {
                return "C012" + slaveId + stateCode + "0599000" + "F";
            }
        }

        return null;
    }


    /**
     * Builds a command from the appliance's dimable value. It returns null for a null appliance, a
     * null room id, no signed-in user or the hard-coded uid, a non-strip appliance without a
     * hardware id that is not dimmable, and a dimmable one whose dim type is neither null, RC nor
     * Triac.
     */
    public String getAppliaceDimCommand(RoomAppliance roomAppliance) {
        int stateCode;
        if (roomAppliance == null) return null;


        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            String slaveId = getSlaveId(roomAppliance);
            if (slaveId == null) return null;
            String hexStatus = "00";
            // Here an on appliance gives stateCode 2 and an off one gives 1, the reverse of
            // getAppliaceCommand; hexStatus is 02 for on and 00 for off.
            if (roomAppliance.isState()) {
                hexStatus = "02";
                stateCode = 2;
            } else {
                hexStatus = "00";
                stateCode = 1;
            }
            // Strip-light types are tested before any hardware id, so a strip light with a
            // hardware id still gets the colon-separated #l form, which sendMessage routes to the
            // wifinityMessage node. Worked case: slave id "R1S23", on, properties 10, 20 and 30
            // give "#lR1S23:02:10:20:30:0F". Properties are used as stored, without the
            // three-digit padding getAppliaceCommand adds.
            if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("RGB")) { // RGB
                if (roomAppliance.getProperty1() != null && roomAppliance.getProperty2() != null && roomAppliance.getProperty3() != null) {


                    return "#l" +
                            slaveId + ":" +
                            hexStatus + ":" +
                            roomAppliance.getProperty1() + ":" +
                            roomAppliance.getProperty2() + ":" +
                            roomAppliance.getProperty3() + ":" +
                            "0F";
                }

                // If any of the three colors is null, all three channels fall back to 255, not
                // only the missing one.
                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        255 + ":" +
                        255 + ":" +
                        255 + ":" +
                        "0F";

            } else if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("WC")) { // WC

                // Needs both of the first two properties; if either is null all channels become
                // 255, otherwise the third channel is fixed at 255.
                if (roomAppliance.getProperty1() != null && roomAppliance.getProperty2() != null) {


                    return "#l" +
                            slaveId + ":" +
                            hexStatus + ":" +
                            roomAppliance.getProperty1() + ":" +
                            roomAppliance.getProperty2() + ":" +
                            255 + ":" +
                            "0F";
                }

                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        255 + ":" +
                        255 + ":" +
                        255 + ":" +
                        "0F";

            } else if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("Single Strip")) {
                // Only property1 is used; the other two channels are always 255.
                if (roomAppliance.getProperty1() != null) {

                    return "#l" +
                            slaveId + ":" +
                            hexStatus + ":" +
                            roomAppliance.getProperty1() + ":" +
                            255 + ":" +
                            255 + ":" +
                            "0F";
                }

                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        255 + ":" +
                        255 + ":" +
                        255 + ":" +
                        "0F";
            } else if (roomAppliance.getHardwareId() != null && roomAppliance.getHardwareId().startsWith("CT")) {
                // Hardware ids starting with CT use the C023 form built from the appliance id
                // alone, without the slave id, and Triac is matched ignoring case here. A negative
                // dimable value is replaced by 2 before scaling, which with minimum dimming 20 is
                // sent as 21.
                if (roomAppliance.getDimType() != null && roomAppliance.getDimType().equalsIgnoreCase("Triac")) {
                    if (roomAppliance.getDimableValue() < 0) {
                        return "C023" +
                                roomAppliance.getId() +
                                "2" + "15" + getPercentageDimValue(2, roomAppliance) + "F";
                    } else {
                        // Worked case: id "4", dimable value 50 and minimum dimming 20 give "C023"
                        // + "4" + "2" + "15" + "59" + "F" = "C023421559F".
                        return "C023" +
                                roomAppliance.getId() +
                                "2" + "15" + getPercentageDimValue(roomAppliance.getDimableValue(), roomAppliance) + "F";
                    }
                } else {
                    // Other CT dim types send the raw dimable value followed by 99; the fixed "21"
                    // does not depend on isState.
                    return "C023" +
                            roomAppliance.getId() +
                            "21" +
                            roomAppliance.getDimableValue() +
                            "99" + "F";
                }
            } else if (roomAppliance.getHardwareId() != null) {
                // Remaining hardware appliances send the raw dimable value after the fixed "21",
                // with no trailing 99.
                return "C023" +
                        roomAppliance.getId() +
                        "21" +
                        roomAppliance.getDimableValue() + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType() == null) { // custom slave appliance
                // Appliances with no hardware id use the full slave id and stateCode; Triac
                // matching in these branches is case-sensitive, and a Triac value of 0 sends the
                // fixed 99.
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimableValue() + "00000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("RC")) { // custom slave appliance
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimableValue() + "99000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("Triac")) { // custom slave appliance
                if (roomAppliance.getDimableValue() == 0) {
                    return "C012" + slaveId + stateCode + "1599000" + "F";
                } else
                    return "C012" + slaveId + stateCode + "15" + getPercentageDimValue(roomAppliance.getDimableValue(), roomAppliance) + "000" + "F";

            }
        }

        return null;
    }

    /**
     * RoomAppliance version of the scaling above, with the same formula and truncation.
     */
    public int getPercentageDimValue(int v, RoomAppliance roomAppliance) {
        return (int) ((v * ((99 - (double) roomAppliance.getMinDimming()) / 100)) + (double) roomAppliance.getMinDimming());
    }


    /**
     * Builds the on/off command that applianceOnOffUIOperation sends, from the appliance's current
     * isState and its stored colors and dim values. Color text that is not numeric and not three
     * characters long throws NumberFormatException out of this method. It returns null in the same
     * user and room-id cases as getAppliaceDimCommand, and for a dimmable appliance without a
     * hardware id whose dim type is neither null, RC nor Triac.
     */
    public String getAppliaceCommand(RoomAppliance roomAppliance) {
        int stateCode;

        if (roomAppliance == null) return null;

        if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            String slaveId = getSlaveId(roomAppliance);
            if (slaveId == null) return null;
            String hexStatus = "00";
            // An on appliance gives stateCode 1 and an off one 2, the reverse of
            // getAppliaceDimCommand, while hexStatus still uses 02 for on.
            if (roomAppliance.isState()) {
                hexStatus = "02";
                stateCode = 1;
            } else {
                hexStatus = "00";
                stateCode = 2;
            }

            // Color values are padded to three digits, missing ones default to 255
            String temp1 = roomAppliance.getProperty1();
            String temp2 = roomAppliance.getProperty2();
            String temp3 = roomAppliance.getProperty3();
            // Only values whose length is not three are parsed: "7" becomes "007" and "0042"
            // becomes "042", while a three-character value is passed on as it is.
            if (temp1 != null && roomAppliance.getProperty1().length() != 3)
                temp1 = convertIntToString(Integer.parseInt(roomAppliance.getProperty1()));
            else if (temp1 == null)
                temp1 = "255";

            if (temp2 != null && roomAppliance.getProperty2().length() != 3)
                temp2 = convertIntToString(Integer.parseInt(roomAppliance.getProperty2()));
            else if (temp2 == null)
                temp2 = "255";

            if (temp3 != null && roomAppliance.getProperty3().length() != 3)
                temp3 = convertIntToString(Integer.parseInt(roomAppliance.getProperty3()));
            else if (temp3 == null)
                temp3 = "255";

            // Worked case: slave id "R1S23", on, colors "7", "20" and null give
            // "#lR1S23:02:007:020:255:0F".
            if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("RGB")) { // RGB
                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        temp1 + ":" +
                        temp2 + ":" +
                        temp3 + ":" +
                        "0F";

            } else if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("WC")) { // WC

                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        temp1 + ":" +
                        temp2 + ":" +
                        "255" + ":" +
                        "0F";

            } else if (roomAppliance.getApplianceType() != null && roomAppliance.getApplianceType().equals("Strip Light")
                    && roomAppliance.getStripType() != null && roomAppliance.getStripType().equals("Single Strip")) {
                return "#l" +
                        slaveId + ":" +
                        hexStatus + ":" +
                        temp1 + ":" +
                        "255" + ":" +
                        "255" + ":" +
                        "0F";
            } else if (roomAppliance.getHardwareId() != null && roomAppliance.getHardwareId().startsWith("CT")) {
                if (roomAppliance.getDimType() != null && roomAppliance.getDimType().equalsIgnoreCase("Triac")) {
                    // Triac values below 10, including 0, send the fixed 99; values of 10 and
                    // above are sent as stored, without getPercentageDimValue. For example id "4",
                    // on and value 45 give "C023" + "4" + "1" + "15" + "45" + "F" = "C023411545F".
                    if (roomAppliance.getTriacDimableValue() < 10 || roomAppliance.getTriacDimableValue() == 0) {
                        return "C023" +
                                roomAppliance.getId() +
                                stateCode + "15" + "99" + "F";
                    } else {
                        return "C023" +
                                roomAppliance.getId() +
                                stateCode + "15" + roomAppliance.getTriacDimableValue() + "F";
                    }
                }
                // Other CT dim types send stateCode, flag 1, the dimable value and 99; the int 1
                // is appended as the character 1.
                return "C023" +
                        roomAppliance.getId() +
                        stateCode +
                        1 + roomAppliance.getDimableValue() +
                        "99" + "F";
            } else if (roomAppliance.getHardwareId() != null) {
                // Other hardware appliances send flag 1 when dimmable and 0 otherwise, followed by
                // the dimable value in both cases.
                if (roomAppliance.isDimmable())
                    return "C023" +
                            roomAppliance.getId() +
                            stateCode +
                            1 + roomAppliance.getDimableValue() +
                            "F";
                else {
                    return "C023" +
                            roomAppliance.getId() +
                            stateCode +
                            0 + roomAppliance.getDimableValue() +
                            "F";
                }
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType() == null) { // custom slave appliance
                // Normal Dimming
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimableValue() + "00000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("RC")) { // custom slave appliance
                // RC
                return "C012" + slaveId + stateCode + "1" + roomAppliance.getDimableValue() + "99000" + "F";
            } else if (roomAppliance.isDimmable() && roomAppliance.getDimType().equals("Triac")) { // custom slave appliance
                // Triac
                if (roomAppliance.getTriacDimableValue() == 0) {
                    // Here too the Triac value is sent as stored, and only 0 is replaced by 99.
                    return "C012" + slaveId + stateCode + "1599000" + "F";
                } else
                    return "C012" + slaveId + stateCode + "15" + roomAppliance.getTriacDimableValue() + "000" + "F";
            } else if (!roomAppliance.isDimmable() && roomAppliance.getDimType() == null) {
                // Non-Dimmable + custom slave appliance....., By default Non-dimmable appliances assumed to be connected to
                // relay board so, keeping duration property value as "5" always for Non-dimmable appliances.
                return "C012" + slaveId + stateCode + "0500000" + "F";
            } else if (!roomAppliance.isDimmable() && roomAppliance.getDimType() != null) {
                // RC + Non-Dimmable + custom slave appliance
                return "C012" + slaveId + stateCode + "0599000" + "F";
            }
        }
        return null;
    }

    /**
     * Finds the first shared-list entry whose room id and appliance id equal the argument's and
     * whose hardware id, or slave id when the entry has none, also equals it. The list's own
     * object is returned, so changes made to it are seen by every reader of
     * GlobalApplication.applianceList. Returns null for a null argument, missing room or appliance
     * id, no slave or hardware id, a null list, or no match.
     */
    public RoomAppliance getGlobalAppApplianceData(RoomAppliance applianceData) {
        if (applianceData == null || applianceData.getRoomId() == null) {
            return null;
        }

        if (applianceData.getId() == null ||
                (applianceData.getSlaveId() == null && applianceData.getHardwareId() == null)) {
            return null;
        }

        //Appliance List
        if (GlobalApplication.applianceList == null) return null;

        int listSize = GlobalApplication.applianceList.size();

        for (int count = 0; count < listSize; count++) {
            String roomId = GlobalApplication.applianceList.get(count).getRoomId();
            String appId = GlobalApplication.applianceList.get(count).getId();

            String hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
            boolean isAppBelongsToGlobalData = false;

            // The entry decides the key: an entry with a hardware id is compared only on hardware
            // id, so an argument that has just a slave id never matches it.
            if (hardwareId != null) {
                hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
                if (roomId != null && hardwareId != null && appId != null &&
                        applianceData.getRoomId().equals(roomId) &&
                        hardwareId.equals(applianceData.getHardwareId()) &&
                        applianceData.getId().equals(appId)) {
                    isAppBelongsToGlobalData = true;
                }
            } else {
                String slaveId = GlobalApplication.applianceList.get(count).getSlaveId();

                if (roomId != null && slaveId != null && appId != null &&
                        applianceData.getRoomId().equals(roomId) &&
                        slaveId.equals(applianceData.getSlaveId()) &&
                        applianceData.getId().equals(appId)) {
                    isAppBelongsToGlobalData = true;
                }
            }
            if (isAppBelongsToGlobalData) {
                return GlobalApplication.applianceList.get(count);
            }
        }

        return null;
    }

    /**
     * Opens the color picker on context, which must be an AppCompatActivity or the cast throws
     * ClassCastException. It starts at black when any property is null or empty; otherwise the
     * three properties are parsed as red, green and blue, so non-numeric text throws
     * NumberFormatException. Both variants use dialog id 0, presets off and the alpha slider
     * shown.
     */
    public void showColorPickerDialog(Context context, String property1, String property2,
                                      String property3) {
        if (property1 == null || property1.equals("") || property2 == null || property2.equals("")
                || property3 == null || property3.equals("")) {
            ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setDialogId(0)
                    .setColor(Color.BLACK)
                    .setShowAlphaSlider(true)
                    .show((AppCompatActivity) context);
        } else {
            ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                    .setAllowPresets(false)
                    .setDialogId(0)
                    .setColor(Color.rgb(Integer.parseInt(property1), Integer.parseInt(property2), Integer.parseInt(property3)))
                    .setShowAlphaSlider(true)
                    .show((AppCompatActivity) context);
        }
    }


    /**
     * Switching on a null type throws NullPointerException; any unlisted type gets the plug icon,
     * and Water Pump uses the same drawable for on and off.
     */
    public int getOnImageResourceId(String applianceType) {
        switch (applianceType) {
            case "Light":
                return R.drawable.mn_light_on;
            case "Fan":
                return R.drawable.mn_fan_on;
            case "Water Pump":
                return R.drawable.water_spinkler;
            default:
                return R.drawable.mn_plug_on;
        }
    }

    /**
     * Off-state counterpart of getOnImageResourceId, with the same null and default rules.
     */
    public int getOffImageResourceId(String applianceType) {
        switch (applianceType) {
            case "Light":
                return R.drawable.mn_light_off;
            case "Fan":
                return R.drawable.mn_fan_off;
            case "Water Pump":
                return R.drawable.water_spinkler;
            default:
                return R.drawable.mn_plug_off;
        }
    }


    /**
     * Toggles an appliance by writing the negated isState to Firebase and then building and
     * sending a command. applianceData itself is not changed here, so getAppliaceCommand still
     * sees the old state. Nothing happens for a null argument or context, with no signed-in user,
     * or for the hard-coded uid.
     */
    public void applianceOnOffUIOperation(Context context, RoomAppliance applianceData) {
        if (applianceData == null) return;
        if (context == null) return;
        try {


            if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                    !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

                // Hardware appliances are keyed hardwareId_id; others are keyed roomId + slaveId +
                // id with no separator, and their state is also written under
                // rooms/<uid>/roomdetails/<room>/<slave>/appliance/<id>, with the uid taken from
                // GlobalApplication.mAuth.
                if (applianceData.getHardwareId() != null) {
                    GlobalApplication.firebaseRef.child("ApplianceDetails")
                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child(applianceData.getHardwareId() + "_" + applianceData.getId())
                            .child("state").setValue(!applianceData.isState());

                } else {
                    //Firebase update
                    GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child(applianceData.getRoomId() + applianceData.getSlaveId() + applianceData.getId()).child("state").setValue(!applianceData.isState());
                    GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                            .child("" + applianceData.getRoomId()).child("" + applianceData.getSlaveId()).child("appliance").child("" + applianceData.getId())
                            .child("state").setValue(!applianceData.isState());
                }

                //Get the on/off command

                String command = getAppliaceCommand(applianceData);

                // context is cast to DEFTMessageStatusInterface only when a command exists; a
                // context that does not implement it, or bad color text in getAppliaceCommand,
                // throws into the catch below after the state writes were already issued.
                if (command != null) {
                    sendMessage((DEFTMessageStatusInterface) context, command, applianceData);
                }

            }
        } catch (Exception e) {
            Log.d("", "" + e.getStackTrace());
        }
    }


    /*
    * Counts the clicks on an appliance.
    * */
    public void updateApplianceClickCount(RoomAppliance applianceData) {
        // On the isGuestUsr path (no signed-in user, or the hard-coded uid) only the in-memory
        // list entry is counted; other users increment the count stored in Firebase. Invalid
        // appliance data returns silently, and every exception is swallowed.
        try {

            //appliance details validation
            if (applianceData == null || applianceData.getRoomId() == null) {
                return;
            }

            if (applianceData.getId() == null ||
                    (applianceData.getSlaveId() == null && applianceData.getHardwareId() == null)) {
                return;
            }

            boolean isGuestUsr = false;

            if (FirebaseAuth.getInstance().getCurrentUser() == null ||
                    FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                isGuestUsr = true;
            }


            // Uses the same matching as getGlobalAppApplianceData and raises only the first match;
            // nothing is persisted, so the count exists only in the in-memory list.
            if (isGuestUsr) {
                //Appliance List
                if (GlobalApplication.applianceList == null) return;

                int listSize = GlobalApplication.applianceList.size();

                for (int count = 0; count < listSize; count++) {
                    String roomId = GlobalApplication.applianceList.get(count).getRoomId();
                    String appId = GlobalApplication.applianceList.get(count).getId();
                    int operatedCount = GlobalApplication.applianceList.get(count).getApplianceOperatedCount();

                    String hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
                    boolean isAppBelongsToGlobalData = false;

                    if (hardwareId != null) {
                        hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
                        if (roomId != null && hardwareId != null && appId != null &&
                                applianceData.getRoomId().equals(roomId) &&
                                hardwareId.equals(applianceData.getHardwareId()) &&
                                applianceData.getId().equals(appId)) {
                            isAppBelongsToGlobalData = true;
                        }
                    } else {
                        String slaveId = GlobalApplication.applianceList.get(count).getSlaveId();

                        if (roomId != null && slaveId != null && appId != null &&
                                applianceData.getRoomId().equals(roomId) &&
                                slaveId.equals(applianceData.getSlaveId()) &&
                                applianceData.getId().equals(appId)) {
                            isAppBelongsToGlobalData = true;
                        }
                    }
                    if (isAppBelongsToGlobalData) {
                        GlobalApplication.applianceList.get(count).setApplianceOperatedCount(operatedCount + 1);
                        return;
                    }
                }
                return;
            }


            //For registered users
            //Firebase update
            DatabaseReference databaseReferecneApplianceClickCount = null;
            // These keys are the same ones applianceOnOffUIOperation writes state under:
            // hardwareId_id, or roomId + slaveId + id.
            if (applianceData.getHardwareId() != null) {
                databaseReferecneApplianceClickCount = GlobalApplication.firebaseRef.child("ApplianceDetails")
                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(applianceData.getHardwareId() + "_" + applianceData.getId())
                        .child("applianceOperatedCount");
            } else {

                databaseReferecneApplianceClickCount = GlobalApplication.firebaseRef
                        .child("ApplianceDetails")
                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(applianceData.getRoomId() + applianceData.getSlaveId() + applianceData.getId())
                        .child("applianceOperatedCount");
            }

            // A transaction lets concurrent increments from several clients each count; a missing
            // node reads as null and starts the count at 1.
            databaseReferecneApplianceClickCount.runTransaction(new Transaction.Handler() {
                @Override
                @NonNull
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Integer p = mutableData.getValue(Integer.class);
                    //Firebase just retrucks our transaction method if the value is modified in the server in that case
                    // it automatically update the value of p
                    if (p == null) {
                        mutableData.setValue(1);
                        return Transaction.success(mutableData);
                    } else {
                        mutableData.setValue(p + 1);
                        return Transaction.success(mutableData);
                    }
                }

                // The outcome is not used: nothing reacts to a committed or failed transaction.
                @Override
                public void onComplete(DatabaseError databaseError, boolean b,
                                       DataSnapshot dataSnapshot) {
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Reorders applianceArrayList in place, highest counts first, and returns a new list of at
     * most six of them. Each outer pass swaps in any later element with a strictly larger count,
     * which leaves the largest remaining count at index count; equal counts stay in order. Worked
     * case: counts 3, 9, 5 become 9, 3, 5 after pass 0 and 9, 5, 3 after pass 1, and 9, 5, 3 is
     * returned. An argument typed as ArrayList selects this overload.
     */
    public List<RoomAppliance> sortApplianceByOperatedCount(ArrayList<RoomAppliance> applianceArrayList) {
        List<RoomAppliance> temp = new ArrayList<>();

        int lengthArr = applianceArrayList.size();
        for (int count = 0; count < lengthArr; count++) {
            for (int count2 = count + 1; count2 < lengthArr; count2++) {
                if (applianceArrayList.get(count).getApplianceOperatedCount() < applianceArrayList.get(count2).getApplianceOperatedCount()) {
                    RoomAppliance variableLocalTemp;
                    switch (count) {
                        case 0: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;

                        case 1: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;
                        case 2: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;
                        case 3: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;
                        case 4: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;

                        case 5: {
                            variableLocalTemp = applianceArrayList.get(count);
                            applianceArrayList.set(count, applianceArrayList.get(count2));
                            applianceArrayList.set(count2, variableLocalTemp);
                        }
                        break;

                        default: {
                        }
                        break;
                    }
                }
            }
            // Returning after index 5 caps the result at six and leaves elements past the sixth
            // unsorted.
            temp.add(applianceArrayList.get(count));
            if (count == 5) {
                // Only the six sorted element added into the list.
                return temp;
            }
        }
        return temp;
    }

    /**
     * Same ordering and six-element cap for any List, also reordering the input in place; a list
     * that does not support set throws UnsupportedOperationException.
     */
    public List<RoomAppliance> sortApplianceByOperatedCount(List<RoomAppliance> applianceList) {
        List<RoomAppliance> temp = new ArrayList<>();

        int lengthArr = applianceList.size();

        // Partial selection sort by click count, highest first
        for (int count = 0; count < lengthArr; count++) {
            for (int count2 = count + 1; count2 < lengthArr; count2++) {
                // Get the number of clicks of appliance count of applianceList and compare with other
                if (applianceList.get(count).getApplianceOperatedCount() < applianceList.get(count2).getApplianceOperatedCount()) {
                    // Local temp object to swap the appliance element
                    RoomAppliance variableLocalTemp;
                    // Swap the applianceList element
                    variableLocalTemp = applianceList.get(count);
                    applianceList.set(count, applianceList.get(count2));
                    applianceList.set(count2, variableLocalTemp);
                }
            }
            // Added the appliance 'count' element to the temp
            temp.add(applianceList.get(count));

            if (count == 5) {
                // Only the six sorted element added into the list.
                return temp;
            }
        }
        return temp;
    }


    /**
     * Replaces the first matching shared-list entry with applianceData itself, using the same
     * checks and matching as getGlobalAppApplianceData. With invalid input, a null list or no
     * match the list is left unchanged, and nothing is ever added.
     */
    public void updateGlobalAppApplianceData(RoomAppliance applianceData) {
        if (applianceData == null || applianceData.getRoomId() == null) {
            return;
        }

        if (applianceData.getId() == null ||
                (applianceData.getSlaveId() == null && applianceData.getHardwareId() == null)) {
            return;
        }

        //Appliance List
        if (GlobalApplication.applianceList == null) return;

        int listSize = GlobalApplication.applianceList.size();

        for (int count = 0; count < listSize; count++) {
            String roomId = GlobalApplication.applianceList.get(count).getRoomId();
            String appId = GlobalApplication.applianceList.get(count).getId();

            String hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
            boolean isAppBelongsToGlobalData = false;

            if (hardwareId != null) {
                hardwareId = GlobalApplication.applianceList.get(count).getHardwareId();
                if (roomId != null && hardwareId != null && appId != null &&
                        applianceData.getRoomId().equals(roomId) &&
                        hardwareId.equals(applianceData.getHardwareId()) &&
                        applianceData.getId().equals(appId)) {
                    isAppBelongsToGlobalData = true;
                }
            } else {
                String slaveId = GlobalApplication.applianceList.get(count).getSlaveId();

                if (roomId != null && slaveId != null && appId != null &&
                        applianceData.getRoomId().equals(roomId) &&
                        slaveId.equals(applianceData.getSlaveId()) &&
                        applianceData.getId().equals(appId)) {
                    isAppBelongsToGlobalData = true;
                }
            }
            if (isAppBelongsToGlobalData) {
                // The slot now holds the caller's object, so later changes the caller makes to it
                // show up in the shared list.
                GlobalApplication.applianceList.set(count, applianceData);
                return;
            }
        }

        return;
    }
}
