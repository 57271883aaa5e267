/*
 * Binds a mixed list of scene rows (section headers, appliances, curtains and remotes) to a
 * RecyclerView, picking a layout and holder class from the runtime type of each entry in mData.
 * Appliance and remote choices are written back into the row model objects. Curtain choices live
 * in the shared curtainSelection text: binding reads it to restore each curtain's checked state
 * and level, and every curtain listener rewrites it through entryStart and entryEnd. Header and
 * remote rows start key-selection screens for a result and pass their adapter position, so the
 * hosting context must be an Activity, and the remote-key header also casts it to
 * SceneAppliaceSelectionActivity. A pos of -1 puts appliance and curtain rows into a mode without
 * on/off switches.
 */
package com.welmeno.deft.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.NormalSchedularRemoteKeySelection;
import com.welmeno.deft.android.activity.RemoteKeySelectionActivity;
import com.welmeno.deft.android.activity.SceneAppliaceSelectionActivity;
import com.welmeno.deft.android.activity.SequentiallyRemoteKeySelectionActivity;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.model.SceneHeaderDetails;
import com.welmeno.deft.android.model.SceneRemoteDetails;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The raw RecyclerView.Adapter type lets one adapter return four different holder classes, which
 * onBindViewHolder tells apart with instanceof checks on the holder.
 */
public class SceneApplianceWithHeaderRAdapter extends RecyclerView.Adapter {
    /**
     * Used for resources and, cast to Activity, to start activities for results, so header and
     * remote clicks only work when it is an Activity.
     */
    private Context context;
    /**
     * Rows in display order, indexed by adapter position in getItemViewType, onBindViewHolder and
     * every listener created there; a listener reads mData at the position captured when it was
     * bound.
     */
    public ArrayList<Object> mData;
    /**
     * View-type codes returned by getItemViewType; being final with constant initializers makes
     * them constant variables, which the switch in onCreateViewHolder needs for its case labels.
     */
    public final int APP_TYPE_ITEM = 0;
    public final int CURTAIN_TYPE_ITEM = 2;
    public final int TYPE_HEADER = 1;
    public final int TYPE_REMOTE_ITEM = 3;
    public int appCount;
    /**
     * Starts at the count given to the constructor and moves by one each time a curtain switch
     * turns on or off.
     */
    public int curtainCount;
    /**
     * When -1, appliance and curtain switches are hidden, appliance seek bars stay hidden and
     * tapping an appliance row does not toggle its checkbox; any other value enables all of these.
     */
    private int pos;
    /**
     * Starts as the text passed to the constructor, or empty.
     */
    public StringBuilder applianceSelection = new StringBuilder();
    // Entries of the form "curtainId:level," appended one after another
    public StringBuilder curtainSelection = new StringBuilder();

    /**
     * For both selection strings a null reference and the literal text "null" are treated alike
     * and leave the builder empty; a non-empty curtainSelection must already hold comma-terminated
     * entries, because binding parses it directly with entryStart, entryEnd and Integer.parseInt.
     */
    public SceneApplianceWithHeaderRAdapter(Context context, ArrayList<Object> mData, int appCount, String applianceSelection, int curtainCount, String curtainSelection, int pos) {
        this.context = context;
        this.mData = mData;
        this.pos = pos;
        this.appCount = appCount;
        if (applianceSelection == null || applianceSelection.equals("null")) {
            this.applianceSelection.append("");
        } else
            this.applianceSelection.append(applianceSelection);
        this.curtainCount = curtainCount;
        if (curtainSelection == null || curtainSelection.equals("null")) {
            this.curtainSelection.append("");
        } else
            this.curtainSelection.append(curtainSelection);
    }

    // end of the "curtainId:level," entry that starts at index (a level can have several digits)
    private int entryEnd(int index) {
        // Example: with "12:2,3:40," and index 5 the next comma is at 9, so the result is 10, the
        // start of whatever follows; if no comma follows index, indexOf gives -1 and the result is
        // 0.
        return curtainSelection.indexOf(",", index) + 1;
    }

    // start of the entry whose key ("curtainId:") matches a whole id, or -1
    private int entryStart(String key) {
        // An entry at the very start has no comma before it, so it is checked first; the later
        // search includes the comma so that key "2:" matches ",2:" but not the tail of "12:".
        if (curtainSelection.indexOf(key) == 0) return 0;
        // Example: in "12:2,3:40," key "3:" is not at 0, ",3:" is found at 4 and 5 is returned;
        // key "2:" matches neither way and gives -1.
        int index = curtainSelection.indexOf("," + key);
        return index == -1 ? -1 : index + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a header, curtain or remote, including a null entry, is reported
        // as an appliance row; the appliance bind then checks the class again before casting.
        Object obj = mData.get(position);
        return obj instanceof SceneHeaderDetails ? TYPE_HEADER : obj instanceof SceneCurtainDetails ? CURTAIN_TYPE_ITEM : obj instanceof SceneRemoteDetails ? TYPE_REMOTE_ITEM : APP_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the four codes from getItemViewType reach this switch, so the adapter's own view
        // types never take the null default.
        switch (viewType) {
            case APP_TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_appliance_item, parent, false);
                return new ApplianceHolder(itemView);
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_list_header_title_item, parent, false);
                return new HeaderHolder(headerView);
            case CURTAIN_TYPE_ITEM:
                View curtainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_curatain_item, parent, false);
                return new CurtainHolder(curtainView);
            case TYPE_REMOTE_ITEM:
                View keypadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_remote_item, parent, false);
                return new RemoteHolder(keypadView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind installs fresh listeners that capture this position and this row's model,
        // replacing the ones left by the item the reused holder showed before.
        if (holder != null) {
            Object obj = mData.get(position);

            if (holder instanceof HeaderHolder) {
                final SceneHeaderDetails aObj = (SceneHeaderDetails) obj;
                final HeaderHolder aHolder = (HeaderHolder) holder;
                aHolder.aTypeTV.setText(aObj.getTitle());
                // Titles are matched exactly, surrounding spaces included; these three section
                // titles only get an icon and no click action.
                if (aObj.getTitle().equals(" Appliances ")) {
                    Drawable left = context.getResources().getDrawable(R.drawable.mn_app_32);
                    aHolder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                } else if (aObj.getTitle().equals(" Curtain ")) {
                    Drawable left = context.getResources().getDrawable(R.drawable.curtain_stage);
                    aHolder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);

                } else if (aObj.getTitle().equals(" Remotes ")) {
                    Drawable left = context.getResources().getDrawable(R.drawable.mn_remote_control_32);
                    aHolder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                }else {
                    // Any other title is treated as a remote-key header: its icon is cleared and
                    // tapping it opens key selection for that header.
                    aHolder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    aHolder.aTypeTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            int aKey;

                            // A title beginning with "Squentially" opens the sequential key screen
                            // and every other such title the normal scheduler screen, each with
                            // its own request code so the returned result can be told apart.
                            if(aObj.getTitle().startsWith("Squentially")) {
                                intent = new Intent(context, SequentiallyRemoteKeySelectionActivity.class);
                                aKey = SceneAppliaceSelectionActivity.REQUEST_FOR_SEQUENTIAL_REMOTE_KEY_SELECTION;
                            }else {
                                intent = new Intent(context, NormalSchedularRemoteKeySelection.class);
                                aKey = SceneAppliaceSelectionActivity.REQUEST_FOR_REMOTE_KEY_SELECTION;
                            }
                            // The cast requires the context to be SceneAppliaceSelectionActivity;
                            // the header's own position is sent so the result can be matched back
                            // to this row.
                            intent.putExtra("roomDetails", ((SceneAppliaceSelectionActivity) context).roomDetails);
                            intent.putExtra("position", position);
                            ((Activity) context).startActivityForResult(intent, aKey);
                        }
                    });
                }
            } else if (holder instanceof ApplianceHolder) {
                final ApplianceHolder applianceHolder = (ApplianceHolder) holder;
                if (obj instanceof SceneApplianceDetails) {
                    // Switch visibility follows only the pos mode, not the row's state.
                    if (pos == -1) {
                        applianceHolder.aSwitch.setVisibility(View.GONE);
                    } else {
                        applianceHolder.aSwitch.setVisibility(View.VISIBLE);
                    }

                    if (mData.get(position) != null) {
                        applianceHolder.aCheck.setText(((SceneApplianceDetails) mData.get(position)).getAppName());

                        // State 2 is shown as the switch on; any other state shows it off.
                        if (((SceneApplianceDetails) mData.get(position)).getState() == 2) {
                            applianceHolder.aSwitch.setChecked(true);
                        } else {
                            applianceHolder.aSwitch.setChecked(false);
                        }
                        if (((SceneApplianceDetails) mData.get(position)).isChecked()) {
                            applianceHolder.aCheck.setChecked(true);
                        } else {
                            applianceHolder.aCheck.setChecked(false);
                        }

                        // The seek bar shows only for a dimmable appliance that is on, and never
                        // when pos is -1.
                        if (((SceneApplianceDetails) mData.get(position)).isDimmable() && ((SceneApplianceDetails) mData.get(position)).getState() == 2 && pos != -1) {
                            applianceHolder.seekBar.setVisibility(View.VISIBLE);
                        } else {
                            applianceHolder.seekBar.setVisibility(View.GONE);
                        }
                        if (((SceneApplianceDetails) mData.get(position)).isDimmable() && pos != -1) {
                            // A null dimming type, or one equal to dimmingType[0], takes the
                            // 1-to-5 range below; dimmingType[1] takes a range ending at 99; any
                            // other type keeps the bar's previous range and only gets its progress
                            // set after this block.
                            if (((SceneApplianceDetails) mData.get(position)).getDimType() != null && !((SceneApplianceDetails) mData.get(position)).getDimType().equals(GlobalApplication.getInstance().dimmingType[0])) {
                                if (((SceneApplianceDetails) mData.get(position)).getDimType().equals(GlobalApplication.getInstance().dimmingType[1])) {
                                    // A minimum of 0 means none was configured, so 10 is used:
                                    // minDimming 0 gives a 10..99 bar, minDimming 25 gives 25..99.
                                    if (((SceneApplianceDetails) mData.get(position)).getMinDimming() != 0) {
                                        applianceHolder.seekBar.setMin(((SceneApplianceDetails) mData.get(position)).getMinDimming());
                                        applianceHolder.seekBar.setMax(99);
                                    } else {
                                        applianceHolder.seekBar.setMin(10);
                                        applianceHolder.seekBar.setMax(99);

                                    }
                                    applianceHolder.seekBar.setProgress(((SceneApplianceDetails) mData.get(position)).getDimValue());
                                }
                            } else {
                                // Same rule with a default minimum of 1 and a maximum of 5, so
                                // minDimming 0 gives a 1..5 bar.
                                if (((SceneApplianceDetails) mData.get(position)).getMinDimming() != 0) {
                                    applianceHolder.seekBar.setMin(((SceneApplianceDetails) mData.get(position)).getMinDimming());
                                    applianceHolder.seekBar.setMax(5);
                                } else {
                                    applianceHolder.seekBar.setMin(1);
                                    applianceHolder.seekBar.setMax(5);
                                }
                                applianceHolder.seekBar.setProgress(((SceneApplianceDetails) mData.get(position)).getDimValue());
                            }
                            // Runs for every dimmable row in this mode, so a dimming type matching
                            // neither branch still shows its stored dim value.
                            applianceHolder.seekBar.setProgress(((SceneApplianceDetails) mData.get(position)).getDimValue());
                        } else {
                            applianceHolder.seekBar.setVisibility(View.GONE);
                        }
                    }
                    // Click listeners are used for the appliance widgets rather than
                    // checked-change listeners, so the setChecked calls made during binding do not
                    // write back into the model.
                    applianceHolder.aCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecking turns the appliance fully off in the model (state 1, dim
                            // value 0, switch unchecked), so an unselected appliance is never left
                            // on.
                            if (applianceHolder.aCheck.isChecked()) {
                                ((SceneApplianceDetails) mData.get(position)).setChecked(true);
                            } else {
                                applianceHolder.aSwitch.setChecked(false);
                                ((SceneApplianceDetails) mData.get(position)).setChecked(false);
                                ((SceneApplianceDetails) mData.get(position)).setState(1);
                                ((SceneApplianceDetails) mData.get(position)).setDimValue(0);
                            }
                        }
                    });

                    // Tapping the row flips the checkbox according to the model's checked flag,
                    // and only when pos is not -1; setChecked does not raise the checkbox's click
                    // listener, so the model is not changed by this tap itself.
                    applianceHolder.RL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((SceneApplianceDetails) mData.get(position)).isChecked() && pos != -1) {
                                applianceHolder.aCheck.setChecked(false);
                            } else {
                                if (pos != -1) {
                                    applianceHolder.aCheck.setChecked(true);
                                }
                            }


                        }
                    });

                    applianceHolder.aSwitch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turning on implies selection: the checkbox and model flag are
                            // checked and state becomes 2, and the seek bar appears only for
                            // dimmable appliances.
                            if (applianceHolder.aSwitch.isChecked()) {
                                if (((SceneApplianceDetails) mData.get(position)).isDimmable()) {
                                    applianceHolder.seekBar.setVisibility(View.VISIBLE);
                                }
                                applianceHolder.aCheck.setChecked(true);
                                ((SceneApplianceDetails) mData.get(position)).setState(2);
                                ((SceneApplianceDetails) mData.get(position)).setChecked(true);
                            } else {
                                // Turning off hides the bar; an unchecked appliance keeps its
                                // state, since unchecking it already set state 1.
                                applianceHolder.seekBar.setVisibility(View.GONE);
                                if (((SceneApplianceDetails) mData.get(position)).isChecked()) {

                                    ((SceneApplianceDetails) mData.get(position)).setState(1);
                                }
                            }
                        }
                    });


                    applianceHolder.seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            // Only user drags are stored, so setProgress during binding never
                            // overwrites dimValue.
                            if (fromUser) {
                                ((SceneApplianceDetails) mData.get(position)).setDimValue(value);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });


                }

            } else if (holder instanceof CurtainHolder) {
                final CurtainHolder curtainHolder = (CurtainHolder) holder;
                // Curtain rows never show the room name.
                curtainHolder.roomNameTV.setVisibility(View.GONE);
                final SceneCurtainDetails curtainDetails = (SceneCurtainDetails) obj;
                if (curtainDetails != null) {

                    if (pos == -1) {
                        curtainHolder.aSwitch.setVisibility(View.GONE);
                    } else {
                        curtainHolder.aSwitch.setVisibility(View.VISIBLE);
                    }

                    // Old listeners are detached before the widgets are set from the saved
                    // selection, so the setChecked, check and setProgress calls below cannot
                    // rewrite curtainSelection for this or a previously bound item; the new
                    // listeners are attached only afterwards.
                    curtainHolder.aCheck.setOnCheckedChangeListener(null);
                    curtainHolder.aSwitch.setOnCheckedChangeListener(null);
                    curtainHolder.radioGroup.setOnCheckedChangeListener(null);
                    curtainHolder.seekBar.setOnSeekBarChangeListener(null);
                    // The selection text wins over the model: a saved entry marks the curtain
                    // checked and overwrites its level, so "3:40," makes curtain 3 checked at
                    // level 40, while with no entry the model keeps its own values.
                    int index = entryStart(curtainDetails.getCurtainId() + ":");
                    if (index != -1) {
                        // The substring stops before the trailing comma, so for "3:40," it is
                        // "3:40" and the text after ':' parses to 40.
                        String substring = curtainSelection.substring(index, entryEnd(index) - 1);
                        curtainDetails.setChecked(true);
                        curtainDetails.setCurtainLevel(Integer.parseInt(substring.substring(substring.indexOf(':') + 1)));
                    }
                    curtainHolder.aCheck.setText(curtainDetails.getCurtainName());
                    curtainHolder.aCheck.setChecked(curtainDetails.isChecked());

                    // The switch mirrors the checked flag, and the controls below have their
                    // visibility set only when it is on.
                    curtainHolder.aSwitch.setChecked(curtainDetails.isChecked());
                    // Curtains other than "Rolling" are set open or closed through the radio
                    // group, level 2 selecting open and level 1 closed; any other level leaves the
                    // group as it was.
                    if (!curtainDetails.getCurtainType().equals("Rolling")) {
                        if (curtainHolder.aSwitch.isChecked()) {
                            curtainHolder.seekBar.setVisibility(View.GONE);
                            curtainHolder.radioGroup.setVisibility(View.VISIBLE);
                            curtainHolder.RL.setVisibility(View.VISIBLE);
                            if (curtainDetails.getCurtainLevel() == 2) {
                                curtainHolder.radioGroup.check(R.id.radio_open);
                            } else if (curtainDetails.getCurtainLevel() == 1) {
                                curtainHolder.radioGroup.check(R.id.radio_close);
                            }
                        }
                    } else {
                        // Rolling curtains use the seek bar, with the stored level as its
                        // progress.
                        if (curtainHolder.aSwitch.isChecked()) {
                            curtainHolder.RL.setVisibility(View.VISIBLE);
                            curtainHolder.radioGroup.setVisibility(View.GONE);
                            curtainHolder.seekBar.setVisibility(View.VISIBLE);
                            curtainHolder.seekBar.setProgress(curtainDetails.getCurtainLevel());
                        }
                    }

                    // Picking a radio button replaces this curtain's entry with level 1 for close
                    // or 2 for open, or appends a new entry if there is none.
                    curtainHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            String selection;

                            if (R.id.radio_close == checkedId) {

                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {
                                    // Rebuilding as prefix, then suffix, then the new entry moves
                                    // the entry to the end: setting curtain 12 to closed in
                                    // "12:2,3:40," gives "3:40,12:1,".
                                    selection = curtainSelection.substring(0, index) + curtainSelection.substring(entryEnd(index), curtainSelection.length()) + curtainDetails.getCurtainId() + ":1,";
                                } else {
                                    selection = curtainSelection + curtainDetails.getCurtainId() + ":1,";
                                }

                            } else {
                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {
                                    selection = curtainSelection.substring(0, index) + curtainSelection.substring(entryEnd(index), curtainSelection.length()) + curtainDetails.getCurtainId() + ":2,";
                                } else {
                                    selection = curtainSelection + curtainDetails.getCurtainId() + ":2,";
                                }

                            }

                            // The builder is cleared and refilled in place because the new text
                            // was computed from its old contents and every listener shares this
                            // one builder.
                            curtainSelection.setLength(0);
                            curtainSelection.append(selection);
                        }
                    });

                    // Every progress change rewrites the entry, not only user drags; binding sets
                    // progress before this listener is attached, so restoring a row does not
                    // trigger it.
                    curtainHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            String selectionNew;
                            int index = entryStart(curtainDetails.getCurtainId() + ":");
                            if (index != -1) {
                                // Example: curtain 3 moved to 75 in "12:2,3:40," gives
                                // "12:2,3:75,".
                                selectionNew = curtainSelection.substring(0, index) + curtainSelection.substring(entryEnd(index), curtainSelection.length()) + curtainDetails.getCurtainId() + ":" + progress + ",";
                            } else
                                selectionNew = curtainSelection + curtainDetails.getCurtainId() + ":" + progress + ",";

                            curtainSelection.setLength(0);
                            curtainSelection.append(selectionNew);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // Checking the box turns the switch on, and the switch's own listener updates
                    // curtainSelection and curtainCount before this listener goes on.
                    curtainHolder.aCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String selection;
                            if (isChecked) {

                                curtainHolder.aSwitch.setChecked(true);
                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {
                                    String substring = curtainSelection.substring(0, index);
                                    String substring1 = curtainSelection.substring(entryEnd(index), curtainSelection.length());
                                    if (!curtainDetails.getCurtainType().equals("Rolling")) {
                                        // A non-rolling curtain with no radio choice cannot stay
                                        // selected: the box is unchecked again, which re-enters
                                        // this listener with false before the rest of this branch
                                        // runs.
                                        if (curtainHolder.radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                                            curtainHolder.aCheck.setChecked(false);
                                        }
                                        if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_open) {
                                            selection = substring + substring1 + curtainDetails.getCurtainId() + ":2,";

                                        } else if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_close) {
                                            selection = substring + substring1 + curtainDetails.getCurtainId() + ":1,";

                                        } else {
                                            // With no radio choice the text is kept as it stands
                                            // now, including any change made by the nested
                                            // listener calls.
                                            selection = curtainSelection.toString();
                                        }
                                    } else {
                                        // Rolling curtains store the seek bar's current progress
                                        // as their level.
                                        selection = substring + substring1 + curtainDetails.getCurtainId() + ":" + curtainHolder.seekBar.getProgress() + ",";
                                    }

                                } else {

                                    // Same choices as above for a curtain that has no entry yet,
                                    // appending a new entry instead of replacing one.
                                    if (!curtainDetails.getCurtainType().equals("Rolling")) {
                                    if(curtainHolder.radioGroup.getCheckedRadioButtonId()== View.NO_ID){
                                        curtainHolder.aCheck.setChecked(false);
                                    }
                                        if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_open) {
                                            selection = curtainSelection + curtainDetails.getCurtainId() + ":2,";
                                        } else if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_close) {
                                            selection = curtainSelection + curtainDetails.getCurtainId() + ":1,";
                                        } else {
                                            selection = curtainSelection.toString();
                                        }
                                    } else {
                                        selection = curtainSelection + curtainDetails.getCurtainId() + ":" + curtainHolder.seekBar.getProgress() + ",";
                                    }
                                }
                                curtainSelection.setLength(0);
                                curtainSelection.append(selection);
                            } else {
                                // Unchecking turns the switch off, whose listener drops the entry
                                // and lowers curtainCount; the entry is then removed here only if
                                // it is still present, and the model is marked unchecked.
                                curtainHolder.aSwitch.setChecked(false);
                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {
                                    String substring = curtainSelection.substring(0, index);
                                    String substring1 = curtainSelection.substring(entryEnd(index), curtainSelection.length());

                                    selection = substring + substring1;
                                    curtainDetails.setChecked(false);
                                    curtainSelection.setLength(0);
                                    curtainSelection.append(selection);
                                }
                            }
                        }
                    });
                    curtainHolder.mainRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row toggles the checkbox; setChecked raises its
                            // checked-change listener, so the whole select or clear path above
                            // runs.
                            if (curtainHolder.aCheck.isChecked()) {
                                curtainHolder.aCheck.setChecked(false);

                            } else {
                                curtainHolder.aCheck.setChecked(true);
                            }
                        }
                    });

                    curtainHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Starting from the current text keeps it unchanged when a non-rolling
                            // curtain has no radio choice, since neither radio branch then
                            // assigns.
                            String selection = curtainSelection.toString();
                            if (isChecked) {
                                // Raised on each turn-on and lowered on each turn-off; the
                                // listener fires only when the checked state actually changes.
                                curtainCount += 1;
                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {

                                    String substring = curtainSelection.substring(0, index);
                                    String substring1 = curtainSelection.substring(entryEnd(index), curtainSelection.length());
                                    if (curtainDetails.getCurtainType().equals("Rolling")) {
                                        selection = substring + substring1 + curtainDetails.getCurtainId() + ":" + curtainHolder.seekBar.getProgress() + ",";
                                    } else {
                                        if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_close) {
                                            selection = substring + substring1 + curtainDetails.getCurtainId() + ":1,";
                                        } else if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_open) {
                                            selection = substring + substring1 + curtainDetails.getCurtainId() + ":2,";
                                        }
                                    }
                                } else {
                                    if (curtainDetails.getCurtainType().equals("Rolling")) {
                                        selection = curtainSelection + curtainDetails.getCurtainId() + ":" + curtainHolder.seekBar.getProgress() + ",";

                                    } else {
                                        if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_close) {
                                            selection = curtainSelection + curtainDetails.getCurtainId() + ":1,";
                                        } else if (curtainHolder.radioGroup.getCheckedRadioButtonId() == R.id.radio_open) {
                                            selection = curtainSelection + curtainDetails.getCurtainId() + ":2,";
                                        }
                                    }
                                }
                                // Switching on also checks the box, which raises the checkbox
                                // listener and its own update of the entry.
                                curtainHolder.aCheck.setChecked(true);
                                curtainHolder.RL.setVisibility(View.VISIBLE);
                                // Inside the now visible control area, non-rolling curtains show
                                // the radio group and rolling ones the seek bar.
                                if (!curtainDetails.getCurtainType().equals("Rolling") && curtainHolder.aSwitch.isChecked()) {
                                    curtainHolder.radioGroup.setVisibility(View.VISIBLE);
                                    curtainHolder.seekBar.setVisibility(View.GONE);
                                } else {
                                    curtainHolder.radioGroup.setVisibility(View.GONE);
                                    curtainHolder.seekBar.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Turning off clears the box and the model flag, hides the control
                                // area and drops this curtain's entry from the text.
                                curtainCount -= 1;
                                curtainHolder.aCheck.setChecked(false);
                                curtainDetails.setChecked(false);
                                curtainHolder.RL.setVisibility(View.GONE);
                                int index = entryStart(curtainDetails.getCurtainId() + ":");
                                if (index != -1) {
                                    String substring = curtainSelection.substring(0, index);
                                    String substring1 = curtainSelection.substring(entryEnd(index), curtainSelection.length());
                                    selection = substring + substring1;
                                }
                            }

                            curtainSelection.setLength(0);
                            curtainSelection.append(selection);
                        }
                    });

                }

            } else if (holder instanceof RemoteHolder) {
                RemoteHolder remoteHoldr = (RemoteHolder) holder;

                if (obj instanceof SceneRemoteDetails) {

                    final SceneRemoteDetails remoteDetails = (SceneRemoteDetails) obj;

                    // A null remote name falls back to the remote type as the label.
                    if (remoteDetails.getRemoteNAme() != null) {
                        remoteHoldr.aCheck.setText("" + remoteDetails.getRemoteNAme());
                    } else {
                        remoteHoldr.aCheck.setText(remoteDetails.getRemoteType());
                    }
                    if (remoteDetails.getSelectedKeyNameList() != null) {
                        // Joins the chosen key names with " , " placed before every name but the
                        // first, so ["Power", "Vol+"] shows as "Power , Vol+".
                        StringBuilder selectedKey = new StringBuilder();
                        int size = remoteDetails.getSelectedKeyNameList().size();
                        for (int i = 0; i < size; i++) {
                            if (!(selectedKey.toString().equals(""))) {
                                selectedKey.append(" , ");
                                selectedKey.append(remoteDetails.getSelectedKeyNameList().get(i));
                            } else {
                                selectedKey.append(remoteDetails.getSelectedKeyNameList().get(i));
                            }
                        }

                        if (selectedKey.toString().equals(" ")) {
                            remoteHoldr.selectedKeyTV.setVisibility(View.GONE);
                        } else {
                            remoteHoldr.selectedKeyTV.setVisibility(View.VISIBLE);
                            remoteHoldr.selectedKeyTV.setText(selectedKey.toString());
                        }
                    } else
                        remoteHoldr.selectedKeyTV.setVisibility(View.GONE);
                    // The checkbox shows whether any key is chosen, taken from the list rather
                    // than from a stored flag.
                    if (remoteDetails.getSelectedKeyNameList() != null && remoteDetails.getSelectedKeyNameList().size() > 0) {
                        remoteHoldr.aCheck.setChecked(true);
                    } else {
                        remoteHoldr.aCheck.setChecked(false);
                    }
                    // Both the checkbox and the row open the key picker for this remote with the
                    // same request code and position, so the result can be applied back to this
                    // row.
                    remoteHoldr.aCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RemoteKeySelectionActivity.class);
                            intent.putExtra("remoteDetails", remoteDetails);
                            intent.putExtra("position", position);
                            ((Activity) context).startActivityForResult(intent, SceneAppliaceSelectionActivity.REQUEST_FOR_REMOTE_KEY_SELECTION);
                        }
                    });
                    remoteHoldr.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RemoteKeySelectionActivity.class);
                            intent.putExtra("remoteDetails", remoteDetails);
                            intent.putExtra("position", position);
                            ((Activity) context).startActivityForResult(intent, SceneAppliaceSelectionActivity.REQUEST_FOR_REMOTE_KEY_SELECTION);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // mData is read without a null check, so it must be set before the adapter is attached.
        return mData.size();
    }

    /**
     * Holds the appliance row widgets; its seek bar is the library DiscreteSeekBar, whose listener
     * type differs from the platform SeekBar used by curtain rows.
     */
    public static class ApplianceHolder extends RecyclerView.ViewHolder {
        public TextView roomNameTV;
        public CheckBox aCheck;
        public Switch aSwitch;
        public DiscreteSeekBar seekBar;
        public RelativeLayout RL;

        public ApplianceHolder(View itemView) {
            super(itemView);
            roomNameTV = (TextView) itemView.findViewById(R.id.roomName);
            aCheck = (CheckBox) itemView.findViewById(R.id.appliance_cb);
            aSwitch = (Switch) itemView.findViewById(R.id.switch2);
            seekBar = (DiscreteSeekBar) itemView.findViewById(R.id.seekBar);
            RL = (RelativeLayout) itemView.findViewById(R.id.RL);
        }
    }

    /**
     * Holds only the title text, which also carries the section icon and, for remote-key headers,
     * the click target.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView aTypeTV;

        public HeaderHolder(View itemView) {
            super(itemView);
            aTypeTV = (TextView) itemView.findViewById(R.id.header_tv);
        }
    }

    /**
     * Curtain rows share the checkbox, switch and seek bar ids with appliance rows but add a radio
     * group, the control area RL that is shown while switched on, and mainRL, the row that is
     * tapped to toggle selection.
     */
    public static class CurtainHolder extends RecyclerView.ViewHolder {
        public TextView roomNameTV;
        public CheckBox aCheck;
        public Switch aSwitch;
        public SeekBar seekBar;
        public RadioGroup radioGroup;
        public RelativeLayout RL, mainRL;

        public CurtainHolder(View itemView) {
            super(itemView);
            aCheck = (CheckBox) itemView.findViewById(R.id.appliance_cb);
            aSwitch = (Switch) itemView.findViewById(R.id.switch2);
            seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rg);
            roomNameTV = (TextView) itemView.findViewById(R.id.roomName);
            RL = (RelativeLayout) itemView.findViewById(R.id.rl);
            mainRL = (RelativeLayout) itemView.findViewById(R.id.rl1);
        }

    }

    /**
     * Remote rows: both the checkbox and linearLayout open key selection, and selectedKeyTV shows
     * the joined key names.
     */
    public static class RemoteHolder extends RecyclerView.ViewHolder {
        public CheckBox aCheck;
        public LinearLayout linearLayout;
        public TextView selectedKeyTV;

        public RemoteHolder(View itemView) {
            super(itemView);
            aCheck = (CheckBox) itemView.findViewById(R.id.appliance_cb);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            selectedKeyTV = (TextView) itemView.findViewById(R.id.selected_key);
        }
    }
}
