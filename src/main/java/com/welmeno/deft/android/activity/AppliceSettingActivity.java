/*
 * Lets the user edit one item passed in the launching intent under "object": an appliance's on/off
 * state and dim level, a curtain's level, or a sensor's temperature, light and motion conditions.
 * onCreate picks the layout by the object's runtime class and sets up the toolbar. It then calls
 * initView to wire the save action and setData to fill the views. The listeners that setData
 * attaches write each change straight back into the same model object. Save starts the caller
 * screen, or AssignAppliancesOnSensor for an appliance with an empty "type", and hands it that
 * edited object and the incoming "type"; the objectType string set in setData decides which model
 * is sent.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.user.CommonMethods;

import java.text.DecimalFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class AppliceSettingActivity extends AppCompatActivity {
    /**
     * Parcelable from the intent; its class chooses the layout in onCreate and the branch in
     * setData, and it is cast into details, curtainDetails or sensorDetails.
     */
    private Object object;
    private TextView title_tv, sensorName;
    private SceneApplianceDetails details;
    /**
     * objectType is "appliance", "curtain" or "sensor", set by setData and switched on by the save
     * handler; type is copied unchanged into every outgoing intent.
     */
    private String objectType, type;
    private TextView saveTV;
    private AppCompatSpinner tempOperatorSpinner, lightOperatorSpinner;
    private TextInputLayout tempTIL, lightTIL;
    private Switch tempSwitch, lightSwitch, motionSwitch;
    private SceneCurtainDetails curtainDetails;
    private Context context;
    private View view;
    /**
     * Counts clicks on the brightness radio button, alternating between 0 and 1, so that every
     * second click clears the dim level.
     */
    private int brightnessToggled = 0;
    private Toolbar toolbar;
    private IfSensorDetails sensorDetails;
    /**
     * Destination of the save action for curtains, sensors and appliances with a non-empty type.
     */
    private Class<?> caller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        object = getIntent().getParcelableExtra("object");
        type = getIntent().getStringExtra("type");
        // Calling the comparison on the literal means a missing extra gives AddRoutine instead of
        // throwing; any value other than "AddGeoFensing" also gives AddRoutine.
        caller = "AddGeoFensing".equals(getIntent().getStringExtra("CalledByActivityName")) ? AddGeoFensing.class : AddRoutine.class;
        if (object instanceof SceneApplianceDetails) {
            setContentView(R.layout.activity_applice_setting);
        }else if(object instanceof SceneCurtainDetails){
            setContentView(R.layout.curtain_setting);
        }else if(object instanceof IfSensorDetails){
            setContentView(R.layout.sensor_setting);
        }
        context = this;
        toolbar = findViewById(R.id.toolbar);
        // These ids are looked up for every object kind, so each of the three layouts must contain
        // rl, appbr and toolbar.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // initView must run first, because setApplianceNameOnToolBar and the listeners created in
        // setData use title_tv and saveTV, which initView assigns.
        initView();
        setData();
    }

    private void setApplianceNameOnToolBar(String name) {
        // The name is upper-cased before convertToFirstCapital receives it; a null name throws
        // here, and setData's catch shows that as a toast.
        title_tv.setText(CommonMethods.convertToFirstCapital("" + name.toUpperCase()));
    }

    /**
     * Fills the views for whichever model was passed and attaches listeners that write edits into
     * that model and enable the save text; any exception ends the setup and is shown as a toast.
     */
    private void setData() {
        try {
            if (object instanceof SceneApplianceDetails) {
                TextView power_tv = findViewById(R.id.power_tv);
                RadioButton brightness_tv = findViewById(R.id.brightness_tv);
                Switch state_switch = findViewById(R.id.state_switch);
                DiscreteSeekBar seekBar = findViewById(R.id.seekBar);
                view = findViewById(R.id.view);
                objectType = "appliance";
                details = (SceneApplianceDetails) object;
                setApplianceNameOnToolBar(details.getAppName());
                // Non-dimmable appliances hide the brightness option, the slider and the divider
                // view.
                if (!details.isDimmable()) {
                    brightness_tv.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                } else {
                    // The slider starts hidden when there is no dim level or the state is 1, which
                    // the switch listener below uses for off; for example dimValue 3 with state 2
                    // shows it checked, while dimValue 3 with state 1 hides it.
                    if ((details.getDimValue() == 0) || (details.getState() == 1)) {
                        brightness_tv.setChecked(false);
                        brightness_tv.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        brightness_tv.setChecked(true);
                        brightness_tv.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                // Only shows or hides the slider; the dim value itself is reset in the click
                // listener below.
                brightness_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            seekBar.setVisibility(View.VISIBLE);
                        } else {
                            seekBar.setVisibility(View.GONE);
                        }
                    }
                });
                // A click on a RadioButton cannot uncheck it, so this handler decides instead: the
                // counter starts at 0 whatever the initial check, so the first click keeps it
                // checked (0 to 1) and the next one resets progress and dimValue and unchecks (1
                // to 0), which hides the slider through the listener above.
                brightness_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTV.setEnabled(true);
                        // A second click on the checked button unchecks it and clears the dimming value
                        if (brightness_tv.isChecked()) {
                            if (brightnessToggled == 0) {
                                brightnessToggled++;
                                brightness_tv.setChecked(true);
                            } else {
                                brightnessToggled--;
                                seekBar.setProgress(0);
                                details.setDimValue(0);
                                brightness_tv.setChecked(false);
                            }
                        }
                    }
                });
                seekBar.setProgress(details.getDimValue());
                // State 2 means on; the switch shows isChecked() when on and its negation
                // otherwise, while the label follows the state alone, e.g. state 1 with isChecked
                // true gives an unchecked switch labelled "Off".
                if (details.getState() == 2) {
                    state_switch.setChecked(details.isChecked());
                    state_switch.setText("On");
                } else {
                    state_switch.setChecked(!details.isChecked());
                    state_switch.setText("Off");
                }
                // Attached after the initial setChecked so that filling the view does not count as
                // an edit; every toggle rewrites the state as 2 (on) or 1 (off).
                state_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        saveTV.setTextColor(getResources().getColor(R.color.black17));
                        saveTV.setEnabled(true);
                        if (isChecked) {
                            state_switch.setText("On");
                            details.setState(2);
                        } else {
                            state_switch.setText("Off");
                            details.setState(1);
                        }
                    }
                });
                // The fromUser check keeps the setProgress calls below from overwriting dimValue
                // while the range is being set up.
                seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar bar, int progress, boolean fromUser) {
                        if (fromUser){
                            details.setDimValue(progress);
                            saveTV.setEnabled(true);
                            saveTV.setTextColor(getResources().getColor(R.color.black17));
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                });
                seekBar.setProgress(details.getDimValue());
                if (details.isDimmable()) {

                    // A null or first dimming type gives a range from minDimming (or 1 if that is
                    // 0) to 5, e.g. minDimming 0 yields 1 to 5 and minDimming 2 yields 2 to 5; the
                    // second type gives minDimming (or 10) to 99; any other type keeps the
                    // layout's bounds.
                    if (details.getDimType() == null || details.getDimType().equals(GlobalApplication.getInstance().dimmingType[0])) {
                        if (details.getMinDimming() != 0)
                            seekBar.setMin(details.getMinDimming());
                        else seekBar.setMin(1);
                        seekBar.setMax(5);
                        seekBar.setProgress(details.getDimValue());
                    } else if (details.getDimType().equals(GlobalApplication.getInstance().dimmingType[1])) {
                        seekBar.setMax(99);
                        if (details.getMinDimming() != 0)
                            seekBar.setMin(details.getMinDimming());
                        else seekBar.setMin(10);
                    }
                    // The stored level is applied once more after the bounds are final, so it is
                    // placed against the chosen range.
                    seekBar.setProgress(details.getDimValue());
                } else {
                    seekBar.setVisibility(View.GONE);
                }
            } else if (object instanceof SceneCurtainDetails) {
                objectType = "curtain";
                RadioGroup rg = findViewById(R.id.rg);
                RelativeLayout rl1 = findViewById(R.id.rl1);
                SeekBar seekBar = findViewById(R.id.seekBar);
                curtainDetails = (SceneCurtainDetails) object;
                setApplianceNameOnToolBar(curtainDetails.getCurtainName());
                // "Rolling" curtains use the slider for their level; every other type uses the
                // open/close radio group, where level 1 shows as closed and any other level as
                // open.
                if (curtainDetails.getCurtainType().equals("Rolling")) {
                    rl1.setVisibility(View.VISIBLE);
                    rg.setVisibility(View.GONE);
                    seekBar.setProgress(curtainDetails.getCurtainLevel());
                } else {
                    rl1.setVisibility(View.GONE);
                    rg.setVisibility(View.VISIBLE);
                    if (curtainDetails.getCurtainLevel() == 1) {
                        RadioButton rb_close = findViewById(R.id.radio_close);
                        rb_close.setChecked(true);
                        rb_close = findViewById(R.id.radio_open);
                        rb_close.setChecked(false);
                    } else {
                        RadioButton rb_open = findViewById(R.id.radio_open);
                        rb_open.setChecked(true);
                        rb_open = findViewById(R.id.radio_close);
                        rb_open.setChecked(false);
                    }

                }
                // Attached in both cases; it only fires for user drags, which can happen only on
                // the visible rolling slider.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            curtainDetails.setCurtainLevel(progress);
                            saveTV.setEnabled(true);
                            saveTV.setTextColor(getResources().getColor(R.color.black17));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Attached after the initial radio selection so that it only reacts to the user;
                // closed is stored as level 1 and open as level 2.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        saveTV.setTextColor(getResources().getColor(R.color.black17));
                        saveTV.setEnabled(true);
                        if (R.id.radio_close == checkedId) {
                            curtainDetails.setCurtainLevel(1);
                        } else {
                            curtainDetails.setCurtainLevel(2);
                        }
                    }
                });
            } else if (object instanceof IfSensorDetails) {
                objectType = "sensor";
                sensorDetails = (IfSensorDetails) object;
                setApplianceNameOnToolBar(sensorDetails.getSensorName());
                sensorOperation();
            }
        } catch (Exception e) {
            Toast.makeText(this, "setData() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the sensor views, maps the stored operator strings to spinner positions, and attaches
     * listeners that write the switches, operators and typed values back into sensorDetails; any
     * exception stops the rest of the setup and is shown as a toast.
     */
    private void sensorOperation() {
        try {
            sensorName = findViewById(R.id.sensor_name_tv);
            tempOperatorSpinner = findViewById(R.id.temp_operator_spinner);
            lightOperatorSpinner = findViewById(R.id.light_operator_spinner);
            tempTIL = findViewById(R.id.temp_til);
            lightTIL = findViewById(R.id.light_til);
            tempSwitch = findViewById(R.id.temp_switch);
            lightSwitch = findViewById(R.id.light_switch);
            motionSwitch = findViewById(R.id.motion_switch);

            // Positions 0, 1 and 2 stand for "<", ">" and "="; both the reading code below and the
            // selection listeners rely on this order.
            String operatorArray[] = new String[]{" Less than ", " Greater than ", " Equal to "};
            tempTIL.setHint("Enter Temperature ");
            lightTIL.setHint("Enter Light intensity ");
            sensorName.setText("" + CommonMethods.convertToFirstCapital(sensorDetails.getSensorName()));
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, operatorArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tempOperatorSpinner.setAdapter(adapter);
            // Only the first character is examined, so ">=" would select "Greater than"; a leading
            // space leaves the default selection, and an empty operator string makes charAt throw
            // into the catch below.
            if (sensorDetails.getTempOperator().charAt(0) != ' ') {
                if (sensorDetails.getTempOperator().charAt(0) == '<') {
                    tempOperatorSpinner.setSelection(0);
                } else if (sensorDetails.getTempOperator().charAt(0) == '>') {
                    tempOperatorSpinner.setSelection(1);
                } else if (sensorDetails.getTempOperator().charAt(0) == '=') {
                    tempOperatorSpinner.setSelection(2);
                }
            }
            // A stored intensity of 0 leaves the field empty, so zero looks the same as unset.
            if (sensorDetails.getTempIntensity() != 0) {
                tempTIL.getEditText().setText("" + sensorDetails.getTempIntensity());
            }
            // The switch state decides whether the operator spinner and value field are shown.
            if (sensorDetails.isTempChecked()) {
                tempSwitch.setChecked(true);
                tempOperatorSpinner.setVisibility(View.VISIBLE);
                tempTIL.setVisibility(View.VISIBLE);
            } else {
                tempSwitch.setChecked(false);
                tempOperatorSpinner.setVisibility(View.GONE);
                tempTIL.setVisibility(View.GONE);
            }
            tempOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        sensorDetails.setTempOperator("<");
                    } else if (position == 1) {
                        sensorDetails.setTempOperator(">");
                    } else if (position == 2) {
                        sensorDetails.setTempOperator("=");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Every edit clears the error and stores the parsed value; up to two characters are
            // stored as typed, and longer input is flagged only above 100, so "150" and
            // non-numeric input (MAX_VALUE) get an error while "099" is kept as 99; empty text
            // stores 0 and sets an error, which blocks save while the temperature switch is on.
            tempTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.length() > 0) {
                        tempTIL.setError(null);
                        sensorDetails.setTempIntensity(parseIntensity(s));
                        if (s.length() <= 2 && s.length() >= 0) {
                            tempTIL.setError(null);
                            sensorDetails.setTempIntensity(Integer.parseInt(s.toString()));
                        } else {
                            if (sensorDetails.getTempIntensity() > 100)

                                tempTIL.setError("temp  in 2 digit oC ");


                        }
                    } else {
                        sensorDetails.setTempIntensity(0);
                        tempTIL.setError("enter temperature  ");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Enabling re-shows the inputs and sets the temperature flag; the save handler checks
            // the field's error only while this switch is on.
            tempSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tempSwitch.isChecked()) {
                        tempOperatorSpinner.setVisibility(View.VISIBLE);
                        tempTIL.setVisibility(View.VISIBLE);
                        final String paddedIntensity = new DecimalFormat("00").format(sensorDetails.getTempIntensity());
                        sensorDetails.setTempIntensity(Integer.parseInt(paddedIntensity));
                        if (tempTIL.getError() != null || (tempOperatorSpinner.getSelectedItem() == null) || (tempOperatorSpinner.getSelectedItem().equals(" "))) {
                            tempTIL.getError();
                        }
                        sensorDetails.setTempChecked(true);
                    } else {
                        sensorDetails.setTempChecked(false);
                        tempTIL.setVisibility(View.GONE);
                        tempOperatorSpinner.setVisibility(View.GONE);
                    }
                }
            });
            // A separate adapter with the same options and order, so positions mean the same
            // operators as for temperature.
            ArrayAdapter adapterLight = new ArrayAdapter(context, android.R.layout.simple_spinner_item, operatorArray);
            adapterLight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            lightOperatorSpinner.setAdapter(adapterLight);
            // Same first-character mapping as for temperature, with the same behavior on an empty
            // string.
            if (sensorDetails.getLightOperator().charAt(0) != ' ') {
                if (sensorDetails.getLightOperator().charAt(0) == '<') {
                    lightOperatorSpinner.setSelection(0);
                } else if (sensorDetails.getLightOperator().charAt(0) == '>') {
                    lightOperatorSpinner.setSelection(1);
                } else if (sensorDetails.getLightOperator().charAt(0) == '=') {
                    lightOperatorSpinner.setSelection(2);
                }
            }
            if (sensorDetails.getLightIntensity() != 0) {
                lightTIL.getEditText().setText("" + sensorDetails.getLightIntensity());
            }
            if (sensorDetails.isLightChecked()) {
                lightSwitch.setChecked(true);
                lightOperatorSpinner.setVisibility(View.VISIBLE);
                lightTIL.setVisibility(View.VISIBLE);
            } else {
                lightSwitch.setChecked(false);
                lightOperatorSpinner.setVisibility(View.GONE);
                lightTIL.setVisibility(View.GONE);
            }
            lightOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        sensorDetails.setLightOperator("<");
                    } else if (position == 1) {
                        sensorDetails.setLightOperator(">");
                    } else if (position == 2) {
                        sensorDetails.setLightOperator("=");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Up to three characters are accepted unless the sensor id is longer than four
            // characters and the value exceeds 434, e.g. "500" errors for such an id but is stored
            // for a shorter or null id; longer input errors only above 1000, so "1500" errors
            // while "0999" is kept as 999.
            lightTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.length() > 0) {
                        lightTIL.setError(null);
                        sensorDetails.setLightIntensity(parseIntensity(s));
                        if (s.length() <= 3 && s.length() >= 0) {
                            if (sensorDetails.getId() != null && sensorDetails.getId().length() > 4 && Integer.parseInt(s.toString()) > 434) {
                                lightTIL.setError("lux intensity must be less than 434 ");
                            } else {
                                lightTIL.setError(null);
                                sensorDetails.setLightIntensity(Integer.parseInt(s.toString()));
                            }
                        } else {
                            if (sensorDetails.getLightIntensity() > 1000)

                                lightTIL.setError("Light intensity  in 3 digit Lux ");
                        }
                    } else {
                        sensorDetails.setLightIntensity(0);
                        lightTIL.setError("enter light intensity ");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Like the temperature switch, this toggles visibility and the light flag, which the
            // save check reads.
            lightSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lightSwitch.isChecked()) {
                        lightOperatorSpinner.setVisibility(View.VISIBLE);
                        lightTIL.setVisibility(View.VISIBLE);
                        final String paddedIntensity = new DecimalFormat("000").format(sensorDetails.getLightIntensity());
                        sensorDetails.setLightIntensity(Integer.parseInt(paddedIntensity));
                        if (lightTIL.getError() != null || (lightOperatorSpinner.getSelectedItem() == null) || (lightOperatorSpinner.getSelectedItem().equals(" "))) {
                            tempTIL.getError();
                        }
                        sensorDetails.setLightChecked(true);
                    } else {
                        sensorDetails.setLightChecked(false);
                        lightTIL.setVisibility(View.GONE);
                        lightOperatorSpinner.setVisibility(View.GONE);
                    }
                }
            });
            // Motion has no value or operator, only a flag that the switch mirrors and writes back
            // on click.
            if (sensorDetails.isMotionChecked()) {
                motionSwitch.setChecked(true);
            } else {
                motionSwitch.setChecked(false);
            }
            motionSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (motionSwitch.isChecked()) {
                        sensorDetails.setMotionChecked(true);
                    } else sensorDetails.setMotionChecked(false);
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "sensorOperation : " +
                            e.getMessage(),
                    Toast.LENGTH_SHORT).
                    show();
        }
    }

    /**
     * Returns Integer.MAX_VALUE for text that is not an int, such as "12a" or a number beyond int
     * range, so the range checks above treat it as too large.
     */
    private static int parseIntensity(CharSequence s) {
        try {
            return Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Binds the title and save views and installs the save handler, whose branch depends on
     * objectType set later by setData.
     */
    private void initView() {
        try {
            title_tv = findViewById(R.id.title_tv);
            saveTV = findViewById(R.id.save_tv);
            saveTV.setEnabled(true);
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch starts a new activity carrying the edited model and the incoming
                    // type; this screen is not finished here.
                    if (objectType.equals("appliance")) {
                        Intent intent;
                        // An empty type sends the appliance to AssignAppliancesOnSensor instead of
                        // the caller.
                        if (type.equals("")) {
                            intent = new Intent(AppliceSettingActivity.this, AssignAppliancesOnSensor.class);
                        } else {
                            intent = new Intent(AppliceSettingActivity.this, caller);
                        }
                        intent.putExtra("type", type);
                        intent.putExtra("object", details);
                        startActivity(intent);
                    } else if (objectType.equals("curtain")) {
                        Intent intent;
                        intent = new Intent(AppliceSettingActivity.this, caller);
                        intent.putExtra("type", type);
                        intent.putExtra("object", curtainDetails);
                        startActivity(intent);
                    } else if (objectType.equals("sensor")) {
                        // Each enabled section must have no error on its field, disabled sections
                        // are ignored, and both spinners need a selection (not -1); e.g.
                        // temperature on with an empty field fails and shows the toast even if
                        // light is off.
                        if ((!tempSwitch.isChecked() || tempTIL.getError() == null) && (!lightSwitch.isChecked() || lightTIL.getError() == null) && tempOperatorSpinner.getSelectedItemPosition() != -1 && lightOperatorSpinner.getSelectedItemPosition() != -1) {
                            Intent intent;
                            intent = new Intent(AppliceSettingActivity.this, caller);
                            intent.putExtra("type", type);
                            intent.putExtra("object", sensorDetails);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "please enter valid details", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Exception : "
                    + e.getMessage()
                    , Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button; every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
