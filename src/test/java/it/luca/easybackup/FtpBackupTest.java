/*
 * Starts an Apache FtpServer on loopback with a writing user "luca" and a read-only "reader", then
 * points MainActivity's settings at it and at a temporary device folder. Setup puts a.txt and
 * b.bin on the device and only a.txt on the server, so a good run uploads exactly one file. Each
 * test acts through clicks or fired alarms and checks the latest toast text and the server folder.
 * Uploads finish off the main thread, so awaitToasts polls the main looper until the expected
 * toasts have shown.
 */
package it.luca.easybackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

//backup now, only in Wi-Fi, scheduled backup, against an embedded FTP server on loopback
@RunWith(RobolectricTestRunner.class)
public class FtpBackupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private File serverFolder;
    private File deviceFolder;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the user's home is the parent "home", so the FTP path "/backup" lands in this folder
        serverFolder = tmp.newFolder("home", "backup");
        deviceFolder = tmp.newFolder("device");
        Files.write(new File(deviceFolder, "a.txt").toPath(), "old".getBytes());
        // CR, LF, zero and 0xFF bytes make any transfer that rewrites line endings or bytes fail
        // the byte comparison later
        Files.write(new File(deviceFolder, "b.bin").toPath(), new byte[] {0, 13, 10, (byte) 255});
        Files.write(new File(serverFolder, "a.txt").toPath(), "old".getBytes());

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // port 0 lets the system pick a free port, read back from the listener when the activity
        // is set up
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("luca");
        user.setPassword("secret");
        user.setHomeDirectory(serverFolder.getParent());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        // the copy keeps luca's password and home, so "reader" logs in with "secret" but, with no
        // WritePermission, can't upload
        BaseUser reader = new BaseUser(user);
        reader.setName("reader");
        reader.setAuthorities(Collections.emptyList());
        factory.getUserManager().save(reader);
        server = factory.createServer();
        server.start();

        main = Robolectric.setupActivity(MainActivity.class);
        main.setFtpServerAddress("127.0.0.1");
        main.setServerPort(String.valueOf(((DefaultFtpServer) server).getListener("default").getPort()));
        main.setFtpUsername("luca");
        main.setFtpPassword("secret");
        main.setMyFolder(deviceFolder.getPath());
        // resolved against the user's home, i.e. serverFolder
        main.setFtpFolderPath("/backup");
    }

    @After
    public void tearDown() {
        // each test starts its own server, so the old one must release its port and threads
        server.stop();
    }

    //runs the action, then waits for the background upload until the wanted number of toasts has shown
    private String awaitToasts(Runnable action, int toasts) throws InterruptedException {
        // counted from toasts already shown, so several calls in one test each wait for their own
        // toasts
        int wanted = ShadowToast.shownToastCount() + toasts;
        action.run();
        // 400 rounds of 25 ms cap the wait near 10 seconds; on timeout the latest toast, possibly
        // an older one, is returned and the assertion fails instead of hanging
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() < wanted; i++) {
            Thread.sleep(25);
            // runs work posted to the main thread, which is where the background upload's toasts
            // appear
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String click(int id) throws InterruptedException {
        return awaitToasts(() -> main.findViewById(id).performClick(), 1);
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // replaces the Wi-Fi network info so the activity's Wi-Fi check sees connected or
        // disconnected
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void backupNowUploadsOnlyMissingFiles() throws Exception {
        // only b.bin is missing on the server, so one upload; the second run finds both files
        // present
        assertEquals("Backup Finish, Upload: 1 files.", click(R.id.backUpNowButton));
        assertArrayEquals(new byte[] {0, 13, 10, (byte) 255}, Files.readAllBytes(new File(serverFolder, "b.bin").toPath()));
        assertTrue(main.findViewById(R.id.backUpNowButton).isEnabled());
        assertEquals("Backup Finish, all files are already present ", click(R.id.backUpNowButton));
    }

    @Test
    public void backupNowReportsErrors() throws Exception {
        // each step breaks one setting and restores it before the next, so every message belongs
        // to one cause
        main.setMyFolder(new File(tmp.getRoot(), "missing").getPath());
        assertEquals("Error: Device folder not exist", click(R.id.backUpNowButton));
        main.setMyFolder(deviceFolder.getPath());
        main.setFtpPassword("wrong");
        assertEquals("Connection error", click(R.id.backUpNowButton));
        main.setFtpPassword("secret");
        main.setFtpFolderPath("/missing");
        assertEquals("Error: Exception", click(R.id.backUpNowButton));
        main.setFtpFolderPath("/backup");
        main.setFtpUsername("reader");
        assertEquals("Error: Exception", click(R.id.backUpNowButton));
        // only the "Error" prefix is checked for an empty port
        main.setServerPort("");
        assertTrue(click(R.id.backUpNowButton).startsWith("Error"));
        // none of the failed runs may have written b.bin
        assertFalse(new File(serverFolder, "b.bin").exists());
    }

    @Test
    public void onlyInWifiBacksUpOnlyWithWifi() throws Exception {
        setWifi(false);
        // the click turns on the only-Wi-Fi option
        main.findViewById(R.id.onlyWifiCheckBox).performClick();
        assertEquals("Backup Error: Wifi disable", click(R.id.backUpNowButton));
        assertFalse(new File(serverFolder, "b.bin").exists());
        setWifi(true);
        assertEquals("Backup Finish, Upload: 1 files.", click(R.id.backUpNowButton));
    }

    @Test
    public void scheduledBackupRunsThroughAlarmAndReceiver() throws Exception {
        CheckBox onOff = (CheckBox) main.findViewById(R.id.onOffCheckBox);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // without a period the check box stays off and no alarm is set
        assertEquals("Insert period", click(R.id.onOffCheckBox));
        assertFalse(onOff.isChecked());
        assertNull(alarms.peekNextScheduledAlarm());

        main.setPeriod("5");
        onOff.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // the period is in minutes: 5 gives 5 × 60000 = 300000 ms
        assertEquals(5 * 60000L, alarm.getIntervalMs());
        // firing the alarm yields two toasts; the second, latest one carries the upload result
        assertEquals("Backup Finish, Upload: 1 files.", awaitToasts(() -> alarms.fireAlarm(alarm), 2));
        assertTrue(new File(serverFolder, "b.bin").exists());

        // unchecking cancels the alarm
        assertEquals("Backup Canceled", click(R.id.onOffCheckBox));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        setWifi(false);
        main.findViewById(R.id.onlyWifiCheckBox).performClick();
        onOff.performClick();
        // with Wi-Fi off the scheduled run reports the Wi-Fi error
        assertEquals("Backup error: connection Wifi disable", awaitToasts(() -> alarms.fireAlarm(alarms.peekNextScheduledAlarm()), 2));
        // after that error, changing the period leaves the schedule off: box unchecked and no
        // alarm
        main.setPeriod("10");
        assertFalse(onOff.isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
