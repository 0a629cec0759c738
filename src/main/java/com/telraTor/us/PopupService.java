/*
 * A started service with no binding that shows one long toast per start request.
 */
package com.telraTor.us;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/** Pops the "msg" extra up as a toast over whatever is on screen, then stops. */
public class PopupService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service restarted by the system can get a null intent, so a null intent and a missing
		// extra both skip the toast.
		String msg = intent == null ? null : intent.getStringExtra("msg");
		if (msg != null) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
		// Stopping by this startId leaves the service running if a newer start request has already
		// arrived.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
