package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Promotions
 */
public class Promotions {
    /**
     * Billboard
     */
    @SerializedName("billboard")
    private Promotion mBillboard = null;

    /**
     * Mobile Banner
     */
    @SerializedName("mobile_banner")
    private Promotion mMobileBanner = null;

    /**
     * Mobile Card
     */
    @SerializedName("mobile_card")
    private Promotion mMobileCard = null;

    /**
     * Get Billboard
     * @return Billboard
     */
    public Promotion getBillboard() {
        // Each promotion getter returns null when its JSON key was absent.
        return mBillboard;
    }

    public void setBillboard(Promotion billboard) {
        this.mBillboard = billboard;
    }

    /**
     * Get Mobile Banner
     * @return Promotion
     */
    public Promotion getMobileBanner() {
        return mMobileBanner;
    }

    public void setMobileBanner(Promotion mobileBanner) {
        this.mMobileBanner = mobileBanner;
    }

    /**
     * Get Mobile Card
     * @return Promotion
     */
    public Promotion getMobileCard() {
        return mMobileCard;
    }

    public void setMobileCard(Promotion mobileCard) {
        this.mMobileCard = mobileCard;
    }


    @Override
    public String toString()  {
        // All three promotions print in a fixed order. Each nested block is indented under its
        // label, and a missing promotion prints as null.
        String sb = "class Promotions {\n" +
                "    billboard: " + toIndentedString(mBillboard) + "\n" +
                "    mobileBanner: " + toIndentedString(mMobileBanner) + "\n" +
                "    mobileCard: " + toIndentedString(mMobileCard) + "\n" +
                '}';
        return sb;
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Only lines after the first are shifted by four spaces, matching the label already
        // written by the caller.
        return o.toString().replace("\n", "\n    ");
    }

}
