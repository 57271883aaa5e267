/*
 * Shows energy totals from RoomWiseEnergyDataHelper as a pie chart with one slice per period, for
 * the id passed under "applianceId". A radio group picks the view: four day ranges of the current
 * month, each month from January to now, each year from 2018 to now, or a custom range chosen in a
 * dialog. Each view clears the container, inflates a fresh chart layout, and sums the energy of
 * the records returned for every range into a slice. It then installs a tap listener that fills
 * four caption and value pairs. onViewCreated must run first, since every view uses the inflater,
 * container and id it sets.
 */
package com.welmeno.deft.android.fragment;

import android.app.DatePickerDialog;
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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
 * Fragment whose fields are shared by all four views. Each drawing method overwrites fromDate,
 * toDate, entries and the chart fields, so they hold the state of the view drawn last.
 */
public class EnergyTab4 extends Fragment {
    /**
     * Records the selected view: 1 custom range, 2 weekly, 3 monthly, 4 yearly.
     * roomWiseEnergyConsumed opens its date dialog only when this is 1, so callers set it before
     * the call.
     */
    private int tab_no = 0;
    /**
     * Caption and value text views of the detail panel beside the chart. A slice tap looks them up
     * and stores them here so onNothingSelected can clear the values; the null checks there cover
     * a deselect before any tap.
     */
    TextView test1, test1_result, test2, test2_result, test3, test3_result, test4, test4_result;
    /**
     * Id read from the "applianceId" argument and passed first to every getAllRoomData query; it
     * stays null when the fragment has no arguments.
     */
    private String mParam1;
    PieChart pieChart;
    /**
     * Slices of the chart being drawn; each drawing method replaces the list before filling it, so
     * slices never carry over between views.
     */
    ArrayList<PieEntry> entries;
    /**
     * Slice labels in the same order as entries, added only alongside a slice that is added.
     */
    ArrayList<String> PieEntryLabels;
    PieDataSet pieDataSet;
    PieData pieData;
    /**
     * Bounds of the range being queried, as year-month-day-time strings such as
     * YYYY-MM-01-00:00:00. The loops overwrite them per period and the date pickers fill them in
     * the custom view, where an empty string means not set.
     */
    private String fromDate, toDate;
    private SimpleDateFormat dateFormatter;
    /**
     * Created by setDateTimeField each time the custom dialog opens, and shown when the matching
     * checkbox is checked.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private CheckBox toDateCb, fromDateCb;
    private TextView toDateTV, fromDateTV;
    /**
     * Label of the slice being built: the short month name in the monthly view, "custom" in the
     * custom view.
     */
    String monthName;
    /**
     * System layout inflater set in onViewCreated; every view inflates the pie chart layout into
     * linearLayout with it.
     */
    private LayoutInflater inflate;
    /**
     * Container for the chart layout of the current view; every view empties it before inflating
     * its own.
     */
    private LinearLayout linearLayout;
    /**
     * Loading dialog built in onCreateView; it cannot be dismissed by back or an outside touch.
     */
    private SimpleArcDialog dialog;
    /**
     * weekIndex and monthIndex are the loop counters of the weekly and monthly views, month1 is
     * the current month number (1 to 12) and year1 the current year.
     */
    int weekIndex = 1, monthIndex = 1, month1 = 1, year1 = 0;
    private List<Double> roomWiseEnergyConsumed;
    @Nullable
    private static final String TAG = "";


    /**
     * Builds the fragment with its arguments in a Bundle. roomId is stored under the key
     * "applianceId", which onViewCreated reads into mParam1, and tabNo under "tab_no".
     */
    public static EnergyTab4 newInstance(int tabNo, String roomId)
    {
        EnergyTab4 myFragment = new EnergyTab4();

        Bundle args = new Bundle();
        args.putInt("tab_no", tabNo);
        args.putString("applianceId", roomId);

        // Arguments set on the new instance before it is attached, so they are available from
        // getArguments once the view is created.
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Configures the loading dialog with a slow simple arc and the text "Loading..."; the two
        // cancel settings keep it up until code dismisses it.
        dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Loading...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.energy_tab4, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments mParam1 stays null and every query receives null as its id.
        if (getArguments() != null)
            mParam1 = getArguments().getString("applianceId");
        // Kept in a field because each view inflates its chart through it whenever the radio
        // selection changes.
        inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearLayout = (LinearLayout) view.findViewById(R.id.lineargraphlayout);
        RadioGroup energy = (RadioGroup) view.findViewById(R.id.current_energy);
        // Each radio button switches the view. tab_no is set before the call because
        // roomWiseEnergyConsumed reads it to decide whether to open its date dialog.
        energy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.appliancewise_energy:
                        tab_no = 2;
                        // The index fields set here are reassigned by the weekly and monthly
                        // loops, which set their own starting values.
                        weekIndex = 1;
                        monthIndex = 0;
                        // The drawing methods declare ParseException, so each call is wrapped; on
                        // failure only the stack trace is printed.
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.roomwise_energy:
                        tab_no = 1;
                        // Custom range view; no try block, since roomWiseEnergyConsumed declares
                        // no checked exception.
                        roomWiseEnergyConsumed("applianceWise");
                        break;
                    case R.id.appliancewise_energy_consumed:
                        tab_no = 4;
                        try {
                            setRoomWiseEnergyConsumedyearly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.roomwise_energy_consumed:
                        tab_no = 3;
                        weekIndex = 0;
                        monthIndex = 1;
                        try {
                            roomWiseEnergyConsumedmonthly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any other id falls back to the weekly view, the same view drawn first below.
                    default:
                        tab_no = 2;
                        monthIndex = 0;
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        });
        // Draws the weekly view as soon as the view exists, so the screen shows a chart before the
        // user picks anything.
        tab_no = 2;
        monthIndex = 0;
        try {
            roomWiseEnergyConsumedweekly("applianceWise");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the two date pickers for the custom range, each opening on today's date. A picked
     * date becomes yyyy-MM-dd plus -00:00:00 for the start or -23:59:59 for the end, so the range
     * covers whole days. It is shown in the matching text view in the normal colour, replacing a
     * red "Please set Date" hint. fromDateTV and toDateTV must be assigned first, which
     * roomWiseEnergyConsumed does before calling this.
     */
    private void setDateTimeField() {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear arrives zero-based from the picker and Calendar.set takes it
                // zero-based, so the formatted MM is the month the user picked.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(newDate.getTime()) + "-00:00:00";
                fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                fromDateTV.setText(fromDate);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // The end bound gets -23:59:59 so records from the whole last day fall inside the
                // range.
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(newDate.getTime()) + "-23:59:59";
                toDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                toDateTV.setText(toDate);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Draws the current month as four slices: days 1 to 7, 8 to 14, 15 to 21 and 22 to 31. Each
     * range is one getAllRoomData query whose records' energy values are summed. A range totalling
     * zero gets no slice, so a month with no records draws an empty chart.
     */
    public void roomWiseEnergyConsumedweekly(String applianceType) throws ParseException {
        // Removing the old chart keeps a single chart layout in the container. Because inflate is
        // given a root, it attaches the layout and returns that root, so chartView is linearLayout
        // and findViewById searches the new layout.
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<>();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        int weekStartDay = 1;
        int weekEndDay = 7;
        newCalendar.getTime();
        // Month and year come from today's date, so all four ranges lie in the current month.
        String monthNumber = new SimpleDateFormat("MM").format(newCalendar.getTime());
        String year = new SimpleDateFormat("yyyy").format(newCalendar.getTime());
        // First two weeks. The day is prefixed with -0 to make two digits, e.g. the second pass
        // builds "-0" + "8" = -08. The end day 14 is the only two-digit value here, so it skips
        // the prefix, which would give -014.
        for (weekIndex = 1; weekIndex <= 2; weekIndex++) {
            String weekname = "week" + String.valueOf(weekIndex);
            String weekStartText = Integer.toString(weekStartDay);
            String weekEndText = Integer.toString(weekEndDay);
            fromDate = year + "-" + monthNumber + "-0" + weekStartText + "-00:00:00";
            if (weekEndText.equals("14"))
                toDate = year + "-" + monthNumber + "-" + weekEndText + "-23:59:59";
            else
                toDate = year + "-" + monthNumber + "-0" + weekEndText + "-23:59:59";
            // Advancing by 7 makes pass one query days 1 to 7 and pass two days 8 to 14.
            weekStartDay += 7;
            weekEndDay += 7;
            double roomWiseEnergy = 0;
            final List<RoomWiseEnergy> roomWiseEnergyConsumedRoomWise = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
            // A null or empty result leaves the total at 0.
            if (roomWiseEnergyConsumedRoomWise != null && roomWiseEnergyConsumedRoomWise.size() != 0) {
                int roomSize = roomWiseEnergyConsumedRoomWise.size();
                if (roomWiseEnergyConsumedRoomWise != null) {
                    for (int j = 0; j < roomSize; j++) {
                        roomWiseEnergy = roomWiseEnergy + roomWiseEnergyConsumedRoomWise.get(j).energy;

                    }
                }
            }
            float periodEnergy = (float) roomWiseEnergy;
            // Zero totals get no slice, so the pie shows only periods with recorded use.
            if (periodEnergy != 0) {
                entries.add(new PieEntry(periodEnergy, weekname));
                PieEntryLabels.add(weekname);
            }
        }
        // Second pair of weeks starts at day 15, where every day already has two digits and needs
        // no padding.
        weekStartDay = 15;
        weekEndDay = 21;
        for (weekIndex = 3; weekIndex <= 4; weekIndex++) {
            String weekname = "week" + String.valueOf(weekIndex);
            String weekStartText = Integer.toString(weekStartDay);
            String weekEndText = Integer.toString(weekEndDay);
            fromDate = year + "-" + monthNumber + "-" + weekStartText + "-00:00:00";
            // The last week always ends on day 31, whatever the month's length, so days 22 to 31
            // fall into week4; week3 ends on day 21.
            toDate = year + "-" + monthNumber + "-" + (weekIndex == 4 ? "31" : weekEndText) + "-23:59:59";
            weekStartDay += 7;
            weekEndDay += 7;
            double roomWiseEnergy = 0;
            final List<RoomWiseEnergy> roomWiseEnergyConsumedRoomWise = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
            if (roomWiseEnergyConsumedRoomWise != null && roomWiseEnergyConsumedRoomWise.size() != 0) {
                int roomSize = roomWiseEnergyConsumedRoomWise.size();
                if (roomWiseEnergyConsumedRoomWise != null) {
                    for (int j = 0; j < roomSize; j++) {
                        roomWiseEnergy = roomWiseEnergy + roomWiseEnergyConsumedRoomWise.get(j).energy;

                    }
                }
            }
            float periodEnergy = (float) roomWiseEnergy;
            if (periodEnergy != 0) {
                entries.add(new PieEntry(periodEnergy, weekname));
                PieEntryLabels.add(weekname);
            }
        }
        // The layout holds chart1 to chart12; only chart1 is filled and the rest are hidden.
        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        chartView.findViewById(R.id.chart2).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart3).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart4).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart6).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart7).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart8).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart9).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart10).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart11).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart12).setVisibility(View.GONE);
        // An empty label leaves no legend text. COLORFUL_COLORS repeats from the start when slices
        // outnumber its colours.
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        // Values and labels are drawn outside the slices; the extra offsets set below leave room
        // around the pie for them, 20 at the bottom.
        pieDataSet.setYValuePosition(
                PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(10f);
        pieChart.setData(pieData);
        // Slices sweep in over 3000 ms.
        pieChart.animateY(3000);
        // The description text is emptied, so its size and offset settings have nothing to draw.
        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(20f);
        pieChart.getDescription().setXOffset(-15);
        pieChart.getDescription().setYOffset(-40);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraOffsets(10, 10, 10, 20);
        // Tapping a slice fills the detail panel with the week label, its energy, a fixed 7-day
        // duration and the cost as energy times 6. For example, a slice of 2.5 shows "2.5 units"
        // and "Rs 15".
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The cast holds because every entry added above is a PieEntry.
                PieEntry pe = (PieEntry) e;
                test1 = (TextView) chartView.findViewById(R.id.right_text1);
                test1_result = (TextView) chartView.findViewById(R.id.right_text1_result);
                test2 = (TextView) chartView.findViewById(R.id.right_text2);
                test2_result = (TextView) chartView.findViewById(R.id.right_text2_result);
                test3 = (TextView) chartView.findViewById(R.id.right_text3);
                test3_result = (TextView) chartView.findViewById(R.id.right_text3_result);
                test4 = (TextView) chartView.findViewById(R.id.right_text4);
                test4_result = (TextView) chartView.findViewById(R.id.right_text4_result);

                test1.setText("Week:  ");
                test1_result.setText(pe.getLabel());
                test2.setText("Energy consumed: ");
                // "##.##" keeps at most two decimals and drops trailing zeros: 2.50 shows as 2.5
                // and 3.0 as 3.
                DecimalFormat df1 = new DecimalFormat("##.##");

                test2_result.setText(df1.format(e.getY()) + " units");
                test3.setText("Time Duration: ");
                test3_result.setText("7 days");
                test4.setText("Energy Cost: ");
                df1 = new DecimalFormat("##.##");
                test4_result.setText("Rs " + df1.format(e.getY() * 6));
                test1_result.setTextColor(Color.parseColor("#C22207"));
                test2_result.setTextColor(Color.parseColor("#C22207"));
                test3_result.setTextColor(Color.parseColor("#C22207"));
                test4_result.setTextColor(Color.parseColor("#C22207"));
            }

            // Deselecting clears only the values and keeps the captions. The fields are null only
            // if no slice has been tapped since the fragment was created.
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

    /**
     * Draws one slice per month from January through the current month of this year. month1 is
     * today's month number, and each pass steps back monthIndex - 1 months from today. With month1
     * = 3, it queries this month, one month back and two months back. Each query spans day 01 to
     * day 31 of that month, whatever its length, and the slice is labelled with the short month
     * name.
     */
    public void roomWiseEnergyConsumedmonthly(String applianceType) throws ParseException {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<>();
        Calendar newCalendar = Calendar.getInstance();
        // MM parses to 1 to 12, which sets how many months the loop covers.
        month1 = Integer.parseInt(new SimpleDateFormat("MM").format(newCalendar.getTime()));
        for (monthIndex = 1; monthIndex <= month1; monthIndex++) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // A fresh Calendar on each pass makes the month offset apply to today rather than
            // accumulate across passes.
            Calendar newCalendar1 = Calendar.getInstance();
            // Pass 1 uses today's month unchanged; the else branch with an offset of 0 would give
            // the same month.
            if (monthIndex == 1) {
                String monthNumber = new SimpleDateFormat("MM").format(newCalendar1.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                // MMM gives the short month name in the default locale, used as the slice label.
                monthName = sdf.format(newCalendar1.getTime());
                String year = new SimpleDateFormat("yyyy").format(newCalendar1.getTime());
                fromDate = year + "-" + monthNumber + "-01-00:00:00";
                toDate = year + "-" + monthNumber + "-31-23:59:59";
            } else {
                // Adding -monthIndex + 1 months moves back monthIndex - 1 months. Since monthIndex
                // never exceeds month1, the result stays within the current year.
                newCalendar1.add(Calendar.MONTH, -monthIndex + 1);
                String monthNumber = new SimpleDateFormat("MM").format(newCalendar1.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                monthName = sdf.format(newCalendar1.getTime());
                String year = new SimpleDateFormat("yyyy").format(newCalendar1.getTime());
                fromDate = year + "-" + monthNumber + "-01-00:00:00";
                toDate = year + "-" + monthNumber + "-31-23:59:59";
            }
            double roomWiseEnergy = 0;
            // Same per-period total as the weekly view: the sum of energy over all records
            // returned for the range.
            final List<RoomWiseEnergy> roomWiseEnergyConsumedRoomWise = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
            if (roomWiseEnergyConsumedRoomWise != null && roomWiseEnergyConsumedRoomWise.size() != 0) {
                int roomSize = roomWiseEnergyConsumedRoomWise.size();
                if (roomWiseEnergyConsumedRoomWise != null) {
                    for (int j = 0; j < roomSize; j++) {
                        roomWiseEnergy = roomWiseEnergy + roomWiseEnergyConsumedRoomWise.get(j).energy;
                    }
                }
            }
            float periodEnergy = (float) roomWiseEnergy;
            if (periodEnergy != 0) {
                // Slices are added starting with the current month and then going back, so the pie
                // lists the newest month first.
                entries.add(new PieEntry(periodEnergy, monthName));
                PieEntryLabels.add(monthName);
            }
        }


        // Only chart1 of the layout is filled; chart2 to chart12 are hidden.
        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        chartView.findViewById(R.id.chart2).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart3).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart4).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart6).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart7).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart8).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart9).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart10).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart11).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart12).setVisibility(View.GONE);
        // Same styling as the weekly chart, with values drawn outside the slices in red at size
        // 10.
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        pieDataSet.setYValuePosition(
                PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(10f);
        pieChart.setData(pieData);
        pieChart.animateY(3000);
        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(20f);
        pieChart.getDescription().setXOffset(-15);
        pieChart.getDescription().setYOffset(-40);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraOffsets(10, 10, 10, 20);
        // A tap shows the month name, its energy, "One month" as duration and energy times 6 as
        // cost.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                test1 = (TextView) chartView.findViewById(R.id.right_text1);
                test1_result = (TextView) chartView.findViewById(R.id.right_text1_result);
                test2 = (TextView) chartView.findViewById(R.id.right_text2);
                test2_result = (TextView) chartView.findViewById(R.id.right_text2_result);
                test3 = (TextView) chartView.findViewById(R.id.right_text3);
                test3_result = (TextView) chartView.findViewById(R.id.right_text3_result);
                test4 = (TextView) chartView.findViewById(R.id.right_text4);
                test4_result = (TextView) chartView.findViewById(R.id.right_text4_result);

                test1.setText("Month:  ");
                test1_result.setText(pe.getLabel());
                test2.setText("Energy consumed: ");
                DecimalFormat df1 = new DecimalFormat("##.##");

                test2_result.setText(df1.format(e.getY()) + " units");
                test3.setText("Time Duration: ");
                test3_result.setText("One month");
                test4.setText("Energy Cost: ");
                df1 = new DecimalFormat("##.##");
                test4_result.setText("Rs " + df1.format(e.getY() * 6));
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

    /**
     * Draws one slice per year from 2018 through the current year. Each query runs from 01-01
     * 00:00:00 to 12-31 23:59:59 of that year, and years totalling zero are left out. If the clock
     * shows a year before 2018, the loop runs zero times and the chart is empty. Value text here
     * is size 15 instead of 10.
     */
    public void setRoomWiseEnergyConsumedyearly(String applianceType) throws ParseException {
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        Calendar newCalendar = Calendar.getInstance();
        // Current year as an int, used as the loop's upper bound.
        year1 = Integer.parseInt(new SimpleDateFormat("yyyy").format(newCalendar.getTime()));
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        fromDate = year1 + "-01-01-00:00:00";
        toDate = year1 + "-12-31-11:59:59";

        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<>();
        List<RoomWiseEnergy> roomWiseEnergyConsumedRoomWise;
        double roomWiseEnergy = 0;
        // Each pass sets fromDate and toDate to the full span of year i and resets the total, so
        // years are summed separately.
        for (int i = 2018; i <= year1; i++) {
            roomWiseEnergy = 0;
            fromDate = i + "-01-01-00:00:00";
            toDate = i + "-12-31-23:59:59";
            roomWiseEnergyConsumedRoomWise = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);

            if (roomWiseEnergyConsumedRoomWise != null && roomWiseEnergyConsumedRoomWise.size() != 0) {
                int roomSize = roomWiseEnergyConsumedRoomWise.size();
                if (roomWiseEnergyConsumedRoomWise != null) {
                    for (int j = 0; j < roomSize; j++) {
                        roomWiseEnergy = roomWiseEnergy + roomWiseEnergyConsumedRoomWise.get(j).energy;
                    }
                }
            }
            float periodEnergy = (float) roomWiseEnergy;
            if (periodEnergy != 0) {
                // The label is the year number as text, which the tap panel shows after "Year:".
                entries.add(new PieEntry(periodEnergy, String.valueOf(i)));
                PieEntryLabels.add(String.valueOf(i));
            }
        }

        // Only chart1 of the layout is filled; chart2 to chart12 are hidden.
        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        chartView.findViewById(R.id.chart2).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart3).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart4).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart6).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart7).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart8).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart9).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart10).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart11).setVisibility(View.GONE);
        chartView.findViewById(R.id.chart12).setVisibility(View.GONE);
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        pieDataSet.setYValuePosition(
                PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTextSize(15f);
        pieChart.setData(pieData);
        pieChart.animateY(3000);
        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(20f);
        pieChart.getDescription().setXOffset(-15);
        pieChart.getDescription().setYOffset(-40);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraOffsets(10, 10, 10, 20);
        // A tap shows the year, its energy, "One year" as duration and energy times 6 as cost.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                test1 = (TextView) chartView.findViewById(R.id.right_text1);
                test1_result = (TextView) chartView.findViewById(R.id.right_text1_result);
                test2 = (TextView) chartView.findViewById(R.id.right_text2);
                test2_result = (TextView) chartView.findViewById(R.id.right_text2_result);
                test3 = (TextView) chartView.findViewById(R.id.right_text3);
                test3_result = (TextView) chartView.findViewById(R.id.right_text3_result);
                test4 = (TextView) chartView.findViewById(R.id.right_text4);
                test4_result = (TextView) chartView.findViewById(R.id.right_text4_result);

                test1.setText("Year:  ");
                test1_result.setText(pe.getLabel());
                test2.setText("Energy consumed: ");
                DecimalFormat df1 = new DecimalFormat("##.##");

                test2_result.setText(df1.format(e.getY()) + " units");
                test3.setText("Time Duration: ");
                test3_result.setText("One year");
                test4.setText("Energy Cost: ");
                df1 = new DecimalFormat("##.##");
                test4_result.setText("Rs " + df1.format(e.getY() * 6));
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

    /**
     * Custom range view. It clears the container and inflates an empty chart layout at once. Only
     * when tab_no is 1, it then opens a cancellable "Select Date" dialog with a from and a to
     * checkbox. Pressing "Show Details" with both bounds set queries the whole range and draws one
     * slice labelled "custom". With a bound missing, it marks the missing side in red and shows a
     * toast.
     */
    public void roomWiseEnergyConsumed(String applianceType) {
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the dialog's content view; its checkboxes and
        // text views are kept in fields for the pickers and listeners.
        View dialogView2 = inflater.inflate(R.layout.energy_consumed_layout, null);
        toDateCb = (CheckBox) dialogView2.findViewById(R.id.to_cb);
        fromDateCb = (CheckBox) dialogView2.findViewById(R.id.from_cb);
        toDateTV = (TextView) dialogView2.findViewById(R.id.to_tv);
        fromDateTV = (TextView) dialogView2.findViewById(R.id.from_tv);
        PieEntryLabels = new ArrayList<String>();
        entries = new ArrayList<>();
        if (tab_no == 1) {
            // Clearing both bounds makes the button check fail until fresh dates are picked,
            // instead of reusing a range left by another view.
            fromDate = toDate = "";
            // Must follow the text view lookups above, because the picker callbacks write into
            // fromDateTV and toDateTV.
            setDateTimeField();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            alertDialogBuilder.setView(dialogView2);
            alertDialogBuilder.setTitle("Select Date");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both bounds must be non-null and non-empty, that is, set by a picker since
                    // the dialog opened.
                    if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {
                        final SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        double roomWiseEnergy = 0;
                        List<RoomWiseEnergy> roomWiseEnergyConsumedRoomWise;
                        monthName = "custom";
                        roomWiseEnergy = 0;
                        roomWiseEnergyConsumedRoomWise = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
                        // The chart is built only when the query returns at least one record;
                        // otherwise the container stays blank.
                        if (roomWiseEnergyConsumedRoomWise.size() != 0 && roomWiseEnergyConsumedRoomWise != null) {
                            int roomSize = roomWiseEnergyConsumedRoomWise.size();
                            if (roomWiseEnergyConsumedRoomWise != null) {
                                for (int i = 0; i < roomSize; i++) {
                                    roomWiseEnergy = roomWiseEnergy + roomWiseEnergyConsumedRoomWise.get(i).energy;
                                }
                            }
                            float periodEnergy = (float) roomWiseEnergy;
                            // A range whose records sum to zero produces a chart with no slices.
                            if (periodEnergy != 0) {
                                entries.add(new PieEntry(periodEnergy, monthName));
                                PieEntryLabels.add(monthName);
                            }
                            pieChart = (PieChart) chartView.findViewById(R.id.chart1);
                            chartView.findViewById(R.id.chart2).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart3).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart4).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart5).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart6).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart7).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart8).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart9).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart10).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart11).setVisibility(View.GONE);
                            chartView.findViewById(R.id.chart12).setVisibility(View.GONE);
                            pieDataSet = new PieDataSet(entries, "");
                            pieData = new PieData(pieDataSet);
                            pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                            pieDataSet.setSliceSpace(3f);
                            pieChart.setDrawCenterText(true);
                            pieDataSet.setYValuePosition(
                                    PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            pieDataSet.setValueTextColor(Color.RED);
                            pieDataSet.setValueTextSize(10f);
                            pieChart.setData(pieData);
                            pieChart.animateY(3000);
                            pieChart.getDescription().setText("");
                            pieChart.getDescription().setTextSize(20f);
                            pieChart.getDescription().setXOffset(-15);
                            pieChart.getDescription().setYOffset(-40);
                            pieChart.setEntryLabelColor(Color.BLUE);
                            pieChart.setExtraOffsets(10, 10, 10, 20);
                            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                @Override
                                public void onValueSelected(Entry e, Highlight h) {
                                    PieEntry pe = (PieEntry) e;
                                    // Errors while filling the panel are shown in a toast instead
                                    // of propagating out of the chart's touch handling.
                                    try {
                                        test1 = (TextView) chartView.findViewById(R.id.right_text1);
                                        test1_result = (TextView) chartView.findViewById(R.id.right_text1_result);
                                        test2 = (TextView) chartView.findViewById(R.id.right_text2);
                                        test2_result = (TextView) chartView.findViewById(R.id.right_text2_result);
                                        test3 = (TextView) chartView.findViewById(R.id.right_text3);
                                        test3_result = (TextView) chartView.findViewById(R.id.right_text3_result);
                                        test4 = (TextView) chartView.findViewById(R.id.right_text4);
                                        test4_result = (TextView) chartView.findViewById(R.id.right_text4_result);

                                        test1.setText("Time:  ");
                                        test1_result.setText(pe.getLabel());
                                        test2.setText("Energy consumed: ");
                                        DecimalFormat df1 = new DecimalFormat("##.##");

                                        test2_result.setText(df1.format(e.getY()) + " units");
                                        test3.setText("Time Duration: ");
                                        // A custom range has no fixed length, so the duration
                                        // shows "NA".
                                        test3_result.setText("NA");
                                        test4.setText("Energy Cost: ");
                                        df1 = new DecimalFormat("##.##");
                                        test4_result.setText("Rs " + df1.format(e.getY() * 6));
                                        test1_result.setTextColor(Color.parseColor("#C22207"));
                                        test2_result.setTextColor(Color.parseColor("#C22207"));
                                        test3_result.setTextColor(Color.parseColor("#C22207"));
                                        test4_result.setTextColor(Color.parseColor("#C22207"));
                                    } catch (Exception ex) {
                                        Toast.makeText(getActivity(), "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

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
                    } else {
                        // Each unset bound gets a red "Please set Date" hint in its text view; a
                        // later pick replaces both the text and the colour.
                        if (toDate == null || toDate.equals("")) {
                            toDateTV.setText("Please set Date");
                            toDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                        }
                        if (fromDate == null || fromDate.equals("")) {
                            fromDateTV.setText("Please set Date");
                            fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                        }
                        Toast.makeText(getActivity(), "Please set Date", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            // AlertDialog closes on a button press in either branch, so after a failed check the
            // user must reopen the view to try again.
            alertDialogBuilder.show();
            // Listeners are attached after show(); they fire only on user taps, which come later.
            toDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking opens the picker whose callback sets toDate. Unchecking clears
                    // toDate and its text, so the button check treats it as unset.
                    if (isChecked)
                        toDatePickerDialog.show();
                    else {
                        toDate = "";
                        toDateTV.setText("");
                    }
                }
            });
            fromDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same as the to-date box: checking opens the from picker, unchecking clears
                    // fromDate and its text.
                    if (isChecked)
                        fromDatePickerDialog.show();
                    else {
                        fromDate = "";
                        fromDateTV.setText("");
                    }
                }
            });
        }
    }
}
