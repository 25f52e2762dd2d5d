/*
 * Holds four image strings that Gson fills from "cover", "cover_mobile", "success" and
 * "success_mobile"; each stays null when its key is absent. The getters and setters read and write
 * the fields directly, without checking them. toString lists all four values on separate indented
 * lines and prints any unset value as "null".
 */
package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Images
 */
public class Images {
    /**
     * cover
     */
    @SerializedName("cover")
    private String mCover = null;

    /**
     * cover_mobile
     */
    @SerializedName("cover_mobile")
    private String mCoverMobile = null;

    /**
     * success
     */
    @SerializedName("success")
    private String mSuccess = null;

    /**
     * success_mobile
     */
    @SerializedName("success_mobile")
    private String mSuccessMobile = null;

    /**
     * Get cover
     * @return cover
     */
    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        this.mCover = cover;
    }

    /**
     * Get cover_mobile
     * @return cover_mobile
     */
    public String getCoverMobile() {
        return mCoverMobile;
    }

    public void setCoverMobile(String coverMobile) {
        this.mCoverMobile = coverMobile;
    }

    /**
     * Get success
     * @return success
     */
    public String getSuccess() {
        return mSuccess;
    }

    public void setSuccess(String success) {
        this.mSuccess = success;
    }

    /**
     * Get success_mobile
     * @return success_mobile
     */
    public String getSuccessMobile() {
        return mSuccessMobile;
    }

    public void setSuccessMobile(String successMobile) {
        this.mSuccessMobile = successMobile;
    }


    @Override
    public String toString()  {
        // Builds one multi-line string, and each value passes through toIndentedString so nulls
        // and embedded newlines print in a consistent layout.
        String sb = "class Images {\n" +
                "    cover: " + toIndentedString(mCover) + "\n" +
                "    coverMobile: " + toIndentedString(mCoverMobile) + "\n" +
                "    success: " + toIndentedString(mSuccess) + "\n" +
                "    successMobile: " + toIndentedString(mSuccessMobile) + "\n" +
                '}';
        return sb;
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field becomes the literal text "null" instead of throwing on toString.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces, so "x\ny" becomes "x\n    y".
        return o.toString().replace("\n", "\n    ");
    }

}
