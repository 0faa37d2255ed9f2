/*
 * Adds a row of clickable "Group n:" text headers to a container and forwards clicks to a
 * ButtonClickListener as the header's 0-based index. styleTextGroups creates the headers and
 * records how many there are. setChildWeights later gives one header the full-size params and the
 * others the zero-width params. Both methods reuse the same two LayoutParams objects for every
 * child. setChildWeights relies on the count stored by styleTextGroups to know how many children
 * exist beyond the first three.
 */
package ua.telratro.calls.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.telratro.calls.callbacks.ButtonClickListener;
import ua.telratro.calls.callbacks.GroupStyler;

public class TextGroupBar implements View.OnClickListener, GroupStyler {

    private Activity activity;
    private View container;
    private ButtonClickListener callback;
    /**
     * Zero width, full height; shared by every header that is not expanded.
     */
    private LinearLayout.LayoutParams weightParams;
    /**
     * Full width and height; shared by the single expanded header.
     */
    private LinearLayout.LayoutParams fullParams;
    /**
     * Header count from the last styleTextGroups call; setChildWeights reads it, and it stays 0
     * until then.
     */
    private int groupCount;

    public TextGroupBar(Activity activity, View container, ButtonClickListener callback){
        this.activity = activity;
        this.container = container;

        fullParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        weightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

        this.callback = callback;
    }

    @Override
    public void styleTextGroups(int groupCount, SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.groupCount = groupCount;
        for (int i = 0; i < groupCount; i++) {
            TextView tx = new TextView(activity);

            // Only the first header starts expanded; the rest get zero width.
            tx.setLayoutParams((i == 0) ? fullParams : weightParams);

            tx.setOnClickListener(this);
            // Opaque grey, the same colour as the widget default background read in
            // WidgetUtils.applyGroupStyle.
            tx.setBackgroundColor(Color.rgb(205, 204, 199));
            tx.setTextColor(Color.BLACK);
            tx.setTextSize(15);
            tx.setPadding(5, 0, 0, 0);
            tx.setGravity(Gravity.CENTER_VERTICAL);
            tx.setTypeface(null, Typeface.BOLD);

            tx.setText("Group " + (i+1) + ":");
            // The id is the 0-based index that onClick reports.
            tx.setId(i);

            ((ViewGroup) container).addView(tx);
        }
    }

    /**
     * Expands the header at position id - 1 (id is 1-based) and collapses the rest; e.g. id 2 with
     * 4 headers gives child 1 full size and children 0, 2 and 3 zero width, leaving positions 4
     * and 5 alone. An id outside 1 to 6 changes nothing.
     */
    @Override
    public void setChildWeights(int id, LinearLayout parent) {

        // Children 0 to 2 are always reassigned, so the parent must hold at least three children.
        if (id == 1) {
            parent.getChildAt(0).setLayoutParams(fullParams);
            parent.getChildAt(1).setLayoutParams(weightParams);
            parent.getChildAt(2).setLayoutParams(weightParams);
            // Children past the third are touched only if styleTextGroups counted them.
            if (groupCount > 3) {
                parent.getChildAt(3).setLayoutParams(weightParams);
            }
            if (groupCount > 4) {
                parent.getChildAt(4).setLayoutParams(weightParams);
            }
            if (groupCount > 5) {
                parent.getChildAt(5).setLayoutParams(weightParams);
            }
        }

        if (id == 2) {
            parent.getChildAt(0).setLayoutParams(weightParams);
            parent.getChildAt(1).setLayoutParams(fullParams);
            parent.getChildAt(2).setLayoutParams(weightParams);
            if (groupCount > 3) {
                parent.getChildAt(3).setLayoutParams(weightParams);
            }
            if (groupCount > 4) {
                parent.getChildAt(4).setLayoutParams(weightParams);
            }
            if (groupCount > 5) {
                parent.getChildAt(5).setLayoutParams(weightParams);
            }
        }

        if (id == 3) {
            parent.getChildAt(0).setLayoutParams(weightParams);
            parent.getChildAt(1).setLayoutParams(weightParams);
            parent.getChildAt(2).setLayoutParams(fullParams);
            if (groupCount > 3) {
                parent.getChildAt(3).setLayoutParams(weightParams);
            }
            if (groupCount > 4) {
                parent.getChildAt(4).setLayoutParams(weightParams);
            }
            if (groupCount > 5) {
                parent.getChildAt(5).setLayoutParams(weightParams);
            }
        }

        if (id == 4) {
            parent.getChildAt(0).setLayoutParams(weightParams);
            parent.getChildAt(1).setLayoutParams(weightParams);
            parent.getChildAt(2).setLayoutParams(weightParams);
            if (groupCount > 3) {
                parent.getChildAt(3).setLayoutParams(fullParams);
            }
            if (groupCount > 4) {
                parent.getChildAt(4).setLayoutParams(weightParams);
            }
            if (groupCount > 5) {
                parent.getChildAt(5).setLayoutParams(weightParams);
            }
        }

        if (id == 5) {
            parent.getChildAt(0).setLayoutParams(weightParams);
            parent.getChildAt(1).setLayoutParams(weightParams);
            parent.getChildAt(2).setLayoutParams(weightParams);
            // Child 3 is set without a guard, so id 5 needs at least five children.
            parent.getChildAt(3).setLayoutParams(weightParams);
            parent.getChildAt(4).setLayoutParams(fullParams);
            if (groupCount > 5) {
                parent.getChildAt(5).setLayoutParams(weightParams);
            }
        }

        // id 6 sets all six children without guards, so it needs six.
        if (id == 6) {
            parent.getChildAt(0).setLayoutParams(weightParams);
            parent.getChildAt(1).setLayoutParams(weightParams);
            parent.getChildAt(2).setLayoutParams(weightParams);
            parent.getChildAt(3).setLayoutParams(weightParams);
            parent.getChildAt(4).setLayoutParams(weightParams);
            parent.getChildAt(5).setLayoutParams(fullParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the header's 0-based index set in styleTextGroups.
        callback.onButtonClicked(v.getId());
    }
}
