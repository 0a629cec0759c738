/*
 * Holds the notification content for one geofence event, together with a flag for whether any data
 * was found. The accessors only read and write fields, with no validation.
 */
package com.obreVex.us;

public class GeofenceNotificationData
{

    String geofenceName, notificationTitle, notificationDescription;
    /**
     * Defaults to false, so an instance whose setter never ran reads as having no data. Check this
     * flag before using the text fields, which default to null.
     */
    boolean dataFound;
    String campaignId;
    public String getCampaignId()
    {
        return campaignId;
    }
    public void setCampaignId( String campaignId )
    {
        this.campaignId = campaignId;
    }
    public boolean isDataFound()
    {
        return dataFound;
    }
    public void setDataFound( boolean dataFound )
    {
        this.dataFound = dataFound;
    }
    public String getNotificationDescription()
    {
        return notificationDescription;
    }
    public void setNotificationDescription( String notificationDescription )
    {
        this.notificationDescription = notificationDescription;
    }
    public String getNotificationTitle()
    {
        return notificationTitle;
    }
    public void setNotificationTitle( String notificationTitle )
    {
        this.notificationTitle = notificationTitle;
    }
    public String getGeofenceName()
    {
        return geofenceName;
    }
    public void setGeofenceName( String geofenceName )
    {
        this.geofenceName = geofenceName;
    }

}
