// Stands in for the barcode client's CameraManager: no camera here; a caller hands it frames, each going to the decoder that asked for one.
package scanner.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private static final int MAX_ZOOM = 10;
	private boolean open, previewing;
	private int zoom;
	private Handler requestHandler;
	private int requestMessage;

	public CameraManager(Context context) {
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized void closeDriver() {
		stopPreview();
		open = false;
	}

	public synchronized void startPreview() {
		previewing = open;
	}

	public synchronized void stopPreview() {
		previewing = false;
		requestHandler = null;
	}

	/** The next frame handed in goes to handler as message what, with the frame as obj. */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (previewing) {
			requestHandler = handler;
			requestMessage = what;
		}
	}

	/** Hands the camera a frame; true when a decoder had asked for one and gets it. */
	public synchronized boolean deliverFrame(Bitmap frame) {
		if (requestHandler == null)
			return false;
		requestHandler.obtainMessage(requestMessage, frame).sendToTarget();
		requestHandler = null;
		return true;
	}

	public synchronized void zoomIn() {
		zoom = Math.min(zoom + 1, MAX_ZOOM);
	}

	public synchronized void zoomOut() {
		zoom = Math.max(zoom - 1, 0);
	}
}
