/*
 * Indexed access to a counted set of IImage items, released with close.
 */
package com.brarenia.dailyme.camera2.gallery;

public interface IImageList {
    public int getCount();

    public IImage getImageAt(int i);

    public void close();
}
