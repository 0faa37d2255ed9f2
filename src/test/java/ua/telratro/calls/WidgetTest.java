/*
 * Places widgets in Robolectric's AppWidgetManager through AppStart and checks what a host would
 * show and do. That covers the list rows built from stored contacts, the group buttons and their
 * colours, the intents a tap on a row starts, and the job and alarm scheduled when a widget kind
 * is enabled. Preference keys join the widget kind and the group number, for example
 * CallsType2X3_1 for the small widget's group 1. Each read goes through rows, which first idles
 * the main looper so that broadcasts from earlier clicks and updates have reached the providers.
 */
package ua.telratro.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.telratro.calls.host.AppStart.placeWidget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ua.telratro.calls.helpers.WidgetUtils;
import ua.telratro.calls.host.AppStart;

/** The widgets' jobs, from a placed widget as the host shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends TestSupport {

    /**
     * After idling, the widget is inflated at 300 by 1000. That height decides how many list rows
     * are laid out as children for getChildAt.
     */
    private View rows(int widgetId) throws Exception {
        ShadowLooper.idleMainLooper();
        return AppStart.showRows(widgetId, 300, 1000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View widget, int id) {
        return ((ColorDrawable) widget.findViewById(id).getBackground()).getColor();
    }

    private void tapFirstRow(int widgetId) throws Exception {
        ListView list = rows(widgetId).findViewById(R.id.lvList);
        // The row's fill-in click is handled by a broadcast, so the looper is idled before any
        // started activity or toast is checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsTheGroupsContactsInPlaceOrderPaddedWithBlankRows() throws Exception {
        // Group 1 of the small widget gets two contacts at places 2 and 1. Group 2 and the big
        // widget get one each.
        database.insertContact("Olena Koval", "+380501112233", "1", "1", 2, null, "2X3");
        database.insertContact("iryna Bondar", "+380931112244", "3", "1", 1, AppStart.photo(60, 40, Color.BLUE), "2X3");
        database.insertContact("Andriy Melnyk", "+380671234567", "2", "2", 1, null, "2X3");
        database.insertContact("Taras Shevchuk", "+380631234567", "4", "1", 1, null, "2X3BIG");
        // As a launcher that inflates each full update anew, as it does from the stored views.
        shadowOf(AppWidgetManager.getInstance(context)).setAlwaysRecreateViewsDuringUpdate(true);
        int small = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        int big = placeWidget(WidgetContacts2x3big.class, R.layout.main2x3big);
        WidgetUtils.updateAllWidgets(context);

        ListView list = rows(small).findViewById(R.id.lvList);
        // The group's two contacts are padded with blank rows to 12 for the small widget. The big
        // widget is padded to 10.
        assertEquals(12, list.getAdapter().getCount());
        // Rows follow the stored place, not the name. Names are shown lower-cased, and their first
        // letter is shown upper-cased beside them.
        assertEquals("iryna bondar", text(list.getChildAt(0), R.id.textName));
        assertEquals("I", text(list.getChildAt(0), R.id.textNamelitter));
        assertEquals("olena koval", text(list.getChildAt(1), R.id.textName));
        assertEquals("", text(list.getChildAt(2), R.id.textName));
        // A stored photo is cut to a circle: its colour is at the centre and the corner at 2,2 is
        // transparent.
        Bitmap photo = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.imageFoto)).getDrawable()).getBitmap();
        assertTrue(near(Color.BLUE, photo.getPixel(180, 180)));
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
        Bitmap peoples = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.imageFoto)).getDrawable()).getBitmap();
        // A contact without a photo gets a grey placeholder instead.
        assertTrue(near(0xFF9E9E9E, peoples.getPixel(180, 180)));
        assertEquals(0xFFCDCCC7, background(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(small), R.id.btn_group_1));

        ListView bigList = rows(big).findViewById(R.id.lvList);
        assertEquals(10, bigList.getAdapter().getCount());
        // The big widget lists only its own kind's contacts.
        assertEquals("taras shevchuk", text(bigList.getChildAt(0), R.id.textName));
        assertEquals("", text(bigList.getChildAt(1), R.id.textName));
    }

    @Test
    public void groupButtonsSwitchTheGroupUpToTheStoredCount() throws Exception {
        prefs.edit().putInt("BKG2X3", 0xFF336699).commit();
        database.insertContact("Olena Koval", "+380501112233", "1", "1", 1, null, "2X3");
        database.insertContact("Andriy Melnyk", "+380671234567", "2", "2", 1, null, "2X3");
        int widgetId = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        WidgetUtils.updateAllWidgets(context);

        // Tapping group 2 saves it as the current group and lists that group's contacts. Its
        // button takes the stored background colour, the other button turns white, and group 3's
        // button stays hidden.
        rows(widgetId).findViewById(R.id.btn_group_2).performClick();
        View widget = rows(widgetId);
        assertEquals("2", prefs.getString("CurGroup2x3", null));
        assertEquals("andriy melnyk", text(((ListView) widget.findViewById(R.id.lvList)).getChildAt(0), R.id.textName));
        assertEquals(0xFF336699, background(widget, R.id.btn_group_2));
        assertEquals(Color.WHITE, background(widget, R.id.btn_group_1));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.bkg_group_3).getVisibility());

        // With the count still at 2, tapping group 3 is ignored.
        widget.findViewById(R.id.btn_group_3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", prefs.getString("CurGroup2x3", null));

        prefs.edit().putInt("GroupCountSmall", 3).putInt("GroupCountBig", 3).commit();
        WidgetUtils.updateAllWidgets(context);
        // A new process starts with the providers' static counts at their defaults.
        ReflectionHelpers.setStaticField(WidgetContacts2x3.class, "groupCount", 2);
        ReflectionHelpers.setStaticField(WidgetContacts2x3big.class, "groupCount", 2);
        // The big provider switches to group 3 even though its static count was reset to 2, so it
        // takes the count from the preferences.
        context.sendBroadcast(new Intent("ReceiverGroup3").setClass(context, WidgetContacts2x3big.class));
        ShadowLooper.idleMainLooper();
        assertEquals("3", prefs.getString("CurGroup2x3BIG", null));
        rows(widgetId).findViewById(R.id.btn_group_3).performClick();
        widget = rows(widgetId);
        assertEquals("3", prefs.getString("CurGroup2x3", null));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.bkg_group_3).getVisibility());
        assertEquals(0xFF336699, background(widget, R.id.btn_group_3));
    }

    @Test
    public void tapOnContactCallsOnTheGroupsSimOnlyWithCallPermission() throws Exception {
        database.insertContact("Olena Koval", "+380501112233", "1", "1", 1, null, "2X3");
        // SIM 2 stored for group 1 becomes a zero-based simSlot of 1 in the call intent.
        prefs.edit().putInt("SimNumber2X3_1", 2).commit();
        int widgetId = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        WidgetUtils.updateAllWidgets(context);

        // Without CALL_PHONE no activity starts, and only a warning toast is shown.
        tapFirstRow(widgetId);
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(context.getString(R.string.warning_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        tapFirstRow(widgetId);
        Intent call = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+380501112233", call.getDataString());
        assertEquals(1, call.getIntExtra("simSlot", -1));
        // The provider is registered as not exported, so only the system and this app can send it
        // broadcasts.
        assertFalse(context.getPackageManager().getReceiverInfo(new ComponentName(context, WidgetContacts2x3.class), 0).exported);
    }

    @Test
    public void tapOnContactSendsSms() throws Exception {
        database.insertContact("Andriy Melnyk", "+380671234567", "2", "1", 1, null, "2X3BIG");
        // Type 1 makes a tap open an SMS to the number instead of calling it.
        prefs.edit().putInt("CallsType2X3BIG_1", 1).commit();
        int widgetId = placeWidget(WidgetContacts2x3big.class, R.layout.main2x3big);
        WidgetUtils.updateAllWidgets(context);

        tapFirstRow(widgetId);
        Intent sms = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+380671234567", sms.getDataString());
    }

    @Test
    public void tapOnContactOpensWhatsAppOrViberOnlyWhenInstalled() throws Exception {
        database.insertContact("Olena Koval", "+380501112233", "1", "1", 1, null, "2X3");
        database.insertContact("Andriy Melnyk", "+380671234567", "2", "2", 1, null, "2X3");
        // Group 1 uses type 2 and group 2 uses type 3. Each type needs its app's package to be
        // installed.
        prefs.edit().putInt("CallsType2X3_1", 2).putInt("CallsType2X3_2", 3).commit();
        int widgetId = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        WidgetUtils.updateAllWidgets(context);

        // While the package is missing, the tap only toasts and starts nothing.
        tapFirstRow(widgetId);
        assertEquals("WhatsApp is not Installed", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        tapFirstRow(widgetId);
        Intent whatsApp = shadowOf(context).getNextStartedActivity();
        assertEquals("smsto:+380501112233@s.whatsapp.net", whatsApp.getDataString());
        assertEquals("com.whatsapp", whatsApp.getPackage());

        rows(widgetId).findViewById(R.id.btn_group_2).performClick();
        tapFirstRow(widgetId);
        assertEquals("Viber is not Installed", ShadowToast.getTextOfLatestToast());
        install("com.viber.voip");
        tapFirstRow(widgetId);
        Intent viber = shadowOf(context).getNextStartedActivity();
        // For type 3 the number goes into the tel uri with its plus encoded as %2B.
        assertEquals("tel:%2B380671234567", viber.getDataString());
        assertEquals("com.viber.voip.WelcomeActivity", viber.getComponent().getClassName());
        // A single tap starts just one activity.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /**
     * Registers a minimal PackageInfo, so the package manager reports the package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void settingsButtonOpensThatWidgetsConfigureScreen() throws Exception {
        int small = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        int big = placeWidget(WidgetContacts2x3big.class, R.layout.main2x3big);
        WidgetUtils.updateAllWidgets(context);

        // Each widget kind's settings button opens its own configure screen.
        rows(small).findViewById(R.id.btn_settings).performClick();
        assertEquals(WidgetPreferences2x3.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        rows(big).findViewById(R.id.btn_settings).performClick();
        assertEquals(WidgetPreferences2x3big.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enablingSchedulesTheJobAndAlarmThatRedrawFromGroupOne() throws Exception {
        prefs.edit().putInt("BKG2X3BIG", 0xFF336699).commit();
        int widgetId = placeWidget(WidgetContacts2x3big.class, R.layout.main2x3big);
        // Enabling the big widget kind schedules a periodic job and a repeating alarm.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(context, WidgetContacts2x3big.class)));
        ShadowLooper.idleMainLooper();

        // The job has id 110, runs MJobScheduler every 15 minutes and is persisted.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(110, job.getId());
        assertEquals(MJobScheduler.class.getName(), job.getService().getClassName());
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isPersisted());

        MJobScheduler service = Robolectric.setupService(MJobScheduler.class);
        // The job finishes within onStartJob and returns false. The redraw it performs keeps the
        // widget working, so group 2 then takes the stored colour.
        assertFalse(service.onStartJob(null));
        rows(widgetId).findViewById(R.id.btn_group_2).performClick();
        assertEquals(0xFF336699, background(rows(widgetId), R.id.btn_group_2));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        // Firing the alarm, which repeats every 30 minutes, resets the big widget to group "1" and
        // redraws it with the stored colour.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("1", prefs.getString("CurGroup2x3BIG", null));
        assertEquals(0xFF336699, background(rows(widgetId), R.id.btn_group_1));
    }
}
