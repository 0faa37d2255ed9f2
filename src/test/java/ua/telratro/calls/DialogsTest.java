/*
 * Checks the dialogs that the small and big configure screens open: adding and hiding a group from
 * the tab row, the colour picker behind the background panel, and the step-by-step hint. A tab's
 * state is read from the first pixel of its bitmap background. Picker touches are single
 * ACTION_DOWN events at view coordinates. Outcomes are checked in the shared preferences and in
 * the database that TestSupport resets, and each dialog is reached as the latest one shown.
 */
package ua.telratro.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.telratro.calls.host.AppStart;

/** The group, colour and hint dialogs that the configure screen opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest extends TestSupport {

    /**
     * The background colours tabColour reads: PRESSED for the selected tab and NOT_PRESSED for the
     * others.
     */
    private static final int PRESSED = 0xFFFFCA28;
    private static final int NOT_PRESSED = 0xFFE0E0E0;

    @Before
    public void addContacts() {
        AppStart.addContacts(context);
    }

    /**
     * Each tab is a group whose first child carries the bitmap background. Its pixel at 0,0 gives
     * the tab's colour.
     */
    private static int tabColour(ViewGroup tabs, int index) {
        View content = ((ViewGroup) tabs.getChildAt(index)).getChildAt(0);
        return ((BitmapDrawable) content.getBackground()).getBitmap().getPixel(0, 0);
    }

    /**
     * Only a down event is sent, with no move or up after it, so the test relies on the picker
     * views reacting to the down alone.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void groupIsAddedAfterConfirmAndTheLastGroupHidden() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        ViewGroup tabs = activity.findViewById(R.id.top_tap);
        View hide = activity.findViewById(R.id.layoutFill);
        // Two group tabs plus the tab that adds a group.
        assertEquals(3, tabs.getChildCount());

        tabs.getChildAt(2).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog without writing GroupCountSmall.
        add.findViewById(R.id.buttonCancel).performClick();
        assertFalse(add.isShowing());
        assertFalse(prefs.contains("GroupCountSmall"));

        tabs.getChildAt(2).performClick();
        // Confirming stores a count of 3, selects the new tab and shows the hide control.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonActivate).performClick();
        assertEquals(3, prefs.getInt("GroupCountSmall", 0));
        assertEquals(PRESSED, tabColour(tabs, 2));
        assertEquals(NOT_PRESSED, tabColour(tabs, 0));
        assertEquals(View.VISIBLE, hide.getVisibility());
        ListView contacts = activity.findViewById(R.id.listView1);
        contacts.performItemClick(null, 0, contacts.getAdapter().getItemId(0));
        activity.findViewById(R.id.imageButton).performClick();
        // Adding now stores the contact in group "3", the newly selected group.
        assertEquals(1, database.queryByGroup("2X3", "3").getCount());

        hide.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Closing the confirmation leaves the count at 3.
        confirm.findViewById(R.id.closeBtn).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(3, prefs.getInt("GroupCountSmall", 0));

        hide.performClick();
        // Confirming the hide drops the count back to 2. The row still has three children, the
        // first tab becomes selected and the hide control is hidden again.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonActivate).performClick();
        assertEquals(2, prefs.getInt("GroupCountSmall", 0));
        assertEquals(3, tabs.getChildCount());
        assertEquals(PRESSED, tabColour(tabs, 0));
        assertEquals(View.INVISIBLE, hide.getVisibility());
    }

    @Test
    public void colourPickerGivesTheTouchedColourOnOkAndNothingOnCancel() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        View panel = activity.findViewById(R.id.layoutColorImage);
        // Hue 270 at full saturation and brightness: the colour a touch on the hue bar plus the
        // square's top right corner should give.
        int expected = Color.HSVToColor(new float[]{270f, 1f, 1f});

        panel.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog lay out its views, since the touch points below are taken from
        // their measured sizes.
        ShadowLooper.idleMainLooper();
        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // A touch a quarter of the way down the hue bar is expected to give hue 270.
        touch(hue, 0, hue.getMeasuredHeight() / 4f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel leaves the panel at the default 0xFFCDCCC7.
        assertEquals(0xFFCDCCC7, ((ColorDrawable) panel.getBackground()).getColor());

        panel.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLooper.idleMainLooper();
        hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        touch(hue, 0, hue.getMeasuredHeight() / 4f);
        // The square's top right corner stands for full saturation and full brightness.
        touch(square, square.getMeasuredWidth(), 0);

        Bitmap drawn = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the square again to check its shading for the new hue: white at the top left,
        // black along the bottom and the pure hue at the top right.
        square.draw(new Canvas(drawn));
        assertTrue(near(expected, drawn.getPixel(drawn.getWidth() - 1, 0)));
        assertTrue(near(Color.WHITE, drawn.getPixel(0, 0)));
        assertTrue(near(Color.BLACK, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() - 1)));
        assertTrue(near(expected,
                ((ColorDrawable) dialog.findViewById(R.id.ambilwarna_warnaBaru).getBackground()).getColor()));

        // OK copies the picked colour to the panel, and save then writes it to BKG2X3.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(near(expected, ((ColorDrawable) panel.getBackground()).getColor()));
        activity.findViewById(R.id.button_save).performClick();
        assertTrue(near(expected, prefs.getInt("BKG2X3", 0)));
    }

    @Test
    public void hintStepsThroughItsPromptsAndDontShowAgainKeepsItAway() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        Dialog hint = ShadowDialog.getLatestDialog();
        View next = hint.findViewById(R.id.buttonNextStep);
        // The steps are counted from 1 in the title.
        assertEquals("Step 1.", text(hint, R.id.titleTextResults));

        next.performClick();
        assertEquals("Step 2.", text(hint, R.id.titleTextResults));
        assertEquals(context.getString(R.string.prompt_dialog_type), text(hint, R.id.promptText));
        // On a single-SIM phone step 3 is the last one. The second click therefore leaves the hint
        // there and makes next unclickable.
        next.performClick();
        next.performClick();
        assertEquals("Step 3.", text(hint, R.id.titleTextResults));
        assertEquals(context.getString(R.string.prompt_dialog_contacts), text(hint, R.id.promptText));
        assertFalse(next.isClickable());
        hint.findViewById(R.id.buttonPreviousStep).performClick();
        assertEquals("Step 2.", text(hint, R.id.titleTextResults));

        // Closing swaps the button rows: the prompt buttons collapse to height 0 and the close
        // choices appear.
        hint.findViewById(R.id.closeBtn).performClick();
        assertEquals(0, hint.findViewById(R.id.layoutForPromptButtons).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                hint.findViewById(R.id.layoutForCloseButtons).getLayoutParams().height);
        // "Don't show again" stores isShown as false and dismisses the hint.
        hint.findViewById(R.id.buttonDontShowAgain).performClick();
        assertFalse(hint.isShowing());
        assertFalse(prefs.getBoolean("isShown", true));

        // Reopening the screen shows no new dialog, so the count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        openAllowed(WidgetPreferences2x3.class, 7);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void hintHasASimStepOnDualSimPhones() {
        // With two SIMs the hint gains a SIM step as step 3, and the contacts prompt moves to step
        // 4.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        openAllowed(WidgetPreferences2x3big.class, 5);
        Dialog hint = ShadowDialog.getLatestDialog();
        View next = hint.findViewById(R.id.buttonNextStep);
        next.performClick();
        next.performClick();
        assertEquals("Step 3.", text(hint, R.id.titleTextResults));
        assertEquals(context.getString(R.string.prompt_dialog_sim), text(hint, R.id.promptText));
        assertTrue(next.isClickable());
        next.performClick();
        assertEquals("Step 4.", text(hint, R.id.titleTextResults));
        assertEquals(context.getString(R.string.prompt_dialog_contacts), text(hint, R.id.promptText));

        hint.findViewById(R.id.closeBtn).performClick();
        // "Show again" dismisses the hint and keeps isShown true.
        hint.findViewById(R.id.buttonShowAgain).performClick();
        assertFalse(hint.isShowing());
        assertTrue(prefs.getBoolean("isShown", true));
    }
}
