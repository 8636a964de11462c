/*
 * Shows MyFragment as the whole content and starts EventRegisterService each time the activity is
 * created.
 */
package com.dm.paybox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the framework restores the fragment itself, so adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new MyFragment()).commit();
		}
		startService(new Intent(this, EventRegisterService.class));
	}
}
