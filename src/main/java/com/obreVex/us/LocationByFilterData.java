/*
 * Carries one result row that combines scan, target, proximity, geofence and display values; the
 * fields have package access and the accessors are mostly public. Every accessor is a plain field
 * read or write, with no validation and no derived values. Related fields, such as the several
 * distances or the liked flags and counters, are independent, and the caller must keep them
 * consistent. Text fields default to null, numbers to 0 and flags to false until set.
 */
package com.obreVex.us;

public class LocationByFilterData
{

    /**
     * All these values are raw strings, including coordinates, distances, times and expiry dates.
     * distance, proximityDistance, geofenceDistance and txtDistance are separate fields, so
     * setting one leaves the others unchanged.
     */
    String distance, applicationId, scanLatitude, scanLongitude, locationAddress, repeatVisit, t_Id, latestScanTime,
           mediaDescription, imageText,linked_Url, placeId, runIndefinitely, geofenceId,
           targetId, targetType, proximityLatitude, proximityLongitude, txtDistance, txtTime, txtLable, notificationText,
           proximityDistance, proximityAddress, geofenceLatitude, geofenceLongitude, geofenceAddress, geofenceDistance,
           targetToExpiryDate, imageUrl, videoUrl,targetFromExpiryDate, campaignId, targetDescription, targetImageUrl, targetName;
    /**
     * The reedemed, wasILikedTarget and wasIDislikedTarget flags are kept apart from the int
     * counters below. Nothing keeps, for example, wasILikedTarget and targetLikedByMe in
     * agreement.
     */
    boolean reedemed, wasIDislikedTarget, wasILikedTarget, deni;
    /**
     * This is a string, not a boolean, so a caller testing it must compare the text rather than
     * read a flag, and must allow for null.
     */
    String isDwell;
    /**
     * frequency is an int here but a String in BeaconCommunicationData, so copying between the two
     * types needs parsing, which fails on null or non-numeric text.
     */
    int redeemptionCount, totalTargetLiked, totalTargetDisliked, frequency, targetLikedByMe, targetDislikedByMe;
    /**
     * These are the display switches for the time, label and distance texts. Their setters are
     * named setIsShowTime, setIsShowLable and setIsShowDistance, so code that looks for the usual
     * setShowTime-style bean names will not find them.
     */
    boolean showTime, showLable, showDistance;
    String beaconId, notificationDescription, notificationTitle,geofenceImage, videoImageUrl;
    /**
     * This is an int here but a String in BeaconCommunicationData. It is separate from
     * redeemptionCount and from the reedemed flag, and none of the three is derived from another.
     */
    int redeemption;

    public boolean isShowDistance()
    {
        return showDistance;
    }

    public void setIsShowDistance( boolean isShowDistance )
    {
        this.showDistance = isShowDistance;
    }

    public boolean isShowTime()
    {
        return showTime;
    }

    public void setIsShowTime( boolean isShowTime )
    {
        this.showTime = isShowTime;
    }

    public boolean isShowLable()
    {
        return showLable;
    }

    public void setIsShowLable( boolean isShowLable )
    {
        this.showLable = isShowLable;
    }

    /**
     * txtTime, txtDistance and txtLable are independent of the showTime, showLable and
     * showDistance switches; setting a text does not turn its switch on.
     */
    public String getTxtTime()
    {
        return txtTime;
    }

    public void setTxtTime( String txtTime )
    {
        this.txtTime = txtTime;
    }

    public String getTxtDistance()
    {
        return txtDistance;
    }

    public void setTxtDistance( String txtDistance )
    {
        this.txtDistance = txtDistance;
    }

    public String getTxtLable()
    {
        return txtLable;
    }

    public void setTxtLable( String txtLable )
    {
        this.txtLable = txtLable;
    }

    public String getRepeatVisit()
    {
        return repeatVisit;
    }

    /**
     * This pair and the isRunIndefinitely/setRunIndefinitely pair both read and write the same
     * runIndefinitely string, so each pair sees the other's changes.
     */
    public String getIsRunIndefinitely()
    {
        return runIndefinitely;
    }

    public void setIsRunIndefinitely( String isRunIndefinitely )
    {
        this.runIndefinitely = isRunIndefinitely;
    }

    public void setRepeatVisit( String repeatVisit )
    {
        this.repeatVisit = repeatVisit;
    }

    public boolean isDeni()
    {
        return deni;
    }

    public void setDeni( boolean isDeni )
    {
        this.deni = isDeni;
    }

    public String getIsDwell()
    {
        return isDwell;
    }

    public void setIsDwell( String isDwell )
    {
        this.isDwell = isDwell;
    }

    public void setCampaignId( String campaignId )
    {
        this.campaignId = campaignId;
    }

    /**
     * beaconId is plain text here, and nothing links this object to a BeaconCommunicationData with
     * the same id.
     */
    public String getBeaconId()
    {
        return beaconId;
    }

    public void setBeaconId( String beaconId )
    {
        this.beaconId = beaconId;
    }

    /**
     * Proximity coordinates are stored as text. A caller comparing them with the scan or geofence
     * coordinates must parse each one and handle null.
     */
    public String getProximityLatitude()
    {
        return proximityLatitude;
    }

    public void setProximityLatitude( String proximityLatitude )
    {
        this.proximityLatitude = proximityLatitude;
    }

    public String getProximityLongitude()
    {
        return proximityLongitude;
    }

    public void setProximityLongitude( String proximityLongitude )
    {
        this.proximityLongitude = proximityLongitude;
    }

    public String getProximityAddress()
    {
        return proximityAddress;
    }

    public void setProximityAddress( String proximityAddress )
    {
        this.proximityAddress = proximityAddress;
    }

    public String getProximityDistance()
    {
        return proximityDistance;
    }

    public void setProximityDistance( String proximityDistance )
    {
        this.proximityDistance = proximityDistance;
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

    public String getGeofenceAddress()
    {
        return geofenceAddress;
    }

    public void setGeofenceAddress( String geofenceAddress )
    {
        this.geofenceAddress = geofenceAddress;
    }

    public String getGeofenceDistance()
    {
        return geofenceDistance;
    }

    public void setGeofenceDistance( String geofenceDistance )
    {
        this.geofenceDistance = geofenceDistance;
    }

    /**
     * Geofence coordinates are text, separate from both the proximity and the scan coordinates.
     * Nothing here checks that they describe the same place.
     */
    public String getGeofenceLatitude()
    {
        return geofenceLatitude;
    }

    public void setGeofenceLatitude( String geofenceLatitude )
    {
        this.geofenceLatitude = geofenceLatitude;
    }

    public String getGeofenceLongitude()
    {
        return geofenceLongitude;
    }

    public void setGeofenceLongitude( String geofenceLongitude )
    {
        this.geofenceLongitude = geofenceLongitude;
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

    public String getGeofenceImage()
    {
        return geofenceImage;
    }

    /**
     * Protected, which in Java still lets any class in com.obreVex.us call it, as well as
     * subclasses. The same holds for setReedemed and the two was-liked setters.
     */
    protected void setGeofenceImage( String geofenceImage )
    {
        this.geofenceImage = geofenceImage;
    }

    public String getNotificationText()
    {
        return notificationText;
    }

    public void setNotificationText( String notificationText )
    {
        this.notificationText = notificationText;
    }

    public String getVideoImageUrl()
    {
        return videoImageUrl;
    }

    public void setVideoImageUrl( String videoImageUrl )
    {
        this.videoImageUrl = videoImageUrl;
    }

    /**
     * getFrequency and setFrequency sit far apart in the class but share the int frequency field,
     * which is 0 until set.
     */
    public int getFrequency()
    {
        return frequency;
    }

    public String getPlaceId()
    {
        return placeId;
    }

    public void setPlaceId( String placeId )
    {
        this.placeId = placeId;
    }

    public String getGeofenceId()
    {
        return geofenceId;
    }

    public void setGeofenceId( String geofenceId )
    {
        this.geofenceId = geofenceId;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public void setTargetId( String targetId )
    {
        this.targetId = targetId;
    }

    public int getRedeemption()
    {
        return redeemption;
    }

    public void setRedeemption( int redeemption )
    {
        this.redeemption = redeemption;
    }

    /**
     * t_Id is a separate field from targetId, so the two identifiers can differ unless the caller
     * sets both.
     */
    public String getT_Id()
    {
        return t_Id;
    }

    public void setT_Id( String t_Id )
    {
        this.t_Id = t_Id;
    }

    public void setFrequency( int frequency )
    {
        this.frequency = frequency;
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
     * The accessor pair is named getApplicatioinId/setApplicatioinId, but it reads and writes
     * applicationId.
     */
    public String getApplicatioinId()
    {
        return applicationId;
    }

    public void setApplicatioinId( String applicatioinId )
    {
        this.applicationId = applicatioinId;
    }

    public String getDistance()
    {
        return distance;
    }

    public void setDistance( String distance )
    {
        this.distance = distance;
    }

    /**
     * Expiry bounds are opaque strings; the class never compares them with each other or with the
     * current time.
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

    /**
     * The scan time is unparsed text, so any ordering by recency must first parse it.
     */
    public String getLatestScanTime()
    {
        return latestScanTime;
    }

    public void setLatestScanTime( String latestScanTime )
    {
        this.latestScanTime = latestScanTime;
    }

    public String getLinked_Url()
    {
        return linked_Url;
    }

    public void setLinked_Url( String linked_Url )
    {
        this.linked_Url = linked_Url;
    }

    public String getLocationAddress()
    {
        return locationAddress;
    }

    public void setLocationAddress( String locationAddress )
    {
        this.locationAddress = locationAddress;
    }

    /**
     * Named getMediaDescreption/setMediaDescreption, while the field is mediaDescription.
     */
    public String getMediaDescreption()
    {
        return mediaDescription;
    }

    public void setMediaDescreption( String mediaDescreption )
    {
        this.mediaDescription = mediaDescreption;
    }

    public String getScanLatitude()
    {
        return scanLatitude;
    }

    public void setScanLatitude( String scanLatitude )
    {
        this.scanLatitude = scanLatitude;
    }

    public String getScanLongitude()
    {
        return scanLongitude;
    }

    public void setScanLongitude( String scanLongitude )
    {
        this.scanLongitude = scanLongitude;
    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public String getTargetDescription()
    {
        return targetDescription;
    }

    public void setTargetDescription( String targetDescription )
    {
        this.targetDescription = targetDescription;
    }

    public String getTargetImageUrl()
    {
        return targetImageUrl;
    }

    public void setTargetImageUrl( String targetImageUrl )
    {
        this.targetImageUrl = targetImageUrl;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName( String targetName )
    {
        this.targetName = targetName;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl( String imageUrl )
    {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl( String videoUrl )
    {
        this.videoUrl = videoUrl;
    }

    public String getImageText()
    {
        return imageText;
    }

    public void setImageText( String imageText )
    {
        this.imageText = imageText;
    }

    public boolean isReedemed()
    {
        return reedemed;
    }

    protected void setReedemed( boolean isReedemed )
    {
        this.reedemed = isReedemed;
    }

    /**
     * Despite the is prefix, this returns the String field, the same one getIsRunIndefinitely
     * returns; it is not a boolean test.
     */
    public String isRunIndefinitely()
    {
        return runIndefinitely;
    }

    public void setRunIndefinitely( String isRunIndefinitely )
    {
        this.runIndefinitely = isRunIndefinitely;
    }

    public boolean isWasIDislikedTarget()
    {
        return wasIDislikedTarget;
    }

    protected void setWasIDislikedTarget( boolean wasIDislikedTarget )
    {
        this.wasIDislikedTarget = wasIDislikedTarget;
    }

    public boolean isWasILikedTarget()
    {
        return wasILikedTarget;
    }

    protected void setWasILikedTarget( boolean wasILikedTarget )
    {
        this.wasILikedTarget = wasILikedTarget;
    }

    /**
     * redeemptionCount is set independently of redeemption and reedemed. A count of 0 means either
     * none or never set.
     */
    public int getRedeemptionCount()
    {
        return redeemptionCount;
    }

    public void setRedeemptionCount( int redeemptionCount )
    {
        this.redeemptionCount = redeemptionCount;
    }

    public int getTotalTargetDisliked()
    {
        return totalTargetDisliked;
    }

    public void setTotalTargetDisliked( int totalTargetDisliked )
    {
        this.totalTargetDisliked = totalTargetDisliked;
    }

    /**
     * The totals default to 0 and are not changed by setWasILikedTarget or setTargetLikedByMe. A
     * caller recording a like must update each value it relies on.
     */
    public int getTotalTargetLiked()
    {
        return totalTargetLiked;
    }

    public void setTotalTargetLiked( int totalTargetLiked )
    {
        this.totalTargetLiked = totalTargetLiked;
    }
}
