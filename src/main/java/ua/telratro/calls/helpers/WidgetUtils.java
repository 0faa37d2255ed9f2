/*
 * Static helpers for the app widgets: choosing action backgrounds, cropping photos into circles,
 * encoding bitmaps as JPEG, checking for two SIM slots and refreshing widget views.
 * applyGroupStyle reads the saved background colour and group count from the MyPref preferences
 * file. It shows only as many group backgrounds as that count allows, gives the group button
 * picked by type the saved colour, and pushes the RemoteViews to every instance of the given
 * provider class. updateAllWidgets instead asks the two contact widget providers to redraw each of
 * their placed instances.
 */
package ua.telratro.calls.helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;

import ua.telratro.calls.R;
import ua.telratro.calls.WidgetContacts2x3;
import ua.telratro.calls.WidgetContacts2x3big;
import ua.telratro.calls.WidgetPreferences2x3;
import ua.telratro.calls.WidgetPreferences2x3big;
import ua.telratro.calls.WidgetViewsFactory2x3;
import ua.telratro.calls.WidgetViewsFactory2x3Big;

public class WidgetUtils {

    /**
     * Name of the preferences file applyGroupStyle reads.
     */
    private static String PREFS_NAME = "MyPref";

    /**
     * Maps 0 to bkg_call, 1 to bkg_sms, 2 to bkg_whatsapp and 3 to bkg_viber; any other value
     * falls back to bkg_call.
     */
    public static int backgroundForType(int type) {
        switch (type) {
            case 0:
                return R.drawable.bkg_call;
            case 1:
                return R.drawable.bkg_sms;
            case 2:
                return R.drawable.bkg_whatsapp;
            case 3:
                return  R.drawable.bkg_viber;
            default:
                return R.drawable.bkg_call;
        }
    }

    /**
     * Returns a diameter-by-diameter bitmap holding the top-left square of the scaled source
     * inside a circle, with transparent corners.
     */
    public static Bitmap toCircle(Bitmap original, int diameter) {

        if (original.getWidth() != diameter || original.getHeight() != diameter) {
            // Scales so the shorter side equals diameter, even if only one side differed; e.g.
            // 200x100 to diameter 50 gives scale 100 / 50 = 2 and a 100x50 bitmap.
            float xScale = Math.min(original.getWidth(), original.getHeight());
            float scale = xScale / diameter;
            int newWidth =  (int) (original.getWidth() / scale);
            int newHeight = (int) (original.getHeight() / scale);
            original = Bitmap.createScaledBitmap(original, newWidth, newHeight, false);
        }

        Bitmap output =
                Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = Color.parseColor("#BAB399");
        paint.setColor(color);
        // The integer halving happens before the float offsets; e.g. diameter 51 gives centre 25.7
        // and radius 25.1.
        canvas.drawCircle(diameter/2 + 0.7f, diameter/2 + 0.7f,
                diameter/2 + 0.1f, paint);
        // With SRC_IN the bitmap is kept only where the circle was drawn, so the circle's own
        // colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect is used as source and destination, so only the top-left diameter-sized
        // square of the scaled bitmap is drawn, without further scaling.
        canvas.drawBitmap(original, rect, rect, paint);

        return output;
    }

    /**
     * Maps the small and big 2x3 preference or factory classes to their type name; any other class
     * gives null.
     */
    public static String widgetTypeName(Class<?> cls) {
        String type = null;
        if (cls == WidgetPreferences2x3.class || cls == WidgetViewsFactory2x3.class) {
            type = "2X3";
        }
        if (cls == WidgetPreferences2x3big.class || cls == WidgetViewsFactory2x3Big.class) {
            type = "2X3BIG";
        }
        return type;
    }

    /**
     * Redraws every placed instance of both contact widget providers, passing 1 as the last
     * argument to each updateWidget call.
     */
    public static void updateAllWidgets(Context ctx) {

        int[] appWidgetIds;

        ComponentName thisWidget = new ComponentName(ctx, WidgetContacts2x3.class);
        appWidgetIds = AppWidgetManager.getInstance(ctx).getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {
            WidgetContacts2x3.updateWidget(ctx, AppWidgetManager.getInstance(ctx), widgetId, 1);
        }

        thisWidget = new ComponentName(ctx, WidgetContacts2x3big.class);
        appWidgetIds = AppWidgetManager.getInstance(ctx).getAppWidgetIds(thisWidget);
        for (int widgetId : appWidgetIds) {
            WidgetContacts2x3big.updateWidget(ctx, AppWidgetManager.getInstance(ctx), widgetId, 1);
        }
    }

    /**
     * type is 1-based and picks which of the six group buttons receives the saved colour.
     */
    public static void applyGroupStyle(RemoteViews rv, Context ctx, Class<?> tClass, int type) {

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The default 0xFFCDCCC7 is the opaque grey rgb(205, 204, 199) that TextGroupBar uses for
        // its headers.
        int background = prefs.getInt("BKG3X3", 0xFFCDCCC7);

        int gCount = prefs.getInt("GroupCountBig", 2);
        // Only WidgetPreferences2x3 reads the small-widget count; every other class reads the big
        // one, and both default to 2.
        if (tClass == WidgetPreferences2x3.class) {
            gCount = prefs.getInt("GroupCountSmall", 2);
        }

        // Groups 1 and 2 are never hidden here, and a count below 2 leaves all visibilities as the
        // layout set them.
        if (gCount == 2) {
            rv.setViewVisibility(R.id.bkg_group_3, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }

        if (gCount == 3) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }

        // These checks are not exclusive, so the last one that matches wins; e.g. 5 shows groups 3
        // to 5 and hides 6, and 7 shows all six.
        if (gCount >= 4) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }

        if (gCount >= 5) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);
        }

        if (gCount >= 6) {
            rv.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
            rv.setViewVisibility(R.id.bkg_group_6, View.VISIBLE);
        }

        // Method names invoked through RemoteViews.setInt; each defaults to setting a resource.
        String col = "setBackgroundResource";
        String col2 = "setBackgroundResource";
        String col3 = "setBackgroundResource";
        String col4 = "setBackgroundResource";
        String col5 = "setBackgroundResource";
        String col6 = "setBackgroundResource";

        int c1 = background;
        int c2 = background;
        int c3 = background;
        int c4 = background;
        int c5 = background;
        int c6 = background;

        // Only the button matching type switches to setBackgroundColor with the saved colour;
        // every other button gets the widget_background colour resource, and a type outside 1 to 6
        // leaves all six on that resource.
        if (type == 1) {
            col = "setBackgroundColor";
        } else {
            c1 = R.color.widget_background;
        }

        if (type == 2) {
            col2 = "setBackgroundColor";
        } else {
            c2 = R.color.widget_background;
        }

        if (type == 3) {
            col3 = "setBackgroundColor";
        } else {
            c3 = R.color.widget_background;
        }

        if (type == 4) {
            col4 = "setBackgroundColor";
        } else {
            c4 = R.color.widget_background;
        }

        if (type == 5) {
            col5 = "setBackgroundColor";
        } else {
            c5 = R.color.widget_background;
        }

        if (type == 6) {
            col6 = "setBackgroundColor";
        } else {
            c6 = R.color.widget_background;
        }

        rv.setInt(R.id.btn_group_1, col, c1);
        rv.setInt(R.id.btn_group_2, col2, c2);
        rv.setInt(R.id.btn_group_3, col3, c3);
        rv.setInt(R.id.btn_group_4, col4, c4);
        rv.setInt(R.id.btn_group_5, col5, c5);
        rv.setInt(R.id.btn_group_6, col6, c6);

        // updateAppWidget with a ComponentName replaces the views of every instance of that
        // provider class, not of one widget id.
        ComponentName widget = new ComponentName(ctx, tClass);
        AppWidgetManager.getInstance(ctx).updateAppWidget(widget, rv);
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 JPEG; JPEG has no alpha channel, so transparent pixels lose their
        // transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    public static Boolean hasDualSim(Context context) {
        Boolean flag = false;
        // getPhoneCount exists only from API 23, so older devices report false; any count other
        // than exactly 2 also gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount() == 2) {
                flag = true;
            }
        }
        return flag;
    }
}
