package com.ixvoro.remove.object.from.photo.gallery;

/**
 Each photo in gallery is storing as GalleryItem
 */
public final class GalleryItem {
    /**
     * Absolute file path, read directly by both adapters.
     */
    String path;

    public GalleryItem(String path) {
        this.path = path;
    }
}
