package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * App versions the server supports: the lowest one still allowed and the latest one. A missing
 * value reads as 0.
 */
public class Version {

    @SerializedName("minimum_version")
    private int minimumVersion;

    @SerializedName("version")
    private int version;

    public int getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(int minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
