/*
 * Shows and hides a progress dialog over an activity that the user cannot cancel. The constructor
 * builds the dialog once, with a transparent background. ShowLoader and DismissLoader check
 * isShowing first, so repeated calls do nothing, and they print rather than throw exceptions from
 * show or dismiss.
 */
package com.teldaria.national.telraTor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.teldaria.national.R;

public class Loader {
    Dialog dialog;
    View progressView;

    public Loader(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.progressbar);
        progressView = dialog.findViewById(R.id.relativeLayout);
        progressView.setVisibility(View.VISIBLE);
        progressView.setBackgroundResource(R.color.transparent);
        dialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);
        // The back key and touches outside the dialog do not cancel it.
        dialog.setCancelable(false);

    }

    public void ShowLoader() {
        try {
            if (dialog != null && !dialog.isShowing() ) {
                dialog.show();
            }
        } catch (Exception e) {
            System.out.println("dialog show::"+e);
        }

    }

    public void DismissLoader() {
        if (dialog != null && dialog.isShowing()){
            try {
                dialog.dismiss();
            } catch (Exception e) {
                System.out.println("dialog dismiss"+e);
            }
        }

    }
}
