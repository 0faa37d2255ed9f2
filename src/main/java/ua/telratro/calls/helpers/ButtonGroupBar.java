/*
 * Builds a horizontal row of clickable group cells inside a container view and forwards each click
 * to a GroupClickListener as the cell's index. buildGroups creates one more cell than the count it
 * is given, but stays at MAX_GROUPS when the count is already 6. Each cell is a LinearLayout
 * wrapping a content LinearLayout that holds one bold label. highlightGroup and selectGroup then
 * reach into those cells by position, so buildGroups must have run on the same container first.
 * rebuildGroups clears the container and the shared label colour before building again.
 */
package ua.telratro.calls.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.telratro.calls.R;
import ua.telratro.calls.callbacks.GroupClickListener;
import ua.telratro.calls.callbacks.GroupController;

public class ButtonGroupBar implements View.OnClickListener, GroupController {

    /**
     * Colour for labels as they are created; buildGroups only ever turns it gray for the trailing
     * cell, and only rebuildGroups sets it back to black.
     */
    private int textColor = Color.BLACK;
    private int cellWidth;
    /**
     * Index whose cell gets the pressed background during buildGroups; only the constructor sets
     * it, so highlightGroup does not change what a rebuild shows as selected.
     */
    private int selectedIndex;

    private Activity activity;
    private View container;

    private GroupClickListener listener;

    private LinearLayout.LayoutParams cellParams;
    /**
     * A single MATCH_PARENT params object shared by every content layout and label.
     */
    private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Upper bound applied only when buildGroups is asked for exactly this many groups.
     */
    private static int MAX_GROUPS = 6;
    /**
     * Number of cells made by the last buildGroups; highlightGroup loops over this, so it does
     * nothing before a build.
     */
    private int groupCount;

    public ButtonGroupBar(
        Activity activity,
        View container,
        GroupClickListener listener,
        int selectedIndex
    ) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Builds a centred bold 11sp label from the group_upper string, a space and the 1-based
     * number, e.g. index 2 ends in " 3".
     */
    private TextView createLabel(int groupIndex, int color) {
        TextView text = new TextView(activity);
        text.setLayoutParams(wrapParams);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setTextColor(color);
        text.setText(activity.getResources().getString(R.string.group_upper) + " " + (groupIndex + 1));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setTypeface(null, Typeface.BOLD);
        return text;
    }

    /**
     * Follows container, then the cell at groupIndex, then its content layout, and swaps the
     * content's first child (the label) for the given one.
     */
    private void setLabel(TextView label, int groupIndex) {
        ViewGroup cell = (ViewGroup) ((ViewGroup) (((ViewGroup) container)).getChildAt(groupIndex)).getChildAt(0);
        cell.removeViewAt(0);
        cell = (ViewGroup) ((ViewGroup) (((ViewGroup) container)).getChildAt(groupIndex)).getChildAt(0);
        cell.addView(label);
    }

    /**
     * Gives the cell at groupIndex the pressed background and every other built cell the unpressed
     * one, then returns the 1-based group number; an index outside the built range leaves all
     * cells unpressed.
     */
    @Override
    public int highlightGroup(int groupIndex, SharedPreferences preferences) {
        int i = 0;
        while (i < groupCount) {
            View content;
            if (i == groupIndex) {
                content = ((ViewGroup) ((ViewGroup) container).getChildAt(i)).getChildAt(0);
                content.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bkg_press));
            } else {
                content = ((ViewGroup) ((ViewGroup) container).getChildAt(i)).getChildAt(0);
                content.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bkg_not_press));
            }
            i++;
        }
        return groupIndex + 1;
    }

    @Override
    public void buildGroups(int groupCount) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Builds one more cell than requested, e.g. a count of 3 yields 4 cells.
        this.groupCount = groupCount + 1;

        // A request for 6 groups stays at 6 cells instead of growing to 7.
        if (groupCount == MAX_GROUPS) {
            this.groupCount = MAX_GROUPS;
        }
        // E.g. a 1080-pixel-wide screen with 4 cells gives (1080 - 4) / 4 = 269 pixels per cell.
        cellWidth = (metrics.widthPixels - this.groupCount) / this.groupCount;

        for (int i = 0; i < this.groupCount; i++) {

            LinearLayout cell = new LinearLayout(activity);
            LinearLayout content = new LinearLayout(activity);

            cell.setOnClickListener(this);

            // A new params object per cell, each carrying the fixed cell width.
            cellParams = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            cell.setLayoutParams(cellParams);

            content.setLayoutParams(wrapParams);

            // The cell's id is its 0-based index, which onClick passes to the listener.
            cell.setId(i);

            // One pixel of padding on each side facing a neighbour leaves a two-pixel gap between
            // adjacent content backgrounds.
            if (i == 0) {
                cell.setPadding(0, 0, 1, 0);
            } else if (i == this.groupCount - 1) {
                cell.setPadding(1, 0, 0, 0);
                // Only the last cell can turn gray: with 4 cells i is 3, below 5, so gray; with 6
                // cells i is 5, gray only when 5 groups were requested, not 6.
                if (i < MAX_GROUPS - 1 || (i == 5 && groupCount == 5)) {
                    textColor = Color.GRAY;
                }
            } else {
                cell.setPadding(1, 0, 1, 0);
            }

            cell.addView(content);
            content.addView(createLabel(i, textColor));

            // The pressed background marks the cell matching selectedIndex.
            if (i == selectedIndex) {
                content.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bkg_press));
            } else {
                content.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bkg_not_press));

            }
            ((ViewGroup) container).addView(cell);

        }
    }

    /**
     * Replaces the label at groupIndex with a fresh black one, which also turns a gray trailing
     * label black.
     */
    @Override
    public void selectGroup(int groupIndex) {
        setLabel(createLabel(groupIndex, Color.BLACK), groupIndex);
    }

    @Override
    public void rebuildGroups(int groupCount) {
        ((ViewGroup) container).removeAllViews();
        // Without this reset, after a build that grayed its last cell, every label of the rebuild
        // would start gray.
        textColor = Color.BLACK;
        buildGroups(groupCount);
    }

    @Override
    public void onClick(View v) {
        // Reports the clicked cell's id, which buildGroups set to its 0-based index.
        listener.onGroupClicked(v.getId());
    }
}
