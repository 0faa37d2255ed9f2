/*
 * Supplies the rows of a contact-list widget for one contact group, read from ContactsDatabase and
 * padded with placeholder entries. The constructor reads the widget id and group number from the
 * launching intent and loads the list at once. onDataSetChanged reloads it by replacing the whole
 * vector, and getCount and getViewAt read from that vector. Each getViewAt call builds one row
 * from the stored background colour and the entry's name, photo and number. It also rebinds the
 * six group buttons and the settings button on the main layout of every placed WidgetContacts2x3
 * instance.
 */
package ua.telratro.calls;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Vector;

import ua.telratro.calls.helpers.WidgetUtils;

public class WidgetViewsFactory2x3 implements RemoteViewsService.RemoteViewsFactory {

    Context context;
    /**
     * Name of the shared preferences file that holds the background colour and the per-group call
     * settings read in getViewAt.
     */
    private static String prefsName = "MyPref";
    private ContactsDatabase database;
    /**
     * Rows shown by the list, rebuilt by loadItems; the positions passed to getViewAt index into
     * it.
     */
    Vector<ContactEntry> items;
    int appWidgetId;
    /**
     * Group whose contacts are listed; it is 1 when the intent carries no NumGroup extra.
     */
    private int numGroup;

    WidgetViewsFactory2x3(Context ctx, Intent intent) {
        context = ctx;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        numGroup = intent.getIntExtra("NumGroup", 1);
        database = ContactsDatabase.getInstance(context);
        loadItems();
    }

    /**
     * Queries the contacts stored for this widget type and group, reading name, number and photo
     * from columns 0, 1 and 2. It then pads the list with placeholder entries whose name is -149
     * and number -151, so the list has at least twelve rows.
     */
    private void loadItems() {
        items = new Vector<ContactEntry>();
        String classname = WidgetUtils.widgetTypeName(this.getClass());
        Cursor cursor = database.queryContacts(classname, numGroup + "");
        String name = "-149";
        String numberPhone ="-151";
        byte[] fotoContact = null;

        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
                numberPhone = cursor.getString(1);
                fotoContact = cursor.getBlob(2);
                items.add(new ContactEntry(name, numberPhone, fotoContact, numGroup));
            } while (cursor.moveToNext());
        }
        // Closed once every row is copied, since the entries hold the copied values and not the
        // cursor.
        cursor.close();
        // With 5 loaded rows the loop runs i = 6 through 12 and adds 7 placeholders, giving 12;
        // with none it adds 12; with 12 or more it adds nothing.
        if (items.size() < 13){
            for (int i = items.size() + 1; i < 13; i++){
                items.add(new ContactEntry("-149","-151",null, numGroup));
            }
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Replaces items with a fresh query, so getCount and getViewAt see the current database
        // contents.
        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // rv is the single list row that is returned; rvMain1 targets the widget's main layout and
        // is only pushed through partiallyUpdateAppWidget, never returned.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.item_widget);

        // here filling views

        RemoteViews rvMain1 = new RemoteViews(context.getPackageName(),
                R.layout.main2x3);

        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        rv.setInt(R.id.bkgItem, "setBackgroundColor",
                sp.getInt("BKG2X3", 0xFFCDCCC7));


        // FILLING EACH VIEW WHEN THE NAME AND NUMBER NOT VALUE (-149 AND -151)
        if (items.get(position).getName() != "-149" && items.get(position).getNumber() != "-151") {

            rv.setTextViewText(R.id.textName, items.get(position).getName().toLowerCase());
            // Shows the first letter of the name in upper case; an empty name would make substring
            // throw.
            rv.setTextViewText(R.id.textNamelitter, items.get(position).getName().toUpperCase().substring(0, 1));
            byte[] data = items.get(position).getPhoto();
            // The bundled drawable is used when the contact has no photo; the cast below requires
            // whichever drawable is chosen to be a BitmapDrawable.
            Drawable icon = context.getResources().getDrawable(R.drawable.peoples);
            if (data != null) {
                icon = new BitmapDrawable( BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            rv.setImageViewBitmap(R.id.imageFoto, WidgetUtils.toCircle(((BitmapDrawable) icon).getBitmap(), 360));

            // Intent call
            Intent intentCall = new Intent();
            intentCall.putExtra("CallNumber", items.get(position).getNumber());
            // Call type and SIM slot are stored per group: group 2, for example, reads
            // CallsType2X3_2 and SimNumber2X3_2, and both default to 0.
            intentCall.putExtra("CallsType", sp.getInt("CallsType2X3_" + items.get(position).getNumGroup(), 0));
            intentCall.putExtra("SimNumber", sp.getInt("SimNumber2X3_" + items.get(position).getNumGroup(), 0));
            // These extras are merged into the list's click template intent when the R.id.call
            // view in this row is tapped.
            rv.setOnClickFillInIntent(R.id.call, intentCall);

        }
        // END OF FILLING VIEWS


        // SET ONCLICKS FOR ALL VIEWS

        // SET CLICK FOR 1 BUTTON
        Intent broadIntent = new Intent(context, WidgetContacts2x3.class);
        // Each button gets its own action. The six broadcasts share request code 0, so the
        // differing actions are what keep their PendingIntents distinct.
        broadIntent.setAction("ReceiverGroup1");
        broadIntent.putExtra("msg", "NULL");

        // SET CLICK FOR 2 BUTTON
        Intent broadIntent1 = new Intent(context, WidgetContacts2x3.class);
        broadIntent1.setAction("ReceiverGroup2");
        broadIntent1.putExtra("msg", "NULL");

        // SET CLICK FOR 3 BUTTON
        Intent broadIntent2 = new Intent(context, WidgetContacts2x3.class);
        broadIntent2.setAction("ReceiverGroup3");
        broadIntent2.putExtra("msg", "NULL");

        // SET CLICK FOR 4 BUTTON
        Intent broadIntent3 = new Intent(context, WidgetContacts2x3.class);
        broadIntent3.setAction("ReceiverGroup4");
        broadIntent3.putExtra("msg", "NULL");

        // SET CLICK FOR 5 BUTTON
        Intent broadIntent4 = new Intent(context, WidgetContacts2x3.class);
        broadIntent4.setAction("ReceiverGroup5");
        broadIntent4.putExtra("msg", "NULL");

        // SET CLICK FOR 6 BUTTON
        Intent broadIntent5 = new Intent(context, WidgetContacts2x3.class);
        broadIntent5.setAction("ReceiverGroup6");
        broadIntent5.putExtra("msg", "NULL");

        // All placed instances of this provider get the same button bindings, whatever appWidgetId
        // this factory was created for.
        ComponentName thisWidget = new ComponentName(context, WidgetContacts2x3.class);
        int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);

        // SET CLICKS FOR METHOD PendingIntent


        rvMain1.setOnClickPendingIntent(R.id.btn_group_1,
                PendingIntent.getBroadcast(context, 0, broadIntent, 0));
        // Merges the bindings into every placed instance of this provider, so that each keeps its
        // list and the rest of its views. This runs again for every row rendered.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        // rvMain1 keeps every binding added so far, so each update resends the earlier buttons as
        // well, and the sixth update carries all six.
        rvMain1.setOnClickPendingIntent(R.id.btn_group_2,
                PendingIntent.getBroadcast(context, 0, broadIntent1, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        rvMain1.setOnClickPendingIntent(R.id.btn_group_3,
                PendingIntent.getBroadcast(context, 0, broadIntent2, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        rvMain1.setOnClickPendingIntent(R.id.btn_group_4,
                PendingIntent.getBroadcast(context, 0, broadIntent3, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        rvMain1.setOnClickPendingIntent(R.id.btn_group_5,
                PendingIntent.getBroadcast(context, 0, broadIntent4, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        rvMain1.setOnClickPendingIntent(R.id.btn_group_6,
                PendingIntent.getBroadcast(context, 0, broadIntent5, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        // ONCLICK FOR SETTINGS
        Intent intentPreferences = new Intent(context, WidgetPreferences2x3.class);
        intentPreferences.setAction("StartActivity");
        // Opens the settings activity rather than broadcasting to the provider.
        rvMain1.setOnClickPendingIntent(R.id.btn_settings, PendingIntent.getActivity(context, 0, intentPreferences, 0));
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetIds, rvMain1);

        // END SET ONCLICKS FOR ALL VIEWS

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, which hasStableIds declares stable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
