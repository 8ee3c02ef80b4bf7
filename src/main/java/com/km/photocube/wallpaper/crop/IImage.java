package com.km.photocube.wallpaper.crop;

/**
 * An image of an IImageList.
 */
public interface IImage {
}
