/*
 * Calls run in a fixed order. authorize fetches a request token on a worker thread and opens the
 * authentication page in a dialog. When that page redirects to the callback URL, the verifier is
 * exchanged for an access token on a second thread. The token and secret persist under "token" and
 * "secret" in the "twitter_session" preferences and are reloaded by the constructor, so a later
 * instance can post without signing in again. Every outcome reaches the listener on the UI thread
 * through report, so setListener must be called before authorize.
 */
package com.melnolia.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** Twitter OAuth sign-in in a WebView dialog and status posting, on twitter4j; the token is kept in preferences. */
public class TwitterApp {

	public static interface TwDialogListener {
		void onError(String value);

		void onComplete(String value);

		void onCancelled();
	}

	/**
	 * The WebView client watches for this prefix, and it must equal the callback passed to
	 * getOAuthRequestToken, because the sign-in page redirects there with the verifier.
	 */
	private static final String CALLBACK_URL = "twitterapp://connect";
	private final Activity activity;
	private final Twitter twitter;
	private final SharedPreferences prefs;
	private TwDialogListener listener;
	/**
	 * Written by the authorize thread and read by the exchange thread, so only the request token
	 * from the latest authorize is paired with a verifier.
	 */
	private RequestToken requestToken;

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, secretKey);
		// Only "token" is checked, so a stored token is reused together with whatever "secret"
		// holds.
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString("token", null), prefs.getString("secret", null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return prefs.getString("token", null) != null;
	}

	public void resetAccessToken() {
		// clear() empties the whole twitter_session file, and commit writes it synchronously, so
		// hasAccessToken is false as soon as this returns.
		prefs.edit().clear().commit();
		twitter.setOAuthAccessToken(null);
	}

	public void updateStatus(String status) throws Exception {
		// twitter4j sends the request on the calling thread and reports failures as exceptions, so
		// callers run this off the UI thread.
		twitter.updateStatus(status);
	}

	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// This is a network round trip, which is why it runs on the worker thread and
					// not the UI thread.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthenticationURL();
					// The dialog and WebView are views, so they are built back on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(url);
						}
					});
				} catch (Exception e) {
					report(e.toString(), false);
				}
			}
		}.start();
	}

	private void showDialog(String url) {
		final Dialog dialog = new Dialog(activity);
		WebView web = new WebView(activity);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning false lets the WebView load the ordinary sign-in and approval pages
				// itself.
				if (!link.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				final String verifier = Uri.parse(link).getQueryParameter("oauth_verifier");
				// A callback URL without oauth_verifier is treated as a cancel, and no token
				// exchange is attempted.
				if (verifier == null) {
					listener.onCancelled();
					return true;
				}
				new Thread() {
					@Override
					public void run() {
						try {
							AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
							// The token is saved before success is reported, so hasAccessToken is
							// already true when onComplete runs; the screen name is the value
							// passed on.
							prefs.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret()).commit();
							report(token.getScreenName(), true);
						} catch (Exception e) {
							report(e.toString(), false);
						}
					}
				}.start();
				return true;
			}
		});
		// Dismissing the dialog with Back or a touch outside it reports a cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onCancelled();
			}
		});
		web.loadUrl(url);
		dialog.setContentView(web);
		dialog.show();
	}

	/**
	 * Marshals every result to the UI thread; done picks onComplete, otherwise the text goes to
	 * onError.
	 */
	private void report(final String value, final boolean done) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (done) {
					listener.onComplete(value);
				} else {
					listener.onError(value);
				}
			}
		});
	}
}
