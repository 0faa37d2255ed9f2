package ua.telratro.calls;

public class WidgetPreferences2x3 extends EditWidgetActivity {

	public int groupCount2 = 2;

	@Override
	public void initViews() { 
		loadWidgetSettings(WidgetPreferences2x3.class, groupCount2);
	}

	@Override
	public void initData() {
	    setWidgetClass(WidgetPreferences2x3.class);
	}

	@Override
	public void saveSettings() {
		saveAndFinish(WidgetPreferences2x3.class);
	}
}
