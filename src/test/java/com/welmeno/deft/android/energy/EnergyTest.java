/*
 * Tests the energy screens against rows written straight into the local room-wise and
 * appliance-wise energy tables. The @Before step opens Login first, writes rows dated in the
 * current month plus one old room row, and seeds two rooms and four appliances. Each test opens
 * the Energy tile and selects a tab, then finds that tab's fragment view. It reads each pie
 * chart's slices as "label=value" text, or taps a slice and reads the result texts. Because the
 * dates come from the clock, the expected week labels hold whatever month the tests run in.
 */
package com.welmeno.deft.android.energy;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.tabs.TabLayout;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.Login;
import com.welmeno.deft.android.activity.UserListofEnergyActivity;
import com.welmeno.deft.android.dataHelper.ApplianceWiseEnergyDataHelper;
import com.welmeno.deft.android.dataHelper.RoomWiseEnergyDataHelper;
import com.welmeno.deft.android.fragment.EnergyTab4;
import com.welmeno.deft.android.fragment.EnergyTab5;
import com.welmeno.deft.android.fragment.EnergyTab6;
import com.welmeno.deft.android.fragment.EnergyTab7;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Energy charts of the local tables, per room, appliance, apartment and bill. */
public class EnergyTest extends TestSupport {

    /**
     * Both fields are taken from the clock when the test instance is made. Every seeded date
     * starts with them, so the rows fall in the current month and year on any run.
     */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new Date());
    private final String year = new SimpleDateFormat("yyyy").format(new Date());

    @Before
    public void seed() {
        start(Login.class, new Intent()); // the log-in screen opens the local database
        // Room 01 gets 2.5 on day 3 and 4 on day 16, expected as week1=2.5 and week3=4.0. Room
        // 02's 10 on day 5 shows only in totals across rooms: 2.5 + 10 gives the apartment's
        // week1=12.5.
        RoomWiseEnergyDataHelper.addEnergy(month + "-03-10:00:00", "01", 2.5);
        RoomWiseEnergyDataHelper.addEnergy(month + "-16-10:00:00", "01", 4);
        RoomWiseEnergyDataHelper.addEnergy(month + "-05-10:00:00", "02", 10);
        // The 2019 row stays out of every current-month chart and shows only in the yearly view,
        // as 2019=7.0.
        RoomWiseEnergyDataHelper.addEnergy("2019-05-10-10:00:00", "01", 7);
        // Light's 1.5 on day 3 and 0.5 on day 4 add up to Light=2.0 in the first week's chart.
        // Their last arguments, 2.5 and 0.5, add up to the "3hr 0min" shown when Light is tapped.
        ApplianceWiseEnergyDataHelper.addEnergy(month + "-03-10:00:00", "01", 1.5, "1", "1", "Light", "2.5");
        ApplianceWiseEnergyDataHelper.addEnergy(month + "-04-10:00:00", "01", 0.5, "1", "1", "Light", "0.5");
        // Fan's row on day 16 falls in the third week and fills chart3.
        ApplianceWiseEnergyDataHelper.addEnergy(month + "-16-10:00:00", "01", 2, "2", "1", "Fan", "1");
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Kitchen", "roomType", "Kitchen"));
        put("roomDetails/" + UID + "/02", map("roomId", "02", "roomName", "Hall", "roomType", "Living Room"));
        // Lamp has no energy row in @Before. It appears only as Lamp=0.0 in the custom range, and
        // with its own row in the last test.
        appliance("01", "1", "Light");
        appliance("01", "2", "Fan");
        appliance("01", "3", "Lamp");
        appliance("02", "4", "Heater");
    }

    private static void appliance(String roomId, String id, String name) {
        // The key joins the room id, the slave id "1" and the appliance id; for example, room 01
        // and appliance 3 give 0113.
        put("ApplianceDetails/" + UID + "/" + roomId + "1" + id, map("roomId", roomId, "slaveId", "1", "id", id, "applianceName", name));
    }

    /** The Energy tile of the home page, on the first room (01). */
    private UserListofEnergyActivity openRoom01() {
        // Tile index 5 is the one the home tests expect to start UserListofEnergyActivity.
        return tile(openHome(), 5, UserListofEnergyActivity.class);
    }

    /**
     * Selects the tab and idles so its fragment is attached. It then returns the view of the first
     * attached fragment of the given class, or fails with that class's simple name.
     */
    private static View page(UserListofEnergyActivity a, int tab, Class<? extends Fragment> cls) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /**
     * A chart with no data gives an empty string, as chart2 is expected to. Values are floats, so
     * 4 prints as "4.0".
     */
    private static String slices(View page, int chart) {
        PieChart pie = page.findViewById(chart);
        PieDataSet set = pie.getData() == null ? null : pie.getData().getDataSet();
        StringBuilder out = new StringBuilder();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            out.append(set.getEntryForIndex(i).getLabel()).append('=').append(set.getEntryForIndex(i).getY()).append(' ');
        }
        return out.toString().trim();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void roomTabChartsTheRoomsRowsPerRangeAndASliceTapShowsItsCost() {
        UserListofEnergyActivity a = openRoom01();
        View room = page(a, 0, EnergyTab4.class);
        // Slice order follows the weeks. The highlight below at index 1 picks week3.
        assertEquals("week1=2.5 week3=4.0", slices(room, R.id.chart1));
        ((PieChart) room.findViewById(R.id.chart1)).highlightValue(1, 0);
        // Rs 24 is six times the 4 units of the picked week3 slice.
        assertEquals("week3 4 units Rs 24", text(room, R.id.right_text1_result) + " "
                + text(room, R.id.right_text2_result) + " " + text(room, R.id.right_text4_result));

        // The roomwise_energy_consumed button switches chart1 to a monthly view: one slice for
        // this month's short name with 2.5 + 4 = 6.5.
        room.findViewById(R.id.roomwise_energy_consumed).performClick();
        assertEquals(new SimpleDateFormat("MMM").format(new Date()) + "=6.5", slices(room, R.id.chart1));
        // The appliancewise_energy_consumed button gives the yearly view. The old row makes its
        // own 2019 slice, and this year's slice also holds 6.5.
        room.findViewById(R.id.appliancewise_energy_consumed).performClick();
        assertEquals("2019=7.0 " + year + "=6.5", slices(room, R.id.chart1));
        assertEquals(1, ((LinearLayout) room.findViewById(R.id.lineargraphlayout)).getChildCount());
    }

    @Test
    public void applianceTabShowsEachAppliancesEnergyAndTimePerWeekAndYear() {
        View appliances = page(openRoom01(), 1, EnergyTab5.class);
        // Each chart stands for one week of the month. The second week has no rows, so chart2 is
        // empty.
        assertEquals("Light=2.0", slices(appliances, R.id.chart1));
        assertEquals("", slices(appliances, R.id.chart2));
        assertEquals("Fan=2.0", slices(appliances, R.id.chart3));
        ((PieChart) appliances.findViewById(R.id.chart1)).highlightValue(0, 0);
        // Light's slice shows the summed hours 3hr 0min, and Rs 12, six times its 2.0 units.
        assertEquals("3hr 0min Rs 12", text(appliances, R.id.right_text3_result) + " " + text(appliances, R.id.right_text4_result));

        appliances.findViewById(R.id.appliancewise_energy_consumed).performClick();
        // The yearly view puts every appliance of the room with rows this year into chart1.
        assertEquals("Light=2.0 Fan=2.0", slices(appliances, R.id.chart1));
    }

    @Test
    public void customRangeChartsTheRowsBetweenThePickedDates() {
        View appliances = page(openRoom01(), 1, EnergyTab5.class);
        // roomwise_energy opens the custom-range dialog; pick() fills its two dates.
        appliances.findViewById(R.id.roomwise_energy).performClick();
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the range runs
        // from day 1 to day 28 of this month.
        pick((CheckBox) select.findViewById(R.id.from_cb), now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        pick((CheckBox) select.findViewById(R.id.to_cb), now.get(Calendar.YEAR), now.get(Calendar.MONTH), 28);
        select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The custom range lists all of room 01's appliances, including Lamp with no rows as 0.0;
        // Heater belongs to room 02 and is left out.
        assertEquals("Light=2.0 Fan=2.0 Lamp=0.0", slices(appliances, R.id.chart1));
        ((PieChart) appliances.findViewById(R.id.chart1)).highlightValue(0, 0);
        assertEquals("3hr 0min", text(appliances, R.id.right_text3_result));
        ((PieChart) appliances.findViewById(R.id.chart1)).highlightValue(2, 0);
        // The empty Lamp slice shows zero time rather than the time of an earlier pick.
        assertEquals("0hr 0min", text(appliances, R.id.right_text3_result));
    }

    @Test
    public void customRangeAsksForTheDatesInsteadOfReusingTheWeeklyRange() {
        UserListofEnergyActivity a = openRoom01();
        Object[][] tabs = {{0, EnergyTab4.class}, {1, EnergyTab5.class}, {2, EnergyTab6.class}};
        for (Object[] tab : tabs) {
            // For each of the first three tabs, the custom-range dialog is confirmed with no dates
            // picked.
            page(a, (int) tab[0], (Class<? extends Fragment>) tab[1]).findViewById(R.id.roomwise_energy).performClick();
            AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
            select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Both date fields still ask for a date after confirming, on every tab checked.
            assertEquals("Please set Date", ((TextView) select.findViewById(R.id.from_tv)).getText().toString());
            assertEquals("Please set Date", ((TextView) select.findViewById(R.id.to_tv)).getText().toString());
        }
    }

    /**
     * Ticking the box opens a DatePickerDialog. The date is set on it and confirmed, and idling
     * lets the chosen date reach the range dialog before the next step.
     */
    private static void pick(CheckBox box, int y, int m, int d) {
        box.setChecked(true);
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) picker).updateDate(y, m, d);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void apartmentTabSumsAllRoomsAndTheBillChargesTheMonthsUnits() {
        UserListofEnergyActivity a = openRoom01();
        View apartment = page(a, 2, EnergyTab6.class);
        // The apartment tab adds rooms per week: room 01's 2.5 and room 02's 10 both fall in
        // week1.
        assertEquals("week1=12.5 week3=4.0", slices(apartment, R.id.chart1));
        View bill = page(a, 3, EnergyTab7.class);
        // The bill tab makes one slice per room, using the names seeded under roomDetails.
        assertEquals("Kitchen=6.5 Hall=10.0", slices(bill, R.id.chart1));
        // 6.5 + 10 gives 16.5 units, and Rs 49.5 is three times that.
        assertEquals("16.5 units Rs 49.5", text(bill, R.id.right_text1_result) + " " + text(bill, R.id.right_text2_result));
    }

    @Test
    public void weeklyChartsCountTheMonthsLastDayToItsEnd() {
        // A row at 15:00 on the month's last day, whether that is day 28, 29, 30 or 31.
        String last = month + "-" + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + "-15:00:00";
        RoomWiseEnergyDataHelper.addEnergy(last, "01", 1);
        ApplianceWiseEnergyDataHelper.addEnergy(last, "01", 1, "3", "1", "Lamp", "1");
        UserListofEnergyActivity a = openRoom01();
        // The last day's row lands in week4 on both the room tab and the apartment tab.
        assertEquals("week1=2.5 week3=4.0 week4=1.0", slices(page(a, 0, EnergyTab4.class), R.id.chart1));
        // Lamp's last-day row fills chart4, the fourth week's appliance chart.
        assertEquals("Lamp=1.0", slices(page(a, 1, EnergyTab5.class), R.id.chart4));
        assertEquals("week1=12.5 week3=4.0 week4=1.0", slices(page(a, 2, EnergyTab6.class), R.id.chart1));
    }
}
