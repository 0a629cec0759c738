/*
 * Carries the content and targeting values of one beacon-triggered communication between the code
 * that fills it and the code that reads it. It does no work of its own: each getter returns its
 * field as last stored and each setter overwrites it, with no validation, copying or conversion.
 * Text values stay null, the counters 0 and runIndefinitely false until a setter runs, so readers
 * must allow for unset fields.
 */
package com.obreVex.us;

/**
 * Plain data holder for one beacon communication. The fields have package access, so classes in
 * com.obreVex.us can read and write them without going through the accessors.
 */
public class BeaconCommunicationData
{

    /**
     * Every value here is kept as raw text, including coordinates, distance, dates, dwell time and
     * frequency. Nothing checks the format, so a reader that needs a number or a date must parse
     * it and handle null or non-numeric text itself.
     */
    String beaconId, communicationTrigger, notificationTitle, notificationDescription,notificationText,
           targetToExpiryDate, targetFromExpiryDate, imageUrl, proximityLongitude,imageText, videoUrl,
           proximityLatitude, t_id, distance, proximityAddress, dWellTime, videoImageUrl, linkedUrl,frequency,
           targetType,repeatVisit, redeemption, message;

    /**
     * This is a boolean here, but LocationByFilterData keeps its runIndefinitely as a String, so
     * copying between the two types needs a conversion.
     */
    boolean runIndefinitely;

    /**
     * These are plain counters with no link between them. Nothing stops targetLikedByMe and
     * targetDislikedByMe from both being nonzero, and the totals do not change when the per-user
     * values do.
     */
    int totalTargetLiked, totalTargetDisLiked, targetLikedByMe, targetDislikedByMe;

    public String getMessage()
    {
        return message;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public String getDistance()
    {
        return distance;
    }

    public void setDistance( String distance )
    {
        this.distance = distance;
    }

    public String getT_id()
    {
        return t_id;
    }

    public void setT_id( String t_id )
    {
        this.t_id = t_id;
    }

    public String getBeaconId()
    {
        return beaconId;
    }

    public void setBeaconId( String beaconId )
    {
        this.beaconId = beaconId;
    }

    public String getCommunicationTrigger()
    {
        return communicationTrigger;
    }

    public void setCommunicationTrigger( String communicationTrigger )
    {
        this.communicationTrigger = communicationTrigger;
    }

    public String getNotificationTitle()
    {
        return notificationTitle;
    }

    public void setNotificationTitle( String notificationTitle )
    {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationDescription()
    {
        return notificationDescription;
    }

    public void setNotificationDescription( String notificationDescription )
    {
        this.notificationDescription = notificationDescription;
    }

    public String getTargetType()
    {
        return targetType;
    }

    public void setTargetType( String targetType )
    {
        this.targetType = targetType;
    }

    /**
     * Both expiry bounds are opaque strings. This class never compares them with each other or
     * with the current time, so any check that a moment lies inside the window belongs to the
     * caller.
     */
    public String getTargetToExpiryDate()
    {
        return targetToExpiryDate;
    }

    public void setTargetToExpiryDate( String targetToExpiryDate )
    {
        this.targetToExpiryDate = targetToExpiryDate;
    }

    public String getTargetFromExpiryDate()
    {
        return targetFromExpiryDate;
    }

    public void setTargetFromExpiryDate( String targetFromExpiryDate )
    {
        this.targetFromExpiryDate = targetFromExpiryDate;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl( String imageUrl )
    {
        this.imageUrl = imageUrl;
    }

    public String getProximityLongitude()
    {
        return proximityLongitude;
    }

    public void setProximityLongitude( String proximityLongitude )
    {
        this.proximityLongitude = proximityLongitude;
    }

    /**
     * Returned exactly as stored. A caller building a position from this and getProximityLongitude
     * must parse both strings and handle a null from an unset field.
     */
    public String getProximityLatitude()
    {
        return proximityLatitude;
    }

    public void setProximityLatitude( String proximityLatitude )
    {
        this.proximityLatitude = proximityLatitude;
    }

    public String getProximityAddress()
    {
        return proximityAddress;
    }

    public void setProximityAddress( String proximityAddress )
    {
        this.proximityAddress = proximityAddress;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImageUrl()
    {
        return videoImageUrl;
    }

    public void setVideoImageUrl( String videoImageUrl )
    {
        this.videoImageUrl = videoImageUrl;
    }

    public String getLinkedUrl()
    {
        return linkedUrl;
    }

    public void setLinkedUrl( String linkedUrl )
    {
        this.linkedUrl = linkedUrl;
    }

    public String getNotificationText()
    {
        return notificationText;
    }

    public void setNotificationText( String notificationText )
    {
        this.notificationText = notificationText;
    }

    public String getRepeatVisit()
    {
        return repeatVisit;
    }

    public void setRepeatVisit( String repeatVisit )
    {
        this.repeatVisit = repeatVisit;
    }

    /**
     * This is text here, while LocationByFilterData holds redeemption as an int. Moving a value
     * between the two types needs parsing, which fails on null or non-numeric text.
     */
    public String getRedeemption()
    {
        return redeemption;
    }

    public void setRedeemption( String redeemption )
    {
        this.redeemption = redeemption;
    }

    /**
     * Frequency is text here but an int in LocationByFilterData, so the same conversion care
     * applies.
     */
    public String getFrequency()
    {
        return frequency;
    }

    public void setFrequency( String frequency )
    {
        this.frequency = frequency;
    }

    public boolean isRunIndefinitely()
    {
        return runIndefinitely;
    }

    public void setRunIndefinitely( boolean runIndefinitely )
    {
        this.runIndefinitely = runIndefinitely;
    }

    /**
     * The accessor pair uses the name DWellTime for the dWellTime field. The value is unparsed
     * text, like the other timing fields.
     */
    public String getDWellTime()
    {
        return dWellTime;
    }

    public void setDWellTime( String dWellTime )
    {
        this.dWellTime = dWellTime;
    }

    /**
     * Returns 0 when never set, which a reader cannot tell apart from a real count of zero.
     */
    public int getTotalTargetLiked()
    {
        return totalTargetLiked;
    }

    public void setTotalTargetLiked( int totalTargetLiked )
    {
        this.totalTargetLiked = totalTargetLiked;
    }

    public int getTotalTargetDisLiked()
    {
        return totalTargetDisLiked;
    }

    public void setTotalTargetDisLiked( int totalTargetDisLiked )
    {
        this.totalTargetDisLiked = totalTargetDisLiked;
    }

    public int getTargetLikedByMe()
    {
        return targetLikedByMe;
    }

    public void setTargetLikedByMe( int targetLikedByMe )
    {
        this.targetLikedByMe = targetLikedByMe;
    }

    public int getTargetDislikedByMe()
    {
        return targetDislikedByMe;
    }

    public void setTargetDislikedByMe( int targetDislikedByMe )
    {
        this.targetDislikedByMe = targetDislikedByMe;
    }
}
