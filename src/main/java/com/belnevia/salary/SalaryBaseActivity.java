/*
 * Shared parent for the salary screens: it gets the API client in onCreate and gives subclasses a
 * post method that logs the URL and forwards the request, while its own response callbacks do
 * nothing.
 */
package com.belnevia.salary;

import android.os.Bundle;
import android.util.Log;

import com.belnevia.widget.activity.TrackActivity;

import java.util.Map;

import unnamed.ApiClient;
import unnamed.ResponseCallback;

public class SalaryBaseActivity extends TrackActivity implements ResponseCallback {

	/**
	 * Null until onCreate runs, so post must not be called before super.onCreate.
	 */
	protected ApiClient apiClient = null;

    public void post(String url, ResponseCallback responseCallback, Map<String, Object> paramMap,
    		Object...objects) {
    	Log.v("salary", new StringBuilder().append("post url=").append(url).toString());
    	apiClient.post(url, responseCallback, paramMap, objects);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        apiClient = ApiClient.getInstance(getApplicationContext());
	}

	@Override
	public void onSuccess(String url, String data, Object... objs) {
	}
	

	@Override
	public void onFailure(String url, int state, String msg, Object... objs) {
	}
	
	
}
