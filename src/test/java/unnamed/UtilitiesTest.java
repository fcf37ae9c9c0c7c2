/*
 * Unit checks for the small helpers the app uses: hashing, string and regex checks, stream and
 * file copying, reflection lookups, stored preferences, the server URL setting, dp conversion, the
 * bundled city database and the two dialog helpers. Most tests need only the Robolectric
 * application context. The dialog tests also idle the main looper so posted callbacks run before
 * counts are checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.belnevia.bjlhdx.R;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void md5GivesLowercaseHexAndNullForNull() {
        // "abc" is the standard MD5 test input. The digest is expected as 32 lowercase hex
        // characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertNull(Md5Utils.md5(null));
    }

    @Test
    public void stringChecks() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertFalse(StringUtils.isBlank(" a "));
        // isEmpty counts the literal text "NULL" as empty.
        assertTrue(StringUtils.isEmpty("NULL"));
        assertFalse(StringUtils.isEmpty("x"));
        // Expects 3 for two CJK characters followed by two ASCII letters.
        assertEquals(3, StringUtils.getTextWidth("中文ab"));
        // Keeps one decimal: 3.14 becomes "3.1".
        assertEquals("3.1", StringUtils.formatFloat(3.14f));
        assertTrue(RegexUtils.matches("2024", "\\d+"));
        // The whole input must match, not just a substring, and null input gives false.
        assertFalse(RegexUtils.matches("a2024", "\\d+"));
        assertFalse(RegexUtils.matches(null, "\\d+"));
    }

    @Test
    public void ioCopiesAndSkipsMissingSource() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[3000];
        data[2999] = 7;
        IoUtils.copyStream(new ByteArrayInputStream(data), out);
        assertEquals(3000, out.size());
        File dir = Files.createTempDirectory("io").toFile();
        File src = new File(dir, "a");
        Files.write(src.toPath(), data);
        IoUtils.copyFile(src, new File(dir, "b"));
        assertEquals(3000, new File(dir, "b").length());
        // A missing source neither throws nor creates the target.
        IoUtils.copyFile(new File(dir, "missing"), new File(dir, "c"));
        assertFalse(new File(dir, "c").exists());
        IoUtils.closeQuietly(null);
    }

    /**
     * hidden is private to Base and is looked up through Child, so the helpers must search
     * superclasses, not only the declared members of the given class.
     */
    static class Base { private int hidden = 5; int value() { return hidden; } }
    static class Child extends Base { }

    @Test
    public void reflectionWalksTheClassChain() throws Exception {
        assertEquals(5, ReflectUtils.getFieldValue(new Child(), "hidden"));
        assertEquals("value", ReflectUtils.getMethod(Child.class, "value").getName());
        // Unknown names give null rather than an exception.
        assertNull(ReflectUtils.getField(Child.class, "none"));
        assertNull(ReflectUtils.getMethod(Child.class, "none"));
    }

    @Test
    public void configPrefsStoreAndDefaults() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigPrefs.putString(app, "k", "v");
        ConfigPrefs.putLong(app, "n", 42L);
        ConfigPrefs.putFloat(app, "f", 1.5f);
        assertEquals("v", ConfigPrefs.getString(app, "k"));
        assertEquals(42L, ConfigPrefs.getLong(app, "n"));
        assertEquals(1.5f, ConfigPrefs.getFloat(app, "f"), 0);
        // Missing keys give "" and 0 rather than null.
        assertEquals("", ConfigPrefs.getString(app, "missing"));
        assertEquals(0L, ConfigPrefs.getLong(app, "missing"));
    }

    @Test
    public void serverSettingDefaultsToTheResourceAndTakesTheOverride() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty stored override falls back to the server_url resource, while a non-empty one is
        // returned as given. BASE_URL holds the same value after the call.
        ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, "");
        assertEquals(app.getString(R.string.server_url), AppConfig.getBaseUrl(app));
        ConfigPrefs.putString(app, AppConfig.KEY_SERVER_URL, "http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/", AppConfig.getBaseUrl(app));
        assertEquals("http://127.0.0.1:9/", AppConfig.BASE_URL);
    }

    @Test
    public void densityConvertsAndRefusesNullContext() {
        Application app = RuntimeEnvironment.getApplication();
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(8 * density, DensityUtils.dpToPx(app, 8), 0.001);
        // A null context gives -1 instead of a conversion.
        assertEquals(-1, DensityUtils.dpToPx(null, 8), 0);
    }

    @Test
    public void cityDatabaseCopiesAndOpensTheBundledCities() {
        Application app = RuntimeEnvironment.getApplication();
        CityDatabase db = new CityDatabase(app);
        // open() copies the bundled file into the app's data directory as citys.sqlite, which the
        // test checks after the query.
        db.open();
        Cursor c = db.getDatabase().rawQuery("SELECT name, code FROM citys WHERE code = ?", new String[] {"330100"});
        assertTrue(c.moveToFirst());
        CityRecord record = new CityRecord();
        record.setName(c.getString(0));
        record.setCode(c.getString(1));
        c.close();
        assertEquals("杭州", record.getName());
        assertTrue(new File(app.getApplicationInfo().dataDir, "citys.sqlite").exists());
        db.close();
    }

    @Test
    public void optionDialogReportsTheChoiceAndTheCancel() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger chosen = new AtomicInteger(-1);
        AtomicInteger cancelled = new AtomicInteger();
        DialogHelper.showDialog(app, R.string.app_name, chosen::set, d -> cancelled.incrementAndGet());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.view.ViewGroup frame = dialog.findViewById(android.R.id.content);
        // The third button in the dialog's first LinearLayout is the cancel one. Clicking it
        // reports choice 1 to the first listener, not the cancel listener, and dismisses the
        // dialog.
        Button cancelButton = (Button) ((LinearLayout) frame.getChildAt(0)).getChildAt(2);
        cancelButton.performClick();
        assertEquals(1, chosen.get());
        assertFalse(dialog.isShowing());
        DialogHelper.showDialog(app, R.string.app_name, chosen::set, d -> cancelled.incrementAndGet());
        ShadowDialog.getLatestDialog().cancel();
        // Runs the posted cancel callback, so cancelled is counted only for the real cancel and
        // not for the button click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancelled.get());
    }

    @Test
    public void progressDialogShowsTheDefaultMessageAndDismisses() {
        Application app = RuntimeEnvironment.getApplication();
        ProgressDialogHelper.showDefaultProgress(app);
        assertTrue(ProgressDialogHelper.mDialog.isShowing());
        ProgressDialogHelper.dismissProgress();
        // dismissProgress clears the static dialog field.
        assertNull(ProgressDialogHelper.mDialog);
        // an activity that finished without dismissing, then another shows the progress
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper.showDefaultProgress(gone);
        gone.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialogHelper.showDefaultProgress(next);
        // The dialog is shown over the new activity, not the finished one. The dialog's context
        // wraps the activity, so its base context is that activity.
        assertSame(next, ((ContextWrapper) ProgressDialogHelper.mDialog.getContext()).getBaseContext());
        ProgressDialogHelper.dismissProgress();
    }
}
