/*
 * Callback that receives the id of a clicked button.
 */
package ua.telratro.calls.callbacks;

public interface ButtonClickListener {
    void onButtonClicked(int buttonId);
}
