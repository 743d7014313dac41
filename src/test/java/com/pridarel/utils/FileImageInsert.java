package com.pridarel.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * MediaStore.Images.Media.insertImage of a file decodes it with ImageDecoder, which Robolectric cannot open
 * files with; this decodes it with BitmapFactory instead and inserts the picture as the platform does.
 */
@Implements(MediaStore.Images.Media.class)
public class FileImageInsert extends ShadowMediaStore.ShadowImages.ShadowMedia {
    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        // A missing path throws FileNotFoundException as the platform method does. The album test
        // relies on this to get state 1.
        if (!new java.io.File(imagePath).isFile()) {
            throw new FileNotFoundException(imagePath);
        }
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        // The Bitmap overload does the actual insert, so only decoding differs from the platform
        // path.
        return MediaStore.Images.Media.insertImage(cr, source, name, description);
    }
}
