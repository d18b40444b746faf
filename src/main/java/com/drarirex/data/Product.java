package com.drarirex.data;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * A product of a category or of a search. It travels in intents and is kept in the favorites as
 * Gson JSON read back by field name (id, name, imageUrl); the downloaded picture is not kept.
 */
public class Product implements Serializable {

	/**
	 * The serialVersionUID is fixed at 1 so that serialized products stay readable after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id, name, imageUrl;
	/**
	 * transient: the picture is lost on serialization and must be downloaded again.
	 */
	private transient Bitmap imageBitmap;
	public boolean isLoadImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
