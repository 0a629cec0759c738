/*
 * Callback that receives a response wrapped in an Android Message.
 */
package com.obreVex.us;

import android.os.Message;

public interface ResponseListener
{


        public void onResponse(Message msg);
}
