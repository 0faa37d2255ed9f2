// Stand-in for the part of the Android host that Robolectric's AppWidgetManager leaves out: an update
// sent for a provider's ComponentName reaches every placed widget of that provider, and a partial
// update is merged into the widget's current views, as on a device.
package ua.telratro.calls.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
