/*
 * Callbacks ImagePicker uses to report a found image, none, or a storage failure.
 */
package com.ixvoro.remove.object.from.photo;

public interface PickerListener {
    void onImageReady(String filePath, String orient, int what);

    void onImageUnavailable();

    void onStorageError();
}
