/*
 * Shows sections as groups and their chapters as children, and turns the list's 0-based positions
 * into the 1-based section and chapter indexes it keeps. Both view methods go through setTitle,
 * which reuses a recycled TextView and resets its text, typeface, style and colour on each bind.
 * The setters only store new indexes and do not redraw; rows show the change when they are next
 * bound.
 */
package com.sylanix.apps.tamil.kamarajar.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Sections as groups and their chapters as children. The section and chapter indexes are 1-based;
 * the current section and chapter are shown in bold and the current chapter in the accent colour.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> sectionTitles;
    /**
     * Keyed by 0-based group position, so group 0 reads key 0.
     */
    private final HashMap<Integer, List<String>> chapterTitles;
    private final Typeface fontFace;
    private final boolean applyTTFFont;
    /**
     * 1-based, matching the numbers that LaunchActivity passes and stores.
     */
    private int sectionIndex, chapterIndex;

    public ExpandableListAdapter(Context context, List<String> sectionTitles,
                                 HashMap<Integer, List<String>> chapterTitles, Typeface fontFace,
                                 boolean applyTTFFont, int sectionIndex, int chapterIndex) {
        this.context = context;
        this.sectionTitles = sectionTitles;
        this.chapterTitles = chapterTitles;
        this.fontFace = fontFace;
        this.applyTTFFont = applyTTFFont;
        this.sectionIndex = sectionIndex;
        this.chapterIndex = chapterIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getGroupCount() {
        return sectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapterTitles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapterTitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and child ids repeat across groups, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Group 1 is bold when sectionIndex is 2. A group is never drawn in the accent colour.
        return setTitle(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                (String) getGroup(groupPosition), groupPosition + 1 == sectionIndex, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Both must match: section 2, chapter 3 is group 1, child 2.
        boolean isCurrent = groupPosition + 1 == sectionIndex && childPosition + 1 == chapterIndex;
        return setTitle(convertView, parent, android.R.layout.simple_list_item_1,
                (String) getChild(groupPosition, childPosition), isCurrent, isCurrent);
    }

    private View setTitle(View convertView, ViewGroup parent, int layout, String title,
                          boolean isBold, boolean isAccent) {
        // A recycled view is reused as it stands. Both platform layouts used here have a TextView
        // as their root.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        textView.setText(title);
        // Style and colour are set on every bind, in both branches, so a recycled row does not
        // keep an old highlight.
        textView.setTypeface(applyTTFFont ? fontFace : Typeface.DEFAULT, isBold ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextColor(isAccent ? Color.rgb(0, 105, 92) : Color.BLACK);
        return textView;
    }
}
