/*
 * Describes one bucket of photos: its id and name, a preview entry (id, path and date) and an item
 * count. The constructor counts the first item, so mSize starts at 1 and each addCount adds one
 * more; setSize overwrites the count directly.
 */
package com.lge.media.lgpocketphoto.model;

public class BucketItem {
	Long mId = null;
	String mName;
	Long mPreviewId = null;
	String mPreviewPath;
	long mPreviewDate = 0;
	int mSize = 0;

	public BucketItem(Long id, String name, Long previewId,
			String previewPath, long previewDate) {
		mId = id;
		mName = name;
		mPreviewId = previewId;
		mPreviewPath = previewPath;
		mPreviewDate = previewDate;
		mSize = 1;
	}

	public void addCount() {
		mSize++;
	}

	public void setPreviewId(Long id) {
		mPreviewId = id;
	}

	public void setPreviewPath(String path) {
		mPreviewPath = path;
	}

	/**
	 * The boxed Long is unboxed into a primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setPreviewDate(Long date) {
		mPreviewDate = date;
	}

	public Long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public Long getPreviewId() {
		return mPreviewId;
	}

	public String getPreviewPath() {
		return mPreviewPath;
	}

	public long getPreviewDate() {
		return mPreviewDate;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		mSize = size;
	}

}
