/*
 * Copies the files of one device folder to a folder on an FTP server on a background thread,
 * skipping any file whose name already appears in the server folder listing. doInBackground first
 * lists the local folder, connects, logs in and reads the server listing into serverFileArray. A
 * second phase changes into the server folder, switches to binary mode, uploads each missing file,
 * then logs out. Results and caught failures are returned as a string that onPostExecute shows as
 * a toast on the UI thread, where it also closes the optional progress dialog and re-enables the
 * button in MainActivity.
 */
package it.luca.easybackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

//class that allow to send files to an FTP server in a parallel thread
public class AsyncFTPTask extends AsyncTask<Void, Void, String> {


    /**
     * Created in doInBackground and used by both the connect phase and the upload phase, so the
     * second try block relies on the connection the first one left open.
     */
    private FTPClient mFtpClient;
    private Context context;
    private String address;
    private int port;
    private String username;
    private String password;
    private String myFolderPath;
    private String serverFolderPath;
    private String method;
    private ProgressDialog loadBox;
    /**
     * Listing of the server folder taken right after login; the upload loop compares local names
     * against it, so files added to the server after this point are not seen.
     */
    private FTPFile[] serverFileArray;


    public AsyncFTPTask(Context context,String address, String port, String username, String password, String myFolder, String serverFolderPath,ProgressDialog loadBox) {
        this.context=context;
        this.address = address;
        // An empty port string falls back to FTP.DEFAULT_PORT (21); any other text is parsed with
        // Integer.valueOf, so non-numeric text throws NumberFormatException here, in the
        // constructor, before the task runs.
        this.port= port.isEmpty() ? FTP.DEFAULT_PORT : Integer.valueOf(port);
        this.username = username;
        this.password = password;
        this.myFolderPath = myFolder;
        this.serverFolderPath= serverFolderPath;
        this.loadBox=loadBox;

    }


    public AsyncFTPTask(String myFolder,String serverFolderPath) {
        this.method = method;
        this.myFolderPath = myFolder;
        this.serverFolderPath= serverFolderPath;
    }


    @Override
    protected String doInBackground(Void... voids) {
        String res;

        //check if the myFolder exist, otherwise exit
        File myFolder= new File(myFolderPath);
        // A missing path and a plain file both fail isDirectory, so the task ends before any
        // network work.
        if (!myFolder.isDirectory()) {
            res= "Error: Device folder not exist";
            return res;
        }

        //get all the files in the folder
        File[] myFileArray = myFolder.listFiles();

        for(int i=0; i<myFileArray.length; i++){
            Log.d("myFile: ", myFileArray[i].toString());
        }

        try {



            mFtpClient = new FTPClient();
            // Connect attempts give up after 5000 ms, so an unreachable host ends in the
            // IOException branch below.
            mFtpClient.setConnectTimeout(5000);
            //connect to address:port
            mFtpClient.connect(InetAddress.getByName(address), port);
            //login to server with the credential
            boolean status = mFtpClient.login(username, password);
            Log.e("isFTPConnected", String.valueOf(status));
            //if the server relay OK
            if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {


                // ASCII is used only for this listing; the type is switched to binary before any
                // file is stored.
                mFtpClient.setFileType(FTP.ASCII_FILE_TYPE);
                // Passive mode makes the client open the data connections, which the listing needs
                // as well as the later uploads.
                mFtpClient.enterLocalPassiveMode();

                //get all the files in the serverFolderPath
                serverFileArray = mFtpClient.listFiles(serverFolderPath);

                Log.e("NumberFileInServer", String.valueOf(serverFileArray.length));


                for(int i=0; i<serverFileArray.length; i++){
                    Log.d("serverFile: ", serverFileArray[i].toString());
                }



            }


            //if the login failed, exit
            if(!status){
                // A failed login still leaves the socket open, so it is closed before returning.
                mFtpClient.disconnect();
                res="Connection error";
                return res;
            }

        } catch (SocketException e) {
            e.printStackTrace();
            // Disconnect errors are ignored so that the original failure decides the result
            // string.
            try { mFtpClient.disconnect(); } catch (IOException ignored) { }
            res="Error: SocketException";
            return res;
        } catch (UnknownHostException e) {
            // Name lookup fails inside InetAddress.getByName, before connect opens a socket, so
            // there is nothing to disconnect.
            e.printStackTrace();
            res="Error: UnknownHostException";
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            try { mFtpClient.disconnect(); } catch (IOException ignored) { }
            res="Error:IOException ";
            return res;
        }


        BufferedInputStream buffIn=null;
        try {

            // storeFile below is given only the bare file name, so uploads land in
            // serverFolderPath only after this change succeeds; a failure is thrown and reported
            // as "Error: Exception".
            if (!mFtpClient.changeWorkingDirectory(serverFolderPath))
                throw new IOException("Server folder not found");
            // Binary mode sends the bytes unchanged, so non-text files are not altered by
            // line-ending conversion.
            mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);

            boolean sent=false;
            boolean find=false;
            //counter for log
            int counterSentFile=0;

            //for every file in the MyFolder
            for (int i = 0; i < myFileArray.length; i++) {
                //if the file is file type
                if(myFileArray[i].isFile()){
                    //for every file in the serverFolder path
                    for (int j = 0; j < serverFileArray.length; j++) {

                        //if the file exist on the server, do not send the file to the server
                        if (myFileArray[i].getName().equals(serverFileArray[j].getName())) {
                            // Only the name is compared, so a local file with changed content but
                            // the same name as a server entry is never re-sent.
                            find = true;
                        }
                    }

                    //if there is no corresponding file
                    if (find == false) {
                        sent=true;
                        counterSentFile++;
                        Log.d("send myFile: ", myFileArray[i].getName());
                        //prepare the file for the transition
                        buffIn = new BufferedInputStream(new FileInputStream(myFileArray[i]));
                        //send the file
                        mFtpClient.enterLocalPassiveMode();
                        // A refused upload throws with the server's reply text, which stops the
                        // loop; files already stored stay on the server and the result becomes
                        // "Error: Exception".
                        if (!mFtpClient.storeFile(myFileArray[i].getName(), buffIn))
                            throw new IOException(mFtpClient.getReplyString());
                        buffIn.close();

                    }
                    // find is only ever set to true inside the inner loop, so it must be cleared
                    // for each file; otherwise every file after the first match would be skipped
                    // too.
                    find = false;
                }
            }

            mFtpClient.logout();
            mFtpClient.disconnect();


            // sent turns true on the first upload, so the count is shown only when at least one
            // file went out; for example 3 new local files give "Backup Finish, Upload: 3 files.".
            if (sent==true)
                res="Backup Finish, Upload: "+counterSentFile+" files.";
            else
                res="Backup Finish, all files are already present ";



        } catch (Exception e) {
            e.printStackTrace();
            res="Error: Exception";
            // Closes the stream of the file being sent when the failure hit mid-upload, then drops
            // the connection.
            try { if (buffIn!=null) buffIn.close(); mFtpClient.disconnect(); } catch (IOException ignored) { }
        }
        return res;

    }


    //at the finish, print the result
    @Override
    protected void onPostExecute(String result) {

        Log.e( "FinishBackup: ", result);


        // loadBox is null when the task was started by MyBroadcastReceiver, which has no dialog.
        if(loadBox!=null) {
            loadBox.cancel();
        }
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

        // Only MainActivity disables its button before starting the task, so only that context is
        // cast back to re-enable it; a receiver's context fails this class-name comparison.
        if(context.getClass().toString().equals(MainActivity.class.toString())) {
            MainActivity main = (MainActivity) context;
            main.enableButton();
        }


       }
    }
