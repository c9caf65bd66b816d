/*
 * Full-screen chooser between two study entries: the CM button opens SelectUnitCMActivity and the
 * RM button opens SelectUnit. Both buttons clear MainApp.isReadyAskResume before starting the next
 * screen. Both then finish this activity, so Back does not return to the chooser.
 */
package com.valvador.englishlearnerCET6.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvador.englishlearnerCET6.MainApp;
import com.valvador.englishlearnerCET6.R;
import com.valvador.englishlearnerCET6.SelectUnit;

public class ModeSelectActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Transparent);
		// requestWindowFeature has to run before setContentView; the framework refuses window
		// features after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		

		setContentView(R.layout.mode_select_activity);
		
		
		ImageView startCMBtn=(ImageView)findViewById(R.id.mode_select_CM_btn);
		startCMBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {

				((MainApp) getApplicationContext()).isReadyAskResume = false;

				Intent intent = new Intent();
				intent.setClass(ModeSelectActivity.this, SelectUnitCMActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		ImageView startRMBtn=(ImageView)findViewById(R.id.mode_select_RM_btn);
		startRMBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {

				((MainApp) getApplicationContext()).isReadyAskResume = false;

				Intent intent = new Intent();
				intent.setClass(ModeSelectActivity.this, SelectUnit.class);
				startActivity(intent);
				finish();
			}
		});
	
	}

}
