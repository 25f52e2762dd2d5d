// Stand-in for Android Image Cropper's CropImageView: only its option enums are used (see CropImage).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
