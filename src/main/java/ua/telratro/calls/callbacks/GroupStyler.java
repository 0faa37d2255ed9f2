/*
 * Operations for adding styled text group headers to a container and adjusting their layout
 * widths.
 */
package ua.telratro.calls.callbacks;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

public interface GroupStyler {
    void styleTextGroups(int groupCount, SharedPreferences preferences, SharedPreferences.Editor editor);
    void setChildWeights(int groupCount, LinearLayout container);
}
