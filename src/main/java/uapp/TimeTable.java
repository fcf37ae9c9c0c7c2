/*
 * Shows one day's sixteen class periods for the current account, with previous and next buttons
 * moving between Sunday and Saturday. After the hub supplies the account, the activity loads
 * today's weekday. Each load sends the English day name to the timetable page, parses sixteen slot
 * subjects and rebuilds the period rows. The visible Chinese day label also serves as the record
 * of which day is shown, since the buttons read it back to choose the next index.
 */
package uapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AccountCallback;
import unnamed.AppConfig;
import unnamed.TimetableItem;
import com.belnevia.bjlhdx.R;
import unnamed.AsyncRequestTask;
import unnamed.JsonParser;
import unnamed.CallbackHub;

public class TimeTable extends Activity {
	private TableLayout timeListTable;
	private TextView weekText;
	private Button previousButton;
	private Button nextButton;
	private Button backButton;// 返回

//	固定的星期数组和节次名称数组
	private String[] englishWeekdays = new String[] { "SUNDAY", "MONDAY", "TUSEDAY", "WEDNESDAY",
"THURSDAY", "FIRDAY", "SATURDAY" };
	/**
	 * Same order as the English array. Whatever is shown in weekText is searched here to recover
	 * the current index.
	 */
	private String[] chineseWeekdays = new String[] { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };
	/**
	 * The sixteen names pair by position with slot1 to slot16, and the loop length drives
	 * subjects.get(p), so both lists must stay at sixteen.
	 */
	private String[] periodNames = new String[] { "第1节", "第2节", "第3节", "第4节",
			"第5节", "附加节", "第6节", "第7节", "第8节", "第9节", "附1节", "附2节", "第10节",
			"第11节", "第12节", "第13节" };
	
//	用来存当前的的帐号
	private String currentAccount;
	
	private String mPage="timetable.aspx";

	/**
	 * Clamps at Sunday instead of wrapping. With 星期日 shown, 0 - 1 = -1 becomes 0 and Sunday
	 * reloads.
	 */
	private View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int previousWeekdayIndex = findWeekdayIndex(weekText.getText()
					.toString(), true) - 1;
			if (previousWeekdayIndex < 0) {
				previousWeekdayIndex = 0;
			}
			loadTimeTable(currentAccount, previousWeekdayIndex);
		}
	};

	/**
	 * Clamps at Saturday: with 星期六 shown, 6 + 1 = 7 becomes 6.
	 */
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nextWeekdayIndex = findWeekdayIndex(weekText.getText()
					.toString(), true) + 1;
			if (nextWeekdayIndex > 6) {
				nextWeekdayIndex = 6;
			}
			loadTimeTable(currentAccount, nextWeekdayIndex);
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.time_table_activity);
		weekText=(TextView)findViewById(R.id.txt_week);
		timeListTable=(TableLayout)findViewById(R.id.timelist);
		previousButton=(Button)findViewById(R.id.pre);
		nextButton=(Button)findViewById(R.id.next);
		backButton=(Button)findViewById(R.id.btn_back);
		previousButton.setOnClickListener(previousClickListener);
		nextButton.setOnClickListener(nextClickListener);
		backButton.setOnClickListener(backClickListener);
		
		CallbackHub.getInstance().requestAccount(this, new AccountCallback(){

			@Override
			public void onAccount(String account) {
				currentAccount=account;
				// The first load shows the weekday of the current date.
				loadTimeTable(account,getWeekdayIndex(new Date(),false));
			}
			
		});
	}
	
	/** 将时间表单加载到表格中 
	 * @param weekdayIndex 表示星期数*/
	private void loadTimeTable(String account,final int weekdayIndex){
		final String url=AppConfig.BASE_URL+mPage;
		new AsyncRequestTask(this,"gettimetable"){

			@Override
			public void onResult(String result) {
				try{
					TimetableItem timeTable=JsonParser.parseTimetable(result);
					// The label changes only after a successful parse, so a failed request leaves
					// the old day shown and the buttons step from it.
					weekText.setText(chineseWeekdays[weekdayIndex]);
					// Built in slot order so that index p lines up with periodNames[p].
					ArrayList<String> subjects = new ArrayList<String>();
					subjects.add(timeTable.getSlot1());
					subjects.add(timeTable.getSlot2());
					subjects.add(timeTable.getSlot3());
					subjects.add(timeTable.getSlot4());
					subjects.add(timeTable.getSlot5());
					subjects.add(timeTable.getSlot6());
					subjects.add(timeTable.getSlot7());
					subjects.add(timeTable.getSlot8());
					subjects.add(timeTable.getSlot9());
					subjects.add(timeTable.getSlot10());
					subjects.add(timeTable.getSlot11());
					subjects.add(timeTable.getSlot12());
					subjects.add(timeTable.getSlot13());
					subjects.add(timeTable.getSlot14());
					subjects.add(timeTable.getSlot15());
					subjects.add(timeTable.getSlot16());
					
					//写到TABLELAYOUT
					if(timeListTable.getChildCount()>3)timeListTable.removeViews(2, 32);
					for(int p=0;p<periodNames.length;p++){
						TableRow tr=new TableRow(mContext);
						TextView periodName=new TextView(mContext);
						periodName.setTextColor(Color.BLACK);
						periodName.setText(periodNames[p]);
						periodName.setGravity(Gravity.CENTER_HORIZONTAL);
						// Integer division, so for a width of 1000 the period name gets 200 and
						// the subject gets 1000 - 200 = 800.
						periodName.setWidth((int) Math.ceil(timeListTable.getWidth()/5));
						TextView timetableSubjectName=new TextView(mContext);
						timetableSubjectName.setTextColor(Color.BLACK);
						timetableSubjectName.setText(subjects.get(p));
						timetableSubjectName.setGravity(Gravity.CENTER_HORIZONTAL);
						timetableSubjectName.setWidth(timeListTable.getWidth()-(int) Math.ceil(timeListTable.getWidth()/5));
						tr.addView(periodName);
						tr.addView(timetableSubjectName);
						timeListTable.addView(tr);
						
				        View view = new View(mContext);
				        view.setBackgroundColor(Color.BLACK);
				        view.setLayoutParams(new LinearLayout.LayoutParams(
				                LinearLayout.LayoutParams.FILL_PARENT, 1));
				        timeListTable.addView(view);
					}
				}catch(Exception ex){
					Toast.makeText(mContext, "数据错误", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(url,"Account",account,"Week",englishWeekdays[weekdayIndex]);
	}

	/** 获得指定日期为星期几的索引（星期日为0） */
	private int getWeekdayIndex(Date date, Boolean isChineseResault) {
		// 获取日历实例
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 获得星期数字（Calendar中星期日为1，减1后星期日为0）
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekday < 0) {
			weekday = 0;
		}
		if (isChineseResault) {
			return weekday;
		} else {
			return weekday;
		}
	}

	/** 查询字符串数组中与参数相等的元素索引 */
	private int findWeekdayIndex(String findString, Boolean isChineseArray) {
		if (isChineseArray) {
			// 查找中文星期文本
			int index = 0;
			for (int i = 0; i < chineseWeekdays.length; i++) {
				if (chineseWeekdays[i].equals(findString)) {
					index = i;
					break;
				}
			}
			return index;
		} else {
			// 查找英文星期文本
			int index = 0;
			for (int j = 0; j < englishWeekdays.length; j++) {
				if (englishWeekdays[j].equals(findString)) {
					index = j;
					break;
				}
			}
			return index;
		}
	}
}
