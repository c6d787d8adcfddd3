/*
 * Defines a list of images that also extends Parcelable, so each implementation must write and
 * read its own state for parceling. Entries can be looked up by index or Uri, mapped back to an
 * index, and removed. open takes a ContentResolver and close ends that access.
 */
package com.brineren.widget.CropImage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**接口类的定义
 * IImageList extends Parcelable  自己定义序列化和反序列化的方法
 */
public interface IImageList extends Parcelable {
	public void deactivate();

	public int getCount();

	public boolean isEmpty();

	public IImage getImageAt(int index);

	public IImage getImageForUri(Uri uri);

	int getImageIndex(IImage image);

	public boolean removeImage(IImage image);

	boolean removeImageAt(int i);

	/**
	 * Declares IOException, so checking a thumbnail can fail on I/O and callers must handle it.
	 */
	public void checkThumbnail(int index) throws IOException;

	public void open(ContentResolver cr);

	public void close();

	public HashMap<String, String> getBucketIds();
}
