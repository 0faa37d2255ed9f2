/*
 * Callback notified with the index of a group that changed.
 */
package ua.telratro.calls.callbacks;

public interface GroupChangeListener {
    void onGroupChanged(int groupIndex);
}
