/*
 * A plain holder for a shop category, holding either its sub-categories or its products, with
 * getters and setters and no logic. The downloaded picture is cached in imageBitmap, which is
 * transient and so is not written out when the object is serialized.
 */
package com.drarirex.data;

import java.util.ArrayList;

import android.graphics.Bitmap;

/**
 * A product category. It holds either sub-categories (subCategoriesCount > 0) or products.
 */
public class Category {

	private String id, name, imageUrl;
	private int position, subCategoriesCount;
	/**
	 * Both lists stay null until set, and subCategoriesCount is set separately, so it can be above
	 * 0 while the list is still null.
	 */
	private ArrayList<Category> subCategoryList;
	private ArrayList<Product> productList;
	private transient Bitmap imageBitmap;
	/**
	 * A public flag that defaults to false; this class never reads or sets it.
	 */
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

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSubCategoriesCount() {
		return subCategoriesCount;
	}

	public void setSubCategoriesCount(int subCategoriesCount) {
		this.subCategoriesCount = subCategoriesCount;
	}

	public ArrayList<Category> getSubCategoryList() {
		return subCategoryList;
	}

	public void setSubCategoryList(ArrayList<Category> subCategoryList) {
		this.subCategoryList = subCategoryList;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
