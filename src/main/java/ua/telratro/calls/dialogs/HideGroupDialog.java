/*
 * Shows a dialog with no title that asks the user to confirm hiding a group tab, and reports it
 * through a Refresher. Each show call builds a new Dialog from dialog_hide_group. The activate
 * button calls onRefresh with the given groupId and then dismisses, while the cancel button and
 * the close icon only dismiss.
 */
package ua.telratro.calls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import ua.telratro.calls.R;
import ua.telratro.calls.callbacks.Refresher;

public class HideGroupDialog {

	// диалоговое окно на скрытие вкладки
	private Button activateButton, cancelButton;
	private Activity activity;

	public void show(Activity activity, final Refresher refresher,
			final int groupId) {
		this.activity = activity;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Убрать заголовок
		dialog.setContentView(R.layout.dialog_hide_group); // Какое окно будет

		// Делаем наше окно и кнопки функциональными
		activateButton = dialog.findViewById(R.id.buttonActivate);
		cancelButton = dialog.findViewById(R.id.buttonCancel);

		activateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before dismissal and only for this button; a null refresher throws here.
				refresher.onRefresh(groupId);
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageView closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
