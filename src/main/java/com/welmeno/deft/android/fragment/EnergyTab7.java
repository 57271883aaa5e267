/*
 * Shows the current month's energy use as a pie chart with one slice per room, plus a units total
 * and an estimated charge. Once the view exists, generateBill walks GlobalApplication.roomList and
 * sums each room's RoomWiseEnergy records for the month from RoomWiseEnergyDataHelper. It also
 * keeps a running total across all rooms. Rooms that used energy become PieEntry slices, and the
 * total is shown in the bill's text views.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.dataHelper.RoomWiseEnergyDataHelper;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.model.RoomWiseEnergy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnergyTab7 extends Fragment {

    private LayoutInflater inflate;
    private LinearLayout linearLayout;

    PieChart pieChart;
    PieData pieData;
    PieDataSet pieDataSet;
    ArrayList<PieEntry> entries ;
    ArrayList<String> PieEntryLabels ;

    private String fromDate;

    private String toDate;

    double  totalEnergy = 0 ;

    private String roomId;

    private String roomName;

    TextView test1;
    TextView test2;
    TextView test3;
    TextView test4;

    TextView test1_result;
    TextView test2_result;
    TextView test3_result;
    TextView test4_result;

    public EnergyTab7() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.energy_tab7, container, false);
    }

    private static String mParam1;

    /**
     * Only the tab number goes into the arguments Bundle. The param string is written to a static
     * field, so every EnergyTab7 instance sees the value from the latest newInstance call.
     */
    public static EnergyTab7 newInstance(int tabNo, String param) {
        EnergyTab7 fragment = new EnergyTab7();
        Bundle args = new Bundle();
        args.putInt("tab_no", tabNo);
        fragment.setArguments(args);
        mParam1 = param;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The inflater comes from the hosting activity, so this must run while the fragment is
        // attached. generateBill depends on this field and on linearLayout being set first.
        this.inflate = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        linearLayout =  view.findViewById(R.id.lineargraphlayout);

        generateBill();
    }

    public void generateBill() {

        // Because a root is passed, the bill layout is attached to linearLayout and the root is
        // returned. The later findViewById calls therefore search the whole container, not just
        // the new layout.
        View billView = this.inflate.inflate(R.layout.pie_chart_bill, this.linearLayout);

        // Resetting here stops a repeated call from adding the previous run's total on top of the
        // new one.
        totalEnergy = 0;

        entries = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM");

        SimpleDateFormat simpleDateformat1 = new SimpleDateFormat("MMM");


        String month =  simpleDateformat.format(calendar.getTime());

        String monthName = simpleDateformat1.format(calendar.getTime());

        SimpleDateFormat simpleDateformatyear = new SimpleDateFormat("yyyy");

        String year =  simpleDateformatyear.format(calendar.getTime());

        // Both bounds use the zero-padded month from "MM" and a fixed day range of 01 to 31. For
        // example, month "07" gives "<year>-07-01-00:00:00" to "<year>-07-31-23:59:59", passed as
        // strings to the data helper.
        fromDate = year+"-"+month+"-01-00:00:00";

        toDate = year+"-"+month+"-31-23:59:59";

        List<RoomDetails> roomList =  GlobalApplication.roomList;

        for (int i = 0; i < roomList.size(); i++) {

            RoomDetails roomDetails = roomList.get(i);

            // roomId and roomName are overwritten on each pass, so after the loop they hold the
            // last room in the list.
            roomId = roomDetails.getRoomId();

            roomName = roomDetails.getRoomName();

            double energy = 0.0;

            List<RoomWiseEnergy> roomEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(roomId, fromDate, toDate);

            // A null or empty result leaves energy at 0.0, so that room gets no slice and adds
            // nothing to the total.
            if (roomEnergyList != null && roomEnergyList.size() != 0) {

                for (int j = 0; j < roomEnergyList.size(); j++) {
                    RoomWiseEnergy roomWiseEnergy = roomEnergyList.get(j);

                    energy += roomWiseEnergy.energy;

                    totalEnergy += roomWiseEnergy.energy;

                }
            }

            // The comparison is made after casting to float, so a room whose sum rounds to 0 as a
            // float is left out of the chart. Its energy is still counted in totalEnergy.
            if(  (float) energy !=  0.0 ){
                entries.add(new PieEntry((float) energy , roomName));
            }
        }

        pieChart = billView.findViewById(R.id.chart1);

        // An empty label keeps the data set from showing a name in the chart legend.
        pieDataSet = new PieDataSet(entries, "");

        pieData = new PieData(pieDataSet);

        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        pieDataSet.setSliceSpace(3f);

        pieChart.setDrawCenterText(true);

        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(10f);

        pieChart.setData(pieData);

        pieChart.animateY(3000);

        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(20f);
        pieChart.getDescription().setXOffset(-15f);
        pieChart.getDescription().setYOffset(-40f);

        pieChart.setEntryLabelColor(Color.BLUE);

        pieChart.setExtraOffsets(10, 10, 10, 20);

        test1 =  billView.findViewById(R.id.right_text1);
        test1_result =  billView.findViewById(R.id.right_text1_result);

        test2 =  billView.findViewById(R.id.right_text2);
        test2_result =  billView.findViewById(R.id.right_text2_result);

        test3 =  billView.findViewById(R.id.right_text3);
        test3_result =  billView.findViewById(R.id.right_text3_result);

        test4 =  billView.findViewById(R.id.right_text4);
        test4_result =  billView.findViewById(R.id.right_text4_result);

        // Only test1 is null-checked. Its label ends as "Units consumed:" at size 20, and the
        // formatted unit count goes into test1_result.
        if(test1 != null){
            test1.setText("Units consumed:  "+  new DecimalFormat("##.##").format(totalEnergy) + " units" + "\n\n" + "Expected Energy Charges:  Rs "+ new DecimalFormat("##.##").format(totalEnergy*3) );

            test1.setTextSize(20);

            test1.setText("Units consumed:");
            test1_result.setText(   new DecimalFormat("##.##").format(totalEnergy) + " units");
        }
        test2.setText("Expected Energy Charges:");
        // The charge is the total times 3, formatted with "##.##", which drops trailing zeros. For
        // example, a total of 12.5 shows "12.5 units" and "Rs 37.5", and a total of 12.0 shows "12
        // units" and "Rs 36".
        test2_result.setText("Rs "+ new DecimalFormat("##.##").format(totalEnergy*3));

    }

}
