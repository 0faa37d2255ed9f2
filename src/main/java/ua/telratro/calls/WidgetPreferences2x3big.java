/*
 * Counterpart of WidgetPreferences2x3 that hands WidgetPreferences2x3big.class and the same
 * default of two groups to each EditWidgetActivity helper.
 */
package ua.telratro.calls;

public class WidgetPreferences2x3big extends EditWidgetActivity {

	public int defaultGroupCount = 2;
	
	@Override
	public void initViews() { 
		loadWidgetSettings(WidgetPreferences2x3big.class, defaultGroupCount);
	}

	@Override
	public void initData() {
	    setWidgetClass(WidgetPreferences2x3big.class);
	}

	@Override
	public void saveSettings() {
		saveAndFinish(WidgetPreferences2x3big.class);
	}
}
