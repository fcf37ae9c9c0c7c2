package unnamed;

import android.content.Context;
import android.content.Intent;

/** Named user actions, sent as broadcasts of that action within the app. */
public class StatisticsUtil {

	public static void sendAction(Context context, String action) {
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}
}
