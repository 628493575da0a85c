/*
 * Runs each scheduled backup when the AlarmManager broadcast armed by MainActivity arrives. It
 * reads the settings from the intent extras, applies the same Wi-Fi-only rule as the manual button
 * and starts AsyncFTPTask without a progress dialog.
 */
package it.luca.easybackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String res="Start Backup";
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();

        //check if the intent has the extra or not exist
        boolean onlyInWifiCheckBox  =   intent.getBooleanExtra(MainActivity.CHECKBOXWIFI,false);
        String ftpServerAddress= intent.getStringExtra(MainActivity.FTP_SERVER_ADDRESS);
        String ftpServerPort= intent.getStringExtra(MainActivity.FTP_PORT);
        String username= intent.getStringExtra(MainActivity.FTP_USERNAME);
        String password= intent.getStringExtra(MainActivity.FTP_PASSWORD);
        String myFolder= intent.getStringExtra(MainActivity.MY_FOLDER);
        String serverPathFolder= intent.getStringExtra(MainActivity.FTP_FOLDER_PATH);


        // With a null dialog onPostExecute skips closing it, and this context is not MainActivity,
        // so only the result toast appears.
        if(checkWifiIsOn(context) && onlyInWifiCheckBox   || !onlyInWifiCheckBox   )
            new AsyncFTPTask(context,ftpServerAddress,ftpServerPort,username,password,myFolder,serverPathFolder,null).execute();
        else{
            res="Backup error: connection Wifi disable";
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
        }


    }

    public boolean checkWifiIsOn(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isConnected()) {
            return true;

        }
        return false;
    }




}
