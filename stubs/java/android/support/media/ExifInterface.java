package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's ExifInterface (com.android.support:exifinterface), which
 * subsampling-scale-image-view 3.10.0 loads to read a file's orientation. A thin subclass of the
 * framework's android.media.ExifInterface, with the members that library calls: the constructor
 * taking a file path and the inherited getAttributeInt(String, int).
 */
public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
