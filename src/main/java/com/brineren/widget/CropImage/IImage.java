package com.brineren.widget.CropImage;

/**
 * One image of an IImageList (a picture the crop screen can show). The list only passes images
 * around and looks them up, so no member is needed here.
 */
public interface IImage {
}
