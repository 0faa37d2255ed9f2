/*
 * Runs a step-by-step hint dialog that the user pages through with previous and next buttons, and
 * that can record in shared preferences that it should not appear again. show builds the dialog so
 * it cannot be cancelled, sets the last step from simAvailable and wires the buttons. changeStep
 * moves the shared currentStep, clamps it and sets the message, button states and numbered title
 * for that step. The close icon does not dismiss: it swaps to a closing view. The dialog closes
 * only through the don't-show-again or show-again button. show must run before changeStep, which
 * uses the views that show finds.
 */
package ua.telratro.calls.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.telratro.calls.R;

public class PromptDialog {

	// диалоговое окно для подсказки
	private String promptMessage;
	private Button previousButton, nextButton, dontShowAgainButton,
			showAgainButton;
	private TextView titleText, promptText;
	private Boolean simAvailable;

	// с помощью shared preferences сохраняем, что подсказку
	// больше не показывать
	private SharedPreferences prefs;
	/**
	 * Key and file name written by the don't-show-again button.
	 */
	private String prefKeyShown = "isShown";
	private String prefsName = "MyPref";

	private Activity activity;

	private LinearLayout promptButtonsLayout, closeButtonsLayout,
			closeButtonLayout, promptTextLayout, closePromptTextLayout;
	/**
	 * hiddenParams collapses a section to zero height; visibleParams gives it full width and its
	 * natural height.
	 */
	private LinearLayout.LayoutParams hiddenParams, visibleParams;

	/**
	 * Steps count from 0 but display from 1, so step 0 shows the prompt name followed by 1.
	 */
	private void updateTitle() {
		titleText.setText(activity.getResources().getString(
				R.string.dialog_prompt_name)
				+ " " + (currentStep + 1) + ".");
	}

	// номер текущего шага
	private int currentStep = 0;
	private int minStep = 0;
	/**
	 * The last step index is 2 without the SIM hint; show raises it to 3 when simAvailable is
	 * true.
	 */
	private int maxStep = 2;

	/**
	 * st is a relative move: -1 or +1 from the buttons.
	 */
	public void changeStep(int st) {
		Log.i("Users current_step 1: ", currentStep + " | ");

		// принимаем шаг и меняем текущий шаг
		currentStep += st;

		// пределы шагов
		if (currentStep < minStep) {
			currentStep = minStep;
		}

		// Clamping makes presses past either end harmless: with maxStep 2, next at step 2 gives 3,
		// which is pulled back to 2.
		if (currentStep > maxStep) {
			currentStep = maxStep;
		}

		Log.i("Users current_step 2: ", currentStep + " | ");

		switch (currentStep) {
		// Step 0 disables only previous; next keeps the clickable state it got on the way back
		// through step 1.
		case 0:
			previousButton.setClickable(false);
			previousButton.setTextColor(activity.getResources().getColor(
					R.color.btn_inactive));
			promptMessage = activity.getResources().getString(
					R.string.prompt_dialog_group);
			break;
		case 1:
			previousButton.setClickable(true);
			previousButton.setTextColor(activity.getResources().getColor(
					R.color.btn_active));
			nextButton.setClickable(true);
			nextButton.setTextColor(activity.getResources().getColor(
					R.color.btn_active));
			promptMessage = activity.getResources().getString(
					R.string.prompt_dialog_type);
			break;
		// With the SIM hint enabled this shows that hint. Otherwise there is no break, so control
		// falls into case 3 and step 2 becomes the final contacts step with next disabled.
		case 2:
			if (simAvailable) {
				nextButton.setClickable(true);
				nextButton.setTextColor(activity.getResources().getColor(
						R.color.btn_active));
				promptMessage = activity.getResources().getString(
						R.string.prompt_dialog_sim);
				break;
			}
		// Reached as step 3 when simAvailable is true, or by fall-through from step 2 when it is
		// false; in both cases this is the last step.
		case 3:
			nextButton.setClickable(false);
			nextButton.setTextColor(activity.getResources().getColor(
					R.color.btn_inactive));
			promptMessage = activity.getResources().getString(
					R.string.prompt_dialog_contacts);
			break;
		default:
			break;
		}

		promptText.setText(promptMessage);
		updateTitle();
	}

	public void show(final Activity activity, Boolean simAvailable) {
		this.activity = activity;
		// метод для начальной установки промпта, а также обработки кликов на
		// кнопках на каждом шаге
		this.simAvailable = simAvailable;
		// simAvailable is unboxed here, so a null value throws; true adds the SIM hint as an extra
		// step.
		if (simAvailable)
			maxStep = 3;

		// Built on each show and used by the close icon to collapse or reveal sections.
		hiddenParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		visibleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final Dialog dialog = new Dialog(activity);

		// prefs - это объект для работы с shared preferences
		prefs = activity.getBaseContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		// Starts on the step 0 text to match currentStep 0; changeStep replaces it later.
		promptMessage = activity.getResources().getString(
				R.string.prompt_dialog_group);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Убрать заголовок
		dialog.setCancelable(false); // Делаем невозможным закрыть окно кнопкой
										// "Назад"
		dialog.setContentView(R.layout.dialog_prompt); // Какое окно будет

		// Делаем наше окно функциональным
		titleText = dialog.findViewById(R.id.titleTextResults);

		// Needs titleText, so it must follow the lookup above.
		updateTitle();

		promptText = dialog.findViewById(R.id.promptText);
		promptText.setText(promptMessage);

		// Добавляем нужные кнопки
		previousButton = dialog.findViewById(R.id.buttonPreviousStep);
		nextButton = dialog.findViewById(R.id.buttonNextStep);
		dontShowAgainButton = dialog
				.findViewById(R.id.buttonDontShowAgain);
		showAgainButton = dialog.findViewById(R.id.buttonShowAgain);

		// кнопка "назад" сначала неактивна
		previousButton.setClickable(false);
		previousButton.setTextColor(activity.getResources().getColor(
				R.color.btn_inactive));

		promptButtonsLayout = dialog
				.findViewById(R.id.layoutForPromptButtons);
		closeButtonsLayout = dialog
				.findViewById(R.id.layoutForCloseButtons);
		closeButtonLayout = dialog
				.findViewById(R.id.loyoutForCloseBtn);
		promptTextLayout = dialog
				.findViewById(R.id.layoutForPromptText);
		closePromptTextLayout = dialog
				.findViewById(R.id.layoutForClosePromptText);

		// Both step buttons delegate to changeStep, whose clamp leaves the step unchanged at
		// either end.
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStep(-1);
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStep(+1);
			}
		});

		dontShowAgainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores false under isShown in MyPref; commit writes synchronously before the
				// dialog closes.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(prefKeyShown, false);
				editor.commit();
				dialog.dismiss();
			}
		});

		showAgainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without writing any preference.
				dialog.dismiss();
			}
		});

		ImageView closeBtn = dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps to the closing view. The hint text, step buttons and the close icon's own
				// layout collapse to zero height, while the closing text and closing buttons
				// expand. Nothing is dismissed.
				promptTextLayout.setLayoutParams(hiddenParams);
				closePromptTextLayout.setLayoutParams(visibleParams);
				promptButtonsLayout.setLayoutParams(hiddenParams);
				closeButtonsLayout.setLayoutParams(visibleParams);
				closeButtonLayout.setLayoutParams(hiddenParams);
			}
		});

		dialog.show();
	}
}
