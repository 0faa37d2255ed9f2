/*
 * Drives the widgets' configure screens under Robolectric as Android opens them for a widget id,
 * and checks the results in the views, the shared preferences and the contacts database that
 * TestSupport resets before each test. Each test opens a screen with openAllowed or openConfigure
 * and acts on it through the helpers here, which click list rows, menu choices and dialog buttons.
 * After each action the main looper is idled so posted work has run before anything is asserted.
 * Both lists hand out cursors as their items, so names reads one column from every row. Stored
 * contacts are keyed by widget kind and group, which is why storedPhoto queries "2X3" group "1".
 */
package ua.telratro.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.telratro.calls.host.AppStart.openConfigure;
import static ua.telratro.calls.host.AppStart.placeWidget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ua.telratro.calls.host.AppStart;

/** The configure screen's jobs, as Android opens it for a widget id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigureTest extends TestSupport {

    @Before
    public void addContacts() {
        AppStart.addContacts(context);
    }

    /**
     * Walks the adapter row by row and reads the named column. A list with no adapter yet gives an
     * empty list instead of throwing, and the refused-permission case relies on that to get a size
     * of 0.
     */
    private static List<String> names(ListView list, String column) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A cursor adapter's item is its one cursor moved to row i, so the value has to be
            // read before the next getItem moves it again.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndexOrThrow(column)));
        }
        return names;
    }

    /**
     * listView1 lists the phone's contacts under the provider's display_name column.
     */
    private static List<String> contacts(Activity activity) {
        return names((ListView) activity.findViewById(R.id.listView1), "display_name");
    }

    /**
     * listView2 lists the contacts stored for the current group, under the database's name column.
     */
    private static List<String> stored(Activity activity) {
        return names((ListView) activity.findViewById(R.id.listView2), "name");
    }

    /**
     * With a null view, performItemClick still calls the screen's item listener with the position
     * and the row id, just as a tap on that row would.
     */
    private static void pick(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView1);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the stored contact's menu, checks one choice and applies it. */
    private static void menu(Activity activity, int position, int choice) {
        // A tap on a stored contact opens the move, delete and photo menu as an AlertDialog.
        ListView list = activity.findViewById(R.id.listView2);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(choice);
        // In this menu the negative button is the one that carries out the checked choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Change photo from the menu, allowing storage, then one of the photo choices. */
    private static void photoChoice(Activity activity, int position, int item) {
        // Changing a photo asks for storage access first, so answering true is what lets the list
        // of photo choices appear.
        menu(activity, position, R.id.radio_change_photo);
        AppStart.answerPermissions(activity, true);
        // As the tests use them, item 0 starts the camera, item 1 opens the gallery chooser and
        // item 2 rotates the stored photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the photo blob of the first row in group "1" of the small widget whose name matches.
     * It returns null both when no row matches and when the matching row holds no photo.
     */
    private byte[] storedPhoto(String name) {
        Cursor rows = database.queryByGroup("2X3", "1");
        while (rows.moveToNext()) {
            if (rows.getString(rows.getColumnIndexOrThrow("name")).equals(name)) {
                return rows.getBlob(rows.getColumnIndexOrThrow("foto_image"));
            }
        }
        return null;
    }

    @Test
    public void opensThroughThePermissionChainAndListsContactsWithANumberByName() {
        // Opens without answering, so the request with code 200 is the first one asked for.
        WidgetPreferences2x3 refused = openConfigure(WidgetPreferences2x3.class, 7);
        assertEquals(200, shadowOf(refused).getLastRequestedPermission().requestCode);
        // Refusing that request leads to a second one, code 100, for READ_CONTACTS alone.
        AppStart.answerPermissions(refused, false);
        assertEquals(100, shadowOf(refused).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        // Both warnings are toasted, and warning_permission_1 comes last.
        assertTrue(ShadowToast.showedToast(context.getString(R.string.warning_permission_2)));
        assertEquals(context.getString(R.string.warning_permission_1), ShadowToast.getTextOfLatestToast());
        // While contacts access is refused, listView1 gets no rows, or no adapter at all.
        assertEquals(0, contacts(refused).size());

        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        // Once access is allowed, the three sample contacts are listed, sorted by display name.
        assertEquals(Arrays.asList("Andriy Melnyk", "Iryna Bondar", "Olena Koval"), contacts(activity));
        // While the group holds no stored contact, the screen opens the hint dialog at its group
        // prompt.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(context.getString(R.string.prompt_dialog_group),
                ((TextView) hint.findViewById(R.id.promptText)).getText().toString());

        hint.dismiss();
        // With a contact now stored in group 1, reopening shows no new hint. The latest dialog is
        // therefore still the one dismissed above.
        database.insertContact("Olena Koval", "+380501112233", "1", "1", 1, null, "2X3");
        openAllowed(WidgetPreferences2x3.class, 7);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFiltersByPartOfTheNameAndClearCollapsesThePanel() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        EditText search = activity.findViewById(R.id.edit_search);
        // Typing "ko" matches a part of one name regardless of case, which leaves a single
        // contact.
        search.setText("ko");
        // Android requeries the managed cursors when the screen comes back, and a closed one throws.
        for (Cursor managed : shadowOf(activity).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
        assertEquals(Arrays.asList("Olena Koval"), contacts(activity));
        // Picking a contact expands the bottom panel to the full height.
        pick(activity, 0);
        ViewGroup panel = activity.findViewById(R.id.layout_bottom);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, panel.getLayoutParams().height);

        ((ViewGroup) search.getParent()).getChildAt(1).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, contacts(activity).size());
        assertEquals(0, panel.getLayoutParams().height);
    }

    @Test
    public void pickShowsTheContactsNameNumbersAndPhoto() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        pick(activity, 0);
        assertEquals("Andriy Melnyk", text(activity, R.id.text_info));
        // text_id shows the contact's id from the phone's contacts, not a list position.
        assertEquals("2", text(activity, R.id.text_id));
        Spinner numbers = activity.findViewById(R.id.spinner_fone);
        // This contact has two spinner entries, and position 1 holds its phone number.
        assertEquals(2, numbers.getCount());
        assertEquals("+380441234567", numbers.getItemAtPosition(1));

        pick(activity, 1);
        assertEquals("Iryna Bondar", text(activity, R.id.text_info));
        // The second contact's photo is shown cut to a circle. The centre pixel keeps the
        // picture's colour, within near's tolerance of 8 per channel, while the corner at 2,2 is
        // fully transparent.
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_for_foto)).getDrawable()).getBitmap();
        assertTrue(near(Color.rgb(30, 136, 229), photo.getPixel(180, 180)));
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
    }

    @Test
    public void addStoresThePickedContactAtTheEndOfTheGroup() {
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);
        // Add does nothing before a contact has been picked.
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals(0, stored(activity).size());

        pick(activity, 0);
        ((Spinner) activity.findViewById(R.id.spinner_fone)).setSelection(1);
        activity.findViewById(R.id.imageButton).performClick();
        pick(activity, 1);
        activity.findViewById(R.id.imageButton).performClick();

        // Each add appends after the group's last stored contact, so the stored order follows the
        // order of the adds.
        assertEquals(Arrays.asList("Andriy Melnyk", "Iryna Bondar"), stored(activity));
        assertEquals(Arrays.asList("+380441234567", "+380931112244"),
                names((ListView) activity.findViewById(R.id.listView2), "fone"));
        // A contact without a photo is stored with a null blob. One with a photo is stored scaled
        // to 120 pixels wide.
        assertNull(storedPhoto("Andriy Melnyk"));
        Bitmap photo = BitmapFactory.decodeByteArray(storedPhoto("Iryna Bondar"), 0, storedPhoto("Iryna Bondar").length);
        assertEquals(120, photo.getWidth());

        // Upgrading the database from version 1 to 2 leaves no stored contacts in the group.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertEquals(0, database.queryByGroup("2X3", "1").getCount());
    }

    @Test
    public void menuMovesUpAndDownAndDeletes() {
        // A, B and C are stored in group 1 at places 1, 2 and 3.
        database.insertContact("A", "1", "1", "1", 1, null, "2X3");
        database.insertContact("B", "2", "2", "1", 2, null, "2X3");
        database.insertContact("C", "3", "3", "1", 3, null, "2X3");
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);

        // Moving up at row 2 swaps C with B, giving A, C, B. Moving up at row 0 changes nothing.
        menu(activity, 2, R.id.radio_move_up);
        assertEquals(Arrays.asList("A", "C", "B"), stored(activity));
        menu(activity, 0, R.id.radio_move_up);
        assertEquals(Arrays.asList("A", "C", "B"), stored(activity));
        // Moving down at row 0 swaps C and A, giving C, A, B. Moving down at the last row changes
        // nothing.
        menu(activity, 0, R.id.radio_move_down);
        assertEquals(Arrays.asList("C", "A", "B"), stored(activity));
        menu(activity, 2, R.id.radio_move_down);
        assertEquals(Arrays.asList("C", "A", "B"), stored(activity));
        // Deleting row 1 removes A, and the order of the rest is kept.
        menu(activity, 1, R.id.radio_delete_contact);
        assertEquals(Arrays.asList("C", "B"), stored(activity));
    }

    @Test
    public void photoComesFromCameraOrGalleryAndRotates() {
        database.insertContact("A", "1", "1", "1", 1, null, "2X3");
        database.insertContact("B", "2", "2", "1", 2, AppStart.photo(100, 50, Color.RED), "2X3");
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, 7);

        // Rotating when A has no photo only toasts warning_photo_empty.
        photoChoice(activity, 0, 2);
        assertEquals(context.getString(R.string.warning_photo_empty), ShadowToast.getTextOfLatestToast());

        photoChoice(activity, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // The camera returns its picture in the "data" extra. The 200 by 100 shot is stored as a
        // 100 by 100 square and keeps its green centre.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        Bitmap saved = BitmapFactory.decodeByteArray(storedPhoto("A"), 0, storedPhoto("A").length);
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertTrue(near(Color.GREEN, saved.getPixel(50, 50)));

        // Rotating B's 100 by 50 photo stores it as 50 by 100. The screen then finishes and starts
        // itself again with extra "group" set to 1.
        photoChoice(activity, 1, 2);
        Bitmap rotated = BitmapFactory.decodeByteArray(storedPhoto("B"), 0, storedPhoto("B").length);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertTrue(activity.isFinishing());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetPreferences2x3.class.getName(), reopened.getComponent().getClassName());
        assertEquals(1, reopened.getIntExtra("group", 0));

        WidgetPreferences2x3 again = openAllowed(WidgetPreferences2x3.class, 7);
        photoChoice(again, 0, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // A gallery result with no data leaves A's photo as it was and the screen stays open.
        shadowOf(again).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertTrue(near(Color.GREEN, BitmapFactory.decodeByteArray(storedPhoto("A"), 0, storedPhoto("A").length).getPixel(50, 50)));
        assertFalse(again.isFinishing());
        Uri picture = Uri.parse("content://media/external/images/1");
        // A result that carries a picture uri replaces the photo, stores it 100 pixels wide and
        // finishes the screen.
        shadowOf(again).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        saved = BitmapFactory.decodeByteArray(storedPhoto("A"), 0, storedPhoto("A").length);
        assertEquals(100, saved.getWidth());
        // Robolectric's MediaStore hands back a picture of its own for any uri, not the stream's.
        assertFalse(near(Color.GREEN, saved.getPixel(50, 50)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void actionTypeAndSimAreSavedPerGroup() {
        // With two SIMs reported, the SIM row is shown and begins at SIM 1.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        WidgetPreferences2x3big activity = openAllowed(WidgetPreferences2x3big.class, 5);
        ViewGroup sims = activity.findViewById(R.id.layout_for_sims);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, sims.getLayoutParams().height);
        assertEquals("SIM 1", text(activity, R.id.text_phone_sim));

        // The chosen SIM is saved at once under a key made of the widget kind and the group
        // number, here group 1.
        activity.findViewById(R.id.layout_sim_2).performClick();
        assertEquals(2, prefs.getInt("SimNumber2X3BIG_1", 0));
        assertEquals("SIM 2", text(activity, R.id.text_phone_sim));

        // The layoutViber type collapses the SIM row.
        activity.findViewById(R.id.layoutViber).performClick();
        assertEquals(0, sims.getLayoutParams().height);
        ((ViewGroup) activity.findViewById(R.id.top_tap)).getChildAt(1).performClick();
        assertEquals(3, prefs.getInt("CallsType2X3BIG_1", 0));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, sims.getLayoutParams().height);

        activity.findViewById(R.id.layoutSms).performClick();
        // Save stores the current group's type, 1 for layoutSms, and its SIM, which defaults to 1.
        // Group 1's saved type is left unchanged.
        activity.findViewById(R.id.button_save).performClick();
        assertEquals(1, prefs.getInt("CallsType2X3BIG_2", 0));
        assertEquals(3, prefs.getInt("CallsType2X3BIG_1", 0));
        assertEquals(1, prefs.getInt("SimNumber2X3BIG_2", 0));
    }

    @Test
    public void saveReturnsTheWidgetIdAndRedrawsTheWidgets() throws Exception {
        int widgetId = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        WidgetPreferences2x3 activity = openAllowed(WidgetPreferences2x3.class, widgetId);
        // Without a second SIM set up in this test, the SIM row stays collapsed.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_for_sims)).getLayoutParams().height);
        activity.findViewById(R.id.button_save).performClick();

        assertTrue(activity.isFinishing());
        // The result carries the widget id back, as Android expects from a configure screen before
        // it keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Save stores the default background 0xFFCDCCC7 and redraws the placed widget, whose group
        // 1 button then shows that colour.
        assertEquals(0xFFCDCCC7, prefs.getInt("BKG2X3", 0));
        assertEquals(0xFFCDCCC7, ((ColorDrawable) AppStart.showRows(widgetId, 300, 600)
                .findViewById(R.id.btn_group_1).getBackground()).getColor());
    }
}
