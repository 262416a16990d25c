/*
 * Shows a blank full-screen activity that requests the permissions named in the intent's
 * "permissions" string array through PermissionHelper. Results that carry
 * PermissionHelper.REQUEST_CODE are passed back to PermissionHelper.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

public class RequestPermissionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("abc", "RequestPermissionActivity  onCreate()");
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		String[] permissions = getIntent().getStringArrayExtra("permissions");
		PermissionHelper.requestPermissions(this, permissions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("abc", "RequestPermissionActivity  onActivityResult()");
		// Results with any other request code are dropped.
		if (requestCode == PermissionHelper.REQUEST_CODE) {

			PermissionHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Runtime permission results are filtered by the same request code before forwarding.
		if (requestCode == PermissionHelper.REQUEST_CODE) {

			PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}
}
