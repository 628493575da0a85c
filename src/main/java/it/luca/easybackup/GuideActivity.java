package it.luca.easybackup;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

//shows a short guide to the settings, opened from the options menu
public class GuideActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
