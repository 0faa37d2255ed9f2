package ua.telratro.calls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ua.telratro.calls.host.AppStart;

/** What the tests share: the app's preferences, a fresh database and configure screens opened with the permissions allowed. */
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

    /** Opens the configure screen and allows the permissions it asks for. */
    static <T extends Activity> T openAllowed(Class<T> screen, int widgetId) {
        T activity = AppStart.openConfigure(screen, widgetId);
        AppStart.answerPermissions(activity, true);
        return activity;
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }
}
