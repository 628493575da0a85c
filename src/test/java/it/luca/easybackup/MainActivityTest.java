/*
 * Each test launches MainActivity under Robolectric, clicks its setting views and checks both the
 * screen text and the SharedPreferences under MainActivity.PREFS_NAME. Settings are edited in
 * dialogs, number pickers for the period and an EditText for text values, reached through the
 * latest shown dialog. The device folder goes through DirectoryPicker, whose result is handed back
 * to the activity by hand. Preferences start empty in each test, so a first launch shows the
 * placeholder texts.
 */
package it.luca.easybackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

//start, period, FTP settings, device folder, guide
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * same file the activity writes, so tests can both check saved values and seed them before a
     * launch
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * the dialog the click just opened is the latest one
     */
    private static Dialog open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsDefaultsThenSavedSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("insert period", text(main, R.id.periodTextView));
        assertEquals("insert path My folder", text(main, R.id.folderTextView));
        assertEquals("insert FTP Server Address", text(main, R.id.ftpServerAddress));
        // the port starts at "21", the usual FTP port, while the other fields show prompt text
        assertEquals("21", text(main, R.id.ftpServerPortTextView));
        assertEquals("insert FTP username", text(main, R.id.username));
        assertEquals("insert FTP password", text(main, R.id.password));
        assertEquals("insert Server path folder", text(main, R.id.serverFolderPath));

        // commit writes at once, before the next launch reads the values
        prefs().edit().putString(MainActivity.PERIOD, "15").putString(MainActivity.FTP_USERNAME, "luca")
                .putBoolean(MainActivity.CHECKBOXWIFI, true).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("15", text(main, R.id.periodTextView));
        assertEquals("luca", text(main, R.id.username));
        assertTrue(((CheckBox) main.findViewById(R.id.onlyWifiCheckBox)).isChecked());
    }

    @Test
    public void periodDialogStoresHoursAndMinutesAsMinutes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = open(main, R.id.periodTextView);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerHours)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.numberPickerminutes)).setValue(30);
        // 1 hour 30 minutes is stored as 1 × 60 + 30 = 90 minutes, as a string
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("90", text(main, R.id.periodTextView));
        assertEquals("90", prefs().getString(MainActivity.PERIOD, null));

        // reopening splits 90 back into 1 hour and 30 minutes
        dialog = open(main, R.id.periodTextView);
        assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.numberPickerHours)).getValue());
        assertEquals(30, ((NumberPicker) dialog.findViewById(R.id.numberPickerminutes)).getValue());
        ((NumberPicker) dialog.findViewById(R.id.numberPickerHours)).setValue(5);
        // Cancel drops the change to 5 hours
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertEquals("90", text(main, R.id.periodTextView));
    }

    @Test
    public void textSettingDialogShowsAndSavesValue() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = open(main, R.id.ftpServerAddress);
        // every text setting uses this same EditText id, prefilled with the current value
        EditText edit = dialog.findViewById(R.id.editTextPeriod);
        assertEquals("insert FTP Server Address", edit.getText().toString());
        edit.setText("localhost");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals("localhost", text(main, R.id.ftpServerAddress));
        assertEquals("localhost", prefs().getString(MainActivity.FTP_SERVER_ADDRESS, null));

        dialog = open(main, R.id.ftpServerPortTextView);
        // the port dialog only takes numbers
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) dialog.findViewById(R.id.editTextPeriod)).getInputType());
    }

    @Test
    public void directoryPickerChoosesDeviceFolder() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.folderTextView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DirectoryPicker.class.getName(), started.intent.getComponent().getClassName());
        // 17 is the request code the activity uses for the picker
        assertEquals(17, started.requestCode);
        // false, so files are listed as well as folders
        assertFalse(started.intent.getBooleanExtra("onlyDirs", true));
        assertTrue(started.intent.hasExtra("startDir"));

        File sub = tmp.newFolder("sub");
        tmp.newFile("file.txt");
        // restarts the picker at the temporary root so the listing is known
        Intent pick = new Intent(started.intent).putExtra("startDir", tmp.getRoot().getPath());
        DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.dirList);
        // ".." comes first since the root has a parent, then names sorted: "file.txt" before "sub"
        assertEquals("..", list.getAdapter().getItem(0));
        assertEquals("file.txt", list.getAdapter().getItem(1));
        assertEquals("sub", list.getAdapter().getItem(2));
        // row 2 is "sub": the click moves into it, and chooseDir then returns its path
        list.performItemClick(null, 2, 2);
        picker.findViewById(R.id.chooseDir).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric doesn't deliver the result itself, so the picker's result intent is passed
        // to the activity here
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(sub.getAbsolutePath(), text(main, R.id.folderTextView));
        assertEquals(sub.getAbsolutePath(), prefs().getString(MainActivity.MY_FOLDER, null));
    }

    @Test
    public void menuOpensGuide() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // the action_settings menu item starts GuideActivity
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
