/*
 * Keeps room-level energy readings in the local ReactiveAndroid table for RoomWiseEnergy and reads
 * them back as lists. addEnergy saves one row. The queries select by room and time window, by time
 * window across all rooms, or by room from a start time onward. deleteAllRoomData empties the
 * table.
 */
package com.welmeno.deft.android.dataHelper;

import android.util.Log;

import com.welmeno.deft.android.model.RoomWiseEnergy;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

import java.util.List;

public class RoomWiseEnergyDataHelper {

    public static void addEnergy(String datetime , String roomId , double energy) {

       // Save failures are logged with their stack trace and not rethrown.
       try {
           RoomWiseEnergy app = new RoomWiseEnergy();
           app.datetime = datetime;
           app.roomId = roomId;
           app.energy = energy;
           app.save();
       }catch (Exception ex){
           Log.e("Add Energy", "" + ex.getMessage(), ex);
       }
    }

    public static List<RoomWiseEnergy> getAllRoomData(String roomId , String startDatetime , String endDatetime){
        // A failed query returns null rather than an empty list, so callers must check for null
        // before iterating; the other two queries follow the same rule.
        try {
            List<RoomWiseEnergy> ret =
                    Select.from(RoomWiseEnergy.class)
                            .where("roomId = ? and datetime BETWEEN ? AND ?  ",
                            roomId, startDatetime, endDatetime)
                            .fetch();
            return ret;
        }catch (Exception ex){
            return null;
        }

    }


    public static List<RoomWiseEnergy> getApartmentData(String startDatetime , String endDatetime){
        try {
            // There is no room filter here, so the result holds readings from every room within
            // the range, with both endpoints included.
            List<RoomWiseEnergy> ret =
                    Select.from(RoomWiseEnergy.class)
                            .where("datetime BETWEEN ? AND ? ",
                                     startDatetime, endDatetime)
                            .fetch();
            return ret;
        }catch (Exception ex){
            return null;
        }

    }

    public static List<RoomWiseEnergy> getAllDates(String roomId,String datetime){
        try {
            List<RoomWiseEnergy> ret =
                    Select.from(RoomWiseEnergy.class)
                            .where("roomId=? and datetime >=?"
                                    ,roomId,datetime)
                            .fetch();
            return ret;
        }catch (Exception ex){
            return null;
        }

    }

    public static void deleteAllRoomData(){
        try {
            // The Delete below has no where clause, so it removes every stored reading.
            if (Select.from(RoomWiseEnergy.class) != null) {
                Delete.from(RoomWiseEnergy.class).execute();
            }
            else{
                Log.d("NO Data","No Data");
            }
        }catch (Exception ex){
            Log.d("Delete Rooms",""+ex.getMessage());
        }
    }

}
