// Stands in for CropImageView of the Android Image Cropper library (com.theartofdev.edmodo.cropper).
package com.theartofdev.edmodo.cropper;

/** Only the option enums that CropImage.ActivityBuilder takes. */
public class CropImageView {
    public enum Guidelines {OFF, ON_TOUCH, ON}

    public enum CropShape {RECTANGLE, OVAL}
}
