/*
 * Holds one target's details as plain fields: status flags, counters, campaign and media links,
 * dates, the owner, and the current user's like state. Every field has a getter and a setter that
 * only read or write it, with no checks and no conversion. Nothing here keeps the fields
 * consistent with one another, and any field that was never set keeps Java's default value.
 */
package com.obreVex.us;

public class TargetData {

    /**
     * active and targetActive are separate flags with separate setters, and nothing ties one to
     * the other. All four flags are false until set.
     */
    boolean active, authorized, expired, targetActive;
    /**
     * These counters are ints that default to 0. run_Indefinitely is also an int rather than a
     * boolean, so callers must compare it to a number.
     */
    int frequency, redeemption, redeemptionCount, run_Indefinitely;
    /**
     * Dates are kept as the unparsed strings they were set with, so comparing or checking expiry
     * requires the caller to parse them. Any string that was never set is null.
     */
    String campaignId, imageUrl, imageText, videoUrl, videoImageUrl, targetCreatedDate, targetDescription, targetFromExpiryDate,
            targetImageUrl, targetName, targetToExpiryDate, userId, targetId;



	/**
	 * likedByMe and dislikedByMe are independent: setting one does not clear the other, so both
	 * can be true at once unless the caller keeps them apart.
	 */
	boolean likedByMe, dislikedByMe;
	/**
	 * Like and dislike totals are Strings, unlike the int counters above. Any arithmetic on them
	 * needs Integer.parseInt first, which throws NumberFormatException on text that is not a
	 * number.
	 */
	String totalTargetLikes, totalTargetDislikes;

	/**
	 * The doubled Is in this getter and its setter is part of the public method names, so renaming
	 * them breaks every caller.
	 */
	public boolean isIsDislikedByMe() {
		return dislikedByMe;
	}

	public void setIsDislikedByMe(boolean isDislikedByMe) {
		this.dislikedByMe = isDislikedByMe;
	}

	public boolean isIsLikedByMe() {
		return likedByMe;
	}

	public void setIsLikedByMe(boolean isLikedByMe) {
		this.likedByMe = isLikedByMe;
	}

	public String getTotalTargetLikes() {
		return totalTargetLikes;
	}

	public void setTotalTargetLikes(String totalTargetLikes) {
		this.totalTargetLikes = totalTargetLikes;
	}

	public String getTotalTargetDislikes() {
		return totalTargetDislikes;
	}

	public void setTotalTargetDislikes(String totalTargetDislikes) {
		this.totalTargetDislikes = totalTargetDislikes;
	}

	/**
	 * Returns null until setTargetId has been called.
	 */
	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public boolean isActive() {
        return active;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isTargetActive() {
        return targetActive;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getRedeemption() {
        return redeemption;
    }

    public int getRedeemptionCount() {
        return redeemptionCount;
    }

    public int getRun_Indefinitely() {
        return run_Indefinitely;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageText() {
        return imageText;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public String getTargetCreatedDate() {
        return targetCreatedDate;
    }

    public String getTargetDescription() {
        return targetDescription;
    }

    public String getTargetFromExpiryDate() {
        return targetFromExpiryDate;
    }

    public String getTargetImageUrl() {
        return targetImageUrl;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetToExpiryDate() {
        return targetToExpiryDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setTargetActive(boolean targetActive) {
        this.targetActive = targetActive;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setRedeemption(int redeemption) {
        this.redeemption = redeemption;
    }

    public void setRedeemptionCount(int redeemptionCount) {
        this.redeemptionCount = redeemptionCount;
    }

    public void setRun_Indefinitely(int run_Indefinitely) {
        this.run_Indefinitely = run_Indefinitely;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public void setTargetCreatedDate(String targetCreatedDate) {
        this.targetCreatedDate = targetCreatedDate;
    }

    public void setTargetDescription(String targetDescription) {
        this.targetDescription = targetDescription;
    }

    public void setTargetFromExpiryDate(String targetFromExpiryDate) {
        this.targetFromExpiryDate = targetFromExpiryDate;
    }

    public void setTargetImageUrl(String targetImageUrl) {
        this.targetImageUrl = targetImageUrl;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetToExpiryDate(String targetToExpiryDate) {
        this.targetToExpiryDate = targetToExpiryDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
