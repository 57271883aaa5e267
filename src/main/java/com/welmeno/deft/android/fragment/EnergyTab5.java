/*
 * Shows how much energy each appliance in one room used, as pie charts drawn inside a single
 * container layout. The room is the mParam1 string, which is matched against the room id of each
 * appliance in GlobalApplication.applianceList. For each match, the rows that
 * ApplianceWiseEnergyDataHelper.getAllRoomData returns for a date range are summed into one slice:
 * energy is the value, the appliance name is the label and a formatted duration is the data. A
 * radio group picks the period: four weekly charts for the current month, one chart per month of
 * the current year, a yearly chart, or a custom range chosen in a date dialog. Each builder
 * empties linearLayout, inflates the pie_chart layout into it and then reuses shared fields such
 * as fromDate, toDate, entries, pieChart and time step by step, so onViewCreated must run first to
 * set the inflater and container. Tapping a slice fills four caption and value text pairs with
 * name, energy, duration and cost.
 */
package com.welmeno.deft.android.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.tabs.TabLayout;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.dataHelper.ApplianceWiseEnergyDataHelper;
import com.welmeno.deft.android.model.ApplianceWiseEnergy;
import com.welmeno.deft.android.model.RoomAppliance;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EnergyTab5 extends Fragment {
private HorizontalBarChart barChart;
private String mParam2;
private String mParam1;
/**
 * Static, so each call to newInstance overwrites it for every instance of this fragment alike; its
 * value is not copied into the instance field tab_no.
 */
private static int tab_no1;
private LinearLayout linearLayout;
private View viewCustom;
/**
 * Loading dialog configured in onCreateView; it cannot be dismissed by the back key or by touching
 * outside it.
 */
private SimpleArcDialog dialog;
/**
 * Week counter for applianceWiseEnergyConsumedWeekly, running 1 to 2 and then 3 to 4. The inner
 * loops there declare their own local i, which shadows this field, so summing rows does not
 * disturb the week number.
 */
private int i = 0;
private static final String APP_NAME = "appliance";
private static final String ENERGY = "energy";
PieChart pieChart;
PieDataSet pieDataSet;
/**
 * Appliance names added in the same order as entries, rebuilt for every chart.
 */
ArrayList<String> PieEntryLabels;
PieData pieData;
/**
 * Slices of the chart being built. Each builder replaces it with a new list before adding to it,
 * so a chart never carries slices from another period.
 */
ArrayList<PieEntry> entries;
private CheckBox toDateCb, fromDateCb;
private TextView toDateTV, fromDateTV;
private DatePickerDialog toDatePickerDialog, fromDatePickerDialog;
private SimpleDateFormat dateFormatter;
/**
 * Range bounds handed to getAllRoomData, written as year-month-day-hh:mm:ss with a dash before the
 * time. In custom mode an empty string means the date has not been picked yet.
 */
private String toDate, fromDate;
private ArrayList<String> roomList;
private List<Double> roomWiseEnergyConsumed;
/**
 * Detail rows beside the chart. They stay null until a slice is first selected, which is why
 * onNothingSelected checks each one before clearing it.
 */
TextView test1, test2, test3, test4, test1_result, test2_result, test3_result, test4_result;
private LayoutInflater inflate;
private TabLayout tabLayout;
private ViewPager mViewPager;
/**
 * Selected view: 1 is the custom range, 2 is weekly and 3 is monthly. roomWiseEnergyConsumed opens
 * its dialog only when this is 1, so the radio handler sets it before the call.
 */
private int tab_no = 0;
private List<Double> finalApplianceWiswEnergy = new ArrayList<>();
private List<String> applinceNameList = new ArrayList<>();
@Nullable
private static final String TAG = "";
/**
 * Shown before a custom query only when it has already been set and is not already showing.
 */
private ProgressDialog progressDialog;
private RelativeLayout relativeLayout;
String week;
/**
 * Running hours of the appliance being summed, reset to zero before each appliance and built from
 * each row's duration.
 */
double time = 0.0;
/**
 * Per-appliance results for the custom range, overwritten for each matching appliance inside the
 * dialog callback.
 */
double finalEnergyCountCustom = 0.0;
String applianceNameCustom = null;
String applianceIdCustom = null;
String slaveIdCustom = null;


/**
 * Prepares the arc loading dialog with a slow simple arc and fixed text. It then inflates
 * energy_tab5 without attaching it, because the fragment manager adds the returned view itself.
 * The charts are built later, in onViewCreated.
 */
@Override
public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    dialog = new SimpleArcDialog(getActivity());
    ArcConfiguration configuration = new ArcConfiguration(getActivity());
    configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
    configuration.setText("Loading...");
    configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
    dialog.setConfiguration(configuration);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);

    View rootView;
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.energy_tab5, container, false);
    return rootView;
}

/**
 * Stores the room string and the tab number in the arguments bundle so they survive the fragment
 * being re-created. mParam1 is also set on the instance right away, and onViewCreated reads it
 * back from the bundle.
 */
public static EnergyTab5 newInstance(int tab_no, String mParam1) {
    EnergyTab5 fragmentFirst = new EnergyTab5();
    Bundle args = new Bundle();
    args.putInt("tab_no", tab_no);
    args.putString("mParam1", mParam1);
    fragmentFirst.setArguments(args);
    fragmentFirst.mParam1 = mParam1;
    tab_no1 = tab_no;
    return fragmentFirst;
}

/**
 * Runs once the layout exists: it restores mParam1, keeps a layout inflater for the chart builders
 * and finds linearLayout, which every builder clears and refills. At the end it draws the weekly
 * view as the starting screen.
 */
@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getArguments() != null) {
        mParam1 = getArguments().getString("mParam1");
    }
    inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    linearLayout = (LinearLayout) view.findViewById(R.id.lineargraphlayout);
    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.current_energy);
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        // Maps each radio id to a builder. The id names and the method names differ, so go by the
        // cases: roomwise_energy opens the custom-range dialog, roomwise_energy_consumed the
        // monthly charts, appliancewise_energy the weekly charts and appliancewise_energy_consumed
        // the yearly chart.
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            String applianceWise = "applianceWise";
            switch (checkedId) {
                case R.id.roomwise_energy:
                    // Must be set before the call, because roomWiseEnergyConsumed shows its date
                    // dialog only when tab_no is 1.
                    tab_no = 1;
                    roomWiseEnergyConsumed(applianceWise);
                    break;
                case R.id.roomwise_energy_consumed:
                    tab_no = 3;
                    applianceWiseEnergyConsumedMonthly(applianceWise);
                    break;
                case R.id.appliancewise_energy:
                    tab_no = 2;
                    applianceWiseEnergyConsumedWeekly(applianceWise);
                    break;
                case R.id.appliancewise_energy_consumed:
                    // tab_no keeps its previous value here; the yearly builder does not read it.
                    roomWiseEnergyConsumedYearly(applianceWise);
                    break;
                // Any other id falls back to the weekly charts.
                default:
                    tab_no = 2;
                    applianceWiseEnergyConsumedWeekly(applianceWise);
                    break;
            }

        }
    });

    // tab_no is set to 2 first so the field matches the weekly charts now on screen.
    tab_no = 2;
    applianceWiseEnergyConsumedWeekly("applianceWise");
}

/**
 * Builds the two date pickers used by the custom-range dialog, both opening on today's date. The
 * chosen day is stored in fromDate or toDate as text in the dash-separated shape the other
 * builders write by hand, and is shown in the matching text view.
 */
private void setDateTimeField() {
    // Capital HH gives 24-hour time, so the end bound prints 23:59:59 rather than 11:59:59.
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    Calendar newCalendar = Calendar.getInstance();
    fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

        // Start of the range: the chosen day at 00:00:00, so rows from the whole first day are
        // included.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

            // The listener reads the dateFormatter field at the moment a date is picked, so
            // whichever pattern was last assigned to that field is the one used.
            fromDate = dateFormatter.format(newDate.getTime());
            // Turns the text black again after the red prompt that the Show Details button writes
            // when this date is missing.
            fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
            fromDateTV.setText(fromDate);
        }

    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

        // End of the range: the chosen day at 23:59:59, so the last day counts in full.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

            toDate = dateFormatter.format(newDate.getTime());
            toDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
            toDateTV.setText(toDate);
        }

    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

}

/**
 * Draws four charts for the current month: days 1 to 7, 8 to 14, 15 to 21, and 22 to the month's
 * last day. Each chart gets one slice per appliance of the room that used energy in that span. A
 * span with no energy at all leaves its chart cleared.
 */
public void applianceWiseEnergyConsumedWeekly(final String enrgyType) {
    // Removes the charts of whichever view was shown before.
    linearLayout.removeAllViews();
    // With a non-null root, inflate attaches the pie_chart layout to linearLayout and returns
    // linearLayout. So view searches the freshly added charts and text rows, and the slice
    // listeners capture it as final.
    final View view = inflate.inflate(R.layout.pie_chart, linearLayout);
    // All twelve charts are made visible first. After each week, charts 5 to 12 are hidden again,
    // leaving charts 1 to 4 for the four weeks.
    view.findViewById(R.id.chart1).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart2).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart3).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart4).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart6).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart7).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart8).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart9).setVisibility(View.VISIBLE);

    view.findViewById(R.id.chart10).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart11).setVisibility(View.VISIBLE);
    view.findViewById(R.id.chart12).setVisibility(View.VISIBLE);
    // Replaces the shared formatter with a 12-hour pattern. The week bounds below are built by
    // hand and do not use it, but the custom date pickers read this field later.
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    Calendar newCalendar = Calendar.getInstance();
    // Two-digit month, so for example month 3 becomes 03 and the hand-built bounds keep the padded
    // yyyy-MM-dd shape.
    SimpleDateFormat month_date = new SimpleDateFormat("MM");
    String month_name = month_date.format(newCalendar.getTime());
    SimpleDateFormat year_date = new SimpleDateFormat("yyyy");
    String currentYear = year_date.format(newCalendar.getTime());
    // The field still holds the last value from an earlier build, so it has to be set back to week
    // 1 here.
    i = 1;
    String fromDay, toDay;
    // Day range of the current week. Both move on by 7 after each pass, giving 1 to 7 and then 8
    // to 14.
    int weekFrom = 1, weekTo = 7;
    // Weeks 1 and 2: single-digit days need a leading zero (day 14 excepted)
    while (i <= 2) {
        // Fresh lists for each week, so one chart's slices never leak into the next.
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        pieDataSet = new PieDataSet(entries, "");

            // The description for weeks 1 and 2 carries four leading spaces, unlike weeks 3 and 4.
            week = "    Week" + String.valueOf(i);

            fromDay = Integer.toString(weekFrom);
            toDay = Integer.toString(weekTo);




            // The start day here is 1 or 8, always one digit, so it is always padded: day 8 gives
            // yyyy-MM-08-00:00:00.
            fromDate = currentYear + "-" + month_name + "-" + "0"+ fromDay + "-00:00:00";
        // Trace: week 1 ends on 7, which becomes 07; week 2 ends on 14, which already has two
        // digits and goes in as it is.
        if(toDay.equals("14")){
            toDate = currentYear + "-" + month_name + "-" + toDay + "-23:59:59";
        }else {
            toDate = currentYear + "-" + month_name + "-" + "0"+ toDay + "-23:59:59";
        }
        // Moves on to the next week now; this week's bounds are already stored in fromDate and
        // toDate.
        weekFrom=weekFrom+7;
        weekTo=weekTo+7;

        // Total energy over all appliances this week. Zero means there is nothing to draw, and the
        // chart is cleared below.
        float sum=0;
            // With no room string or no appliances, no slices are added, sum stays 0 and this
            // week's chart is cleared.
            if (mParam1 != null && GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
                for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                    // Duration is summed per appliance, so it restarts at zero for each one.
                    time = 0;
                    // Only appliances whose room id equals mParam1 are counted; a null room id is
                    // skipped rather than compared.
                    if (GlobalApplication.applianceList.get(k).getRoomId() != null &&
                            mParam1 != null && GlobalApplication.applianceList.get(k)
                                .getRoomId().equals(mParam1)) {
                        RoomAppliance roomAppliance = GlobalApplication.applianceList.get(k);
                        String applianceId = roomAppliance.getId();
                        String applianceName = roomAppliance.getApplianceName();
                        String slaveId = roomAppliance.getSlaveId();
                        double finalEnergyCount = 0;
                        // One query per appliance per week, bounded by the strings built above.
                        List<ApplianceWiseEnergy> applianceWiseEnergyList = ApplianceWiseEnergyDataHelper.getAllRoomData
                                (mParam1, fromDate, toDate, applianceId, slaveId);
                        // A null or empty result leaves energy and time at zero for this
                        // appliance.
                        if (applianceWiseEnergyList != null && applianceWiseEnergyList.size() != 0) {
                            for (int i = 0; i < applianceWiseEnergyList.size(); i++) {
                                ApplianceWiseEnergy applianceWiseEnergy = applianceWiseEnergyList.get(i);
                                double energyConsumed = applianceWiseEnergy.energy;
                                finalEnergyCount = finalEnergyCount + energyConsumed;
                                // Duration text is parsed as hours. A non-numeric or null value
                                // throws, which stops the whole build.
                                time = time + Double.parseDouble(applianceWiseEnergy.duration);

                            }
                        }
                         // Splits decimal hours into whole hours and minutes. A total of 1.75
                         // gives 1 hour, and (int)(105) % 60 gives 45 minutes, shown as 1hr 45min.
                         int hrs = (int) time;
                        int mins = ((int) (time*60)) % 60;
                        String finalTime = String.valueOf(hrs)+ "hr "+String.valueOf(mins)+ "min";
                        // The chart entries hold floats, so the double total is narrowed here.
                        float value = (float) finalEnergyCount;
                        sum=sum+value;

                           // Appliances with zero energy get no slice, so they take no space and
                           // show no zero label. The finalTime string goes along as the entry's
                           // data and is read back when the slice is tapped.
                           if(value!=0) {
                            entries.add(new PieEntry(value, applianceName, finalTime));
                            PieEntryLabels.add(applianceName);

                        }

                        }

                    }
                }




            // The chart for this week is picked before the sum check, so the clear in the else
            // branch empties the right chart.
            if(i==1) {if (i == 1) {
                pieChart = (PieChart) view.findViewById(R.id.chart1);
            } else {
                view.findViewById(R.id.chart1).setVisibility(View.GONE);
            }
            }
            if(i==2) {if (i == 2) {
                pieChart = (PieChart) view.findViewById(R.id.chart2);
            } else {
                view.findViewById(R.id.chart2).setVisibility(View.GONE);
            }
            }
        // Charts 5 to 12 belong to the monthly view; hiding them leaves only the weekly charts in
        // the layout.
        view.findViewById(R.id.chart5).setVisibility(View.GONE);
        view.findViewById(R.id.chart6).setVisibility(View.GONE);
        view.findViewById(R.id.chart7).setVisibility(View.GONE);
        view.findViewById(R.id.chart8).setVisibility(View.GONE);
        view.findViewById(R.id.chart9).setVisibility(View.GONE);
        view.findViewById(R.id.chart10).setVisibility(View.GONE);
        view.findViewById(R.id.chart11).setVisibility(View.GONE);
        view.findViewById(R.id.chart12).setVisibility(View.GONE);
        // Builds a data set only when some appliance used energy; a zero total clears the chart
        // instead.
        if(sum != 0){
            pieDataSet = new PieDataSet(entries, "");
            pieData = new PieData(pieDataSet);
            // Labels and values sit outside the slices, and slices are spaced 3 apart, so small
            // slices stay readable.
            pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            pieDataSet.setSliceSpace(3);
            pieChart.setDrawCenterText(true);
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setValueTextColor(Color.RED);
            pieDataSet.setValueTextSize(10);


            // Each chart gets its own listener, but all of them write to the same four text pairs.
            // The pairs therefore show the slice tapped last, on whichever chart it was.
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // Every entry added above is a PieEntry, so the cast holds; its label is the
                    // appliance name.
                    PieEntry pe = (PieEntry) e;

                    int positioin1 = (int) h.getX();

                    test1 = (TextView) view.findViewById(R.id.right_text1);
                    test1_result = (TextView) view.findViewById(R.id.right_text1_result);
                    test2 = (TextView) view.findViewById(R.id.right_text2);
                    test2_result = (TextView) view.findViewById(R.id.right_text2_result);
                    test3 = (TextView) view.findViewById(R.id.right_text3);
                    test3_result = (TextView) view.findViewById(R.id.right_text3_result);
                    test4 = (TextView) view.findViewById(R.id.right_text4);
                    test4_result = (TextView) view.findViewById(R.id.right_text4_result);

                    test1.setText("Appliance name:  ");
                    test1_result.setText(pe.getLabel());
                    test2.setText("Energy consumed: ");
                    // Shows at most two decimals, rounded half-even by default, so 3.456 shows as
                    // 3.46.
                    DecimalFormat numberFormat = new DecimalFormat("##.##");
                    test2_result.setText(numberFormat.format(e.getY()) + " units");
                    test3.setText("Time Duration: ");
                    // getData returns the finalTime string stored when the entry was made, for
                    // example 1hr 45min.
                    test3_result.setText("" + e.getData());
                    test4.setText("Energy Cost: ");
                    // Cost is the energy value times 6, so 2.5 units shows as Rs 15.
                    test4_result.setText("Rs " + numberFormat.format((e.getY()) * 6.0F));

                    test1_result.setTextColor(Color.parseColor("#C22207"));
                    test2_result.setTextColor(Color.parseColor("#C22207"));
                    test3_result.setTextColor(Color.parseColor("#C22207"));
                    test4_result.setTextColor(Color.parseColor("#C22207"));

                }

                @Override
                public void onNothingSelected() {
                    // These fields are null until a slice has first been selected, hence the
                    // checks. Only the values are cleared; the captions stay.
                    if (test1_result != null) {
                        test1_result.setText("");
                    }
                    if (test2_result != null) {
                        test2_result.setText("");
                    }
                    if (test3_result != null) {
                        test3_result.setText("");
                    }
                    if (test4_result != null) {
                        test4_result.setText("");
                    }

                }
            });

            // Draws the week with a 3000 ms vertical animation and with the week label as the
            // description, moved by the given offsets.
            pieChart.setData(pieData);
            pieChart.animateY(3000);
            pieChart.getDescription().setText(week);
            pieChart.getDescription().setTextSize(20);
            pieChart.getDescription().setXOffset(-15f);
            pieChart.getDescription().setYOffset(-40f);
            pieChart.setEntryLabelColor(Color.BLUE);
            pieChart.setExtraOffsets(10, 10, 10, 20);
        }else {
            // With nothing to draw, the chart is emptied, which also drops any data left from an
            // earlier build.
            pieChart.clear();
        }
        // Next week. This loop stops after week 2, and the second loop handles weeks 3 and 4.
        i++;
    }
    // Days in weeks 3 and 4 already have two digits, so they need no padding; the start moves from
    // 15 to 22.
    int weekFrom1 = 15, weekTo1 = 21;
    i = 3;
    while (i <= 4) {
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        pieDataSet = new PieDataSet(entries, "");

            // Unlike weeks 1 and 2, this label has no leading spaces.
            week = "Week" + String.valueOf(i);

            fromDay = Integer.toString(weekFrom1);
            // Week 4 runs to the actual last day of the current month: 30 for a 30-day month, 28
            // or 29 for February, 31 otherwise.
            toDay = Integer.toString(i == 4 ? newCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) : weekTo1);
        // Trace for week 3: from yyyy-MM-15-00:00:00 to yyyy-MM-21-23:59:59.
        fromDate = currentYear + "-" + month_name + "-" + fromDay + "-00:00:00";
        toDate = currentYear + "-" + month_name + "-" + toDay + "-23:59:59";
            weekFrom1=weekFrom1+7;
            weekTo1=weekTo1+7;
        float sum=0;
            if (mParam1 != null && GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
                for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                    time = 0;
                    if (GlobalApplication.applianceList.get(k).getRoomId() != null &&
                            mParam1 != null && GlobalApplication.applianceList.get(k)
                                .getRoomId().equals(mParam1)) {
                        RoomAppliance roomAppliance = GlobalApplication.applianceList.get(k);
                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();
                        String applianceName = roomAppliance.getApplianceName();
                        double finalEnergyCount = 0;
                        List<ApplianceWiseEnergy> applianceWiseEnergyList = ApplianceWiseEnergyDataHelper.getAllRoomData
                                (mParam1, fromDate, toDate, applianceId, slaveId);

                        if (applianceWiseEnergyList.size() != 0 && applianceWiseEnergyList != null) {
                            for (int i = 0; i < applianceWiseEnergyList.size(); i++) {
                                ApplianceWiseEnergy applianceWiseEnergy = applianceWiseEnergyList.get(i);
                                double energyConsumed = applianceWiseEnergy.energy;
                                finalEnergyCount = finalEnergyCount + energyConsumed;
                                time = time + Double.parseDouble(applianceWiseEnergy.duration);

                            }
                        }
                        int hrs = (int) time;
                        int mins = ((int) (time*60)) % 60;
                        String finalTime = String.valueOf(hrs)+ "hr "+String.valueOf(mins)+ "min";
                        float value = (float) finalEnergyCount;
                        sum=sum+value;
                            if(value!=0) {
                            entries.add(new PieEntry(value, applianceName, finalTime));
                            PieEntryLabels.add(applianceName);

                        }

                        }

                    }
                }

            // As in the first loop, the chart is chosen before the sum check: chart3 for week 3
            // and chart4 for week 4.
            if(i==3) {if (i == 3) {
                pieChart = (PieChart) view.findViewById(R.id.chart3);
            } else {
                view.findViewById(R.id.chart2).setVisibility(View.GONE);
            }}
            if(i==4) {if (i == 4) {
                pieChart = (PieChart) view.findViewById(R.id.chart4);
            } else {
                view.findViewById(R.id.chart2).setVisibility(View.GONE);
            }}
        // Same styling and listener as weeks 1 and 2; only the chart and the label differ.
        if(sum != 0){
            pieDataSet = new PieDataSet(entries, "");
            pieData = new PieData(pieDataSet);
            pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            pieDataSet.setSliceSpace(3);
            pieChart.setDrawCenterText(true);
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setValueTextColor(Color.RED);
            pieDataSet.setValueTextSize(10);


            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    PieEntry pe = (PieEntry) e;

                    int positioin1 = (int) h.getX();
                    test1 = (TextView) view.findViewById(R.id.right_text1);
                    test1_result = (TextView) view.findViewById(R.id.right_text1_result);
                    test2 = (TextView) view.findViewById(R.id.right_text2);
                    test2_result = (TextView) view.findViewById(R.id.right_text2_result);
                    test3 = (TextView) view.findViewById(R.id.right_text3);
                    test3_result = (TextView) view.findViewById(R.id.right_text3_result);
                    test4 = (TextView) view.findViewById(R.id.right_text4);
                    test4_result = (TextView) view.findViewById(R.id.right_text4_result);

                    test1.setText("Appliance name:  ");
                    test1_result.setText(pe.getLabel());

                    test2.setText("Energy consumed: ");
                    DecimalFormat numberFormat = new DecimalFormat("##.##");
                    test2_result.setText(numberFormat.format(e.getY()) + " units");

                    test3.setText("Time Duration: ");
                    test3_result.setText("" + e.getData());
                    test4.setText("Energy Cost: ");
                    test4_result.setText("Rs " + numberFormat.format((e.getY()) * 6.0F));

                    test1_result.setTextColor(Color.parseColor("#C22207"));
                    test2_result.setTextColor(Color.parseColor("#C22207"));
                    test3_result.setTextColor(Color.parseColor("#C22207"));
                    test4_result.setTextColor(Color.parseColor("#C22207"));
                }

                @Override
                public void onNothingSelected() {
                    if (test1_result != null) {
                        test1_result.setText("");
                    }
                    if (test2_result != null) {
                        test2_result.setText("");
                    }
                    if (test3_result != null) {
                        test3_result.setText("");
                    }
                    if (test4_result != null) {
                        test4_result.setText("");
                    }

                }
            });

            pieChart.setData(pieData);
            pieChart.animateY(3000);
            pieChart.getDescription().setText(week);
            pieChart.getDescription().setTextSize(20);
            pieChart.getDescription().setXOffset(-15f);
            pieChart.getDescription().setYOffset(-40f);
            pieChart.setEntryLabelColor(Color.BLUE);
            pieChart.setExtraOffsets(10, 10, 10, 20);
        }else {
            // No energy in this week, so the chart is emptied.
            pieChart.clear();
        }

        i++;
    }

}

/**
 * Draws one chart per month of the current year up to the current month. Each chart covers the 1st
 * to the 31st of its month. Chart N holds the month N-1 months back, so chart1 is the current
 * month. Zero-energy appliances get no slice, and a month with no energy leaves its chart cleared.
 */
public void applianceWiseEnergyConsumedMonthly(final String enrgyType) {
    linearLayout.removeAllViews();
    // view is linearLayout itself, now holding the newly inflated charts, and the slice listeners
    // capture it.
    final View view = inflate.inflate(R.layout.pie_chart, linearLayout);
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    Calendar newCalendar = Calendar.getInstance();
    SimpleDateFormat month_date = new SimpleDateFormat("MM");
    String month_name = month_date.format(newCalendar.getTime());
    // The current month as a number, which is also the number of charts drawn; month 5 gives
    // charts 1 to 5.
    int month_name_int = Integer.parseInt(month_name);
    // All twelve charts start hidden. Each month reveals only its own chart, so charts for months
    // after the current one stay hidden.
    view.findViewById(R.id.chart1).setVisibility(View.GONE);
    view.findViewById(R.id.chart2).setVisibility(View.GONE);
    view.findViewById(R.id.chart3).setVisibility(View.GONE);
    view.findViewById(R.id.chart4).setVisibility(View.GONE);
    view.findViewById(R.id.chart5).setVisibility(View.GONE);
    view.findViewById(R.id.chart5).setVisibility(View.GONE);
    view.findViewById(R.id.chart6).setVisibility(View.GONE);
    view.findViewById(R.id.chart7).setVisibility(View.GONE);
    view.findViewById(R.id.chart8).setVisibility(View.GONE);
    view.findViewById(R.id.chart9).setVisibility(View.GONE);

    view.findViewById(R.id.chart10).setVisibility(View.GONE);
    view.findViewById(R.id.chart11).setVisibility(View.GONE);
    view.findViewById(R.id.chart12).setVisibility(View.GONE);
    // One chart per month, from the current month back to January
    for (int i = 1; i <= month_name_int; i++) {
        // Energy total for this month, reset for each month; a zero total leads to a cleared
        // chart.
        float sum = 0;
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        pieDataSet = new PieDataSet(entries, "");
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // A new calendar on each pass, so the month shift below starts from today instead of
        // adding up across passes.
        Calendar newCalendar_month = Calendar.getInstance();
        String monther_name = null, year_name = null;
        // i equal to 1 is the current month, used as it is with no shift.
        if (i == 1) {
            SimpleDateFormat month_date1 = new SimpleDateFormat("MM");
            SimpleDateFormat month_name2 = new SimpleDateFormat("MMMM");

            String month_name_current = month_date1.format(newCalendar_month.getTime());
            monther_name = month_name2.format(newCalendar_month.getTime());
            SimpleDateFormat year_date1 = new SimpleDateFormat("yyyy");
            year_name = year_date1.format(newCalendar_month.getTime());
            fromDate = year_name + "-" + month_name_current + "-" + "01-00:00:00";
            // The end day is written as 31, the same bound the else branch uses.
            toDate = year_name + "-" + month_name_current + "-" + "31-23:59:59";


        } else {
            // Goes back i-1 months, so in month 5 the pass with i = 5 lands on January. Since i
            // never exceeds the current month number, the shift never crosses into the previous
            // year, and year_name is always the current year.
            newCalendar_month.add(Calendar.MONTH, -(i - 1));

            SimpleDateFormat month_date1 = new SimpleDateFormat("MM");
            SimpleDateFormat month_name2 = new SimpleDateFormat("MMMM");

            String month_name_again = month_date1.format(newCalendar_month.getTime());
            monther_name = month_name2.format(newCalendar_month.getTime());
            SimpleDateFormat year_date1 = new SimpleDateFormat("yyyy");
            year_name =year_date1.format(newCalendar_month.getTime());
            fromDate = String.valueOf(year_name) + "-" + month_name_again + "-" + "01-00:00:00";
            toDate = String.valueOf(year_name) + "-" + month_name_again + "-" + "31-23:59:59";


        }

        if (mParam1 != null && GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
            for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                time = 0;
                // Unlike the weekly builder, the room id is compared without a null check, so each
                // appliance here needs a non-null room id.
                if (GlobalApplication.applianceList.get(k).getRoomId().equals(mParam1)) {
                    RoomAppliance roomAppliance = GlobalApplication.applianceList.get(k);
                    String applianceId = roomAppliance.getId();
                    String slaveId = roomAppliance.getSlaveId();
                    String applianceName = roomAppliance.getApplianceName();
                    double finalEnergyCount = 0;
                    List<ApplianceWiseEnergy> applianceWiseEnergyList = ApplianceWiseEnergyDataHelper.getAllRoomData
                            (mParam1, fromDate, toDate, applianceId, slaveId);

                    if (applianceWiseEnergyList.size() != 0 && applianceWiseEnergyList != null) {
                        for (int j = 0; j < applianceWiseEnergyList.size(); j++) {
                            ApplianceWiseEnergy applianceWiseEnergy = applianceWiseEnergyList.get(j);
                            double energyConsumed = applianceWiseEnergy.energy;
                            finalEnergyCount = finalEnergyCount + energyConsumed;
                            time = time + Double.parseDouble(applianceWiseEnergy.duration);

                        }
                    }

                    // Same hour and minute split as the weekly view; 0.5 hours gives 0hr 30min.
                    int hrs = (int) time;
                    int mins = ((int) (time*60)) % 60;

                    String finalTime = String.valueOf(hrs)+ "hr "+String.valueOf(mins)+ "min";
                    float value = (float) finalEnergyCount;
                    sum = sum + value;
                    // Zero-energy appliances are left out of the month's chart.
                    if (value != 0) {
                        entries.add(new PieEntry(value, applianceName, finalTime));
                        PieEntryLabels.add(applianceName);
                    }

                }
            }
        }
            // Shows and selects the chart for month index i. The twelve blocks cover i from 1 to
            // 12, the most months a year can have.
            if(i==1){
            if (i == 1) {
                view.findViewById(R.id.chart1).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart1);
            } else {
                view.findViewById(R.id.chart1).setVisibility(View.GONE);
            }
            }
            if(i==2) {if (i == 2) {
                view.findViewById(R.id.chart2).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart2);
            } else {
                view.findViewById(R.id.chart2).setVisibility(View.GONE);
            }}
            if(i==3) {if (i == 3) {
                view.findViewById(R.id.chart3).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart3);
            } else {
                view.findViewById(R.id.chart3).setVisibility(View.GONE);
            }}
            if(i==4) {if (i == 4) {
                view.findViewById(R.id.chart4).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart4);
            } else {
                view.findViewById(R.id.chart4).setVisibility(View.GONE);
            }}
            if(i==5) {if (i == 5) {
                view.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart5);
            } else {
                view.findViewById(R.id.chart5).setVisibility(View.GONE);
            }}
            if(i==6) {if (i == 6) {
                view.findViewById(R.id.chart6).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart6);
            } else {
                view.findViewById(R.id.chart6).setVisibility(View.GONE);
            }}
            if(i==7) {if (i == 7) {
                view.findViewById(R.id.chart7).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart7);
            } else {
                view.findViewById(R.id.chart7).setVisibility(View.GONE);
            }}
            if(i==8) {if (i == 8) {
                view.findViewById(R.id.chart8).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart8);
            } else {
                view.findViewById(R.id.chart8).setVisibility(View.GONE);
            }}
            if(i==9) {if (i == 9) {
                view.findViewById(R.id.chart9).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart9);
            } else {
                view.findViewById(R.id.chart9).setVisibility(View.GONE);
            }}
            if(i==10) {if (i == 10) {
                view.findViewById(R.id.chart10).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart10);
            } else {
                view.findViewById(R.id.chart10).setVisibility(View.GONE);
            }}
            if(i==11) {if (i == 11) {
                view.findViewById(R.id.chart11).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart11);
            } else {
                view.findViewById(R.id.chart11).setVisibility(View.GONE);
            }}
            if(i==12) {if (i == 12) {
                view.findViewById(R.id.chart12).setVisibility(View.VISIBLE);
                pieChart = (PieChart) view.findViewById(R.id.chart12);
            } else {
                view.findViewById(R.id.chart12).setVisibility(View.GONE);
            }}
        // Only months with some energy get data. The rest are cleared but stay visible and empty.
        if(sum != 0){
            pieDataSet = new PieDataSet(entries, "");
            pieData = new PieData(pieDataSet);
            pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
            pieDataSet.setSliceSpace(3);
            pieChart.setDrawCenterText(true);
            pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            pieDataSet.setValueTextColor(Color.RED);
            pieDataSet.setValueTextSize(10);


            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    PieEntry pe = (PieEntry) e;

                    int positioin1 = (int) h.getX();

                    test1 = (TextView) view.findViewById(R.id.right_text1);
                    test1_result = (TextView) view.findViewById(R.id.right_text1_result);
                    test2 = (TextView) view.findViewById(R.id.right_text2);
                    test2_result = (TextView) view.findViewById(R.id.right_text2_result);
                    test3 = (TextView) view.findViewById(R.id.right_text3);
                    test3_result = (TextView) view.findViewById(R.id.right_text3_result);
                    test4 = (TextView) view.findViewById(R.id.right_text4);
                    test4_result = (TextView) view.findViewById(R.id.right_text4_result);

                    test1.setText("Appliance name:  ");
                    test1_result.setText(pe.getLabel());

                    test2.setText("Energy consumed: ");
                    DecimalFormat numberFormat = new DecimalFormat("##.##");
                    test2_result.setText(numberFormat.format(e.getY()) + " units");

                    test3.setText("Time Duration: ");
                    test3_result.setText("" + e.getData());
                    test4.setText("Energy Cost: ");
                    test4_result.setText("Rs " + numberFormat.format((e.getY()) * 6.0F));

                    test1_result.setTextColor(Color.parseColor("#C22207"));
                    test2_result.setTextColor(Color.parseColor("#C22207"));
                    test3_result.setTextColor(Color.parseColor("#C22207"));
                    test4_result.setTextColor(Color.parseColor("#C22207"));

                }

                @Override
                public void onNothingSelected() {
                    if (test1_result != null) {
                        test1_result.setText("");
                    }
                    if (test2_result != null) {
                        test2_result.setText("");
                    }
                    if (test3_result != null) {
                        test3_result.setText("");
                    }
                    if (test4_result != null) {
                        test4_result.setText("");
                    }

                }
            });
            pieChart.setData(pieData);
            pieChart.animateY(3000);
            // The description is the full month name from the MMMM pattern, in the default locale.
            pieChart.getDescription().setText(monther_name);
            pieChart.getDescription().setTextSize(20);
            pieChart.getDescription().setXOffset(-15f);
            pieChart.getDescription().setYOffset(-40f);
            pieChart.setEntryLabelColor(Color.BLUE);
            pieChart.setExtraOffsets(10, 10, 10, 20);
        }else {
            pieChart.clear();
        }

    }

}

/**
 * Builds a chart for each year from 2018 up to the current year, all into chart1, so each pass
 * replaces the one before and the current year is what stays on screen. Each year reruns the query
 * for every appliance of the room. There is no zero-total check, so a year with no energy still
 * gets an empty data set.
 */
public void roomWiseEnergyConsumedYearly(final String enrgyType) {


    // Clears the previous view and inflates fresh charts, of which only chart1 is used.
    linearLayout.removeAllViews();
    final View view = inflate.inflate(R.layout.pie_chart, linearLayout);
    Calendar newCalendar = Calendar.getInstance();

    SimpleDateFormat year_date = new SimpleDateFormat("yyyy");
    String currentYear = year_date.format(newCalendar.getTime());
    int currentYear_int = Integer.parseInt(currentYear);
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    // Starting bounds for the current year; the loop overwrites both before any query reads them.
    fromDate = currentYear_int + "-01-01-00:00:00";
    toDate = currentYear_int + "-12-31-11:59:59";
    // Passes run from the oldest year to the newest, so the last data set given to chart1 is the
    // current year's. Three years, for example, give three passes, and the third one stays.
    for (int i = 2018; i <= currentYear_int; i++) {

        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        String currentYear1 = String.valueOf(i);

        // The whole calendar year i, from January 1 at midnight to December 31 at 23:59:59.
        fromDate = currentYear1 + "-" + "01" + "-" + "01" + "-" + "00:00:00";
        toDate = currentYear1 + "-" + "12" + "-" + "31" + "-" + "23:59:59";
        if (mParam1 != null && GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
            for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                time = 0;
                // The room id is compared with no null check, as in the monthly view.
                if (GlobalApplication.applianceList.get(k).getRoomId().equals(mParam1)) {
                    RoomAppliance roomAppliance = GlobalApplication.applianceList.get(k);
                    String applianceId = roomAppliance.getId();
                    String slaveId = roomAppliance.getSlaveId();
                    String applianceName = roomAppliance.getApplianceName();
                    double finalEnergyCount = 0;
                    List<ApplianceWiseEnergy> applianceWiseEnergyList = ApplianceWiseEnergyDataHelper.getAllRoomData
                            (mParam1, fromDate, toDate, applianceId, slaveId);
                    if (applianceWiseEnergyList.size() != 0 && applianceWiseEnergyList != null) {
                        for (int j = 0; j < applianceWiseEnergyList.size(); j++) {
                            ApplianceWiseEnergy applianceWiseEnergy = applianceWiseEnergyList.get(j);
                            double energyConsumed = applianceWiseEnergy.energy;
                            finalEnergyCount = finalEnergyCount + energyConsumed;
                            time = time + Double.parseDouble(applianceWiseEnergy.duration);

                        }
                    }
                    int hrs = (int) time;
                    int mins = ((int) (time*60)) % 60;
                    String finalTime = String.valueOf(hrs)+ "hr "+String.valueOf(mins)+ "min";
                    float value = (float) finalEnergyCount;
                        // Zero-energy appliances are left out, but the data set below is still set
                        // when none remain.
                        if(value!=0) {
                        entries.add(new PieEntry(value, applianceName, finalTime));
                        PieEntryLabels.add(applianceName);

                    }

                }
            }
        }


        // chart1 is reused on every pass, and charts 2 to 12 are hidden again each time.
        pieChart = (PieChart) view.findViewById(R.id.chart1);
        view.findViewById(R.id.chart2).setVisibility(View.GONE);
        view.findViewById(R.id.chart3).setVisibility(View.GONE);
        view.findViewById(R.id.chart4).setVisibility(View.GONE);
        view.findViewById(R.id.chart5).setVisibility(View.GONE);
        view.findViewById(R.id.chart5).setVisibility(View.GONE);
        view.findViewById(R.id.chart6).setVisibility(View.GONE);
        view.findViewById(R.id.chart7).setVisibility(View.GONE);
        view.findViewById(R.id.chart8).setVisibility(View.GONE);
        view.findViewById(R.id.chart9).setVisibility(View.GONE);

        view.findViewById(R.id.chart10).setVisibility(View.GONE);
        view.findViewById(R.id.chart11).setVisibility(View.GONE);
        view.findViewById(R.id.chart12).setVisibility(View.GONE);
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3);
        pieChart.setDrawCenterText(true);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(10);
        pieChart.setData(pieData);
        pieChart.animateY(3000);
        // The label is the current year on every pass, whichever year's data is being set.
        pieChart.getDescription().setText(String.valueOf(currentYear_int));
        pieChart.getDescription().setTextSize(20);
        pieChart.getDescription().setXOffset(-15f);
        pieChart.getDescription().setYOffset(-40f);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraOffsets(10, 10, 10, 20);
        // A new listener replaces the previous one on chart1 on each pass; it fills the same
        // detail rows as the other views.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;

                int positioin1 = (int) h.getX();

                test1 = (TextView) view.findViewById(R.id.right_text1);
                test1_result = (TextView) view.findViewById(R.id.right_text1_result);
                test2 = (TextView) view.findViewById(R.id.right_text2);
                test2_result = (TextView) view.findViewById(R.id.right_text2_result);
                test3 = (TextView) view.findViewById(R.id.right_text3);
                test3_result = (TextView) view.findViewById(R.id.right_text3_result);
                test4 = (TextView) view.findViewById(R.id.right_text4);
                test4_result = (TextView) view.findViewById(R.id.right_text4_result);

                test1.setText("Appliance name:  ");
                test1_result.setText(pe.getLabel());

                test2.setText("Energy consumed: ");
                DecimalFormat numberFormat = new DecimalFormat("##.##");
                test2_result.setText(numberFormat.format(e.getY()) + " units");

                test3.setText("Time Duration: ");
                test3_result.setText("" + e.getData());
                test4.setText("Energy Cost: ");
                test4_result.setText("Rs " + numberFormat.format((e.getY()) * 6.0F));
                test1_result.setTextColor(Color.parseColor("#C22207"));
                test2_result.setTextColor(Color.parseColor("#C22207"));
                test3_result.setTextColor(Color.parseColor("#C22207"));
                test4_result.setTextColor(Color.parseColor("#C22207"));

            }

            @Override
            public void onNothingSelected() {
                if (test1_result != null) {
                    test1_result.setText("");
                }
                if (test2_result != null) {
                    test2_result.setText("");
                }
                if (test3_result != null) {
                    test3_result.setText("");
                }
                if (test4_result != null) {
                    test4_result.setText("");
                }

            }
        });
    }

}

/**
 * Sets up the custom-range view. When tab_no is 1 it shows a dialog with two checkboxes that open
 * the date pickers, and the positive button sums each appliance of the room between the picked
 * dates into chart1. Every matching appliance gets a slice, including those with zero energy, and
 * no total check is made. If a date is missing, a toast appears and that date's text turns red
 * instead.
 */
public void roomWiseEnergyConsumed(final String enrgyType) {

    linearLayout.removeAllViews();
    // Kept in the viewCustom field because the button and slice callbacks run later and find the
    // chart and the text rows through it.
    viewCustom = inflate.inflate(R.layout.pie_chart, linearLayout);
    LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, because the dialog takes it through setView.
    View datePickerLayout = linflater.inflate(R.layout.energy_consumed_layout, null);
    toDateCb = (CheckBox) datePickerLayout.findViewById(R.id.to_cb);
    fromDateCb = (CheckBox) datePickerLayout.findViewById(R.id.from_cb);
    toDateTV = (TextView) datePickerLayout.findViewById(R.id.to_tv);
    fromDateTV = (TextView) datePickerLayout.findViewById(R.id.from_tv);
    // Clears the lists and totals left from an earlier custom range before the dialog collects a
    // new one.
    roomWiseEnergyConsumed = new ArrayList<>();
    roomList = new ArrayList<>();
    finalEnergyCountCustom = 0;
    PieEntryLabels = new ArrayList<>();
    entries = new ArrayList<>();
    if (tab_no == 1) {
        // Empty strings mark both dates as unset. The positive button accepts only non-empty
        // values, so bounds left over from other views cannot slip through.
        fromDate = toDate = "";
        // The pickers must exist before the checkboxes can open them.
        setDateTimeField();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        alert.setView(datePickerLayout);
        alert.setTitle("Select Date");
        // Cancelable, so the back key closes the dialog without drawing anything.
        alert.setCancelable(true);
        alert.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both dates must come from the pickers. Unchecking a box sets its date back to
                // the empty string, which fails this check.
                if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {
                    SimpleDateFormat inputTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                    dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // Same room filter as the weekly view, including the null room id check.
                    if (mParam1 != null && GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
                        for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                                if (GlobalApplication.applianceList.get(k).getRoomId() != null &&
                                        mParam1 != null && GlobalApplication.applianceList.get(k)
                                        .getRoomId().equals(mParam1)) {
                                    RoomAppliance roomAppliance = GlobalApplication.applianceList.get(k);
                                    applianceIdCustom = roomAppliance.getId();
                                    slaveIdCustom = roomAppliance.getSlaveId();
                                    applianceNameCustom = roomAppliance.getApplianceName();

                                    List<ApplianceWiseEnergy> applianceWiseEnergyList = ApplianceWiseEnergyDataHelper.getAllRoomData
                                            (mParam1, fromDate, toDate, applianceIdCustom, slaveIdCustom);

                                    // Energy and time restart at zero for each appliance, since
                                    // both are fields shared with the other builders.
                                    finalEnergyCountCustom = 0;
                                    time = 0;
                                    if (applianceWiseEnergyList.size() != 0 && applianceWiseEnergyList != null) {
                                        for (int i = 0; i < applianceWiseEnergyList.size(); i++) {
                                            ApplianceWiseEnergy applianceWiseEnergy = applianceWiseEnergyList.get(i);
                                            double energyConsumed = applianceWiseEnergy.energy;
                                            finalEnergyCountCustom = finalEnergyCountCustom + energyConsumed;
                                            time = time + Double.parseDouble(applianceWiseEnergy.duration);

                                        }
                                    }
                                    int hrs = (int) time;
                                    int mins = ((int) (time*60)) % 60;
                                    String finalTime = String.valueOf(hrs)+ "hr "+String.valueOf(mins)+ "min";
                                    // The slice is added whatever the value, so an appliance with
                                    // no energy in the range still appears with value 0.
                                    float value = (float) finalEnergyCountCustom;
                                    entries.add(new PieEntry(value, applianceNameCustom, finalTime));
                                    PieEntryLabels.add(applianceNameCustom);
                                }

                            }
                        }
                        // Only chart1 is used; charts 2 to 12 are hidden.
                        pieChart = (PieChart) viewCustom.findViewById(R.id.chart1);
                        viewCustom.findViewById(R.id.chart2).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart3).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart4).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart5).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart5).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart6).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart7).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart8).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart9).setVisibility(View.GONE);

                        viewCustom.findViewById(R.id.chart10).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart11).setVisibility(View.GONE);
                        viewCustom.findViewById(R.id.chart12).setVisibility(View.GONE);
                        pieDataSet = new PieDataSet(entries, "");
                        pieData = new PieData(pieDataSet);
                        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                        pieDataSet.setSliceSpace(3);
                        pieChart.setDrawCenterText(true);
                        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                        pieDataSet.setValueTextColor(Color.RED);
                        pieDataSet.setValueTextSize(10);
                        pieChart.setData(pieData);
                        pieChart.animateY(3000);
                        // A fixed label, Custom, is shown instead of the picked dates.
                        pieChart.getDescription().setText("Custom");
                        pieChart.getDescription().setTextSize(20);
                        pieChart.getDescription().setXOffset(-15f);
                        pieChart.getDescription().setYOffset(-40f);
                        pieChart.setEntryLabelColor(Color.BLUE);
                        pieChart.setExtraOffsets(10, 10, 10, 20);
                        // Same four detail rows as the other views, found through viewCustom.
                        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                            @Override
                            public void onValueSelected(Entry e, Highlight h) {
                                PieEntry pe = (PieEntry) e;

                                test1 = (TextView) viewCustom.findViewById(R.id.right_text1);
                                test1_result = (TextView) viewCustom.findViewById(R.id.right_text1_result);
                                test2 = (TextView) viewCustom.findViewById(R.id.right_text2);
                                test2_result = (TextView) viewCustom.findViewById(R.id.right_text2_result);
                                test3 = (TextView) viewCustom.findViewById(R.id.right_text3);
                                test3_result = (TextView) viewCustom.findViewById(R.id.right_text3_result);
                                test4 = (TextView) viewCustom.findViewById(R.id.right_text4);
                                test4_result = (TextView) viewCustom.findViewById(R.id.right_text4_result);

                                test1.setText("Appliance name:  ");
                                test1_result.setText(pe.getLabel());

                                test2.setText("Energy consumed: ");
                                DecimalFormat numberFormat = new DecimalFormat("##.##");
                                test2_result.setText(numberFormat.format(e.getY()) + " units");

                                test3.setText("Time Duration: ");
                                test3_result.setText("" + e.getData());
                                test4.setText("Energy Cost: ");
                                test4_result.setText("Rs " + numberFormat.format((e.getY()) * 6.0F));

                                test1_result.setTextColor(Color.parseColor("#C22207"));
                                test2_result.setTextColor(Color.parseColor("#C22207"));
                                test3_result.setTextColor(Color.parseColor("#C22207"));
                                test4_result.setTextColor(Color.parseColor("#C22207"));
                            }

                            @Override
                            public void onNothingSelected() {
                                if (test1_result != null) {
                                    test1_result.setText("");
                                }
                                if (test2_result != null) {
                                    test2_result.setText("");
                                }
                                if (test3_result != null) {
                                    test3_result.setText("");
                                }
                                if (test4_result != null) {
                                    test4_result.setText("");
                                }

                            }
                        });
                    } else {
                        // Each unset date shows a red prompt; picking that date later turns its
                        // text black again.
                        Toast.makeText(getActivity(), "Please set Date", Toast.LENGTH_SHORT).show();
                        if (toDate == null || toDate.equals("")) {
                            toDateTV.setText("Please set Date");
                            toDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                        }
                        if (fromDate == null || fromDate.equals("")) {
                            fromDateTV.setText("Please set Date");
                            fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                        }
                    }
                }

            });
            // The dialog is shown before the checkbox listeners are attached. Both steps run here
            // on the UI thread, so the listeners are in place before any tap is handled.
            alert.show();
            // Checking the box opens the end-date picker. Unchecking it clears toDate to the empty
            // string, so Show Details rejects the range.
            toDateCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        toDatePickerDialog.show();
                    } else {
                        toDate = "";
                        toDateTV.setText(toDate);
                    }

                }
            });
            // Same as the end-date box, for the start date and fromDatePickerDialog.
            fromDateCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        fromDatePickerDialog.show();
                    } else {
                        fromDate = "";
                        fromDateTV.setText(fromDate);
                    }

                }
            });
        }
}
}
