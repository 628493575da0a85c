/*
 * Shows one reusable input dialog for every MainActivity setting, where the method string picks
 * both the widgets that are visible and the MainActivity setter that receives the value. onCreate
 * hides all optional widgets, then reveals the hour and minute pickers for "period" or keeps the
 * text field, prefilled with the current value, for the other keys. On OK, onClick converts the
 * input and hands it to MainActivity, which shows and persists it; Cancel just dismisses.
 */
package it.luca.easybackup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

public class InsertPeriodDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be a MainActivity, because onClick casts it to call the setters.
     */
    private Activity activity;
    /**
     * One of MainActivity's preference keys, such as "period" or "serverPort"; it is compared with
     * literal strings in onCreate and onClick, so those literals must stay in step with the
     * constants.
     */
    private String method;
    /**
     * Current text of the setting being edited, which may be a placeholder such as "insert
     * period".
     */
    private String input;
    private EditText editText;
    private NumberPicker hoursNumberPicker;
    private NumberPicker minutesNumberPicker;
    TimePicker hourOfTheDay;

    public InsertPeriodDialog() {
        super(null);
    }

    public InsertPeriodDialog(Activity activity, String method, String input) {
        super(activity);
        this.activity = activity;
        this.method = method;
        //period, username, password, folder
        this.input = input;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Create the dialog
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.insert_period_dialog);

        //@{ ADD EVENT ON THE COMPONENT
        Button yes = (Button) findViewById(R.id.buttonOk);
        yes.setOnClickListener(this);
        Button no = (Button) findViewById(R.id.buttonCancel);
        no.setOnClickListener(this);
        Button periodButton = (Button) findViewById(R.id.periodButton);
        periodButton.setOnClickListener(this);

        hoursNumberPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        minutesNumberPicker = (NumberPicker) findViewById(R.id.numberPickerminutes);
        TextView hours= (TextView) findViewById(R.id.textView8);
        TextView minutes= (TextView) findViewById(R.id.textView9);


        editText = (EditText) findViewById(R.id.editTextPeriod);
        hourOfTheDay = (TimePicker) findViewById(R.id.timePicker);

        //setting the editText text
        editText.setText(input);

        // Every optional widget starts hidden, including the time picker and the period button,
        // which no mode shows again; each mode below reveals only what it needs.
        hourOfTheDay.setVisibility(View.GONE);
        periodButton.setVisibility(View.GONE);
        hoursNumberPicker.setVisibility(View.GONE);
        minutesNumberPicker.setVisibility(View.GONE);
        hours.setVisibility(View.GONE);
        minutes.setVisibility(View.GONE);


        if(method.equals("period")){
            editText.setVisibility(View.GONE);
            hours.setVisibility(View.VISIBLE);
            minutes.setVisibility(View.VISIBLE);
            hoursNumberPicker.setVisibility(View.VISIBLE);
            // Both pickers allow 0 to 100, so minutes are not limited to 59; OK recomputes the
            // total in minutes either way.
            hoursNumberPicker.setMinValue(0);
            hoursNumberPicker.setMaxValue(100);
            minutesNumberPicker.setVisibility(View.VISIBLE);
            minutesNumberPicker.setMinValue(0);
            minutesNumberPicker.setMaxValue(100);

            // The placeholder is skipped because Integer.valueOf would throw on it; a stored
            // period is in minutes, so "135" becomes 2 hours and 15 minutes.
            if(!input.equals("insert period")) {
                //input period is in minutes, convert it in hours e minutes
                hoursNumberPicker.setValue(Integer.valueOf(input) / 60);
                minutesNumberPicker.setValue(Integer.valueOf(input)%60);
            }

        }

        //if is a port setting i change the keyboard in a number keyboard
        if(method.equals("serverPort"))
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);



    }

    //@} END


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.buttonOk:


                //chiamo il metodo set period del mainActivity

                MainActivity main = (MainActivity) activity;

                if (method.equals("period")) {

                    Log.e("Hours in minutes:", String.valueOf(hoursNumberPicker.getValue() * 60));
                    Log.e("Minutes:", String.valueOf(minutesNumberPicker.getValue()));
                    // For example 2 hours and 15 minutes give 135, and 1 hour with the minute
                    // picker at 90 gives 150; at most 100*60+100 = 6100 minutes can be entered.
                    int value= hoursNumberPicker.getValue() * 60 + minutesNumberPicker.getValue();
                    main.setPeriod(String.valueOf(value));
                }



                if (method.equals("myfolder")) {

                    main.setMyFolder(editText.getText().toString());
                }

                if (method.equals("ftpServerAddress")) {

                    main.setFtpServerAddress(editText.getText().toString());
                }

                if (method.equals("username")) {
                    main.setFtpUsername(editText.getText().toString());
                }


                if (method.equals("password")) {
                    main.setFtpPassword(editText.getText().toString());
                }


                if (method.equals("serverFolder")) {
                    main.setFtpFolderPath(editText.getText().toString());
                }

                if (method.equals("serverPort")) {
                    main.setServerPort(editText.getText().toString());
                }



                // Each key matches at most one branch; an unknown key stores nothing but still
                // closes the dialog.
                dismiss();


                break;




            case R.id.buttonCancel:
                dismiss();
                break;
            default:
                break;
        }
    }


}
