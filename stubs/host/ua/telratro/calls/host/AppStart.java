// The start of the app under Robolectric, standing in for the Android host (launcher and system):
// it registers the contacts stand-in with three contacts, places one widget of each kind, opens each
// configure activity for its widget id as the launcher does, grants the permissions it asks for as a
// user taps Allow, picks and adds the contact with a photo and saves, as a user does, then binds each
// widget's list service as the host does and writes PNGs of the screens and widgets under target/start.
package ua.telratro.calls.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ua.telratro.calls.R;
import ua.telratro.calls.WidgetContacts2x3;
import ua.telratro.calls.WidgetContacts2x3big;
import ua.telratro.calls.WidgetPreferences2x3;
import ua.telratro.calls.WidgetPreferences2x3big;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        addContacts(context);
        int small = placeWidget(WidgetContacts2x3.class, R.layout.main2x3);
        int big = placeWidget(WidgetContacts2x3big.class, R.layout.main2x3big);

        configure(WidgetPreferences2x3.class, small, "configure_2x3.png");
        configure(WidgetPreferences2x3big.class, big, "configure_2x3big.png");

        float density = context.getResources().getDisplayMetrics().density;
        write(showRows(small, (int) (150 * density), (int) (220 * density)), "widget_2x3.png");
        write(showRows(big, (int) (150 * density), (int) (220 * density)), "widget_2x3big.png");
    }

    /**
     * Places a widget of the provider and puts its view into a host view, as a launcher shows it,
     * so that its list gets its service intent.
     */
    public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(provider, layout);
        new AppWidgetHostView(context).addView(shadowOf(manager).getViewFor(widgetId));
        return widgetId;
    }

    /** Opens the configure screen for a widget id as the launcher does. */
    public static <T extends Activity> T openConfigure(Class<T> screen, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Three contacts with numbers, one with a photo and one with two numbers, and one without a number. */
    public static void addContacts(Context context) {
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
        ContentResolver resolver = context.getContentResolver();
        addContact(resolver, 1, "Olena Koval", "+380501112233");
        addContact(resolver, 2, "Andriy Melnyk", "+380671234567", "+380441234567");
        addContact(resolver, 3, "Iryna Bondar", "+380931112244");
        addContact(resolver, 4, "Taras Shevchuk");
        ContentValues values = new ContentValues();
        values.put("data15", photo(120, 80, Color.rgb(30, 136, 229)));
        resolver.insert(Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3"),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY), values);
    }

    /** A PNG picture of one colour. */
    public static byte[] photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void addContact(ContentResolver resolver, long id, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("_id", id);
        contact.put("display_name", name);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }

    /** Answers each permission request of the activity as a user taps Allow (or Deny), until it asks no more. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        while ((request = shadow.peekNextStartedActivityForResult()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            shadow.getNextStartedActivityForResult();
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
    }

    private void configure(Class<? extends Activity> cls, int widgetId, String png) throws IOException {
        Activity activity = openConfigure(cls, widgetId);
        answerPermissions(activity, true);

        ListView contacts = activity.findViewById(R.id.listView1);
        contacts.performItemClick(null, 1, contacts.getAdapter().getItemId(1));
        activity.findViewById(R.id.imageButton).performClick();
        ShadowLooper.idleMainLooper();
        write(activity.getWindow().getDecorView(), png);

        activity.findViewById(R.id.button_save).performClick();
        System.out.println("configure " + cls.getSimpleName() + ": result "
                + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "cancelled")
                + " for widget " + shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /**
     * Fills the widget's list as a launcher does: binds the list service that the list names, shows
     * the factory's rows as collection items (so that a tap on a row sends its fill-in intent) and
     * lays the widget out at the given size in pixels.
     */
    public static View showRows(int widgetId, int width, int height) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        ListView list = widget.findViewById(R.id.lvList);
        Object remoteAdapter = ReflectionHelpers.getField(list, "mRemoteAdapter");
        Intent intent = ReflectionHelpers.callInstanceMethod(remoteAdapter, "getRemoteViewsServiceIntent");
        Class<? extends RemoteViewsService> service =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        final RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        return widget;
    }

    private void write(View view, String png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(out, png);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
