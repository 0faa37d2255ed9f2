/*
 * Shows a dialog with no title that asks the user to confirm a group change, and reports the
 * confirmation to a GroupChangeListener. Each show call builds a new Dialog from dialog_add_group
 * and rebinds the button fields. Only the activate button notifies the listener; the cancel button
 * and the close icon just dismiss.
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
import ua.telratro.calls.callbacks.GroupChangeListener;

public class AddGroupDialog{
	
	// диалоговое окно на подтверждение действия
	private Button activateButton, cancelButton;
	private Activity activity;
	
	public void show (Activity activity, final GroupChangeListener listener, final int groupId){
		this.activity = activity;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Убрать заголовок
		dialog.setContentView(R.layout.dialog_add_group); //Какое окно будет
		
		//Делаем наше окно и кнопки функциональными
		activateButton = dialog.findViewById(R.id.buttonActivate);
		cancelButton = dialog.findViewById(R.id.buttonCancel);
		
		activateButton.setOnClickListener( new OnClickListener() {
			public void onClick(View v){
				// Notifies the listener before dismissing; a null listener throws here on the
				// click.
				listener.onGroupChanged(groupId);
				dialog.dismiss();
			}
		});
		
		cancelButton.setOnClickListener( new OnClickListener() {
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		
		ImageView closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
