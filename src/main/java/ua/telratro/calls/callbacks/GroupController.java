/*
 * Operations for building, rebuilding, highlighting and selecting a row of group cells.
 */
package ua.telratro.calls.callbacks;

import android.content.SharedPreferences;

public interface GroupController {
    int highlightGroup(int groupCount, SharedPreferences preferences);
    void buildGroups(int groupCount);
    void selectGroup(int groupIndex);
    void rebuildGroups(int groupCount);
}
