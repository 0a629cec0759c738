// Stands in for the barcode client's inactivity timer (obfuscated; a/b/c/d = onActivity/onPause/onResume/shutdown): finishes the activity after 5 idle minutes.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class oc {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;

	public oc(Activity activity) {
		finish = activity::finish;
		a();
	}

	public void a() {
		b();
		handler.postDelayed(finish, INACTIVITY_DELAY_MS);
	}

	public void b() {
		handler.removeCallbacks(finish);
	}

	public void c() {
		a();
	}

	public void d() {
		b();
	}
}
