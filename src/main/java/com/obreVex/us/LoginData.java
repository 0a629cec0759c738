/*
 * Holds the values of one login result: a message, the user's name and email, and the app user and
 * application identifiers. Each is read and written through a plain accessor with no checks.
 */
package com.obreVex.us;

public class LoginData
{

    /**
     * All five values are strings that stay null until their setters run.
     */
    String message, username, appUserId, email, applicationId;

    public String getEmail()
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId( String applicationId )
    {
        this.applicationId = applicationId;
    }

    public String getAppUserId()
    {
        return appUserId;
    }

    public void setAppUserId( String appUserId )
    {
        this.appUserId = appUserId;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

}
