/*
 * Main screen that holds the FTP backup settings, starts a one-off backup and switches a repeating
 * scheduled backup on and off. The TextViews and checkboxes are the working copy of the settings:
 * onCreate fills them from SharedPreferences, each setter updates one view and then savePref
 * writes all of them back. A manual backup passes the view values straight to AsyncFTPTask, while
 * the schedule copies them into the extras of an AlarmManager broadcast to MyBroadcastReceiver, so
 * the alarm keeps using the values it was armed with until it is armed again.
 */
package it.luca.easybackup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;


public class MainActivity extends ActionBarActivity {



    private static final int REQUEST_DIRECTORY = 0;
    /**
     * Progress dialog shown during a manual backup; AsyncFTPTask cancels it in onPostExecute.
     */
    private  ProgressDialog loadBox;
    private TextView periodTextView;
    private TextView  myFolderTextView;
    private CheckBox onOffCheckBox;
    private CheckBox onlyInWifiCheckBox;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Button backupNow;
    private TextView ftpServerAddressTextView;
    private TextView ftpServerPortTextView;
    private TextView usernameTextView;
    private TextView passwordTextView;
    private TextView serverPathFolderTextView;
    /**
     * Static, and reassigned in onCreate before the screen's controls can trigger any save.
     */
    private static SharedPreferences settings;

    //TAG for the strings for the SharedPreferences
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * These keys serve as SharedPreferences keys, as Intent extra names read by
     * MyBroadcastReceiver and as the method strings compared in InsertPeriodDialog.
     */
    public static final String MY_FOLDER = "myfolder";
    public static final String PERIOD = "period";
    public static final String CHECKBOX = "checkbox";
    public static final String CHECKBOXWIFI = "checkboxwifi";
    public static final String FTP_SERVER_ADDRESS = "ftpServerAddress";
    public static final String FTP_PORT = "serverPort";
    public static final String FTP_USERNAME = "username";
    public static final String FTP_PASSWORD = "password";
    public static final String FTP_FOLDER_PATH = "serverFolder";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Restore preferences
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults are placeholder texts shown in the views; the period placeholder is matched by
        // its text in onOffService and InsertPeriodDialog, so changing it here means changing it
        // there.
        String period = settings.getString(PERIOD, "insert period");
        String myFolder= settings.getString(MY_FOLDER, "insert path My folder");
        Boolean isOn= settings.getBoolean(CHECKBOX, false);
        Boolean onlyWifi= settings.getBoolean(CHECKBOXWIFI, false);
        String ftpServerAddress= settings.getString(FTP_SERVER_ADDRESS, "insert FTP Server Address");
        String username= settings.getString(FTP_USERNAME, "insert FTP username");
        String password= settings.getString(FTP_PASSWORD, "insert FTP password");
        String serverFolder= settings.getString(FTP_FOLDER_PATH, "insert Server path folder");
        // The port default is the text "21"; an empty port entered later is mapped to the FTP
        // default by AsyncFTPTask.
        String serverPort= settings.getString(FTP_PORT, "21");





        //setting alla the component
        periodTextView = (TextView) findViewById(R.id.periodTextView);
        myFolderTextView = (TextView) findViewById(R.id.folderTextView);
        onOffCheckBox = (CheckBox)findViewById(R.id.onOffCheckBox);
        onlyInWifiCheckBox= (CheckBox)findViewById(R.id.onlyWifiCheckBox);
        ftpServerAddressTextView = (TextView) findViewById(R.id.ftpServerAddress);
        usernameTextView = (TextView) findViewById(R.id.username);
        passwordTextView = (TextView) findViewById(R.id.password);
        serverPathFolderTextView = (TextView) findViewById(R.id.serverFolderPath);
        ftpServerPortTextView= (TextView) findViewById(R.id.ftpServerPortTextView);
        backupNow= (Button) findViewById(R.id.backUpNowButton);


        onOffCheckBox.setChecked(isOn);
        periodTextView.setText(period);
        myFolderTextView.setText(myFolder);
        ftpServerAddressTextView.setText(ftpServerAddress);
        usernameTextView.setText(username);
        passwordTextView.setText(password);
        serverPathFolderTextView.setText(serverFolder);
        ftpServerPortTextView.setText(serverPort);
        onlyInWifiCheckBox.setChecked(onlyWifi);


        loadBox = new ProgressDialog(this);
        // The user can dismiss the dialog with back; the backup keeps running and the button stays
        // disabled until the task finishes.
        loadBox.setCancelable(true);
        loadBox.setMessage("Loading ....");



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;


        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        // The settings menu entry opens GuideActivity.
        if (id == R.id.action_settings) {


            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);

            returnValue= true;
        }else
            returnValue= super.onOptionsItemSelected(item);
        return returnValue;
    }





    /****select the folder*****/
    public void myFolder(View v){

        Intent intent = new Intent(this, DirectoryPicker.class);
        intent.putExtra("onlyDirs", false) ;
        // Browsing starts two levels above the external storage directory.
        intent.putExtra("startDir", Environment.getExternalStorageDirectory().getParentFile().getParent());
        // Request code 17 is what onActivityResult checks to recognise this picker's answer.
        startActivityForResult(intent , 17);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //se ho selezionato un file o una cartella inserisco il percorso nella stringa
        if(requestCode==17 && resultCode==RESULT_OK) {
            // Only a RESULT_OK answer gets here; the picker returns the path under "chosenDir",
            // and setMyFolder shows and persists it.
            String path = (String) data.getExtras().get("chosenDir");
            setMyFolder(path);
        }


    }

    /****select the Period between the backup****/
    public void period(View v){
        // Passes the current view text, so the dialog opens with the stored value or the
        // placeholder; the same holds for the other setting dialogs below.
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,PERIOD,periodTextView.getText().toString());
        dialog.show();

    }




    /*****select the FTP server*****/
    public void username(View v){
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,FTP_USERNAME,usernameTextView.getText().toString());
        dialog.show();

    }

    public void password(View v){
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,FTP_PASSWORD,passwordTextView.getText().toString());
        dialog.show();

    }

    public void serverPathFolder(View v){
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,FTP_FOLDER_PATH,serverPathFolderTextView.getText().toString());
        dialog.show();

    }

    public void serverAddress(View v){
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,FTP_SERVER_ADDRESS,ftpServerAddressTextView.getText().toString());
        dialog.show();

    }

    public void serverPort(View v){
        InsertPeriodDialog dialog= new InsertPeriodDialog(this,FTP_PORT,ftpServerPortTextView.getText().toString());
        dialog.show();

    }






    //ftp server sender button
    public void backupNowButton(View v) {

        // && binds tighter than ||, so the backup runs when the Wi-Fi-only box is unchecked, or
        // when it is checked and Wi-Fi is connected.
        if(checkWifiIsOn() && onlyInWifiCheckBox.isChecked() || !onlyInWifiCheckBox.isChecked()) {
            new AsyncFTPTask(MainActivity.this, ftpServerAddressTextView.getText().toString(), ftpServerPortTextView.getText().toString(), usernameTextView.getText().toString(), passwordTextView.getText().toString(), myFolderTextView.getText().toString(), serverPathFolderTextView.getText().toString(), loadBox).execute();

            // Stays disabled while this upload runs; AsyncFTPTask.onPostExecute calls enableButton
            // when it finishes.
            backupNow.setEnabled(false);
            loadBox.show();
        }else{
            Toast.makeText(getApplicationContext(),"Backup Error: Wifi disable", Toast.LENGTH_SHORT).show();
        }
    }



    //samba button
    public void backUpNowSamba(View v){
        Toast.makeText(getApplicationContext(),"TODO", Toast.LENGTH_SHORT).show();
    }







    public void onOffService(View v) {

        // || short-circuits, so Integer.valueOf only sees a stored number, never the placeholder;
        // a zero or negative period also unticks the box.
        if(periodTextView.getText().toString().equals("insert period") || Integer.valueOf(periodTextView.getText().toString())<=0 ){
            onOffCheckBox.setChecked(false);
            Toast.makeText(this,"Insert period",Toast.LENGTH_SHORT).show();

        }else {


            if (onOffCheckBox.isChecked()) {


                Intent intent = new Intent(this, MyBroadcastReceiver.class);

                // The alarm broadcast gets a copy of every setting as extras, since
                // MyBroadcastReceiver reads them from nowhere else.
                intent.putExtra(CHECKBOXWIFI, onlyInWifiCheckBox.isChecked());
                intent.putExtra(FTP_SERVER_ADDRESS, ftpServerAddressTextView.getText().toString());
                intent.putExtra(FTP_PORT, ftpServerPortTextView.getText().toString());
                intent.putExtra(FTP_USERNAME, usernameTextView.getText().toString());
                intent.putExtra(FTP_PASSWORD, passwordTextView.getText().toString());
                intent.putExtra(MY_FOLDER, myFolderTextView.getText().toString());
                intent.putExtra(FTP_FOLDER_PATH, serverPathFolderTextView.getText().toString());

                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code and
                // target, so the new extras replace the old ones.
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The first broadcast fires immediately, then every period minutes: 30 gives
                // 1000*60*30 = 1,800,000 ms; the dialog limit of 6100 minutes gives 366,000,000
                // ms, inside int range.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (1000 * 60 * Integer.valueOf(periodTextView.getText().toString())), pendingIntent);


            } else {

                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(this, MyBroadcastReceiver.class);
                // PendingIntents are matched by request code and Intent target, not by extras, so
                // this bare intent finds the armed alarm.
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
                alarmManager.cancel(pendingIntent);
                Toast.makeText(this, "Backup Canceled", Toast.LENGTH_SHORT).show();

            }
            // Only the on/off state is saved here; the other settings are saved through savePref.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(CHECKBOX, onOffCheckBox.isChecked());

            // Commit the edits!
            editor.apply();
        }
    }








    public boolean checkWifiIsOn(){
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no Wi-Fi, which counts as not connected.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isConnected()) {
            return true;

        }
        return false;
    }




    //enable or disable the checkbox onlyWifi
    public void onlyWifiCheckbox(View v){

        // Saving also cancels the schedule, so after toggling this box the service must be
        // switched on again for the alarm to use the new choice.
        savePref();
    }


    //save the parameters in the sharedPreferences
    private void savePref(){
        // The armed alarm holds the old settings in its extras, so any change clears the on/off
        // box and cancels the alarm with the same request code and target; the user must re-enable
        // it to schedule with the new values.
        onOffCheckBox.setChecked(false);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 234324243, new Intent(this, MyBroadcastReceiver.class), 0));
        SharedPreferences.Editor editor = settings.edit();

        // Every field is written from its view, so the views must already hold the new value when
        // this runs, as each setter below ensures.
        editor.putString(PERIOD,periodTextView.getText().toString());
        editor.putString(MY_FOLDER, myFolderTextView.getText().toString());
        editor.putString(FTP_FOLDER_PATH, serverPathFolderTextView.getText().toString());

        editor.putString(FTP_PASSWORD,passwordTextView.getText().toString());
        editor.putString(FTP_USERNAME,usernameTextView.getText().toString());

        editor.putString(FTP_SERVER_ADDRESS, ftpServerAddressTextView.getText().toString());
        editor.putString(FTP_PORT, ftpServerPortTextView.getText().toString());

        editor.putBoolean(CHECKBOX,onOffCheckBox.isChecked());
        editor.putBoolean(CHECKBOXWIFI,onlyInWifiCheckBox.isChecked());

        editor.apply();

    }





/************Setting the variable*****************/



    public void setPeriod(String s){
        // The value is minutes as text, coming from InsertPeriodDialog.
        periodTextView.setText(s);
        savePref();
    }



    public void setMyFolder(String s){
        myFolderTextView.setText(s);
        savePref();
    }



    public void setFtpFolderPath(String s){
        serverPathFolderTextView.setText(s);
        savePref();
    }



    public void setFtpPassword(String s){
        passwordTextView.setText(s);
        savePref();
    }

    public void setFtpServerAddress(String s){
        ftpServerAddressTextView.setText(s);
        savePref();
    }



    public void setFtpUsername(String s){
        usernameTextView.setText(s);
        savePref();
    }


    public void setServerPort(String s){
        ftpServerPortTextView.setText(s);
        savePref();
    }



    public void enableButton(){
        // Called by AsyncFTPTask.onPostExecute on the UI thread after a manual backup.
        backupNow.setEnabled(true);
    }


}
