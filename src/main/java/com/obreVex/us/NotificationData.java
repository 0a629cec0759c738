/*
 * Holds one notification's title, description and id as strings, each null until set. The
 * accessors only read and overwrite the fields.
 */
package com.obreVex.us;

public class NotificationData
{
    String title, description, id;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

}
