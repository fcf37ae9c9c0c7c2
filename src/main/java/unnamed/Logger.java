package unnamed;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void d(Object message) {
        Log.d("Launcher", String.valueOf(message));
    }

    public void e(Throwable error) {
        Log.e("Launcher", String.valueOf(error), error);
    }
}
