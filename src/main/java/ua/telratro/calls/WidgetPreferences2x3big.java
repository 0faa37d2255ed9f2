package ua.telratro.calls;

public class WidgetPreferences2x3big extends EditWidgetActivity {

	public int groupCount3 = 2;
	
	@Override
	public void initViews() { 
		loadWidgetSettings(WidgetPreferences2x3big.class, groupCount3);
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
