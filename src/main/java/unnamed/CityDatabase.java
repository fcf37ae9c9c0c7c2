package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnevia.bjlhdx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDatabase {

	private Context context;
	private SQLiteDatabase database;
	public final static String dataDir = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.belnevia.bjlhdx";
	private final int BUFFER_SIZE = 1024;
	private File file = null;

	public CityDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Opens the city database, first copying it from the raw resource when no file exists yet in
	 * this app's data directory (dataDir on a device).
	 */
	public void open() {
		database = copyAndOpen(context.getApplicationInfo().dataDir + "/" + "citys.sqlite");
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// Copies the bundled city database on first use, then opens it
	private SQLiteDatabase copyAndOpen(String filepath) {
		try {

			file = new File(filepath);
			// An existing file is opened as it is, so a newer bundled resource never replaces a
			// database copied earlier. The copy goes to a temporary file that takes the name only
			// once complete, so a failed copy is retried at the next open.
			if (!file.exists()) {
				File tmp = new File(filepath + ".tmp");
				try (InputStream is = context.getResources().openRawResource(
						R.raw.citys);
						FileOutputStream fos = new FileOutputStream(tmp)) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
				}
				tmp.renameTo(file);
			}

			database = SQLiteDatabase.openOrCreateDatabase(filepath, null);
			return database;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while copying or opening ends here. The trace is printed and null is
		// returned, so getDatabase can also return null.
		return null;
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

}
