// Stands in for the barcode client's InactivityTimer: finishes the activity after 5 idle minutes.
package scanner.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;

	public InactivityTimer(Activity activity) {
		finish = activity::finish;
		onActivity();
	}

	public void onActivity() {
		onPause();
		handler.postDelayed(finish, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		handler.removeCallbacks(finish);
	}

	public void onResume() {
		onActivity();
	}

	public void shutdown() {
		onPause();
	}
}
