/*
 * Callback that requests a refresh for the given integer id.
 */
package ua.telratro.calls.callbacks;

public interface Refresher {
    void onRefresh(int id);
}
