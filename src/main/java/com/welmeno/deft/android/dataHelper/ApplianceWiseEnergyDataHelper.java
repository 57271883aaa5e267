/*
 * Stores and queries per-appliance energy readings in a local ReactiveAndroid table through static
 * methods. addEnergy writes one row per call. The two queries filter by room and either appliance,
 * slave and an inclusive datetime range, or by room and a lower datetime bound. deleteAllRoomData
 * clears the table.
 */
package com.welmeno.deft.android.dataHelper;

import android.util.Log;

import com.welmeno.deft.android.model.ApplianceWiseEnergy;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

import java.util.List;

public class ApplianceWiseEnergyDataHelper {

    public static void addEnergy(String datetime , String roomId , double energy, String applianceId , String slaveId, String applianceName, String duration) {

        // Any exception while building or saving the row is logged at debug level and swallowed,
        // so callers get no signal that the write failed.
        try {
            ApplianceWiseEnergy app = new ApplianceWiseEnergy();
            app.datetime = datetime;
            app.roomId = roomId;
            app.energy = energy;
            app.applianceId = applianceId;
            app.slaveId = slaveId;
            app.applianceName = applianceName;
            app.duration = duration;
            app.save();
        }catch (Exception e){
            Log.d("ff",""+e.getMessage());
        }
    }

    public static List<ApplianceWiseEnergy> getAllRoomData(String roomId, String startDate, String endDate, String applianceId, String slaveId){

        List<ApplianceWiseEnergy> ret =
                Select.from(ApplianceWiseEnergy.class)
                        .where("roomId = ? and applianceId = ? and slaveId = ? and datetime BETWEEN ? AND ? "
                                ,roomId,applianceId,slaveId,startDate,endDate)
                        .fetch();
        return ret;
    }


    public static List<ApplianceWiseEnergy> getAllDates(String roomId, String datetime){
        List<ApplianceWiseEnergy> ret =
                Select.from(ApplianceWiseEnergy.class)
                        .where("roomId=? and datetime >=?"
                                ,roomId,datetime)
                        .fetch();
        return ret;
    }

    public static void deleteAllRoomData(){
        try {
            List<ApplianceWiseEnergy> ret =
                    Select.from(ApplianceWiseEnergy.class).fetch();
            if (ret != null) {
                // Delete.from with no where clause removes every row of the table.
                Delete.from(ApplianceWiseEnergy.class).execute();
            }
        }catch (Exception ex){
            Log.d("Delete Rooms",""+ex.getMessage());
        }
    }


}
