/*
 * Runs one JSON POST request on its own thread and hands the reply text to a listener as an
 * android Message whose what field is the request code. run builds a new client, sends the request
 * JSON as a UTF-8 body, and passes the response stream to readResponse, which joins it into one
 * string and delivers it. An exception from sending or reading goes to fail, which delivers an
 * error reply in the same Message form. The constructor sets usesListener to true, so replies go
 * to the listener, and the listener is called on this worker thread, not the UI thread.
 */
package com.melnolia.utils;

import android.os.Handler;
import android.os.Message;

import com.obreVex.us.ResponseListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

/**
 * 
 * JSON Thread method thread. This class will be used for json network calls
 * 
 */
public class JSONThreadPostMethod extends Thread {
  private HttpPost httpPost;
  private HttpResponse httpResponse;
  private DefaultHttpClient httpClient;

  public String URL;
  Handler handler;
  JSONObject requestJson;
  ResponseListener listener;
  JSONObject resultJson;
  int requestCode;

  boolean usesListener = false;

  public JSONThreadPostMethod(String url, JSONObject json, ResponseListener listener,
    int requestCode) {
    URL = url;
    requestJson = json;
    this.listener = listener;
    this.requestCode = requestCode;
    usesListener = true;
    setPriority(MAX_PRIORITY);
  }

  @Override
  public void run() {
    Printlog.PrintMessage("JSONThreadPostMethod", "json:: sending:: " + requestJson);
    httpClient = new DefaultHttpClient();
    httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    resultJson = new JSONObject();
    httpPost = new HttpPost(URL);
    // With a null request the POST is sent with no body.
    if (requestJson != null) {
      try {
        // If the encoding fails, the error is only printed and the request is still sent without a
        // body.
        httpPost.setEntity(new StringEntity(requestJson.toString(), "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    try {
      httpResponse = httpClient.execute(httpPost);
      // Any exception here, such as a failed connection or a response with no entity, is turned
      // into an error reply by fail.
      readResponse(httpResponse.getEntity().getContent());
    } catch (Exception e) {
      fail(e);
    }
    // Runs after the try and catch, so the connection manager is shut down whether the request
    // worked or failed.
    httpClient.getConnectionManager().shutdown();
  }

  /** Hands a failure to the listener as a reply whose Message is the error, the form the server gives its own failures. */
  private void fail(Exception e) {
    e.printStackTrace();
    Message msg = new Message();
    msg.what = requestCode;
    // quote escapes the error text so the reply is still valid JSON; an IOException with message
    // "x" becomes {"Message":"java.io.IOException: x"}.
    msg.obj = "{\"Message\":" + JSONObject.quote(e.toString()) + "}";
    listener.onResponse(msg);
  }

  private void readResponse(InputStream inputStream) {

    // The reader uses the platform default charset, not the UTF-8 used for the request body.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    StringBuilder sb = new StringBuilder();
    String line;
    try {

      // readLine drops line breaks, so a reply spread over several lines is joined into one string
      // with no separators.
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      reader.close();
      String result = sb.toString();
      Printlog.PrintMessage("JSONThreadPostMethod", "json:: received:: " + result);
      inputStream.close();
      Message msg = new Message();
      msg.obj = result;
      msg.what = requestCode;
      if (usesListener) {
        listener.onResponse(msg);
      } else {
        handler.sendMessage(msg);
      }
    } catch (IOException e) {
      // An IOException while reading is turned into an error reply, like a failed request.
      fail(e);
    } catch (Exception e) {
      // Any other exception from the try, including one thrown by the callback, is only printed
      // and not passed to fail.
      e.printStackTrace();
    }

  }

}
