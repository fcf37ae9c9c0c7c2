/*
 * Salary summary screen. onCreate shows the user name and photo cached in the default shared
 * preferences, then fetches the home page data and fills in the total, the card hint and up to
 * three monthly rows. Dragging the scroll view down from its top stretches the header layout in
 * proportion to the drag. Releasing far enough from the top refetches the data, and touchStartY
 * carries the touch start between events. The monthly rows and the detail button open
 * SalaryDetailsActivity with year and month as string extras, and the button always uses the
 * current month.
 */
package com.belnevia.salary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevia.salary.view.SalaryItemView;
import com.belnevia.widget.views.DynamicEmptyView;

import java.util.HashMap;
import java.util.Map;

import unnamed.CountUpAnimation;
import unnamed.DateTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ErrorHandler;
import unnamed.FadeDisplayer;
import unnamed.ImageLoader;
import com.belnevia.bjlhdx.R;
import unnamed.ResponseCallback;
import unnamed.SalaryInfo;

public class SalaryMainActivity extends SalaryBaseActivity implements DynamicEmptyView.OnEmptyViewClickListener {

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageView backImage;
    private ImageView userPhotoImage;
    private TextView salaryText;
    private TextView userNameText;
    private TextView userCardText;
    private SalaryItemView firstItem;
    private SalaryItemView secondItem;
    private SalaryItemView thirdItem;
    private RelativeLayout mainLayout;
    private Button detailButton;
    private ScrollView scrollView;
    private RelativeLayout contentLayout;
    private DynamicEmptyView dynamicEmptyView;
    
    /**
     * Header height in dp at rest; dpToPx converts it each time it is used.
     */
    int baseHeight = 285;
    /**
     * Pixels, not dp: the raw drag distance a release must exceed to reload.
     */
    int refreshThreshold = 100;

    /**
     * Y of the last ACTION_DOWN, used by both the move handling and the release handling.
     */
    float touchStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salary_activity_main);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.d("Salary", sp.getString("USER_NAME", ""));
        Log.d("Salary", sp.getString("USER_PHOTO", ""));
        initView();
        bindListeners();
        // The base options cache in memory and on disk and decode as RGB_565; the photo options
        // copy them and add the same placeholder for loading, an empty URI and failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new FadeDisplayer())
        .build();
        DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
        		.cloneFrom(options)
                .showImageOnLoading(R.drawable.com_bg_img)
                .showImageForEmptyUri(R.drawable.com_bg_img)
                .showImageOnFail(R.drawable.com_bg_img)
                .build();
        // The cached name shows at once; a successful home page load replaces it with the value
        // from getIdsNo.
        userNameText.setText(sp.getString("USER_NAME", ""));
        ImageLoader.getInstance().displayImage(sp.getString("USER_PHOTO", ""), userPhotoImage, photoOptions);
        getData();
    }

    /**
     * 初始化视图 / 控制器
     */
    private void initView() {
    	dynamicEmptyView = (DynamicEmptyView) findViewById(R.id.dynamicEmptyView);
        userPhotoImage = (ImageView) findViewById(R.id.salary_main_user_photo_img);
        salaryText = (TextView) findViewById(R.id.salary_main_salary_num);
        userNameText = (TextView) findViewById(R.id.salary_main_user_name_text);
        userCardText = (TextView) findViewById(R.id.salary_main_user_card_text);
        firstItem = (SalaryItemView) findViewById(R.id.salary_main_first_item);
        secondItem = (SalaryItemView) findViewById(R.id.salary_main_second_item);
        thirdItem = (SalaryItemView) findViewById(R.id.salary_main_third_item);
        detailButton = (Button) findViewById(R.id.salary_main_to_detail);
        backImage = (ImageView) findViewById(R.id.action_back);
        topLayout = (RelativeLayout) findViewById(R.id.salary_main_top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.salary_main_bottom_layout);
        mainLayout = (RelativeLayout)findViewById(R.id.salary_main_layout);
        // Drawable alpha runs from 0 to 255, so 45 leaves both panels mostly transparent.
        topLayout.getBackground().setAlpha(45);
        bottomLayout.getBackground().setAlpha(45);
        
        scrollView = (ScrollView) findViewById(R.id.salary_main_scrollview_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.salary_main_relative_layout);
        // 40dp converted to pixels and rounded to nearest, so at density 3 this is (int)(120.5) =
        // 120; the content is sized to the full display minus that bar height.
        int topBarHeight = (int) (40*getResources().getDisplayMetrics().density+0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
        		getWindowManager().getDefaultDisplay().getHeight()-topBarHeight);
        contentLayout.setLayoutParams(layoutParams);
		dynamicEmptyView.setOnEmptyViewClickListener(this);
    }

    private void bindListeners() {
        // 下拉刷新
    	scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Marks where the drag began; later moves measure their delta from here.
					touchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float currentY = event.getY();
					updatePullHeight(currentY);
					break;
				case MotionEvent.ACTION_UP:
					currentY = event.getY();
					// Reload only if the finger ended more than refreshThreshold pixels below
					// where it went down, with the page at the top. Either way the header snaps
					// back to base height.
					if (currentY - touchStartY > refreshThreshold && scrollView.getScrollY() == 0) {
						getData();
					}
					mainLayout.setLayoutParams(buildPullLayoutParams(0));
					break;
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling keeps
				// working alongside the stretch.
				return false;
			}
		});
        
        detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail button opens the current month.
				DateTime dateTime =  new DateTime(System.currentTimeMillis());
				openDetails(String.valueOf(dateTime.getYear()), String.valueOf(dateTime.getMonthOfYear()));
			}
		});
        backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    private void showHomeData(SalaryInfo salaryInfo) {
    	if (salaryInfo != null) {
    		salaryText.setText(salaryInfo.getSalary());
    		userCardText.setText(getString(R.string.salary_card_hint, salaryInfo.getPayCard()));
    		userNameText.setText(salaryInfo.getIdsNo());
    		// If the salary string is not a number, parseFloat throws, the text set above stays
    		// and no count-up runs.
    		try {
    			Log.d("Salary", "num=="+salaryInfo.getSalary()+"<---");
    			animateSalary(Float.parseFloat(salaryInfo.getSalary()));
    		} catch (Exception e) {
				e.printStackTrace();
				Log.d("Salary", "num==Exception");
			}
    		
    		// A null month list skips the rows, which keep whatever they showed before.
    		if (salaryInfo.getSalaryMonths() != null) {
    			// 按月份数量从后往前填充，case 依次贯穿
    			switch (salaryInfo.getSalaryMonths().size()) {
    			// Size 3 fills all three rows, 2 fills the second and first, and 1 fills the
    			// first; any other size, zero included, leaves every row untouched.
    			case 3:
    				thirdItem.setContent(formatMonthHint(salaryInfo.getSalaryMonths().get(2).getYear(), 
    						salaryInfo.getSalaryMonths().get(2).getMonth()), 
    						salaryInfo.getSalaryMonths().get(2).getAmount());
    				// The listener reads the month list again at click time through the captured
    				// salaryInfo.
    				thirdItem.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						openDetails(salaryInfo.getSalaryMonths().get(2).getYear(), 
    	    						salaryInfo.getSalaryMonths().get(2).getMonth());
    					}
    				});
    			case 2:
    				secondItem.setContent(formatMonthHint(salaryInfo.getSalaryMonths().get(1).getYear(), 
    						salaryInfo.getSalaryMonths().get(1).getMonth()), 
    						salaryInfo.getSalaryMonths().get(1).getAmount());
    				secondItem.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						openDetails(salaryInfo.getSalaryMonths().get(1).getYear(), 
    	    						salaryInfo.getSalaryMonths().get(1).getMonth());
    					}
    				});
    			case 1:
    				firstItem.setContent(formatMonthHint(salaryInfo.getSalaryMonths().get(0).getYear(), 
    						salaryInfo.getSalaryMonths().get(0).getMonth()), 
    						salaryInfo.getSalaryMonths().get(0).getAmount());
    				firstItem.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						openDetails(salaryInfo.getSalaryMonths().get(0).getYear(), 
    	    						salaryInfo.getSalaryMonths().get(0).getMonth());
    					}
    				});
    				break;
				default:
					break;
				}
    		}
    	} else {
    		// 未返回任何数据，填充模拟数据
    		firstItem.setContent("--年--月", "--");
    		secondItem.setContent("--年--月", "--");
    		thirdItem.setContent("--年--月", "--");
    		salaryText.setText("--");
    	}
    }
    
    /**
     * The year and month strings go into the time hint resource as its two format arguments.
     */
    private String formatMonthHint(String year, String month) {
    	return getResources().getString(R.string.salary_homepage_time_hint, year, month);
    }

	/**
	 * 访问网络，加载汇总界面
	 */
	private void getData() {
		// The same request serves the first load, the pull-to-refresh and the retry from the empty
		// view.
		dynamicEmptyView.showLoading();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("size", 0);
		post("/oSalaryService?_m=getHomePage",
				new ResponseCallback() {

					@Override
					public void onSuccess(String url, String data, Object... objs) {
						Log.d("Salary", "url:" + url);
						Log.d("Salary", "data:" + data);
						Log.d("Salary", "objs:" + objs.toString());
						showHomeData(SalaryInfo.parse(data));
						// Only success hides the loader; failure switches the empty view to its
						// failed state instead.
						dynamicEmptyView.hideLoading();
					}

					@Override
					public void onFailure(String url, int state, String msg,
							Object... objs) {
						Log.d("Salary", "url:" + url);
						Log.d("Salary", "state:" + state);
						Log.d("Salary", "msg:" + msg);
						Log.d("Salary", "objs:" + objs.toString());
						dynamicEmptyView.showFailed();
						ErrorHandler.showError(SalaryMainActivity.this, String.valueOf(state), msg);
					}
				}, params);
	}
	
	@Override
	public void onQuietViewClick() {
		getData();
	}
	
	/**
	 * Extras are strings, and SalaryDetailsActivity parses them back with Integer.parseInt.
	 */
	private void openDetails(String year, String month) {
		Intent it = new Intent();
		it.setClass(this, SalaryDetailsActivity.class);
		it.putExtra("YEAR", year);
		it.putExtra("MONTH", month);
		startActivity(it);
	}
	
	 private void animateSalary (float num) {
		 Log.d("Salary","num=="+num);
		 // The count-up runs on salaryText toward num, with a duration of 1000 and an accelerating
		 // interpolator.
		 CountUpAnimation animation = new CountUpAnimation(SalaryMainActivity.this, salaryText, num);
	        animation.setDuration(1000);
	        animation.setFillAfter(false);
	        animation.setInterpolator(new AccelerateInterpolator());
	        animation.play();
	 }
	 
    private void updatePullHeight(float currentY) {
    	// The header follows the finger while the drag is downward from the page top, or while the
    	// header is already taller than base; in that second case an upward drag gives a negative
    	// delta, which shrinks it. Otherwise it snaps back to base height.
    	if ((currentY >= touchStartY && scrollView.getScrollY() == 0) || mainLayout.getHeight() > dpToPx(baseHeight)) {
    		mainLayout.setLayoutParams(buildPullLayoutParams((int) (currentY-touchStartY)));
    	} else {
    		Log.d("Salary", "currentY-downY="+ (currentY-touchStartY)+"<-");
    		Log.d("Salary", "pullToRefreshScrollView.getScrollY()="+scrollView.getScrollY());
    		Log.d("Salary", " ");
    		mainLayout.setLayoutParams(buildPullLayoutParams(0));
    	}
    }
    
    private RelativeLayout.LayoutParams buildPullLayoutParams(int deltaY) {
		int width = getWindowManager().getDefaultDisplay().getWidth();
    	// 高度按下拉距离的千分之一比例增大
    	int height = dpToPx(baseHeight);
    	// The height grows by deltaY thousandths of the base height: at density 2 the base is 570
    	// px, and a 200 px drag gives 570*200/10/100 = 114, so the height becomes 684 px.
    	height += height*deltaY/10/100;
    	return new RelativeLayout.LayoutParams(width, height);
    }
    
    private int dpToPx(int dp) {
    	float density = getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the int cast rounds to nearest, so 285dp at density 1.5 gives
    	// (int)(428.0) = 428.
    	return (int) (dp*density+0.5f);
    }
}
