package ua.telratro.calls;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The list service that WidgetContacts2x3big.bindListService names; it hands the widget's intent
 * to its factory.
 */
public class MyService2x3big extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory2x3Big(getApplicationContext(), intent);
    }
}
