/*
 * Gson model of a collection's details, with value equality over all five fields. equals and
 * hashCode both use id, title, description, isPublic and coverPhoto with null-safe comparison, so
 * two instances parsed from identical JSON are equal and hash alike.
 */
package com.alvero.model.collectionmodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Title, description, visibility and cover photo of a collection.
 */
public class CollectionInfo {

    @SerializedName("id")
    private String id = null;

    @SerializedName("title")
    private String title = null;

    @SerializedName("description")
    private String description = null;

    /**
     * Boxed, so a missing "is_public" stays null, distinct from false.
     */
    @SerializedName("is_public")
    private Boolean isPublic = null;

    @SerializedName("cover_photo")
    private String coverPhoto = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // CollectionInfo.
        if (o == null || getClass() != o.getClass()) return false;
        CollectionInfo other = (CollectionInfo) o;
        return Objects.equal(this.id, other.id) &&
                Objects.equal(this.title, other.title) &&
                Objects.equal(this.description, other.description) &&
                Objects.equal(this.isPublic, other.isPublic) &&
                Objects.equal(this.coverPhoto, other.coverPhoto);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps the hashes of equal objects equal; a field
        // added to one method must be added to the other.
        return Objects.hashCode(id, title, description, isPublic, coverPhoto);
    }
}
