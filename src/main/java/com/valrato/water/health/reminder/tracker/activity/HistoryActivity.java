/*
 * Shows today's drinking totals and a Sunday-to-Saturday chart for the current week. onCreate
 * reads today's logs from WaterLogRepository for the total volume (converted by UnitConverter),
 * the number of drinks and the percent of goal. It then finds Sunday midnight of this week and
 * queries WaterDatabase for seven consecutive 24-hour windows. Each day's list goes into
 * dayRecords, feeds a Column bar as percent of goal and sets its medal: hidden for days after
 * today, and given another image when the total missed the goal. Leaving by the back arrow or the
 * back key goes through finish(), which adds a slide animation.
 */
package com.valrato.water.health.reminder.tracker.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.columnview.Column;
import com.valrato.water.health.reminder.tracker.settings.SettingsStore;
import com.valrato.water.health.reminder.tracker.settings.WaterDatabase;
import com.valrato.water.health.reminder.tracker.settings.WaterLog;
import com.valrato.water.health.reminder.tracker.settings.WaterLogRepository;
import com.valrato.water.health.reminder.tracker.util.AppLog;
import com.valrato.water.health.reminder.tracker.util.UnitConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends AppCompatActivity{
    private static final String TAG = "HistoryActivity";
	/**
	 * Today's logs from the repository. Their count is shown as the number of drinks today.
	 */
	private List<WaterLog> todayRecords;
    /**
     * Filled once in onCreate with seven entries, one per 24-hour window starting at Sunday
     * midnight.
     */
    private Map<Enum, List<WaterLog>> dayRecords;//WaterDatabase.Weekday.XX  daily recrods
    private Typeface titleTypeface;
    private Typeface numberTypeface;
    private ImageView backButton;
	/**
	 * One medal per day, Sunday to Saturday. Each is hidden for days after today and gets the
	 * missed-goal image when that day's total is below the goal.
	 */
	private ImageView sunMedal;
    private ImageView monMedal;
    private ImageView tueMedal;
    private ImageView wedMedal;
    private ImageView thuMedal;
    private ImageView friMedal;
    private ImageView satMedal;
	private TextView dataTitle;
	private TextView titleView;
   	//top box
	private TextView drinkNumView;//drink volume today
	private TextView drinkTimesView;//drink times today
	private TextView completionView;//daily goal completion
	/**
	 * Shows the unit name from SettingsStore rather than a weekly number.
	 */
	private TextView weekDrinkNum;
	private TextView weekDrinkTimes;
	private TextView weekCompletion;
	//bottom
	private Column sunColumn;
	private Column monColumn;
	private Column tueColumn;
	private Column wedColumn;
	private Column thuColumn;
	private Column friColumn;
	private Column satColumn;

    //calculate sum of drink volume
    private static float sumAmount(List<WaterLog> logs){
        // Adds up the volume of each log, so an empty list gives 0. Totals are in the logs' stored
        // unit and are compared with the goal without conversion.
        float sum = 0.0F;
        for (int i=0; i<logs.size(); i++){
        	sum += logs.get(i).volume;
        }
        return sum;
    }

    //judege the day to show medal now is an accomplished day
    private static Boolean isDayNotLater(int day, int dayOfWeek) {
    	// Both values use Calendar numbering, Sunday 1 to Saturday 7. Example: with today
    	// Wednesday (4), days 1 to 4 return true and 5 to 7 return false.
    	if (day <= dayOfWeek) {
    		return true;
    	} else {
    		return false;
    	}
    }
    //judge the day to show medal has met the target
    private static Boolean isGoalReached(List<WaterLog> logToday){
   	 // True when the total is at least the goal. A goal of 0 or less makes every day count, even
   	 // an empty one.
   	 float goal = SettingsStore.getInstance().getDrinkNum();
   	 	if(goal <= HistoryActivity.sumAmount(logToday)){
   	 		return true;
   	 	}else{
   	 		return false;
   	 	}
    }
    //get current weekday
    private static int currentDayOfWeek(){
    	Date now = new Date();
    	// Uses the default time zone and locale. The result is Calendar.DAY_OF_WEEK, 1 for Sunday
    	// to 7 for Saturday, the numbering the medal checks pass to isDayNotLater.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(now);
    	int dayOfTheWeek =calendar.get(Calendar.DAY_OF_WEEK);
   	 return dayOfTheWeek;
    }
    //slide transition on leaving
    @Override   
    public void finish() {   
    	// The animation override comes right after super.finish() so it applies to this exit. Both
    	// the back arrow and the back key reach it.
    	super.finish();   
    	overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
    } 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		//widget initial
		dataTitle = (TextView) findViewById(R.id.data_title);
		titleView = (TextView) findViewById(R.id.title);
		drinkNumView = (TextView) findViewById(R.id.drinknum);
		drinkTimesView = (TextView) findViewById(R.id.drinktimes);
		completionView = (TextView) findViewById(R.id.drinkcompletion);
		weekDrinkNum = (TextView) findViewById(R.id.drinknum1);
		weekDrinkTimes = (TextView) findViewById(R.id.drinktimes1);
		weekCompletion = (TextView) findViewById(R.id.drinkcompletion1);

        sunMedal = (ImageView) findViewById(R.id.sun_medal);
        monMedal = (ImageView) findViewById(R.id.mon_medal);
        tueMedal = (ImageView) findViewById(R.id.tue_medal);
        wedMedal = (ImageView) findViewById(R.id.wed_medal);
        thuMedal = (ImageView) findViewById(R.id.thu_medal);
        friMedal = (ImageView) findViewById(R.id.fri_medal);
        satMedal = (ImageView) findViewById(R.id.sat_medal);

		sunColumn = (Column) findViewById(R.id.column_sun);
		monColumn = (Column) findViewById(R.id.column_mon);
		tueColumn = (Column) findViewById(R.id.column_tue);
		wedColumn = (Column) findViewById(R.id.column_wed);
		thuColumn = (Column) findViewById(R.id.column_thu);
		friColumn = (Column) findViewById(R.id.column_fri);
		satColumn = (Column) findViewById(R.id.column_sat);
		//set style
		numberTypeface = Typeface.createFromAsset(this.getAssets(),"righteous.ttf");
		titleTypeface = Typeface.createFromAsset(this.getAssets(),"futura.ttf");
		dataTitle.setTypeface(titleTypeface);
		titleView.setTypeface(titleTypeface);
		drinkNumView.setTypeface(numberTypeface);
		drinkTimesView.setTypeface(numberTypeface);
		completionView.setTypeface(numberTypeface);
		weekDrinkNum.setTypeface(numberTypeface);
		weekDrinkTimes.setTypeface(numberTypeface);
		weekCompletion.setTypeface(numberTypeface);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryActivity.this.finish();
            }
        });

        //top box below
        todayRecords = WaterLogRepository.getInstance(this).getTodayLogs();

        float drinkNum = sumAmount(todayRecords);//drink volume today
        // Rounds to one decimal after summing, so the rounding happens once on the total.
        drinkNum = UnitConverter.toDisplayVolume(drinkNum);

        // Metric shows a whole number by truncating the one decimal, so 1499.6 shows 1499. Other
        // units show the one-decimal value, such as 50.7.
        if(UnitConverter.isMetric()){
            drinkNumView.setText("" + (int)drinkNum);
        }
        else {
            drinkNumView.setText(String.valueOf(drinkNum));
        }

        weekDrinkNum.setText(SettingsStore.getOrCreateInstance(this).getSmallUnitName());
        drinkTimesView.setText("" + todayRecords.size());//drink times today

        float goal = SettingsStore.getInstance().getDrinkNum();
        // Percent of goal truncated to an int, e.g. 1500 of 2000 shows 75. drinkNum is only rounded
        // to one decimal, in the goal's stored unit, and a goal of 0 gives infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        completionView.setText("" + (int)(drinkNum * 100.0 / goal));//today completion
        //bottom below
        WaterLogRepository repo = WaterLogRepository.getInstance(this);
        // Uses the repository's database field directly for the range queries across the week.
        WaterDatabase db = repo.database;

        // With Sunday as the first day, the time is set to midnight and the day of week is then
        // moved to Sunday of the same week. Example: Wednesday 15:20 becomes the preceding Sunday
        // at 00:00:00.000 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long weekBegin = calendar.getTimeInMillis();

        // Logs the computed week start in readable form.
        AppLog.log(WaterDatabase.tag,"====" + UnitConverter.formatTime(weekBegin));

        // Seven back-to-back windows of exactly 86,400,000 ms, where each end is the next begin.
        // Fixed lengths do not follow a daylight-saving change, so after a 23- or 25-hour day the
        // later windows are an hour off local midnight.
        long dayBegin = weekBegin;// 7days
        long dayEnd = dayBegin + 24 * 60 * 60 * 1000;// 1 day
        long day2Begin = dayEnd;
        long day2End = day2Begin + 24 * 60 * 60 * 1000 ;

        long day3Begin = day2End;
        long day3End = day3Begin + 24 * 60 * 60 * 1000 ;

        long day4Begin = day3End;
        long day4End = day4Begin + 24 * 60 * 60 * 1000 ;

        long day5Begin = day4End;
        long day5End = day5Begin + 24 * 60 * 60 * 1000 ;

        long day6Begin = day5End;
        long day6End = day6Begin + 24 * 60 * 60 * 1000 ;

        long day7Begin = day6End;
        long day7End = day7Begin + 24 * 60 * 60 * 1000 ;


        // Queried in Sunday-to-Saturday order to match the SUN to SAT keys put into logMap below.
        List<WaterLog> sunday = db.getLogsBetween(dayBegin, dayEnd);
        List<WaterLog> monday = db.getLogsBetween(day2Begin, day2End);
        List<WaterLog> tuesday = db.getLogsBetween(day3Begin, day3End);
        List<WaterLog> wednesday = db.getLogsBetween(day4Begin, day4End);
        List<WaterLog> thursday = db.getLogsBetween(day5Begin, day5End);
        List<WaterLog> friday = db.getLogsBetween(day6Begin, day6End);
        List<WaterLog> saturday = db.getLogsBetween(day7Begin, day7End);

        // Keyed by WaterDatabase.Weekday values and kept in dayRecords for the bar and medal steps
        // that follow.
        Map<Enum, List<WaterLog>> logMap = new HashMap<Enum, List<WaterLog>>();
        logMap.put(WaterDatabase.Weekday.SUN, sunday);
        logMap.put(WaterDatabase.Weekday.MON, monday);
        logMap.put(WaterDatabase.Weekday.TUE, tuesday);
        logMap.put(WaterDatabase.Weekday.WED, wednesday);
        logMap.put(WaterDatabase.Weekday.THU, thursday);
        logMap.put(WaterDatabase.Weekday.FRI, friday);
        logMap.put(WaterDatabase.Weekday.SAT, saturday);

        this.dayRecords = logMap;

        // Whole percent of goal: 1000 of 2000 gives 50. These totals are raw sums that do not go
        // through toDisplayVolume. With a goal of 0, a day with logs casts infinity to
        // Integer.MAX_VALUE, and an empty day gives 0/0 = NaN, which casts to 0.
        sunColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.SUN)) * 100.0 / goal));
        monColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.MON)) * 100.0 / goal));
        tueColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.TUE)) * 100.0 / goal));
        wedColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.WED)) * 100.0 / goal));
        thuColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.THU)) * 100.0 / goal));
        friColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.FRI)) * 100.0 / goal));
        satColumn.setData((int)(sumAmount(dayRecords.get(WaterDatabase.Weekday.SAT)) * 100.0 / goal));

        // A medal is hidden only for days after today. Example: on Tuesday (3), the Wednesday to
        // Saturday medals are hidden. Hidden future days have no logs, so they also receive the
        // missed-goal image, which stays unseen.
        if(!isDayNotLater(1,HistoryActivity.currentDayOfWeek())){
            sunMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.SUN))){
       	 // chart_prize_2 marks a day whose total fell short of the goal. Days that met it keep
       	 // their existing background.
       	 sunMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(2,HistoryActivity.currentDayOfWeek())){
       	 monMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.MON))){
       	 monMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(3,HistoryActivity.currentDayOfWeek())){
       	 tueMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.TUE))){
       	 tueMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(4,HistoryActivity.currentDayOfWeek())){
       	 wedMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.WED))){
       	 wedMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(5,HistoryActivity.currentDayOfWeek())){
       	 thuMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.THU))){
       	 thuMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(6,HistoryActivity.currentDayOfWeek())){
          friMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.FRI))){
       	 friMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }

        if(!isDayNotLater(7,HistoryActivity.currentDayOfWeek())){
          satMedal.setVisibility(View.INVISIBLE);
        }
        if(!isGoalReached(dayRecords.get(WaterDatabase.Weekday.SAT))){
          satMedal.setBackgroundResource(R.mipmap.chart_prize_2);
        }


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent through this class's finish() so the slide plays. Returning true for it
		// keeps the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Other keys go on to the default handling, so volume keys still work.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
