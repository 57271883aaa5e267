/*
 * Shows apartment energy totals as a pie chart, with a radio group choosing the period: the four
 * weeks of the current month, the months of the current year so far, each year from 2018, or a
 * custom range picked in a dialog. Each of the four view methods empties the container, inflates
 * the pie_chart layout into it, and builds fromDate/toDate strings shaped like
 * "yyyy-MM-dd-HH:mm:ss" for each period. For each range it sums the energy field of the records
 * from RoomWiseEnergyDataHelper.getApartmentData, adds a slice when the total is non-zero, and
 * sets up chart1. Tapping a slice fills four label/value text pairs with the period, energy,
 * duration and a cost of 6 per unit. The methods share state through fields, so onViewCreated must
 * run first: it sets the inflater and container they rely on, then draws the weekly view.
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
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.dataHelper.RoomWiseEnergyDataHelper;
import com.welmeno.deft.android.model.RoomWiseEnergy;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for one energy page; it keeps the current chart, its slices and the query bounds in
 * fields that each view method rebuilds from scratch.
 */
public class EnergyTab6 extends Fragment {
    private String mParam2;
    /**
     * Static, so it holds the title from the most recent newInstance call and is shared by every
     * instance of this fragment.
     */
    private static String mParam1;
    /**
     * Static like mParam1: the position from the latest newInstance call, shared across instances.
     */
    private static int tab_no1 = 0;
    @Nullable
    private static final String TAG = "";
    /**
     * Label for the slice being built: the short month name in the monthly view, "custom" in the
     * date-range view; overwritten on each loop pass.
     */
    String monthName;
    /**
     * Built by setDateTimeField and shown when the "from" checkbox in the custom-range dialog is
     * ticked; its callback writes fromDate.
     */
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Counterpart of fromDatePickerDialog for the "to" checkbox; its callback writes toDate.
     */
    private DatePickerDialog toDatePickerDialog;
    /**
     * Several methods reassign this, but only the picker callbacks format with it, and they read
     * the field when a date is set, so they use whichever formatter it holds at that moment.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Checkboxes in the custom-range dialog; found again from a freshly inflated layout on every
     * call to roomWiseEnergyConsumed.
     */
    private CheckBox toDateCb, fromDateCb;
    /**
     * Text views in the custom-range dialog that echo the picked bounds, or show a red warning
     * when a bound is missing.
     */
    private TextView fromDateTV, toDateTV;
    /**
     * Query bounds passed to getApartmentData, in the shape year-month-day-time, e.g.
     * "yyyy-MM-01-00:00:00" for the start of a month; every view method overwrites them.
     */
    private String toDate, fromDate;
    private ArrayList<String> roomList;
    /**
     * Slice labels kept in the same order as entries; an item is added here only when a slice is
     * added there.
     */
    ArrayList<String> PieEntryLabels;
    /**
     * Slices of the chart being built; each view method replaces it with an empty list before
     * querying.
     */
    ArrayList<PieEntry> entries;
    private HorizontalBarChart barChart;
    private List<Double> roomWiseEnergyConsumed;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private ProgressDialog progressDialog;
    /**
     * Which view is active: 1 custom range, 2 weekly, 3 monthly, 4 yearly. roomWiseEnergyConsumed
     * opens its dialog only when this is 1, so callers set it first.
     */
    private int tab_no = 0;
    /**
     * Loop counters kept as fields: weekNo runs 1 to 4 in the weekly view, monthNo counts months
     * back in the monthly view, month1 is the current month number and year1 the current year.
     */
    int weekNo = 1, monthNo = 1, month1 = 1, year1 = 0;

    private List<Double> finalApplianceWiswEnergy = new ArrayList<>();
    private List<String> applinceNameList = new ArrayList<>();
    /**
     * Loading dialog configured in onCreateView.
     */
    private SimpleArcDialog dialog;
    /**
     * System layout inflater obtained in onViewCreated; each view method uses it to inflate
     * pie_chart into linearLayout.
     */
    private LayoutInflater inflate;
    /**
     * Container with id lineargraphlayout; every view method clears it before inflating, so it
     * holds one chart layout at a time.
     */
    private LinearLayout linearLayout;
    /**
     * The chart1 view from the most recently inflated pie_chart layout.
     */
    PieChart pieChart;
    PieData pieData;
    PieDataSet pieDataSet;
    /**
     * Label/value pairs beside the chart for the selected slice. The weekly view binds them when
     * the chart is built; the other views bind them inside the selection callback.
     */
    TextView test1,test2,test3,test4,test1_result,test2_result,test3_result,test4_result;


    /**
     * The framework recreates fragments through this no-argument constructor, so set-up values go
     * through newInstance and the arguments bundle instead.
     */
    public EnergyTab6() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader dialog is built before the layout is inflated and kept in the dialog field.
        dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Loading...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // Neither a touch outside nor the back button dismisses the loader.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.energy_tab6, container, false);
    }


    /**
     * Factory used by the host: the position goes into the arguments bundle under "tab_no", which
     * survives recreation, and is also copied with the title into static fields shared by all
     * instances.
     */
    public static EnergyTab6 newInstance(int position, String title) {
        EnergyTab6 fragment = new EnergyTab6();
        Bundle bundle = new Bundle();
        bundle.putInt("tab_no", position);
        fragment.setArguments(bundle);
        mParam1 = title;
        tab_no1 = position;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for the view methods, which inflate the chart layout into linearLayout with it.
        inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearLayout = view.findViewById(R.id.lineargraphlayout);
        // The radio group picks the view; each branch sets tab_no before calling, because the
        // custom-range method checks tab_no == 1.
        RadioGroup group = (RadioGroup) view.findViewById(R.id.current_energy);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.roomwise_energy:
                        // tab_no must be 1 before this call or the date dialog never opens.
                        tab_no = 1;
                        roomWiseEnergyConsumed("applianceWise");
                        break;
                    case R.id.roomwise_energy_consumed:
                        tab_no = 3;
                        // weekNo 0 and monthNo 1 mark the monthly view; the lists are replaced
                        // here and again inside the method.
                        weekNo = 0;
                        monthNo = 1;
                        roomWiseEnergyConsumed = new ArrayList<Double>();
                        roomList = new ArrayList<String>();
                        try {
                            // The method declares ParseException, so the call must be wrapped; a
                            // failure is only printed and the previous chart area stays cleared.
                            roomWiseEnergyConsumedmonthly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.appliancewise_energy:
                        tab_no = 2;
                        // Weekly view; roomWiseEnergyConsumedweekly resets weekNo itself, so this
                        // value is overwritten at once.
                        weekNo = 1;
                        monthNo = 0;
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.appliancewise_energy_consumed:
                        // Yearly view; like the other branches, a ParseException is only printed.
                        tab_no = 4;
                        try {
                            setRoomWiseEnergyConsumedyearly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any other checked id, including -1 when the group is cleared, falls back to
                    // the weekly view.
                    default:
                        tab_no = 2;
                        monthNo = 0;
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
        // Initial view before any radio button is touched: weekly, the same state the
        // appliancewise_energy branch sets.
        tab_no = 2;

        monthNo = 0;
        try {
            roomWiseEnergyConsumedweekly("applianceWise");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds two date pickers that open on today's date. The "from" picker stores the chosen day
     * at 00:00:00 and the "to" picker at 23:59:59, so a range covers both end days fully. Both
     * format with "yyyy-MM-dd-HH:mm:ss", whose 24-hour HH matches the strings the other views
     * build by hand.
     */
    private void setDateTimeField() {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports months from 0, the same base Calendar.set expects, so
                // monthOfYear passes straight through.
                newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                fromDate = dateFormatter.format(newDate.getTime());
                // Resets the text color, replacing the red warning the Show Details check may have
                // set.
                fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                fromDateTV.setText("" + fromDate);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // 23:59:59 makes the "to" day inclusive.
                newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                toDate = dateFormatter.format(newDate.getTime());
                toDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                toDateTV.setText("" + toDate);

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Apartment energy for each of the four weeks of the current month, shown as a pie chart
     */
    public void roomWiseEnergyConsumedweekly(String CheckType) throws ParseException {
        // inflate with a non-null root attaches pie_chart to linearLayout and returns the root, so
        // view1 is the container and lookups on it search the new chart layout.
        linearLayout.removeAllViews();
        View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);

        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<PieEntry>();
        roomWiseEnergyConsumed = new ArrayList<Double>();
        roomList = new ArrayList<String>();
        // Day-of-month bounds of the current week: 1 to 7, then 8 to 14, 15 to 21, and 22 to the
        // month's end.
        int weekStart = 1, weekEnd = 7;
        Calendar mDate = Calendar.getInstance();
        mDate.getTime();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // Two-digit month and four-digit year of today; all four week ranges stay inside this
        // month.
        String curMonth = new SimpleDateFormat("MM").format(mDate.getTime());
        String curYear = new SimpleDateFormat("yyyy").format(mDate.getTime());
        weekNo = 1;
        weekStart = 1;
        weekEnd = 7;
        // Weeks 1 and 2 handle days below 10. The start is always one digit, so "-0" is prefixed.
        // The end is 7 or 14, and only 14 goes through the branch without the zero. Trace: week 1
        // gives "-01-00:00:00" to "-07-23:59:59", and week 2 gives "-08-00:00:00" to
        // "-14-23:59:59".
        while (weekNo <= 2) {

            String weekStr = "week" + String.valueOf(weekNo);
            String WeekStart = Integer.toString(weekStart);
            String WeekEnd = Integer.toString(weekEnd);
            fromDate = curYear + "-" + curMonth + "-0" + WeekStart + "-00:00:00";
            if (WeekEnd.equals("14")) {
                toDate = curYear + "-" + curMonth + "-" + WeekEnd + "-" + "23:59:59";
            } else
                toDate = curYear + "-" + curMonth + "-0" + WeekEnd + "-" + "23:59:59";

            // Both bounds advance 7 days; after two passes they would be 15 and 21, which the next
            // block sets explicitly.
            weekStart = weekStart + 7;
            weekEnd = weekEnd + 7;

            // All apartment records in the range; their energy values are summed as a double.
            List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            double consumedPower = 0;
            // An empty list leaves the total at 0.
            if (roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
                for (int i = 0; i < roomWiseEnergyList.size(); i++) {
                    consumedPower += roomWiseEnergyList.get(i).energy;
                }
            }

            // A zero total adds no slice, so a week without data is simply missing from the chart
            // and the labels list stays aligned with entries.
            float periodEnergy = (float) consumedPower;
            if (periodEnergy != 0) {
                entries.add(new PieEntry(periodEnergy, weekStr));
                PieEntryLabels.add(weekStr);
            }

            weekNo = weekNo + 1;

        }
        // Weeks 3 and 4 have two-digit days, so no zero padding is needed.
        weekStart = 15;
        weekEnd = 21;
        weekNo = 3;
        while (weekNo <= 4) {

            String weekStr = "week" + String.valueOf(weekNo);
            String WeekStart = Integer.toString(weekStart);
            // Week 4 ends on the month's last day, e.g. 30 in a 30-day month or 28 in a 28-day
            // February, so days 29 to 31 are not lost.
            String WeekEnd = Integer.toString(weekNo == 4 ? mDate.getActualMaximum(Calendar.DAY_OF_MONTH) : weekEnd);
            fromDate = curYear + "-" + curMonth + "-" + WeekStart + "-00:00:00";
            toDate = curYear + "-" + curMonth + "-" + WeekEnd + "-" + "23:59:59";

            weekStart = weekStart + 7;
            weekEnd = weekEnd + 7;
            List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            double consumedPower = 0;
            if (roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
                for (int i = 0; i < roomWiseEnergyList.size(); i++) {
                    consumedPower += roomWiseEnergyList.get(i).energy;
                }
            }

            float periodEnergy = (float) consumedPower;
            if (periodEnergy != 0) {
                entries.add(new PieEntry(periodEnergy, weekStr));
                PieEntryLabels.add(weekStr);
            }

            weekNo = weekNo + 1;
        }
        // The layout holds several charts; only chart1 is used and the others are hidden.
        pieChart = (PieChart) view1.findViewById(R.id.chart1);
        View chart2 = view1.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = view1.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = view1.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = view1.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        View chart6 = view1.findViewById(R.id.chart5);
        chart6.setVisibility(View.GONE);
        View chart7 = view1.findViewById(R.id.chart6);
        chart7.setVisibility(View.GONE);
        View chart8 = view1.findViewById(R.id.chart7);
        chart8.setVisibility(View.GONE);
        View chart9 = view1.findViewById(R.id.chart8);
        chart9.setVisibility(View.GONE);
        View chart10 = view1.findViewById(R.id.chart9);
        chart10.setVisibility(View.GONE);
        View chart11 = view1.findViewById(R.id.chart10);
        chart11.setVisibility(View.GONE);
        View chart12 = view1.findViewById(R.id.chart11);
        chart12.setVisibility(View.GONE);
        View chart13 = view1.findViewById(R.id.chart12);
        chart13.setVisibility(View.GONE);

        // The empty label keeps the legend entry blank; colors cycle through the library's
        // COLORFUL_COLORS when there are more slices than colors.
        pieDataSet = new PieDataSet(entries, "");

        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        // Values and labels are drawn outside the slices, which the extra offsets below leave room
        // for.
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(15f);
        pieChart.setData(pieData);
        // In this view the text views are bound once, here, and the callback only writes to them.
        test1 = (TextView) view1.findViewById(R.id.right_text1);
        test1_result = (TextView) view1.findViewById(R.id.right_text1_result);
        test2 = (TextView) view1.findViewById(R.id.right_text2);
        test2_result = (TextView) view1.findViewById(R.id.right_text2_result);
        test3 = (TextView) view1.findViewById(R.id.right_text3);
        test3_result = (TextView) view1.findViewById(R.id.right_text3_result);
        test4 = (TextView) view1.findViewById(R.id.right_text4);
        test4_result = (TextView) view1.findViewById(R.id.right_text4_result);
        // Slices grow in over 3000 ms.
        pieChart.animateY(3000);
        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(20f);
        // Offsets only move the description, whose text is empty.
        pieChart.getDescription().setXOffset(-15f);
        pieChart.getDescription().setYOffset(-40f);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraOffsets(10f, 10f, 10f, 20f);
        // On tap, shows the slice label, its energy and its cost. "##.##" keeps at most two
        // decimals with no thousands grouping, and the integer part is never cut: 1234.5 units
        // prints as "1234.5 units". The cost is the energy times 6, e.g. 2.25 units gives "Rs
        // 13.5".
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                    PieEntry pieEntry = (PieEntry) e;
                    test1.setText("Week:  ");
                    test1_result.setText(pieEntry.getLabel());

                    test2.setText("Energy consumed: ");
                    DecimalFormat df = new DecimalFormat("##.##");
                    String formatedenergy = df.format(e.getY());
                    test2_result.setText(formatedenergy + " units");

                    test3.setText("Time Duration: ");
                    test3_result.setText("One week");

                    test4.setText("Energy Cost: ");
                    float f = e.getY() * 6;
                    df = new DecimalFormat("##.##");
                    formatedenergy = df.format(f);
                    test4_result.setText("Rs " + formatedenergy);


                // Result values are drawn in a red tone to set them apart from the labels.
                test1_result.setTextColor(Color.parseColor("#C22207"));
                test2_result.setTextColor(Color.parseColor("#C22207"));
                test3_result.setTextColor(Color.parseColor("#C22207"));
                test4_result.setTextColor(Color.parseColor("#C22207"));

            }

            // Clears only the values and keeps the labels. The null checks matter because in the
            // other views these fields are bound only inside onValueSelected, so they can still be
            // null if no slice has been tapped yet.
            @Override
            public void onNothingSelected() {
                if (test1_result != null)
                    test1_result.setText("");
                if (test2_result != null)
                    test2_result.setText("");
                if (test3_result != null)
                    test3_result.setText("");
                if (test4_result != null)
                    test4_result.setText("");

            }
        });

    }

    /**
     * Apartment energy for each month of the current year up to now, shown as a pie chart
     */
    public void roomWiseEnergyConsumedmonthly(String CheckType) throws ParseException {
        // Set up like the weekly view: empty the container, inflate pie_chart into it, and reset
        // the lists.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        linearLayout.removeAllViews();
        View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);

        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<PieEntry>();
        roomWiseEnergyConsumed = new ArrayList<Double>();
        roomList = new ArrayList<String>();
        Calendar mDate = Calendar.getInstance();
        // Today's month number, 1 to 12. The loop runs that many times; in month 5 monthNo goes 1
        // to 5.
        month1 = Integer.parseInt(new SimpleDateFormat("MM").format(mDate.getTime()));
        monthNo = 1;
        while (monthNo <= month1) {

            dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Calendar mDate2 = Calendar.getInstance();
            // monthNo 1 is the current month and monthNo n is n-1 months earlier. Because the
            // offset never exceeds month1-1, every range stays in the current year: in month 5 the
            // offsets 0 to 4 give months 5, 4, 3, 2, 1. Slices are therefore added newest first.
            if (monthNo == 1) {
                String curMonth = new SimpleDateFormat("MM").format(mDate2.getTime());
                monthName = new SimpleDateFormat("MMM").format(mDate2.getTime());
                String curYear = new SimpleDateFormat("yyyy").format(mDate2.getTime());
                fromDate = curYear + "-" + curMonth + "-01" + "-00:00:00";
                // The upper bound uses day 31 for every month; getApartmentData receives it as
                // written.
                toDate = curYear + "-" + curMonth + "-31" + "-23:59:59";
            } else {
                // Calendar.add adjusts the year when needed, but the loop limit keeps the result
                // within the current year.
                mDate2.add(Calendar.MONTH, -(monthNo - 1));
                String curMonth = new SimpleDateFormat("MM").format(mDate2.getTime());
                monthName = new SimpleDateFormat("MMM").format(mDate2.getTime());
                String curYear = new SimpleDateFormat("yyyy").format(mDate2.getTime());
                fromDate = curYear + "-" + curMonth + "-01" + "-00:00:00";
                toDate = curYear + "-" + curMonth + "-31" + "-23:59:59";
            }

            double consumedPower = 0;
            List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            if (roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
                for (int i = 0; i < roomWiseEnergyList.size(); i++) {
                    consumedPower += roomWiseEnergyList.get(i).energy;

                }
            }
            // Zero months are left out; the slice label is the short month name in the default
            // locale, e.g. "Jan" in English.
            float periodEnergy = (float) consumedPower;
            if (periodEnergy != 0) {
                entries.add(new PieEntry(periodEnergy, monthName));
                PieEntryLabels.add(monthName);
            }

            monthNo = monthNo + 1;

        }

        // Chart set-up matches the weekly view except for a smaller value text size of 10.
        pieChart = (PieChart) view1.findViewById(R.id.chart1);
        View chart2 = view1.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = view1.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = view1.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = view1.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        View chart6 = view1.findViewById(R.id.chart5);
        chart6.setVisibility(View.GONE);
        View chart7 = view1.findViewById(R.id.chart6);
        chart7.setVisibility(View.GONE);
        View chart8 = view1.findViewById(R.id.chart7);
        chart8.setVisibility(View.GONE);
        View chart9 = view1.findViewById(R.id.chart8);
        chart9.setVisibility(View.GONE);
        View chart10 = view1.findViewById(R.id.chart9);
        chart10.setVisibility(View.GONE);
        View chart11 = view1.findViewById(R.id.chart10);
        chart11.setVisibility(View.GONE);
        View chart12 = view1.findViewById(R.id.chart11);
        chart12.setVisibility(View.GONE);
        View chart13 = view1.findViewById(R.id.chart12);
        chart13.setVisibility(View.GONE);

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
        pieChart.setExtraOffsets(10f, 10f, 10f, 20f);

        // Unlike the weekly view, the text views are looked up on each tap from view1, the
        // container the chart was inflated into.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                    test1 = (TextView) view1.findViewById(R.id.right_text1);
                    test1_result = (TextView) view1.findViewById(R.id.right_text1_result);
                    test2 = (TextView) view1.findViewById(R.id.right_text2);
                    test2_result = (TextView) view1.findViewById(R.id.right_text2_result);
                    test3 = (TextView) view1.findViewById(R.id.right_text3);
                    test3_result = (TextView) view1.findViewById(R.id.right_text3_result);
                    test4 = (TextView) view1.findViewById(R.id.right_text4);
                    test4_result = (TextView) view1.findViewById(R.id.right_text4_result);

                    PieEntry pieEntry = (PieEntry) e;
                    test1.setText("Month:  ");
                    test1_result.setText(pieEntry.getLabel());

                    test2.setText("Energy consumed: ");
                    DecimalFormat df = new DecimalFormat("##.##");
                    String formatedenergy = df.format(e.getY());
                    test2_result.setText(formatedenergy + " units");

                    test3.setText("Time Duration: ");
                    // A fixed duration string, since each slice covers one calendar month.
                    test3_result.setText("One month");

                    test4.setText("Energy Cost: ");
                    // Same rate as the other views: 6 per unit, formatted with at most two
                    // decimals.
                    float f = e.getY() * 6;
                    df = new DecimalFormat("##.##");
                    formatedenergy = df.format(f);
                    test4_result.setText("Rs " + formatedenergy);


                test1_result.setTextColor(Color.parseColor("#C22207"));
                test2_result.setTextColor(Color.parseColor("#C22207"));
                test3_result.setTextColor(Color.parseColor("#C22207"));
                test4_result.setTextColor(Color.parseColor("#C22207"));
            }

            @Override
            public void onNothingSelected() {
                if (test1_result != null)
                    test1_result.setText("");
                if (test2_result != null)
                    test2_result.setText("");
                if (test3_result != null)
                    test3_result.setText("");
                if (test4_result != null)
                    test4_result.setText("");
            }
        });
    }

    /**
     * Apartment energy per year, shown as a pie chart
     */
    public void setRoomWiseEnergyConsumedyearly(String CheckType) throws ParseException {

        // Same opening steps as the other views.
        linearLayout.removeAllViews();
        View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);

        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<PieEntry>();
        roomWiseEnergyConsumed = new ArrayList<Double>();
        roomList = new ArrayList<String>();
        Calendar mDate = Calendar.getInstance();
        // Today's four-digit year; the year loop runs up to and including it.
        year1 = Integer.parseInt(new SimpleDateFormat("yyyy").format(mDate.getTime()));
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        fromDate = year1 + "-01-01-00:00:00";
        toDate = year1 + "-12-31-11:59:59";

        int i;
        // One query per calendar year from 2018 to the current year, so a current year three after
        // 2018 makes four queries. Slices are added in ascending year order.
        for (i = 2018; i <= year1; i++) {

            // Each year's range covers 1 January 00:00:00 through 31 December 23:59:59.
            fromDate = i + "-01-01-00:00:00";
            toDate = i + "-12-31-23:59:59";

            // energy count
            double consumedPower = 0;
            List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            // An empty list leaves the total at 0, and that year gets no slice.
            if (roomWiseEnergyList.size() != 0) {
                for (int k = 0; k < roomWiseEnergyList.size(); k++) {
                    consumedPower += roomWiseEnergyList.get(k).energy;
                }
            }

            float periodEnergy = (float) consumedPower;
            if (periodEnergy != 0) {
                // The slice label is the year itself, which the callback shows after "Year:".
                entries.add(new PieEntry(periodEnergy, String.valueOf(i)));
                PieEntryLabels.add(String.valueOf(i));
            }

        }


        // Chart set-up matches the monthly view.
        pieChart = (PieChart) view1.findViewById(R.id.chart1);
        View chart2 = view1.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = view1.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = view1.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = view1.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        View chart6 = view1.findViewById(R.id.chart5);
        chart6.setVisibility(View.GONE);
        View chart7 = view1.findViewById(R.id.chart6);
        chart7.setVisibility(View.GONE);
        View chart8 = view1.findViewById(R.id.chart7);
        chart8.setVisibility(View.GONE);
        View chart9 = view1.findViewById(R.id.chart8);
        chart9.setVisibility(View.GONE);
        View chart10 = view1.findViewById(R.id.chart9);
        chart10.setVisibility(View.GONE);
        View chart11 = view1.findViewById(R.id.chart10);
        chart11.setVisibility(View.GONE);
        View chart12 = view1.findViewById(R.id.chart11);
        chart12.setVisibility(View.GONE);
        View chart13 = view1.findViewById(R.id.chart12);
        chart13.setVisibility(View.GONE);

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
        pieChart.setExtraOffsets(10f, 10f, 10f, 20f);
        // Binds the text views on each tap, as the monthly view does, then fills them for a
        // one-year slice.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                    test1 = (TextView) view1.findViewById(R.id.right_text1);
                    test1_result = (TextView) view1.findViewById(R.id.right_text1_result);
                    test2 = (TextView) view1.findViewById(R.id.right_text2);
                    test2_result = (TextView) view1.findViewById(R.id.right_text2_result);
                    test3 = (TextView) view1.findViewById(R.id.right_text3);
                    test3_result = (TextView) view1.findViewById(R.id.right_text3_result);
                    test4 = (TextView) view1.findViewById(R.id.right_text4);
                    test4_result = (TextView) view1.findViewById(R.id.right_text4_result);
                    PieEntry pieEntry = (PieEntry) e;
                    test1.setText("Year:  ");
                    test1_result.setText(pieEntry.getLabel());

                    test2.setText("Energy consumed: ");
                    DecimalFormat df = new DecimalFormat("##.##");
                    String formatedenergy = df.format(e.getY());
                    test2_result.setText(formatedenergy + " units");

                    test3.setText("Time Duration: ");
                    // A fixed duration string, since each slice is one calendar year.
                    test3_result.setText("One year");

                    test4.setText("Energy Cost: ");
                    float f = e.getY() * 6;
                    df = new DecimalFormat("##.##");
                    formatedenergy = df.format(f);
                    test4_result.setText("Rs " + formatedenergy);


                test1_result.setTextColor(Color.parseColor("#C22207"));
                test2_result.setTextColor(Color.parseColor("#C22207"));
                test3_result.setTextColor(Color.parseColor("#C22207"));
                test4_result.setTextColor(Color.parseColor("#C22207"));

            }

            @Override
            public void onNothingSelected() {
                if (test1_result != null)
                    test1_result.setText("");
                if (test2_result != null)
                    test2_result.setText("");
                if (test3_result != null)
                    test3_result.setText("");
                if (test4_result != null)
                    test4_result.setText("");

            }
        });

    }


    /**
     * Apartment energy for a date range picked in a dialog, shown as a pie chart
     */
    public void roomWiseEnergyConsumed(String CheckType) {
        // The chart area is cleared and re-inflated at once, so it stays empty until Show Details
        // builds a chart in it.
        linearLayout.removeAllViews();
        View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);

        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<PieEntry>();


        // The dialog layout is inflated with no parent because the AlertDialog hosts it; a new
        // copy is made on every call.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customLayout = inflater.inflate(R.layout.energy_consumed_layout, null);

        // The fields now point at this dialog's views, which the picker callbacks and the warnings
        // write to.
        toDateCb = customLayout.findViewById(R.id.to_cb);
        fromDateCb = customLayout.findViewById(R.id.from_cb);
        toDateTV = customLayout.findViewById(R.id.to_tv);
        fromDateTV = customLayout.findViewById(R.id.from_tv);

        roomWiseEnergyConsumed = new ArrayList<Double>();
        roomList = new ArrayList<String>();
        // Only the custom-range branch opens the dialog; with any other tab_no the method just
        // leaves an empty chart layout.
        if (tab_no == 1) {

            // Clearing both bounds makes the Show Details check fail until both dates are picked
            // again in this dialog.
            fromDate = toDate = "";
            // New pickers are built each time, opening on today's date and bound to the fields set
            // just above.
            setDateTimeField();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            builder.setView(customLayout);
            builder.setTitle("Select Date");
            builder.setCancelable(true);
            builder.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both bounds must be non-empty; otherwise the else branch marks the missing
                    // ones.
                    if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {
                        SimpleDateFormat formatterNew = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        // The progress dialog is shown only if the field already holds one that is
                        // not showing.
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                        double consumedPower = 0;
                        // The single slice is labelled "custom".
                        monthName = "custom";
                        List<RoomWiseEnergy> roomWiseEnergyList = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
                        // With no records, no chart is set up, so the area stays as the blank
                        // inflated layout.
                        if (roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
                            for (int k = 0; k < roomWiseEnergyList.size(); k++) {
                                consumedPower += roomWiseEnergyList.get(k).energy;
                            }

                            float periodEnergy = (float) consumedPower;
                            // A zero total adds no slice, but the chart is still given the empty
                            // data set below.
                            if (periodEnergy != 0) {

                                entries.add(new PieEntry(periodEnergy, monthName));
                                PieEntryLabels.add(monthName);
                            }

                            // The chart is built inside the click because the range is known only
                            // once both dates are picked.
                            pieChart = (PieChart) view1.findViewById(R.id.chart1);
                            View chart2 = view1.findViewById(R.id.chart2);
                            chart2.setVisibility(View.GONE);
                            View chart3 = view1.findViewById(R.id.chart3);
                            chart3.setVisibility(View.GONE);
                            View chart4 = view1.findViewById(R.id.chart4);
                            chart4.setVisibility(View.GONE);
                            View chart5 = view1.findViewById(R.id.chart5);
                            chart5.setVisibility(View.GONE);
                            View chart6 = view1.findViewById(R.id.chart5);
                            chart6.setVisibility(View.GONE);
                            View chart7 = view1.findViewById(R.id.chart6);
                            chart7.setVisibility(View.GONE);
                            View chart8 = view1.findViewById(R.id.chart7);
                            chart8.setVisibility(View.GONE);
                            View chart9 = view1.findViewById(R.id.chart8);
                            chart9.setVisibility(View.GONE);
                            View chart10 = view1.findViewById(R.id.chart9);
                            chart10.setVisibility(View.GONE);
                            View chart11 = view1.findViewById(R.id.chart10);
                            chart11.setVisibility(View.GONE);
                            View chart12 = view1.findViewById(R.id.chart11);
                            chart12.setVisibility(View.GONE);
                            View chart13 = view1.findViewById(R.id.chart12);
                            chart13.setVisibility(View.GONE);


                            // Same styling as the monthly and yearly views.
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
                            pieChart.setExtraOffsets(10f, 10f, 10f, 20f);
                            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                @Override
                                public void onValueSelected(Entry e, Highlight h) {
                                    // The text views are bound on each tap from the container the
                                    // chart was inflated into.
                                    test1 = (TextView) view1.findViewById(R.id.right_text1);
                                    test1_result = (TextView) view1.findViewById(R.id.right_text1_result);
                                    test2 = (TextView) view1.findViewById(R.id.right_text2);
                                    test2_result = (TextView) view1.findViewById(R.id.right_text2_result);
                                    test3 = (TextView) view1.findViewById(R.id.right_text3);
                                    test3_result = (TextView) view1.findViewById(R.id.right_text3_result);
                                    test4 = (TextView) view1.findViewById(R.id.right_text4);
                                    test4_result = (TextView) view1.findViewById(R.id.right_text4_result);

                                    PieEntry pieEntry = (PieEntry) e;
                                    test1.setText("Time:  ");
                                    test1_result.setText(pieEntry.getLabel());

                                    test2.setText("Energy consumed: ");
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    String formatedenergy = df.format(e.getY());
                                    test2_result.setText(formatedenergy + " units");

                                    test3.setText("Time Duration: ");
                                    // "NA" because the range has no fixed length.
                                    test3_result.setText("NA");

                                    test4.setText("Energy Cost: ");
                                    // Same cost rule as the other views: energy times 6.
                                    float f = e.getY() * 6;
                                    df = new DecimalFormat("##.##");
                                    formatedenergy = df.format(f);
                                    test4_result.setText("Rs " + formatedenergy);


                                    test1_result.setTextColor(Color.parseColor("#C22207"));
                                    test2_result.setTextColor(Color.parseColor("#C22207"));
                                    test3_result.setTextColor(Color.parseColor("#C22207"));
                                    test4_result.setTextColor(Color.parseColor("#C22207"));
                                }

                                @Override
                                public void onNothingSelected() {
                                    // The null checks cover the case where no slice has been
                                    // tapped since this chart was built.
                                    if (test1_result != null)
                                        test1_result.setText("");
                                    if (test2_result != null)
                                        test2_result.setText("");
                                    if (test3_result != null)
                                        test3_result.setText("");
                                    if (test4_result != null)
                                        test4_result.setText("");
                                }
                            });

                        }

                    } else {
                        // Shows a toast, then marks each missing bound in its field in red.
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
            // The checkbox listeners are attached right after show, on the same views the dialog
            // displays.
            builder.show();
            toDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking opens the "to" picker; unticking clears toDate and its text, so Show
                    // Details fails until it is set again.
                    if (b) {
                        toDatePickerDialog.show();
                    } else {
                        toDate = "";
                        toDateTV.setText("");
                    }
                }
            });

            fromDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Same rule for the start bound: ticking opens the "from" picker, and
                    // unticking clears fromDate.
                    if (b) {
                        fromDatePickerDialog.show();
                    } else {
                        fromDate = "";
                        fromDateTV.setText("");
                    }
                }
            });
        }
    }

}
