package ua.telratro.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ua.telratro.calls.host.AppStart;

/** What the tests share: the app's preferences, a fresh database, placed widgets and opened configure screens. */
abstract class TestSupport {

    final Application context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    ContactsDatabase database;

    /** ContactsDatabase keeps its instance in static fields, which outlive one test's application. */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(ContactsDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ContactsDatabase.class, "database", null);
        database = ContactsDatabase.getInstance(context);
    }

    static int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        Context context = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout);
        AppStart.host(widgetId);
        return widgetId;
    }

    /** Opens the configure screen for a widget id as the launcher does. */
    static <T extends Activity> T openConfigure(Class<T> screen, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the configure screen and allows the permissions it asks for. */
    static <T extends Activity> T openAllowed(Class<T> screen, int widgetId) {
        T activity = openConfigure(screen, widgetId);
        AppStart.answerPermissions(activity, true);
        return activity;
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }
}
