/*
 * Callback notified with the index of the group cell that was clicked.
 */
package ua.telratro.calls.callbacks;

public interface GroupClickListener {
    void onGroupClicked(int groupIndex);
}
