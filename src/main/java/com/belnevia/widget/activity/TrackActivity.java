package com.belnevia.widget.activity;

import android.app.Activity;

/** Base of the module screens (salary); a plain Activity, nothing here tracks pages yet. */
public class TrackActivity extends Activity {
}
