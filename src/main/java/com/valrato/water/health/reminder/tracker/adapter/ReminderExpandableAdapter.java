/*
 * Shows each AlertRecord as a group row and a single child row. The group row holds the time, the
 * AM/PM label, a summary of active days and an enable switch. The child row holds seven day
 * checkboxes, a delete button and a collapse arrow. Each edit made through these controls changes
 * the record in the shared list and then calls saveReminder, which writes the row to the "alert"
 * table, cancels and reschedules that alarm and reloads AlarmScheduler's alert list. Only the
 * arrow buttons expand or collapse a group, and collapsedStates mirrors which group is open so
 * getGroupView can show or hide the divider line and down arrow.
 */
package com.valrato.water.health.reminder.tracker.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.DensityUtils;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.AlarmScheduler;
import com.valrato.water.health.reminder.tracker.settings.AlertRecord;
import com.valrato.water.health.reminder.tracker.settings.WaterDatabase;

import java.util.List;

/**
 * Manages the reminder list rendered inside the alerts ExpandableListView.
 * This adapter is responsible for:
 * - Displaying the time, AM/PM, and active days for each reminder.
 * - Managing the expanded state of items (showing day selector checkboxes).
 * - Handling enable/disable toggles and deletion of alerts.
 * - Persisting changes to the database and UI list.
 *
 * Views:
 * @see R.layout#item_partent_reminder
 * @see R.layout#item_child_reminder
 *
 * @resource-access R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat
 * @resource-access R.string.every_day
 */
public class ReminderExpandableAdapter extends BaseExpandableListAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "a";

    // List of data items representing the reminders.
    private List<AlertRecord> reminders;
    private Context context;
    // Track collapsed state manually to auto-collapse siblings on expansion.
    private Boolean[] collapsedStates;
    // Reference to the list view to manage group expansion/collapse.
    private ExpandableListView listView;

    /**
     * The list is shared with the caller and changed in place on delete; collapsedStates is sized
     * once here to the list's starting length.
     */
    public ReminderExpandableAdapter(List<AlertRecord> reminders, Context context, ExpandableListView listView) {
        this.reminders = reminders;
        this.context = context;
        this.listView = listView;

        // Initialize all groups as collapsed (true = collapsed).
        collapsedStates = new Boolean[this.reminders.size()];
        for (int i = 0; i < collapsedStates.length; i++) {
            collapsedStates[i] = Boolean.TRUE;
        }
    }

    /**
     * Persists changes to a reminder to the database and reschedules the alarm.
     * This ensures that any modification (day change, toggle) is saved.
     *
     * @side-effect AlarmScheduler#scheduleAlarm (refresh)
     * @side-effect SQLiteDatabase#update (persist)
     * @param alert The reminder model to save.
     */
    private void saveReminder(AlertRecord alert) {
        if (alert == null) return;

        // The database helper comes from the same AlarmScheduler instance whose loadAlerts
        // refreshes its alerts list at the end, so the update and the reload use one helper.
        AlarmScheduler alarmScheduler = AlarmScheduler.getInstance(context);
        WaterDatabase db = alarmScheduler.database;

        long id = alert.id;
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        // Every stored column of the record is rewritten, not just the one that changed, and the
        // row is chosen by _id; the enabled flag is stored as 1 or 0.
        values.put("repeat", alert.repeat);
        values.put("time", alert.timeMillis);
        values.put("hour", alert.hour);
        values.put("minute", alert.minute);
        values.put("second", alert.second);
        values.put("enable", alert.isEnabled()?1:0);
        values.put("lastshow", alert.lastShown);

        sqLiteDatabase.update("alert", values,
                "_id = ?", new String[]{String.valueOf(id)});
                
        // Refresh the alarm with new parameters.
        alarmScheduler.cancelAlarm((int) alert.id);
        alarmScheduler.scheduleAlarm(alert);
        alarmScheduler.alerts =alarmScheduler.loadAlerts();
    }

    /**
     * Checks if a specific day is active for the given reminder.
     *
     * @param value The day code (e.g. "sun", "mon").
     * @param groupPosition Index of the reminder.
     * @return true if the day is present in the repeat string.
     */
    private boolean containsDay(String value, int groupPosition) {
        // The record is read from the shared list at call time, so the answer reflects any edit
        // already made to that position.
        String repeat = reminders.get(groupPosition).repeat;

        // Split repeat string into 3-character segments to match exact day names.
        // e.g. "monfri" -> ["mon", "fri"]
        for (int i = 0; i < repeat.length() / 3; i++) {
            // The repeat string is read in whole three-character chunks, so "sunwedsat" gives sun,
            // wed and sat, and a match must equal a whole chunk; a trailing one or two leftover
            // characters are never compared.
            String day = repeat.substring(i * 3, i * 3 + 3);
            if (value.equals(day)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, the child object is the reminder's repeat string whatever
        // childPosition is.
        return reminders.get(groupPosition).repeat;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Because each group has one child, childPosition is 0 here, so this returns 0 for every
        // child.
        return groupPosition * childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Holder pattern as in the group view: inflate and look up views once, then reuse them
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_reminder, parent, false);
            holder = new ChildHolder();

            holder.upView = convertView.findViewById(R.id.up);
            holder.sunBox = convertView.findViewById(R.id.sun);
            holder.monBox = convertView.findViewById(R.id.mon);
            holder.tueBox = convertView.findViewById(R.id.tue);
            holder.wedBox = convertView.findViewById(R.id.wed);
            holder.thuBox = convertView.findViewById(R.id.thu);
            holder.friBox = convertView.findViewById(R.id.fri);
            holder.satBox = convertView.findViewById(R.id.sat);
            holder.maskView = convertView.findViewById(R.id.mask);
            holder.deleteView = convertView.findViewById(R.id.delete);

            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }

        // Detach listeners left from a recycled view before binding new states.
        holder.sunBox.setOnCheckedChangeListener(null);
        holder.monBox.setOnCheckedChangeListener(null);
        holder.tueBox.setOnCheckedChangeListener(null);
        holder.wedBox.setOnCheckedChangeListener(null);
        holder.thuBox.setOnCheckedChangeListener(null);
        holder.friBox.setOnCheckedChangeListener(null);
        holder.satBox.setOnCheckedChangeListener(null);

        // Bind checkbox states to the reminder's repeat string.
        if(containsDay(context.getResources().getString(R.string.sun), groupPosition)){
            // These setChecked calls run while the listeners are detached, so binding a row never
            // calls saveReminder.
            holder.sunBox.setChecked(true);
        }else {
            holder.sunBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.mon), groupPosition)){
            holder.monBox.setChecked(true);
        }else {
            holder.monBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.tue), groupPosition)){
            holder.tueBox.setChecked(true);
        }else {
            holder.tueBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.wed), groupPosition)){
            holder.wedBox.setChecked(true);
        }else {
            holder.wedBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.thu), groupPosition)){
            holder.thuBox.setChecked(true);
        }else {
            holder.thuBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.fri), groupPosition)){
            holder.friBox.setChecked(true);
        }else {
            holder.friBox.setChecked(false);
        }
        if(containsDay(context.getResources().getString(R.string.sat), groupPosition)){
            holder.satBox.setChecked(true);
        }else {
            holder.satBox.setChecked(false);
        }

        // Handle Sunday toggle.
        holder.sunBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.sun);
                // The reminder is fetched by position when the box changes, not when the row is
                // bound, so it is whatever record sits at that index in the shared list at that
                // moment.
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    // Append day and sort days correctly (Sunday first).
                    reminder.repeat = reminder.repeat + day;
                    // Rebuilding from UnitConverter.DAY_CODES keeps each code at most once and in
                    // that array's order, so an append that duplicates a day already present is
                    // dropped, and a day checked later is moved into its place in the order rather
                    // than left at the end.
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    // Remove the day from the string.
                    reminder.repeat = reminder.repeat.replace(day, "");
                }

                // Each single toggle is saved at once, which rewrites the row and reschedules the
                // alarm.
                saveReminder(reminder);
            }
        });
        // Handle Monday toggle.
        holder.monBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.mon);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    // Monday and each later box repeat the Sunday steps with only the day string
                    // changed: append and reorder when checked, remove when unchecked, then save.
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    // replace removes every occurrence of the code, so a duplicate left in the
                    // string is removed as well.
                    reminder.repeat = reminder.repeat.replace(day, "");
                }

                saveReminder(reminder);
            }
        });

        // Handle Tuesday toggle.
        holder.tueBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.tue);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    reminder.repeat = reminder.repeat.replace(day, "");
                }
                saveReminder(reminder);
            }
        });

        // Handle Wednesday toggle.
        holder.wedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.wed);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    reminder.repeat = reminder.repeat.replace(day, "");
                }
                saveReminder(reminder);
            }
        });

        // Handle Thursday toggle.
        holder.thuBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.thu);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    reminder.repeat = reminder.repeat.replace(day, "");
                }
                saveReminder(reminder);
            }
        });
        // Handle Friday toggle.
        holder.friBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.fri);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    reminder.repeat = reminder.repeat.replace(day, "");
                }
                saveReminder(reminder);
            }
        });
        // Handle Saturday toggle.
        holder.satBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked){
                String day = context.getResources().getString(R.string.sat);
                AlertRecord reminder = reminders.get(groupPosition);

                if(isChecked){
                    reminder.repeat = reminder.repeat + day;
                    String temp = "";
                    for (int i = 0; i < UnitConverter.DAY_CODES.length; i++) {
                        if (reminder.repeat.contains(UnitConverter.DAY_CODES[i])) {
                            temp += UnitConverter.DAY_CODES[i];
                        }
                    }
                    reminder.repeat = temp;
                }else{
                    reminder.repeat = reminder.repeat.replace(day, "");
                }
                saveReminder(reminder);
            }
        });

        // Give the last item extra bottom space.
        if(getGroupCount() == (groupPosition+1)) {
            // The height is set in both branches because rows are recycled: without the reset, a
            // view last used as the final row would keep its 50dp spacer in a middle row.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
            lp.height = DensityUtils.dpToPx(context, 50);
            holder.maskView.setLayoutParams(lp);
        }else{
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
            lp.height = DensityUtils.dpToPx(context, 0);
            holder.maskView.setLayoutParams(lp);
        }

        // Prevent deletion of the last remaining reminder.
        if(getGroupCount()<2){
            // When one reminder is left, the delete button is hidden; INVISIBLE keeps its space,
            // so the layout does not shift.
            holder.deleteView.setVisibility(View.INVISIBLE);
        }

        // Handle deletion of the reminder.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is deleted through the scheduler by id before the record leaves the
                // list, because the id is read from the list entry at this position.
                AlarmScheduler.getInstance(context).deleteAlert(reminders.get(groupPosition).id);
                reminders.remove(groupPosition);
                // The group at this position is collapsed before the refresh, since after the
                // removal that position holds the next reminder, or none.
                listView.collapseGroup(groupPosition);
                // collapsedStates keeps its original length, so after a delete it is longer than
                // the list.
                collapsedStates[groupPosition] = Boolean.TRUE;
                // The refresh redraws the remaining groups, and every reminder after the deleted
                // one moves up one position.
                notifyDataSetChanged();
            }
        });

        // Handle collapse action (Up arrow).
        holder.upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this group is collapsed and marked; unlike the down arrow, no
                // notifyDataSetChanged follows.
                listView.collapseGroup(groupPosition);
                collapsedStates[groupPosition] = Boolean.TRUE;
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every reminder has exactly one child row, which carries the whole day selector and the
        // delete and collapse controls.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return reminders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return reminders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids, so hasStableIds returns false: after a delete the ids move to
        // different reminders.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partent_reminder, parent, false);
            holder = new GroupHolder();

            holder.timeText= convertView.findViewById(R.id.time);
            holder.timeUnitText= convertView.findViewById(R.id.time_unit);
            holder.dateText= convertView.findViewById(R.id.time_date);
            holder.downView= convertView.findViewById(R.id.down);
            holder.openBox= convertView.findViewById(R.id.open);
            holder.lineView= convertView.findViewById(R.id.line);

            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        // Detach the listener of a recycled view before binding the new state.
        holder.openBox.setOnCheckedChangeListener(null);
        // The listener was removed on the line above, so binding the stored state here does not
        // run the save in the toggle listener.
        holder.openBox.setChecked(reminders.get(groupPosition).isEnabled());

        // formatTime builds the clock text from hour and minute, and formatHour builds the AM/PM
        // label from the hour alone.
        String time = UnitConverter.formatTime(reminders.get(groupPosition).hour, reminders.get(groupPosition).minute);
        holder.timeText.setText(time);
        // Display AM/PM suffix.
        holder.timeUnitText.setText(UnitConverter.formatHour(reminders.get(groupPosition).hour));

        // Generate string representation of active days.
        String dates="";
        // length is one day name plus its trailing space; with three-letter names it is 4.
        int length = context.getResources().getString(R.string.sun).length()+1;

        String repeat=reminders.get(groupPosition).repeat;
        // Days are tested with contains on the whole repeat string, unlike the chunk matching in
        // containsDay, and are appended in fixed Sunday-to-Saturday order whatever order they are
        // stored in.
        if(repeat.contains(context.getResources().getString(R.string.sun))){
            dates+=context.getResources().getString(R.string.sun)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.mon))){
            dates+=context.getResources().getString(R.string.mon)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.tue))){
            dates+=context.getResources().getString(R.string.tue)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.wed))){
            dates+=context.getResources().getString(R.string.wed)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.thu))){
            dates+=context.getResources().getString(R.string.thu)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.fri))){
            dates+=context.getResources().getString(R.string.fri)+" ";
        }
        if(repeat.contains(context.getResources().getString(R.string.sat))){
            dates+=context.getResources().getString(R.string.sat)+" ";
        }

        // With three-letter names, all seven days give 28 characters and 28/4 == 7, so the text
        // becomes every_day; five days give 20 characters, 20/4 == 5, and the trailing space is
        // trimmed; no days leaves an empty string, which the length check skips.
        if(dates.length()/length==7){
            dates=context.getResources().getString(R.string.every_day);
        }else{
            if(dates.length()>1)
                dates=dates.substring(0,dates.length()-1);
        }
        holder.dateText.setText(dates);

        // Handle enable/disable toggle.
        holder.openBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertRecord reminder = reminders.get(groupPosition);
                // The record is saved only when the switch state differs from the stored one, so a
                // change that matches the record writes nothing.
                if(reminder.isEnabled()!= isChecked){
                    reminder.setEnabled(isChecked);
                    saveReminder(reminder);
                }
            }
        });

        // Swallow group clicks so the list does not toggle expansion on its own.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Apply expanded/collapsed visual state.
        if(collapsedStates[groupPosition]){
            // A collapsed group shows its divider line and down arrow; an open group hides both,
            // and the child row's up arrow is then the way to close it.
            holder.lineView.setVisibility(View.VISIBLE);
            holder.downView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.INVISIBLE);
            holder.downView.setVisibility(View.INVISIBLE);
        }

        // Handle expansion logic (accordion style).
        holder.downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every group is collapsed and marked collapsed first, so at most one group stays
                // open after the click.
                for(int i=0;i<collapsedStates.length;i++){
                    listView.collapseGroup(i);
                    collapsedStates[i] = Boolean.TRUE;
                }
                // This group is opened and marked, and the refresh that follows redraws every
                // row's line and arrow from the updated array.
                listView.expandGroup(groupPosition);
                collapsedStates[groupPosition] = Boolean.FALSE;
                // A refresh is needed so every row redraws its line and arrow from collapsedStates.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because group ids are positions, which change when a reminder is deleted.
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; their checkboxes and buttons handle their own clicks.
        return false;
    }

    // UI Components for the collapsed list item (Group).
    final static class GroupHolder{
        /**
         * Caches the views of a group row so a recycled row binds without findViewById.
         */
        TextView timeText;
        TextView timeUnitText;
        TextView dateText;
        ImageView downView;
        CheckBox openBox;
        TextView lineView;
    }

    // UI Components for the expanded list item (Child).
    final static class ChildHolder{
        /**
         * Caches the views of the child row: the up arrow, one checkbox per weekday, the bottom
         * spacer and the delete button.
         */
        ImageView upView;
        CheckBox sunBox;
        CheckBox monBox;
        CheckBox tueBox;
        CheckBox wedBox;
        CheckBox thuBox;
        CheckBox friBox;
        CheckBox satBox;
        TextView maskView;
        TextView deleteView;
    }
}
