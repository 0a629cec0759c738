// Stands in for the Vuforia sample framework's LoadingDialogHandler: hides the loading indicator on request.
package com.vuforia.samples.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public final class LoadingDialogHandler extends Handler {
	public static final int HIDE_LOADING_DIALOG = 0;
	public View mLoadingDialogContainer;

	public LoadingDialogHandler(Activity activity) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// Only hides the dialog; the Vuforia sample's handler also shows it for
		// SHOW_LOADING_DIALOG.
		if (msg.what == HIDE_LOADING_DIALOG && mLoadingDialogContainer != null)
			mLoadingDialogContainer.setVisibility(View.GONE);
	}
}
