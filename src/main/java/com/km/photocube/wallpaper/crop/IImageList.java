/*
 * Parcelable contract for an indexed collection of IImage items opened with a ContentResolver,
 * offering lookup by index or Uri, removal, counting, bucket-id mapping and per-index thumbnail
 * checks that may throw IOException.
 */
package com.km.photocube.wallpaper.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    void open(ContentResolver cr);

    void close();

    IImage getImageAt(int i);

    boolean removeImage(IImage image);

    boolean removeImageAt(int index);

    IImage getImageForUri(Uri uri);

    int getCount();

    boolean isEmpty();

    int getImageIndex(IImage image);

    HashMap<String, String> getBucketIds();
    void deactivate();

    void checkThumbnail(int i) throws IOException;


}
