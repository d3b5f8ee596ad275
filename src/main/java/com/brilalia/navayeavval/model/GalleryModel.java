/*
 * Holds one image string; AlbumModel.AlbumResult.getGallery sets it directly through package
 * access.
 */
package com.brilalia.navayeavval.model;

public class GalleryModel {
    String image;

    public String getImage() {
        return image;
    }
}
