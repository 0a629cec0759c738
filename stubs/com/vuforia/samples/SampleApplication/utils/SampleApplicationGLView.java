// Stands in for the Vuforia sample framework's SampleApplicationGLView: a GLES 2 surface with the requested buffers.
package com.vuforia.samples.SampleApplication.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class SampleApplicationGLView extends GLSurfaceView {
	public SampleApplicationGLView(Context context) {
		super(context);
	}

	public void init(boolean translucent, int depth, int stencil) {
		setEGLContextClientVersion(2);
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
		} else {
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
	}
}
