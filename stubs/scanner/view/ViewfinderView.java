// Stands in for the barcode client's ViewfinderView: a plain framing square over the camera preview.
package scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import scanner.camera.CameraManager;

/**
 * Draws only a centred green square outline, three quarters of the view's shorter side, and
 * nothing until an open camera manager is set.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.GREEN);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null || !cameraManager.isOpen())
			return;
		int side = Math.min(getWidth(), getHeight()) * 3 / 4, left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, paint);
	}
}
