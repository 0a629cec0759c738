/*
 * Login outcome callbacks: the parsed login data on success, a failure message, or a logout.
 */
package com.melnolia.Listeners;

import com.obreVex.us.LoginData;

public interface onLoginListener {
	void onSuccess(LoginData loginData);

	void onFailure(String message);

	void onLogout();
}
