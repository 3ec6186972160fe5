/*
 * Shows the intro layout and closes itself when its close button is tapped; it holds no state and
 * returns no result.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bririlix.real3dsoundfree.R;

/**
 * The help screen: opened once on the first start and by the drawer's help item.
 */
public class IntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		findViewById(R.id.btn_intro_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
