package com.mitalio.pick;

/**
 * CustomGallery class reprensenting each item in gridView
 */
public class CustomGallery {
  /** Path of File/Image in sdCard */
  public String       sdcardPath;
  /** Output name of the item */
  public String         outputName;

  /** boolean for checking item is seleted or not */
  public boolean        isSeleted = false;
}
