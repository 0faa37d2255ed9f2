/*
 * Drives a home-screen widget whose list shows the contacts of one selected group, switched by
 * group buttons and filled by MyService2x3big. onReceive maps broadcasts either to a call, SMS or
 * messenger action for a tapped list row, or to a group change that stores the group in the MyPref
 * preferences and rebuilds every instance of the widget. updateWidget builds fresh views, binds
 * the list adapter and click template, pushes them, then lets applyGroupStyles push a second
 * update with button visibility, SIM labels and backgrounds. onEnabled schedules a periodic job
 * and a repeating alarm whose broadcast resets all widgets to group 1.
 */
package ua.telratro.calls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import ua.telratro.calls.helpers.WidgetUtils;
import ua.telratro.calls.intent.CallLauncher;

public class WidgetContacts2x3big extends AppWidgetProvider{
	
	/**
	 * Reloaded from GroupCountBig on every broadcast and every style pass; it decides which group
	 * buttons show and which group broadcasts are acted on.
	 */
	private static int groupCount  = 2; 
	/**
	 * Assigned only in onEnabled to schedule the periodic job.
	 */
	private  JobScheduler jobScheduler;
	private JobInfo jobInfo;
	
   public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int widgetID, int group) {

        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.main2x3big);
	    setUpdateIntent(widgetView,context,widgetID);
	    bindListService(widgetView,context,widgetID, group);
	    bindClickTemplate(widgetView,context,widgetID);
        appWidgetManager.updateAppWidget(widgetID, widgetView);
	    // Makes the host reload the list from the remote adapter, so a group change shows the new
	    // group's contacts.
	    appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.lvList);
        // Runs after the first push and sends its own update through the ComponentName, so the
        // styles reach every instance of the class, not only widgetID.
        applyGroupStyles(widgetView,context,WidgetContacts2x3big.class, group);
    }

	/**
	 * Stores the group under CurGroup2x3BIG with commit, so the write has finished before the
	 * widgets are redrawn; group must be a decimal string because it is parsed with
	 * Integer.parseInt.
	 */
	private void saveGroup(Context context, Class<?> cls, String group ) {
		SharedPreferences sPref =  context.getSharedPreferences ( "MyPref" , Context.MODE_PRIVATE ) ;
	    final SharedPreferences.Editor ed= sPref.edit();
	    RemoteViews widgetView = new RemoteViews(context.getPackageName(),
	                R.layout.main2x3big);
	    ed.putString("CurGroup2x3BIG", group);
	    ed.commit();
        WidgetUtils.applyGroupStyle(widgetView, context, cls, Integer.parseInt(group));
	}

	 public static void setUpdateIntent(RemoteViews widgetView, Context context, int widgetID) {
	        final Intent intentUpdate = new Intent(context, WidgetContacts2x3big.class);
	        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        final int[] ids = {widgetID};
	        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	         final PendingIntent p = PendingIntent.getBroadcast(context,widgetID,
	                 intentUpdate,0);
	    }
	 
	 public static void bindListService(RemoteViews widgetView, Context context, int widgetID, int group) {
		 	Intent serviceIntent = new Intent(context, MyService2x3big.class);
		 	serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		 	// NumGroup tells the list service which group's contacts to supply.
		 	serviceIntent.putExtra("NumGroup", group);
		 	// Putting the intent's own URI into its data makes intents with different widget ids
		 	// or groups compare as unequal, so the host does not reuse one adapter for them.
		 	serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		 	widgetView.setRemoteAdapter(R.id.lvList, serviceIntent);
	    }
	 
    public static void applyGroupStyles(RemoteViews widgetView, Context context, Class<?> cls, int group) {
		SharedPreferences sPref =  context.getSharedPreferences ( "MyPref" , Context.MODE_PRIVATE ) ;
		
	    // A count of 2 shows only groups 1 and 2 and each higher count up to 6 shows one more;
	    // below 2 no block runs and the buttons keep their layout visibility.
	    groupCount =  sPref.getInt("GroupCountBig", 2);
		if (groupCount==2) {
			widgetView.setViewVisibility(R.id.bkg_group_3, View.INVISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);			
			widgetView.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);	
		}
		if (groupCount==3) {
			widgetView.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_4, View.INVISIBLE);			
			widgetView.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);	
		}
		// The >= blocks run in order and later ones overwrite earlier ones: a count of 5 passes
		// the >=4 and >=5 tests and ends with groups 3 to 5 visible and 6 hidden; counts above 6
		// act as 6.
		if (groupCount>=4) {
			widgetView.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);			
			widgetView.setViewVisibility(R.id.bkg_group_5, View.INVISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);	
		}
		if (groupCount>=5) {
			widgetView.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);			
			widgetView.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_6, View.INVISIBLE);	
		}
		if (groupCount>=6) {
			widgetView.setViewVisibility(R.id.bkg_group_3, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_4, View.VISIBLE);			
			widgetView.setViewVisibility(R.id.bkg_group_5, View.VISIBLE);
			widgetView.setViewVisibility(R.id.bkg_group_6, View.VISIBLE);	
		}
		
    	// Action type for each of the six group slots, default 0; only type 0 gets a SIM label,
    	// matching onReceive, where type 0 is the single branch that uses a SIM index.
    	int CallsType1 = sPref.getInt("CallsType2X3BIG_1",  0);
    	int CallsType2 = sPref.getInt("CallsType2X3BIG_2",  0);
    	int CallsType3 = sPref.getInt("CallsType2X3BIG_3",  0);
    	int CallsType4 = sPref.getInt("CallsType2X3BIG_4",  0);
    	int CallsType5 = sPref.getInt("CallsType2X3BIG_5",  0);
    	int CallsType6 = sPref.getInt("CallsType2X3BIG_6",  0);
    	// On a device without dual SIM the SIM text views are left as the layout defines them.
    	if(WidgetUtils.hasDualSim(context)){
        	// Example: slot 1 with type 0 and SimNumber2X3BIG_1 set to 2 shows "SIM 2"; any other
        	// type sets an empty label.
        	widgetView.setTextViewText(R.id.textSimNumber_1, CallsType1==0?"SIM " +sPref.getInt("SimNumber2X3BIG_1",  1):"");
        	widgetView.setTextViewText(R.id.textSimNumber_2, CallsType2==0?"SIM " +sPref.getInt("SimNumber2X3BIG_2",  1):"");
        	widgetView.setTextViewText(R.id.textSimNumber_3, CallsType3==0?"SIM " +sPref.getInt("SimNumber2X3BIG_3",  1):"");
        	widgetView.setTextViewText(R.id.textSimNumber_4, CallsType4==0?"SIM " +sPref.getInt("SimNumber2X3BIG_4",  1):"");
        	widgetView.setTextViewText(R.id.textSimNumber_5, CallsType5==0?"SIM " +sPref.getInt("SimNumber2X3BIG_5",  1):"");
        	widgetView.setTextViewText(R.id.textSimNumber_6, CallsType6==0?"SIM " +sPref.getInt("SimNumber2X3BIG_6",  1):"");
    	}
    	
    	// Each slot's background follows its own action type, independent of which group is
    	// selected.
    	widgetView.setInt(R.id.bkg_group_1, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType1));
    	widgetView.setInt(R.id.bkg_group_2, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType2));
    	widgetView.setInt(R.id.bkg_group_3, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType3));
    	widgetView.setInt(R.id.bkg_group_4, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType4));
    	widgetView.setInt(R.id.bkg_group_5, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType5));
    	widgetView.setInt(R.id.bkg_group_6, "setBackgroundResource", WidgetUtils.backgroundForType(CallsType6));
    	
    	// Group buttons use the default background; the selected group gets the configured color
    	String typeStyle1= "setBackgroundResource";
    	int resStyle1 =  R.color.widget_background;
        String typeStyle2= "setBackgroundResource";
    	int resStyle2 =  R.color.widget_background;
        String typeStyle3= "setBackgroundResource";
    	int resStyle3 =  R.color.widget_background;
        String typeStyle4= "setBackgroundResource";
    	int resStyle4 =  R.color.widget_background;
        String typeStyle5= "setBackgroundResource";
    	int resStyle5 =  R.color.widget_background;
        String typeStyle6= "setBackgroundResource";
    	int resStyle6 =  R.color.widget_background;
    	// ARGB color used when BKG2X3BIG has never been saved.
    	int groupColor = sPref.getInt("BKG2X3BIG", 0xffcdccc7);
		
		// setBackgroundColor takes an ARGB int while setBackgroundResource takes a resource id, so
		// the method name and value must switch together; a group outside 1 to 6 leaves every
		// button on the default resource.
		if(group==1){
			typeStyle1= "setBackgroundColor";
			resStyle1 =   groupColor; 
		}

        if(group==2){
            typeStyle2= "setBackgroundColor";
			resStyle2 =   groupColor;  
        }

        if(group==3){
            typeStyle3= "setBackgroundColor";
			resStyle3 =   groupColor;  
        }
        
        if(group==4){
            typeStyle4= "setBackgroundColor";
        	resStyle4 =   groupColor;  
        }
        
        if(group==5){
            typeStyle5= "setBackgroundColor";
        	resStyle5 =   groupColor;
        }
        
        if(group==6){
            typeStyle6= "setBackgroundColor";
        	resStyle6 =   groupColor;
        }
           
    	widgetView.setInt(R.id.btn_group_1, typeStyle1, resStyle1);
    	widgetView.setInt(R.id.btn_group_2, typeStyle2, resStyle2);
    	widgetView.setInt(R.id.btn_group_3, typeStyle3, resStyle3);
    	widgetView.setInt(R.id.btn_group_4, typeStyle4, resStyle4);
    	widgetView.setInt(R.id.btn_group_5, typeStyle5, resStyle5);
    	widgetView.setInt(R.id.btn_group_6, typeStyle6, resStyle6);
		
        // Updating by ComponentName replaces the views of every instance of cls at once.
        ComponentName componentName = new ComponentName(context, cls);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, widgetView);
	}
 
   
    public static void bindClickTemplate(RemoteViews widgetView, Context context, int widgetID) {
       	final Intent click = new Intent(context,WidgetContacts2x3big.class);
       	click.setAction("ReceiverCallSms");
        // Taps on list rows come back as ReceiverCallSms broadcasts, whose extras onReceive reads;
        // request code 0 means every widget shares this one PendingIntent.
        final PendingIntent clickPending = PendingIntent.getBroadcast(context, 0, click, 0);
		widgetView.setPendingIntentTemplate(R.id.lvList, clickPending);
    }
  

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
            
        ComponentName serviceComponent = new ComponentName(context.getPackageName(),
                MJobScheduler.class.getName());
        // Job id 110; scheduling again with the same id replaces the earlier job instead of adding
        // a second one.
        JobInfo.Builder builder = new JobInfo.Builder(110, serviceComponent);
        // Fifteen minutes is the shortest period JobScheduler allows for periodic jobs.
        builder.setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true); 

        jobScheduler = ( JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobInfo  =  builder.build();

        jobScheduler.schedule(jobInfo);
        
        Intent updateIntent = new Intent(context, WidgetContacts2x3big.class);
        updateIntent.setAction("update_all_widgets");
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
                 
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so the half-hourly reset waits until the device is awake;
        // a start time of now makes the first reset fire at once.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, updatePendingIntent);
   }
  
   @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget actions, so the custom action checks
        // below run in addition to it.
        super.onReceive(context, intent);
        // Read before the checks so the group 3 to 6 branches honour the current count.
        groupCount = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("GroupCountBig", 2);
        

        // Actions are compared ignoring case; the blocks are independent and each tests a
        // different action, so at most one runs per broadcast.
        if (intent.getAction().equalsIgnoreCase("ReceiverCallSms") ) {
        	
        	String number = intent.getStringExtra("CallNumber");            	
        	int type = intent.getIntExtra("CallsType", 0);            	
        	// SimNumber is 1-based in the extra and 0-based for CallLauncher, so SIM 2 becomes
        	// index 1; a type outside 0 to 3 does nothing.
        	int simIndex = intent.getIntExtra("SimNumber", 1)-1;
        			
			switch (type) {
			case 0:
				CallLauncher.placeCall(context, number, simIndex);
				break;
			case 1:
				CallLauncher.sendSms(context, number);
				break;
			case 2:
				CallLauncher.messageWhatsapp(context, number);
				break;	
			case 3:
				CallLauncher.callViber(context, number);
				break;				
			}
           
        }
        // Groups 1 and 2 always respond; groups 3 to 6 respond only when groupCount reaches their
        // number, so a hidden button's broadcast changes nothing.
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup1")) {
        	saveGroup(context, WidgetContacts2x3big.class,  "1");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	// Every instance switches to the same group, since the selection lives under one
        	// preference key.
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 1);
        	}
        }

        	
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup2") ) {
        	saveGroup(context, WidgetContacts2x3big.class,  "2");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 2);
        	}
        }
        
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup3") && groupCount>=3) {
        	saveGroup(context, WidgetContacts2x3big.class,  "3");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 3);
        	}
        }
            
       
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup4") && groupCount>=4) {
        	saveGroup(context, WidgetContacts2x3big.class,  "4");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 4);
        	}
        }
        
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup5") && groupCount>=5) {
        	saveGroup(context, WidgetContacts2x3big.class,  "5");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 5);
        	}
        }
        
        if (intent.getAction().equalsIgnoreCase("ReceiverGroup6")  && groupCount>=6) {
        	saveGroup(context, WidgetContacts2x3big.class,  "6");    	
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
        	int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        	for(int id : appWidgetIds){
        		WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), id, 6);
        	}
        }

        // Sent by the alarm set in onEnabled; it stores group 1 again and redraws every instance.
        if (intent.getAction().equalsIgnoreCase("update_all_widgets")) {
        	saveGroup(context, WidgetContacts2x3big.class,   "1");
        	ComponentName componentName = new ComponentName(context, WidgetContacts2x3big.class);
    		
    		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
    		for (int widgetId : appWidgetIds) {
  			  WidgetContacts2x3big.updateWidget(context, AppWidgetManager.getInstance(context), widgetId, 1);
    		}
    	}
   }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Only the base call runs, so a system update request redraws nothing here; redraws come
        // from the custom actions in onReceive.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
