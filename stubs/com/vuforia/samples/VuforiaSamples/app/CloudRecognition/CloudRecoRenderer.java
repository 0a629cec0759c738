// Stands in for the Vuforia sample CloudRecoRenderer (with its custom scan listener): clears each frame; a recognised target's id goes to the listener.
package com.vuforia.samples.VuforiaSamples.app.CloudRecognition;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.melnolia.Listeners.onImageScanListener;
import com.vuforia.samples.SampleApplication.SampleApplicationSession;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CloudRecoRenderer implements GLSurfaceView.Renderer {
	private static onImageScanListener imageScanListener;

	public CloudRecoRenderer(SampleApplicationSession session, Activity activity) {
	}

	public static void setImageScanListener(onImageScanListener listener) {
		imageScanListener = listener;
	}

	/** A cloud target was recognised: its unique target id goes to the listener. The refusing Vuforia stand-in never gets here, so tests call it. */
	public static void targetRecognised(String uniqueTargetId) {
		if (imageScanListener != null)
			imageScanListener.OnScanCompleted(uniqueTargetId);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Only clears the frame, unlike the Vuforia sample renderer, which also draws the camera
		// image and the tracked results.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
}
