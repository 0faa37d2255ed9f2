/*
 * Shows an HSV color picker in an AlertDialog and reports the result to a ColorPickerListener. The
 * constructor fills the shared hsv array from the starting color, inflates the layout and sets up
 * two touch handlers. The vertical hue strip writes hsv[0], and the saturation/value square writes
 * hsv[1] and hsv[2]. After each touch, the matching cursor is moved through its layout margins and
 * the new-color swatch is repainted from hsv, while the old-color swatch keeps the starting color.
 * Callers construct the dialog, then call show.
 */
package ua.telratro.calls.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ua.telratro.calls.R;

public class ColorPickerDialog {
	
	/**
	 * May be null; every callback checks it before use.
	 */
	final ColorPickerListener listener;

	final AlertDialog dialog;

	final View viewHue;

	final ColorKotak viewSatBri;

	final ImageView cursor;

	final View oldColor;

	final View newColor;

	final ImageView target;

	final ViewGroup mContainer;

	/**
	 * Hue in degrees [0, 360), then saturation and value in [0, 1]; both touch handlers write it,
	 * and getColor and both cursor updaters read it.
	 */
	final float[] hsv = new float[3];

	public ColorPickerDialog(Context context, int color,
			ColorPickerListener listener) {
		this.listener = listener;

		Color.colorToHSV(color, hsv);

		final View view = LayoutInflater.from(context).inflate(R.layout.color_dialog,null);

		viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		viewSatBri = view.findViewById(R.id.ambilwarna_viewSatBri);
		cursor = view.findViewById(R.id.ambilwarna_cursor);
		oldColor = view.findViewById(R.id.ambilwarna_warnaLama);
		newColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		target = view.findViewById(R.id.ambilwarna_target);
		mContainer = view
				.findViewById(R.id.ambilwarna_viewContainer);

		// Seeds the square with the starting hue so its gradient is right before any touch.
		viewSatBri.setHue(getHue());
		oldColor.setBackgroundColor(color);
		newColor.setBackgroundColor(color);

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Down, move and up all return true so the strip keeps receiving the rest of the
				// gesture; any other action returns false.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					if (y < 0.f)
						y = 0.f;
					// A touch below the strip is pulled just inside it, giving a tiny positive hue
					// instead of exactly 0.
					if (y > viewHue.getMeasuredHeight()) {
						y = viewHue.getMeasuredHeight() - 0.001f;
					}
					// The top of the strip maps to 360 and the bottom to 0: with a 300-pixel
					// strip, y = 75 gives 360 - 1.2 * 75 = 270.
					float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
					// A touch at the very top gives 360, which is folded to 0 to keep the hue
					// below 360.
					if(hue == 360f){
						hue = 0f;
					}
					setHue(hue);

					// update view
					viewSatBri.setHue(getHue());
					updateHueCursor();
					newColor.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					
					float x = event.getX();
					float y = event.getY();

					// Clamping to the square keeps saturation and value within [0, 1].
					if (x < 0.f)
						x = 0.f;
					if (x > viewSatBri.getMeasuredWidth())
						x = viewSatBri.getMeasuredWidth();
					if (y < 0.f)
						y = 0.f;
					if (y > viewSatBri.getMeasuredHeight())
						y = viewSatBri.getMeasuredHeight();

					// Saturation rises left to right and value falls top to bottom: in a 200 by
					// 200 square, x = 50 and y = 150 give 0.25 and 0.25.
					setSaturation(1.f / viewSatBri.getMeasuredWidth() * x);
					setValue(1.f - (1.f / viewSatBri.getMeasuredHeight() * y));

					// update view
					updateSatBriCursor();
					newColor.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		dialog = new AlertDialog.Builder(context)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onColorSelected(ColorPickerDialog.this, getColor());
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling without the buttons, such as with the Back key, also reaches
					// onCancel.
					public void onCancel(DialogInterface dialog) {
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
						}
					}
				}).create();

		dialog.setView(view, 0, 0, 0, 0);

		// place the cursors once the views have been measured
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// This runs after the first layout, when measured sizes and positions are
					// known; before that they are 0. It removes itself so it runs only once.
					public void onGlobalLayout() {
						updateHueCursor();
						updateSatBriCursor();
						view.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	private void setHue( float hue ) {
		hsv[0] = hue;
	}

	private void setSaturation( float sat ) {
		hsv[1] = sat;
	}

	private void setValue( float val ) {
		hsv[2] = val;
	}

	/**
	 * Builds an opaque color from hsv, so any alpha in the starting color is lost.
	 */
	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	private float getHue() {
		return hsv[0];
	}

	private float getSaturation() {
		return hsv[1];
	}

	private float getValue() {
		return hsv[2];
	}

	protected void updateHueCursor() {

		// This is the inverse of the touch mapping: a height of 300 and a hue of 270 give y = 300
		// - 270 * 300 / 360 = 75. Hue 0 would land on the bottom edge, so it is moved to the top,
		// where a touch sets 0.
		float y = viewHue.getMeasuredHeight() - getHue()
				* viewHue.getMeasuredHeight() / 360.f;
		if( y == viewHue.getMeasuredHeight() ) {
			y = 0.f;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		// Margins are measured inside the container's padding, so the padding is subtracted; half
		// the cursor size is also subtracted to center the cursor on the strip edge and on y.
		layoutParams.leftMargin = (int) (viewHue.getLeft()
				- Math.floor(cursor.getMeasuredWidth() / 2) - mContainer
				.getPaddingLeft());
		layoutParams.topMargin = (int) (viewHue.getTop() + y
				- Math.floor(cursor.getMeasuredHeight() / 2) - mContainer
				.getPaddingTop());
		cursor.setLayoutParams(layoutParams);

	}

	protected void updateSatBriCursor() {

		// Saturation 0.25 and value 0.25 in a 200 by 200 square give x = 50 and y = 150, the same
		// point that produced them.
		float x = getSaturation() * viewSatBri.getMeasuredWidth();
		float y = (1.f - getValue()) * viewSatBri.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
		layoutParams.leftMargin = (int) (viewSatBri.getLeft() + x
				- Math.floor(target.getMeasuredWidth() / 2) - mContainer
				.getPaddingLeft());
		layoutParams.topMargin = (int) (viewSatBri.getTop() + y
				- Math.floor(target.getMeasuredHeight() / 2) - mContainer
				.getPaddingTop());
		target.setLayoutParams(layoutParams);

	}

	public void show() {
		dialog.show();
	}

}
