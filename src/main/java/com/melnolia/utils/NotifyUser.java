/*
 * Receives broadcasts and only logs the description of each intent; it takes no other action.
 */
package com.melnolia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyUser extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Printlog.PrintMessage("NotifyUser:: ", intent.toString());
  }
}
