/*
 * Drives a home-screen contact widget whose list is split into selectable groups. Broadcasts
 * either launch a call or message for a tapped list item or switch the selected group. Switching
 * rebuilds each instance through updateWidget, which binds the list adapter and the click template
 * and then restyles the group bar via applyLayout. Preferences in "MyPref" are the state the
 * broadcasts share: the group count, the per-group call types, the SIM numbers, the highlight
 * colour and the current group. onEnabled schedules a periodic job and a half-hourly alarm whose
 * broadcast resets the selection to group 1.
 */
package ua.telratro.calls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import ua.telratro.calls.intent.CallLauncher;
import ua.telratro.calls.helpers.WidgetUtils;

public class WidgetContacts2x3 extends AppWidgetProvider {

    /**
     * Set only in onEnabled and not read elsewhere in this class.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    /**
     * Static so that applyLayout and onReceive see the same value. Both reload it from
     * "GroupCountSmall" before using it, so the initial 2 matters only until the first read.
     */
    private static int groupCount = 2;

    /**
     * Builds a fresh view tree for one instance and pushes it. applyLayout runs last and pushes
     * the same tree to every instance of the provider class. That second push is the one that
     * carries the group bar's visibility, SIM labels and highlight.
     */
    public static void updateWidget(Context context, AppWidgetManager widgetManager,
                                    int appWidgetId, int group) {

        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), R.layout.main2x3);
        bindUpdateIntent(rv, context, appWidgetId);
        bindAdapter(rv, context, appWidgetId, group);
        bindClickTemplate(rv, context, appWidgetId);
        widgetManager.updateAppWidget(appWidgetId, rv);
        // Makes the list ask its adapter for fresh items, so rows for the newly selected group
        // replace the old ones even when the host reuses the collection.
        widgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
                R.id.lvList);
        applyLayout(rv, context, WidgetContacts2x3.class, group);
    }

    /**
     * Persists the choice as a string under "CurGroup2x3" and parses it back to an int for
     * WidgetUtils. A non-numeric group would throw NumberFormatException after the commit.
     */
    private void setGroup(Context context, Class<?> cls, String group) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        RemoteViews rv;

        ed = prefs.edit();
        rv = new RemoteViews(context.getPackageName(), R.layout.main2x3);
        ed.putString("CurGroup2x3", group);
        // commit writes synchronously, so the value is on disk before onReceive goes on to rebuild
        // the widgets.
        ed.commit();
        WidgetUtils.applyGroupStyle(rv, context, cls,
                Integer.parseInt(group));

    }

    public static void bindUpdateIntent(RemoteViews rv, Context context,
                                        int appWidgetId) {
        Intent intent = new Intent(context, WidgetContacts2x3.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] widgetIds = {appWidgetId};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // The pending intent is created but not attached to any view
        PendingIntent.getBroadcast(context,
                appWidgetId, intent, 0);
    }

    /**
     * The group number travels to MyService2x3 as the "NumGroup" extra, which is how the list
     * knows which group's rows to supply.
     */
    public static void bindAdapter(RemoteViews rv, Context context,
                                   int appWidgetId, int group) {
        Intent adapter = new Intent(context, MyService2x3.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        adapter.putExtra("NumGroup", group);
        // Intent equality ignores extras, so without a data URI every instance would match the
        // same adapter. Encoding the whole intent, extras included, as its data makes each widget
        // id and group pair distinct.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.lvList, adapter);
    }

    /**
     * Reads everything from "MyPref" and restyles the group bar. It does not reset unrelated
     * views, so it can be called on a tree that updateWidget has already bound.
     */
    public static void applyLayout(RemoteViews rv, Context context,
                                   Class<?> cls, int group) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        ComponentName provider;
        int callsType1, callsType2, callsType3, callsType4, callsType5, callsType6;
        groupCount = prefs.getInt("GroupCountSmall", 2);
        // The checks run in sequence and later ones override earlier ones. For example, a count of
        // 5 first sets slots 3 and 4 visible with 5 and 6 hidden, then the >=5 block shows slot 5.
        // A stored count below 2 matches no branch and leaves the layout's default visibility.
        if (groupCount == 2) {
            rv.setViewVisibility(R.id.bkg_group_3, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }
        if (groupCount == 3) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }
        if (groupCount >= 4) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }
        if (groupCount >= 5) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }
        if (groupCount >= 6) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.VISIBLE);
        }

        // A call type of 0 means a phone call, as the dispatch in onReceive shows. A missing key
        // defaults to that.
        callsType1 = prefs.getInt("CallsType2X3_1", 0);
        callsType2 = prefs.getInt("CallsType2X3_2", 0);
        callsType3 = prefs.getInt("CallsType2X3_3", 0);
        callsType4 = prefs.getInt("CallsType2X3_4", 0);
        callsType5 = prefs.getInt("CallsType2X3_5", 0);
        callsType6 = prefs.getInt("CallsType2X3_6", 0);
        // SIM labels are written only on dual-SIM devices. For example, if slot 3 has call type 0
        // and SimNumber2X3_3 is 2, its label reads "SIM 2". Any other call type clears that label.
        if (WidgetUtils.hasDualSim(context)) {
            rv.setTextViewText(
                    R.id.textSimNumber_1,
                    callsType1 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_1",1) : "");
            rv.setTextViewText(
                    R.id.textSimNumber_2,
                    callsType2 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_2",1) : "");
            rv.setTextViewText(
                    R.id.textSimNumber_3,
                    callsType3 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_3",1) : "");
            rv.setTextViewText(
                    R.id.textSimNumber_4,
                    callsType4 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_4",1) : "");
            rv.setTextViewText(
                    R.id.textSimNumber_5,
                    callsType5 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_5",1) : "");
            rv.setTextViewText(
                    R.id.textSimNumber_6,
                    callsType6 == 0 ? "SIM "
                            + prefs.getInt("SimNumber2X3_6", 1) : "");

        }
        // Each slot's background comes from its call type through WidgetUtils, so changing a
        // group's type changes its look on the next rebuild.
        rv.setInt(
                R.id.bkg_group_1,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType1));
        rv.setInt(
                R.id.bkg_group_2,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType2));
        rv.setInt(
                R.id.bkg_group_3,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType3));
        rv.setInt(
                R.id.bkg_group_4,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType4));
        rv.setInt(
                R.id.bkg_group_5,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType5));
        rv.setInt(
                R.id.bkg_group_6,
                "setBackgroundResource",
                WidgetUtils.backgroundForType(callsType6));

        // Every button gets either a resource id through setBackgroundResource or a raw ARGB int
        // through setBackgroundColor. The method name and its value must change together, or the
        // colour would be read as a resource id.
        String metod1,metod2,metod3,metod4,metod5,metod6;
        int color1,color2,color3,color4,color5,color6;
        metod1 = "setBackgroundResource";
        metod2 = "setBackgroundResource";
        metod3 = "setBackgroundResource";
        metod4 = "setBackgroundResource";
        metod5 = "setBackgroundResource";
        metod6 = "setBackgroundResource";

        color1 = R.color.widget_background;
        color2 = R.color.widget_background;
        color3 = R.color.widget_background;
        color4 = R.color.widget_background;
        color5 = R.color.widget_background;
        color6 = R.color.widget_background;
        // The user-chosen highlight colour for the selected group. When it is unset, the literal
        // default is used.
        int groupColor = prefs.getInt("BKG2X3", 0xffcdccc7);
        // Only the button matching the selected group is highlighted. A group outside 1 to 6
        // leaves every button on the plain resource background.
        if (group == 1) {
            metod1 = "setBackgroundColor";
            color1 = groupColor;
        }
        if (group == 2) {
            metod2 = "setBackgroundColor";
            color2 = groupColor;
        }
        if (group == 3) {
            metod3 = "setBackgroundColor";
            color3 = groupColor;
        }
        if (group == 4) {
            metod4 = "setBackgroundColor";
            color4 = groupColor;
        }
        if (group == 5) {
            metod5 = "setBackgroundColor";
            color5 = groupColor;
        }
        if (group == 6) {
            metod6 = "setBackgroundColor";
            color6 = groupColor;
        }
        rv.setInt(R.id.btn_group_1, metod1, color1);
        rv.setInt(R.id.btn_group_2, metod2, color2);
        rv.setInt(R.id.btn_group_3, metod3, color3);
        rv.setInt(R.id.btn_group_4, metod4, color4);
        rv.setInt(R.id.btn_group_5, metod5, color5);
        rv.setInt(R.id.btn_group_6, metod6, color6);

        // Pushes the tree to every instance of cls, not only to the one being rebuilt.
        provider = new ComponentName(context, cls);
        AppWidgetManager.getInstance(context).updateAppWidget(provider, rv);
    }

    /**
     * One shared template for all list rows. Each row's fill-in intent is merged into it, and
     * onReceive reads the merged extras "CallNumber", "CallsType" and "SimNumber". The template's
     * action routes taps back to this class.
     */
    public static void bindClickTemplate(RemoteViews rv, Context context,
                                         int appWidgetId) {
        Intent intent = new Intent(context, WidgetContacts2x3.class);
        intent.setAction("ReceiverCallSms");
        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        rv.setPendingIntentTemplate(R.id.lvList, pendingIntentTemplate);
    }

    /**
     * Runs when the first instance of this provider is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // periodic job every 15 minutes and a repeating widget refresh every 30 minutes
        ComponentName compName = new ComponentName(context.getPackageName(),
                MJobScheduler.class.getName());
        // Job id 110 identifies the job, so scheduling again with the same id replaces it rather
        // than adding another. setPersisted keeps the job across reboots and needs the
        // RECEIVE_BOOT_COMPLETED permission.
        JobInfo.Builder builder = new JobInfo.Builder(110, compName);
        builder.setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobInfo = builder.build();
        jobScheduler.schedule(jobInfo);
        Intent intent = new Intent(context, this.getClass());
        intent.setAction("update_all_widgets");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The first trigger time is now, so "update_all_widgets" fires almost at once and then
        // every half hour. RTC alarms do not wake a sleeping device; they are delivered when it
        // next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * super.onReceive runs first so that the standard widget actions still reach onUpdate and the
     * other callbacks. The custom actions are then matched case-insensitively, one by one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int[] appWidgetIds;
        ComponentName provider;
        super.onReceive(context, intent);
        // Reloaded on every broadcast, because group buttons above the configured count are hidden
        // and their taps must be ignored.
        groupCount = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("GroupCountSmall", 2);
        if (intent.getAction().equalsIgnoreCase("ReceiverCallSms")) {
            String number = intent.getStringExtra("CallNumber");
            int typeCalls = intent.getIntExtra("CallsType",
                    0);
            // The extra is 1-based and defaults to 1, so a missing value dials from slot 0.
            int simNumber = intent.getIntExtra("SimNumber", 1) - 1;// zero-based SIM slot
            // Type 0 calls, 1 sends SMS, 2 opens WhatsApp and 3 opens Viber. Any other value does
            // nothing.
            switch (typeCalls) {
                case 0:
                    CallLauncher.placeCall(context, number, simNumber);
                    break;
                case 1:
                    CallLauncher.sendSms(context, number);
                    break;
                case 2:
                    CallLauncher.messageWhatsapp(context, number);
                    break;
                case 3:CallLauncher.callViber(context,number);break;
            }

        }
        // Groups 1 and 2 are not checked against groupCount, while groups 3 to 6 are.
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup1")) {
            // The choice is saved before the rebuild so that it is stored even if one instance
            // fails to update.
            setGroup(context, WidgetContacts2x3.class, "1");
            provider = new ComponentName(context, WidgetContacts2x3.class);
            appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(provider);
            for (final int appWidgetId : appWidgetIds) {

                updateWidget(context,
                        AppWidgetManager.getInstance(context),
                        appWidgetId, 1);
            }
        }
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup2")) {
            setGroup(context, WidgetContacts2x3.class, "2");
            provider = new ComponentName(context, WidgetContacts2x3.class);
            appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(provider);
            for (final int appWidgetId : appWidgetIds) {

                updateWidget(context,
                        AppWidgetManager.getInstance(context),
                        appWidgetId, 2);
            }
        }
        // Selecting group 3 is accepted only when at least three groups are configured, matching
        // the visibility rules in applyLayout.
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup3")) {
            if (groupCount >= 3) {
                setGroup(context, WidgetContacts2x3.class, "3");
                provider = new ComponentName(context, WidgetContacts2x3.class);
                appWidgetIds = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(provider);
                for (final int appWidgetId : appWidgetIds) {

                    updateWidget(context,
                            AppWidgetManager.getInstance(context),
                            appWidgetId, 3);
                }
            }
        }
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup4")) {
            if (groupCount >= 4) {
                setGroup(context, WidgetContacts2x3.class, "4");
                provider = new ComponentName(context, WidgetContacts2x3.class);
                appWidgetIds = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(provider);
                for (final int appWidgetId : appWidgetIds) {

                    updateWidget(context,
                            AppWidgetManager.getInstance(context),
                            appWidgetId, 4);
                }
            }
        }
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup5")) {
            if (groupCount >= 5) {
                setGroup(context, WidgetContacts2x3.class, "5");
                provider = new ComponentName(context, WidgetContacts2x3.class);
                appWidgetIds = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(provider);
                for (final int appWidgetId : appWidgetIds) {

                    updateWidget(context,
                            AppWidgetManager.getInstance(context),
                            appWidgetId, 5);
                }
            }
        }
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup6")) {
            if (groupCount >= 6) {
                setGroup(context, WidgetContacts2x3.class, "6");
                provider = new ComponentName(context, WidgetContacts2x3.class);
                appWidgetIds = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(provider);
                for (final int appWidgetId : appWidgetIds) {

                    updateWidget(context,
                            AppWidgetManager.getInstance(context),
                            appWidgetId, 6);
                }
            }
        }

        // Sent by the alarm from onEnabled. It always resets the selection to group 1, so a chosen
        // group lasts at most until the next half-hourly tick.
        if (intent.getAction().equalsIgnoreCase("update_all_widgets")) {
            setGroup(context, WidgetContacts2x3.class,
                    "1");
            provider = new ComponentName(context, WidgetContacts2x3.class);

            appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(provider);
            for (final int appWidgetId : appWidgetIds) {

                updateWidget(context,
                        AppWidgetManager.getInstance(context),
                        appWidgetId, 1);
            }
        }
    }

    /**
     * Only delegates to the superclass, so system-driven updates do not rebuild views here.
     * Content is built only through the custom broadcasts handled in onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, widgetManager, appWidgetIds);

    }

}
