/*
 * Renders each WaterLog as a list row showing its formatted time, a cup icon chosen from the
 * logged volume, and the volume text followed by the small unit name from SettingsStore. The
 * adapter keeps the caller's list by reference and swaps it as a whole through setRecords, which
 * triggers a redraw. getCount reads that list's size. getView either inflates a row or reuses one,
 * keeping the row's child views in an ItemHolder stored as the view tag. Both the icon choice and
 * the number format branch on UnitConverter.isMetric(), so the unit mode at draw time decides
 * both.
 */
package com.valrato.water.health.reminder.tracker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;

import java.util.List;

/**
 * Adapter that lists water records with their time, cup icon and volume.
 */
public final class NextTimeAdapter extends BaseAdapter {

    private Context context;
    private List<WaterLog> records;

    /**
     * The list is stored as given, so changes the caller later makes to it appear after the next
     * notifyDataSetChanged; getCount calls size() on it, so it must not be null.
     */
    public NextTimeAdapter(List<WaterLog> records,Context context) {
        this.records = records;
        this.context = context;
    }

    /**
     * Replaces the current record list and refreshes the UI.
     */
    public void setRecords(List<WaterLog> records) {
        this.records = records;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once; recycled rows take the cached holder from their tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_next_time, parent, false);
            holder = new ItemHolder();
            holder.cupView = convertView.findViewById(R.id.cup);
            holder.timeView = convertView.findViewById(R.id.time);
            holder.moreView = convertView.findViewById(R.id.more);
            holder.waterView = convertView.findViewById(R.id.water);
            convertView.setTag(holder);
        }else{
            holder = (ItemHolder) convertView.getTag();
        }

        // Update the time display.
        holder.timeView.setText(UnitConverter.formatTime(records.get(position).time));

        // Update the volume display based on cup type and unit system.
        if (UnitConverter.isMetric()) {
            // Pick the cup icon matching the volume.
            if ((int) records.get(position).volume == 100) {
                // The volume is cast to int before matching, so 100.6 counts as 100 and gets the
                // first icon; any volume outside the five presets falls through to the custom cup
                // icon.
                holder.cupView.setBackgroundResource(R.mipmap.cup_0);
            } else if ((int) records.get(position).volume == 200) {
                holder.cupView.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if ((int) records.get(position).volume == 300) {
                holder.cupView.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if ((int) records.get(position).volume == 400) {
                holder.cupView.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if ((int) records.get(position).volume == 500) {
                holder.cupView.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                holder.cupView.setBackgroundResource(R.mipmap.customize_cup_2);
            }
            // The shown number uses the same truncation, so a record of 250.9 displays as "＋ 250"
            // followed by the unit name.
            holder.waterView.setText("＋ "+(int) records.get(position).volume + SettingsStore.getInstance().getSmallUnitName());
        } else {
            // Match against converted standard volumes
            if (records.get(position).volume == UnitConverter.toImperialVolume(100f)) {
                // Imperial records match a preset only by exact float equality with
                // toImperialVolume of that preset; any other stored value gets the custom cup
                // icon.
                holder.cupView.setBackgroundResource(R.mipmap.cup_0);
            } else if (records.get(position).volume == UnitConverter.toImperialVolume(200f)) {
                holder.cupView.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if (records.get(position).volume == UnitConverter.toImperialVolume(300f)) {
                holder.cupView.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if (records.get(position).volume == UnitConverter.toImperialVolume(400f)) {
                holder.cupView.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if (records.get(position).volume == UnitConverter.toImperialVolume(500f)) {
                holder.cupView.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                holder.cupView.setBackgroundResource(R.mipmap.customize_cup_2);
            }
            // Unlike the metric branch, the value is not truncated here; it goes through
            // UnitConverter.formatDecimal.
            holder.waterView.setText("＋ "+ UnitConverter.formatDecimal(records.get(position).volume) + SettingsStore.getInstance().getSmallUnitName());
        }

        // Apply stylized font.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "righteous.ttf");
        holder.timeView.setTypeface(typeFace);
        holder.waterView.setTypeface(typeFace);

        return convertView;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById; moreView is looked up
     * but nothing is bound to it in getView.
     */
    final static class ItemHolder{
        ImageView cupView;
        TextView timeView;
        TextView waterView;
        ImageView moreView;
    }
}
