/*
 * Shows the signed-in user's course timetable as seven weekday pages in a ViewPager, with a
 * tappable weekday strip above it, and keeps the stored courses in step with the course service.
 * onCreate reads the user name from default shared preferences and loads the saved term, then
 * queues MSG_INIT so refreshCourses works out the week, builds the views and either asks the
 * server for updates (when local courses exist) or fetches the whole term. Every server call goes
 * through requestClient with this activity as the callback, and onSuccess and onFailure branch on
 * the request path. Sync replies are held back through delayed mHandler messages so the loading
 * dialog stays up for at least syncTimeout milliseconds.
 */
package com.belnevia.course;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belnevia.bjlhdx.R;
import unnamed.CoursePagerAdapter;
import unnamed.CourseTermDialog;
import unnamed.LoadingDialog;
import unnamed.ConfirmDialog;
import unnamed.CourseItem;
import unnamed.CourseDataLoader;
import unnamed.PagerItem;
import unnamed.TermInfo;
import unnamed.CourseDayFragment;
import unnamed.CourseStorage;
import unnamed.CourseUtils;
import unnamed.ErrorHandler;
import unnamed.NetworkUtils;
import unnamed.DensityUtils;
import unnamed.ApiClient;
import unnamed.ResponseCallback;
import unnamed.ProgressDialogHelper;
import unnamed.ToastUtils;

/**
 * 主页面.
 */
public class CourseMainActivity extends FragmentActivity implements
		ResponseCallback {

	/** 当前选中的周次(1 ~ 25) */
	public static int selectedWeek = 0;

	/** 包含星期与下划线ui */
	List<View> indicatorViews = new ArrayList<View>();

	/**
	 * 顶部区域相关
	 */
	private Button topLeftButton; 
	/* title部分 */
	private LinearLayout titleLayout;
	private Button topRightButton;
	private TextView titleHint;

	/** 右上角添加 */
	private RelativeLayout addLayout;
	private Button syncButton;
	private Button addButton;
	private Button settingButton;

	/** 课表主体部分 */
	private ViewPager coursePager;
	/** 指示器，星期显示区 */
	private LinearLayout indicatorLayout;

	private String TAG = "course";
	/**
	 * Saved USER_NAME preference, empty when none is stored; it keys every CourseStorage call and
	 * is passed to the day fragments and the course parser.
	 */
	private String token = "";

	/**
	 * Loaded in onCreate; several paths test it for null before building request parameters.
	 */
	TermInfo termInfo = null;

	
	/**
	 * Created lazily by showLoading and reused for every sync; the sync handlers dismiss it only
	 * if it exists.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * what codes handled by mHandler; MSG_SYNC_DONE and MSG_SYNC_FAILED arrive delayed so the
	 * loading dialog stays up for the minimum time.
	 */
	private final int MSG_SYNC_DONE = 0;
	private final int MSG_RELOAD = 1;
	private final int MSG_SYNC_FAILED = 2;
	private final int MSG_INIT = 3;
	
	/**
	 * Weeks from the term start date to today, left unclamped; comparing it with selectedWeek
	 * picks between the current-week and other-week title strings.
	 */
	private int currentWeek = 0;
	
	/**
	 * syncStartTime and syncTimeout set a minimum visible time for the loading dialog: a reply
	 * arriving 1200 ms after the start posts its result message with a 1800 ms delay, while a
	 * reply after 3000 ms or more is handled at once.
	 */
	long syncStartTime = 0;
	long syncTimeout = 3000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_main);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		requestClient = ApiClient.getInstance(getApplicationContext());		
		CourseSetTermActivity.callback = this;
		token = sp.getString("USER_NAME", "");
		
		Log.d(TAG, token);
		
		// 初始化，获取学期信息
		termInfo = CourseStorage.loadTermInfo(this, token);		
		
		// refreshCourses runs from the handler queue, after onCreate returns, rather than inline.
		mHandler.sendEmptyMessage(MSG_INIT);			
	} 

	/**
	 * Example: if weeksBetween returns 27, selectedWeek becomes 25 and the term-ended toast shows,
	 * while currentWeek stays 27, so the title uses the other-week hint; a result of 0 or below
	 * becomes week 1.
	 */
	private void refreshCourses() {
		// 判断当前周次
		selectedWeek = CourseUtils.weeksBetween(termInfo.getDate(),
				CourseUtils.today());
		currentWeek = CourseUtils.weeksBetween(termInfo.getDate(),
				CourseUtils.today());
		if (selectedWeek > 25) {
			selectedWeek = 25;
			ToastUtils.show(this, "本学期课程已结束，请切换查看下学期课。");
		}else if(selectedWeek < 1) {
			selectedWeek = 1;
		}

		// 拉数据
		List<CourseItem> cis = null;
		// With stored courses the server is only asked whether anything is newer than the newest
		// local updateAt; with an empty list the whole term is fetched instead.
		if(termInfo != null)
			cis = CourseStorage.queryCourses(this, token, termInfo.getYear(), termInfo.getTerm(), null, selectedWeek);
		
		// init must run first, because fillView and bindListeners use the views it looks up.
		init();
		fillView();
		bindListeners();
		
		if (cis != null) {
			Log.d(TAG, "courseList.size()====" + cis.size());
			if (cis.size() > 0) {
				checkNewUpdate(CourseStorage.getMaxUpdateAt(this, token));
			} else {
				//启动时才去同步
				if(termInfo != null)
					queryTermCourses(termInfo.getYear(), termInfo.getTerm());
			}
			
			if (currentWeek == selectedWeek)
				titleHint.setText(getString(R.string.course_main_current_course_hint,
						String.valueOf(selectedWeek)));
			else
				titleHint.setText(getString(R.string.course_main_course_hint,
						String.valueOf(selectedWeek)));
		}else {
			// When no course list was read, the title shows week 1 whatever selectedWeek holds.
			if(termInfo != null)
				queryTermCourses(termInfo.getYear(), termInfo.getTerm());
			
			if (currentWeek == selectedWeek)
				titleHint.setText(getString(R.string.course_main_current_course_hint,
						String.valueOf(1)));
			else
				titleHint.setText(getString(R.string.course_main_course_hint,
						String.valueOf(1)));	
		}
	}
	
	private void init() {
		titleHint = (TextView) findViewById(R.id.course_main_title_hint);
		titleLayout = (LinearLayout) findViewById(R.id.course_top_middle_layout);
		topLeftButton = (Button) findViewById(R.id.course_top_left_btn);
		topRightButton = (Button) findViewById(R.id.course_top_right_btn);
		syncButton = (Button) findViewById(R.id.course_add_dialog_sync);
		addButton = (Button) findViewById(R.id.course_add_dialog_add);
		settingButton = (Button) findViewById(R.id.course_add_dialog_setting);
		addLayout = (RelativeLayout) findViewById(R.id.course_main_add_layout);
		coursePager = (ViewPager) findViewById(R.id.course_main_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.course_main_indicator);
		// Drawable alpha runs from 0 to 255, so 80 leaves the add overlay background mostly
		// see-through.
		addLayout.getBackground().setAlpha(80);

		topRightButton.setVisibility(View.GONE);
		topRightButton.setBackgroundResource(R.drawable.com_bt_ttb_setting);

	}

	private void bindListeners() {
		titleLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CourseTermDialog dia = new CourseTermDialog(
						CourseMainActivity.this, R.style.courseDialog);
				dia.show();
				// The dialog gets the current term and currentWeek; on a selection it reloads
				// stored term info and then applies the term the dialog handed back.
				dia.setTermData(termInfo, new CourseTermDialog.TermSelectListener() {
					@Override
					public void onTermSelected(TermInfo termInfo) {
						CourseStorage
								.loadTermInfo(CourseMainActivity.this, token);
						
						applyTermInfo(termInfo);
					}
				}, currentWeek);

			}
		});

		settingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(CourseMainActivity.this,
						CourseSetTermActivity.class);
				startActivity(intent);
				topRightButton.setSelected(false);
				addLayout.setVisibility(View.GONE);
			}
		});

		topLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cleanup();
				finish();
			}
		});

		syncButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sync needs the network; offline, ErrorHandler is given the code "-1" and an
				// empty message.
				if (NetworkUtils.isNetworkAvailable(CourseMainActivity.this)) {
					if (termInfo != null) {
						syncCourses(termInfo.getYear(), termInfo.getTerm(),
								CourseStorage
										.getMaxUpdateAt(CourseMainActivity.this, token));
					}
				}else {
					ErrorHandler.showError(CourseMainActivity.this,
							String.valueOf("-1"), "");
				}
				// Each overlay action ends the same way, hiding the add overlay and clearing the
				// top-right button's selected state.
				topRightButton.setSelected(false);
				addLayout.setVisibility(View.GONE);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(CourseMainActivity.this,
						CourseAddActivity.class);
				startActivity(intent);
				topRightButton.setSelected(false);
				addLayout.setVisibility(View.GONE);
			}
		});

		topRightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(CourseMainActivity.this,
						CourseSetTermActivity.class);
				startActivity(intent);
				topRightButton.setSelected(false);
				addLayout.setVisibility(View.GONE);
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addLayout.setVisibility(View.GONE);
				topRightButton.setSelected(false);
			}
		});

		coursePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the weekday strip in step with swipes, then broadcasts ACTION_PAGE_CHANGED
				// with no extras to any registered receiver.
				highlightIndicator(arg0);

				Intent intent = new Intent();
				intent.setAction(CourseUtils.ACTION_PAGE_CHANGED);
				// 发送 一个无序广播
				sendBroadcast(intent);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	/**
	 * Builds one page per weekday; each CourseDayFragment gets its day index from 0 to 6 plus the
	 * term and token, so the weeks array must hold at least seven labels.
	 */
	private void fillView() {
		String weeks[] = getResources().getStringArray(R.array.course_weeks_arr);
		List<PagerItem> plist = new ArrayList<PagerItem>();
		for (int i = 0; i < 7; i++) {
			PagerItem item = new PagerItem();
			item.setFragmentLabel(weeks[i]);
			CourseDayFragment cdf = new CourseDayFragment(i, termInfo, token);
			item.setmFragment(cdf);
			plist.add(item);
		}

		CoursePagerAdapter adapter = new CoursePagerAdapter(this, plist);
		this.coursePager.setAdapter(adapter);

		// 创建 星期 指示器
		buildWeekIndicator();

		// 默认
		Date now = new Date();
		// Date.getDay gives 0 for Sunday through 6 for Saturday; mapping Sunday to 7 and
		// subtracting 1 puts Monday at page 0 and Sunday at page 6, so a Wednesday (3) opens page
		// 2.
		coursePager.setCurrentItem((now.getDay() == 0 ? 7 : now.getDay()) - 1);
		highlightIndicator((now.getDay() == 0 ? 7 : now.getDay()) - 1);

	}

	private void syncCourses(String year, String term, String maxUpdateAt) {
		showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("year", year);
		params.put("term", term);
		params.put("maxUpdateAt", maxUpdateAt);

		Log.d(TAG, "------year------" + year);
		Log.d(TAG, "------term------" + term);
		Log.d(TAG, "------maxUpdateAt------" + maxUpdateAt);
		
		// Marks the start of the minimum-display window that onSuccess and onFailure measure
		// against.
		syncStartTime = System.currentTimeMillis();
		
		requestClient.post("/oCourseService?_m=syncCourses", this,
				params);
	}

	/**
	 * A reply of exactly "true" leads to the sync prompt; anything else loads the local list.
	 */
	private void checkNewUpdate(String maxUpdateAt) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("maxUpdateAt", maxUpdateAt);
		requestClient.post(
				"/oCourseService?_m=hasNewUpdate", this, params);
	}

	private void queryUpdatedCourses(String maxUpdateAt) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("maxUpdateAt", maxUpdateAt);
		requestClient.post(
				"/oCourseService?_m=queryUpdateUserCourses", this, params);
	}

	private void queryTermCourses(String year, String term) {
		// The progress dialog shown here is dismissed by both the success and failure branches for
		// queryTermCourses.
		ProgressDialogHelper.showDefaultProgress(this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("year", year);
		params.put("term", term);

		requestClient.post("/oCourseService?_m=queryTermCourses",
				this, params);
	}

	@Override
	public void onSuccess(String url, String result, Object... inputObject) {
		Log.d(TAG, "url==" + url);
		Log.d(TAG, "data==" + result);
		if (url.equals("/oCourseService?_m=syncCourses")) {
			// A non-empty sync reply replaces the term's stored courses: the old rows are deleted
			// and each parsed item is saved; a null or empty parse keeps existing data.
			List<CourseItem> cis = CourseDataLoader.parseCourses(
					result, token);
			if (cis != null && cis.size() > 0) {

				// 删除原有数据
				CourseStorage.deleteTermCourses(this, token,
						termInfo.getTerm());

				CourseUtils.notifyCoursesChanged(this);
				for (CourseItem ci : cis) {
					CourseStorage.saveCourse(this, ci);
				}
				
				// Sends a second change notification through the handler after all saves have
				// finished.
				mHandler.sendEmptyMessage(MSG_RELOAD);
			}
			long now = System.currentTimeMillis();
			if(now - syncStartTime < syncTimeout) {
				mHandler.sendEmptyMessageDelayed(MSG_SYNC_DONE, syncTimeout -  (now - syncStartTime));
			}else {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		} else if (url.equals("/oCourseService?_m=hasNewUpdate")) {
			if (result.equals("true")) {
				showSyncConfirm("课程信息有变动，是否同步最新课程信息？");
			} else {
				requestCourseList();
			}
		} else if (url.equals("/oCourseService?_m=queryUpdateUserCourses")) {
			// The time is taken before parsing and saving, so storage work does not lengthen the
			// measured wait.
			long now = System.currentTimeMillis();
			// 更新课程到本地
			List<CourseItem> cis = CourseDataLoader.parseCourses(
					result, token);
			if (cis != null && cis.size() > 0) {
				
				CourseUtils.notifyCoursesChanged(this);
				for (CourseItem ci : cis) {
					CourseStorage.saveCourse(this, ci);
				}
			}	
			
			// Within the window, MSG_SYNC_DONE later dismisses the dialog and shows the success
			// toast; past it, both happen at once.
			if(now - syncStartTime < syncTimeout) {
				mHandler.sendEmptyMessageDelayed(MSG_SYNC_DONE, syncTimeout -  (now - syncStartTime));
			}else {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				showSyncSuccess();				
			}

		} else if (url.equals("/oCourseService?_m=queryTermCourses")) {

			List<CourseItem> cis = CourseDataLoader.parseCourses(
					result, token);
			// Stored courses are added without deleting any, unlike the syncCourses branch.
			if (cis != null && cis.size() > 0) {
				CourseUtils.notifyCoursesChanged(this);
				for (CourseItem ci : cis) {
					CourseStorage.saveCourse(this, ci);
				}
			}
			ProgressDialogHelper.dismissProgress();
		} else if (url.equals("/oCourseService?_m=setUserTerm")) {
			// This branch expects a TermInfo as the first extra argument; it saves it and reopens
			// this activity with FLAG_ACTIVITY_CLEAR_TOP.
			TermInfo ti = (TermInfo) inputObject[0];
			if(ti != null) {
				CourseStorage.saveTermInfo(this, ti, token);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, CourseMainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Assigned in onCreate before any request is sent.
	 */
	protected ApiClient requestClient = null;

	@Override
	public void onFailure(String url, int errorNo, String strMsg,
			Object... inputObject) {
		Log.d(TAG, "url==" + url);
		Log.d(TAG, "state==" + errorNo);
		Log.d(TAG, "msg==" + strMsg);
		// A failed update fetch re-offers the prompt: confirm retries through refreshUserCourses,
		// ignore loads the local list.
		if (url.equals("/oCourseService?_m=queryUpdateUserCourses")) {
			if(loadingDialog != null)
				loadingDialog.dismiss();
			showSyncConfirm("同步失败，是否重新同步");
		} else if (url.equals("/oCourseService?_m=queryTermCourses")) {
			ProgressDialogHelper.dismissProgress();
			ErrorHandler.showError(this, String.valueOf(errorNo), strMsg);
		} else if (url.equals("/oCourseService?_m=hasNewUpdate")) {
			// A failed update check shows the error and loads the local list, as a "false" reply does.
			ErrorHandler.showError(this, String.valueOf(errorNo), strMsg);
			requestCourseList();
		}else if(url.equals("/oCourseService?_m=syncCourses")) {
			long now = System.currentTimeMillis();
			// Failure gets the same minimum-display delay as success, then the dialog closes and a
			// retry prompt appears.
			if(now - syncStartTime < syncTimeout) {
				mHandler.sendEmptyMessageDelayed(MSG_SYNC_FAILED, syncTimeout -  (now - syncStartTime));
			}else {
				if (loadingDialog != null)
					loadingDialog.dismiss();
				showSyncRetryDialog("同步失败，是否重新同步");
			}
		}
	}

	// 创建 星期 指示器
	private void buildWeekIndicator() {
		// Adds one strip item per label, each a seventh of the screen width, and records it in
		// indicatorViews for highlighting.
		String weeks[] = getResources().getStringArray(R.array.course_weeks_arr);

		// 长和宽根据屏幕的宽度
		int itemWidth = getWindowManager().getDefaultDisplay().getWidth()
				/ 7;
		int itemHeight = (int) (DensityUtils.dpToPx(
				this, 30));
		int textHeight = (int) (DensityUtils.dpToPx(this, 28));
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth,
				itemHeight);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(itemWidth, textHeight);

		// The underline is the item width less 20 dp, 2 dp tall, with a 10 dp left margin so it
		// sits centred; at 3x density on a 1080 px screen that is 94 px wide inside a 154 px item,
		// offset 30 px.
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(itemWidth
				- (int) (DensityUtils.dpToPx(this, 20)),
				(int) (DensityUtils.dpToPx(this, 2)));
		tvParams.leftMargin = (int) (DensityUtils.dpToPx(this, 10));

		for (int i = 0, m = weeks.length; i < m; i++) {
			View totalView = LayoutInflater.from(this).inflate(
					R.layout.course_main_top_item, null);
			TextView weekTv = (TextView) totalView.findViewById(R.id.course_main_top_textview);

			TextView hintTv = (TextView) totalView.findViewById(R.id.course_main_top_hint);

			weekTv.setLayoutParams(labelParams);
			hintTv.setLayoutParams(tvParams);

			weekTv.setText(weeks[i]);
			final int pos = i;
			totalView.setLayoutParams(itemParams);
			// Tapping the item outside its label only moves the highlight; tapping the label also
			// switches the pager page.
			totalView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					highlightIndicator(pos);
				}
			});

			weekTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					highlightIndicator(pos);
					coursePager.setCurrentItem(pos);
				}
			});
			weekTv.setGravity(Gravity.CENTER);
			indicatorLayout.addView(totalView);
			indicatorViews.add(totalView);
		}
		// Starts on the first day; fillView then moves the highlight to today.
		highlightIndicator(0);
	}

	// 设置 星期 高亮
	private void highlightIndicator(int idx) {
		// Child 0 of each item is the label and child 1 the underline; INVISIBLE keeps the
		// underline's space so items do not shift, and an index outside the list leaves every item
		// unhighlighted.
		int count = indicatorViews.size();
		for (int i = 0; i < count; i++) {
			if (i == idx) {
				((LinearLayout) indicatorViews.get(i)).getChildAt(0)
						.setSelected(true);
				((LinearLayout) indicatorViews.get(i)).getChildAt(1)
						.setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) indicatorViews.get(i)).getChildAt(0)
						.setSelected(false);
				((LinearLayout) indicatorViews.get(i)).getChildAt(1)
						.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showLoading() {
		if(loadingDialog == null)
			loadingDialog = new LoadingDialog(this, R.style.courseDialog);
		
		loadingDialog.show();
		syncStartTime = System.currentTimeMillis();
	}
	
	private void showSyncConfirm(String hint) {
		// Confirm fetches courses updated since the newest local updateAt; ignore loads the local
		// list instead.
		ConfirmDialog cd = new ConfirmDialog(this, R.style.courseDialog);
		cd.show();
		cd.setContent(hint, "同步", "忽略", new ConfirmDialog.ConfirmCallback() {
			@Override
			public void onConfirm() {
				refreshUserCourses();
			}

			@Override
			public void onCancel() {
				requestCourseList();
			}
		});
	}
	
	private void showSyncRetryDialog(String hint) {
		// Confirm re-runs the full sync from the newest local updateAt; ignore does nothing.
		ConfirmDialog cd = new ConfirmDialog(this, R.style.courseDialog);
		cd.show();
		cd.setContent(hint, "同步", "忽略", new ConfirmDialog.ConfirmCallback() {
			@Override
			public void onConfirm() {
				if (termInfo != null) {
					syncCourses(termInfo.getYear(), termInfo.getTerm(),
							CourseStorage
									.getMaxUpdateAt(CourseMainActivity.this, token));
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	private void refreshUserCourses() {
		// The request goes out before showLoading, which then resets syncStartTime, so the window
		// is measured from the dialog appearing.
		queryUpdatedCourses(CourseStorage.getMaxUpdateAt(
				CourseMainActivity.this, token));
		showLoading();
	}
	
	
	private void requestCourseList() {
		// Reads stored courses with status COURSE_STATUS[0] for the selected week and hands them
		// to CourseDataLoader.loadCourses with a null second argument.
		List<CourseItem> cis = CourseStorage.queryCourses(
				CourseMainActivity.this, token, termInfo.getYear(), termInfo
						.getTerm(), CourseStorage.COURSE_STATUS[0], selectedWeek);
		CourseDataLoader.loadCourses(cis, null);
	}

	private void showSyncSuccess() {
		ToastUtils.show(this, "同步成功，课程表已是最新。");
	}

	
	private void cleanup() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back first closes the add overlay if it is visible and consumes the key; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (addLayout.getVisibility() == View.VISIBLE) {
				addLayout.setVisibility(View.GONE);
				topRightButton.setSelected(false);
				consumed = true;
			} else {
				cleanup();
			}
		}

		return consumed ? consumed : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// onResume can run before MSG_INIT is handled, when init has not yet assigned this view.
		if (topRightButton != null)
			topRightButton.setSelected(false);
		super.onResume();
	}
	
	 /**
	  * Created with no Looper, so it binds to the thread building the activity, and all messages,
	  * including delayed ones, are handled there.
	  */
	 Handler mHandler= new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 
			 super.handleMessage(msg);
			 switch(msg.what) {
			 case MSG_SYNC_DONE:
				 if (loadingDialog != null){
					loadingDialog.dismiss();	
				 }
				 showSyncSuccess();
				 
				 break;
			 case MSG_INIT:
				 refreshCourses();
				 break;
			 case MSG_RELOAD:
				 CourseUtils.notifyCoursesChanged(CourseMainActivity.this);
				 break;
			 case MSG_SYNC_FAILED:
				 if (loadingDialog != null){
						loadingDialog.dismiss();	
				 }
				 showSyncRetryDialog("同步失败，是否重新同步");
				 break;
			 default:
				 break;
			
			 }
		 }
	 };

	private void applyTermInfo(TermInfo ti) {
		// The week comes from the chosen term's start date and is not clamped; currentWeek is left
		// unchanged, so the title says current week only when both terms give the same count.
		selectedWeek = CourseUtils.weeksBetween(ti.getDate(),
				CourseUtils.today());
		
		if (currentWeek == selectedWeek)
			titleHint.setText(getString(R.string.course_main_current_course_hint,
					String.valueOf(selectedWeek)));
		else
			titleHint.setText(getString(R.string.course_main_course_hint,
					String.valueOf(selectedWeek)));
		
		CourseUtils.notifyCoursesChanged(this);
	}
}
