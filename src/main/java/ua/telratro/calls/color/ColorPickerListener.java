/*
 * Callbacks from ColorPickerDialog for cancellation or the chosen color.
 */
package ua.telratro.calls.color;

public interface ColorPickerListener {
	void onCancel(ColorPickerDialog dialog);
	void onColorSelected( ColorPickerDialog dialog, int color );
}
