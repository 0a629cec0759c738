// Stands in for the barcode client's CaptureActivityHandler: asks the camera for frames, decodes them and hands results to CaptureActivity.
package scanner.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.melnoliaLib.R;
import com.telraTor.us.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import scanner.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;
	private enum State { PREVIEW, SUCCESS, DONE }

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final BitmapDecoder decoder;
	private State state = State.SUCCESS;

	public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null)
			hints.putAll(baseHints);
		if (decodeFormats != null)
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		decoder = new BitmapDecoder(hints);
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (state == State.DONE)
			return;
		if (message.what == DECODE) {
			Bitmap frame = (Bitmap) message.obj;
			// Decodes on the main looper, whereas zxing's CaptureActivityHandler passes frames to
			// a separate decode thread.
			Result result = decoder.getRawResult(frame);
			if (result == null) {
				cameraManager.requestPreviewFrame(this, DECODE);
			} else {
				state = State.SUCCESS;
				activity.handleDecode(result, frame, 1f);
			}
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null, 1f);
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		removeCallbacksAndMessages(null);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(this, DECODE);
			activity.drawViewfinder();
		}
	}
}
