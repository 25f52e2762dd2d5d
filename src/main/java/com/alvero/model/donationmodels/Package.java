package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Package
 */
public class Package   {
    /**
     * Both fields are filled from JSON and stay null when their key is absent. getPackageItems can
     * therefore return null rather than an empty list.
     */
    @SerializedName("title")
    private String mTitle = null;

    /**
     * Items array
     */
    @SerializedName("items")
    private List<PackageItem> mPackageItems = null;


    /**
     * Get title
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Package items
     */
    public List<PackageItem> getPackageItems() {
        return mPackageItems;
    }

    public void setPackageItems(List<PackageItem> packageItems) {
        this.mPackageItems = packageItems;
    }

    @Override
    public String toString()  {
        // The item list prints through its own toString, and any multi-line item output is
        // indented under the packageItems label.
        String sb = "class Package {\n" +
                "    title: " + toIndentedString(mTitle) + "\n" +
                "    packageItems: " + toIndentedString(mPackageItems) + "\n" +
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
        return o.toString().replace("\n", "\n    ");
    }

}
