/*
 * Shows a full-screen, non-cancelable loading animation in a transparent dialog built once per
 * activity. The animation starts in the constructor; ShowLoader and DismissLoader check isShowing
 * first, so repeated calls do nothing, and they print any exception instead of throwing it.
 */
package com.melnolia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.melnoliaLib.R;

public class Loader
{
	Dialog dialog;
	ImageView loaderImage;
	
	 public Loader(Activity act)
	 {
		  dialog = new Dialog(act, R.style.Theme_TransparentDialog);
		  dialog.setContentView(R.layout.loader);
		  loaderImage=(ImageView) dialog.findViewById(R.id.loader_image); 
		  loaderImage.setImageResource(R.drawable.loading);
		  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		  // This cast needs the loading drawable to be an AnimationDrawable; otherwise the
		  // constructor throws ClassCastException.
		  AnimationDrawable aniDrawable=(AnimationDrawable)loaderImage.getDrawable();
		  aniDrawable.start();
		  // The back key cannot close the dialog; only DismissLoader can.
		  dialog.setCancelable(false);

	 }
	 
	 public void ShowLoader()
	 {
		  try
		  {
			  if(dialog!=null && !dialog.isShowing()) 
			  {
				   dialog.show();
			  }
		  }
		  catch (Exception e) 
		  {
			  System.out.println("dialog show::"+e);
		  }   
	 }
	 
	 public void DismissLoader()
	 {
		 if(dialog!=null && dialog.isShowing())
		  {
		   try
		   {
		    dialog.dismiss();
		   }
		   catch (Exception e) 
		   {
		    System.out.println("dialog dismiss"+e);
		   }
		  }
	 }
}
