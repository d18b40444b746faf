/*
 * A plain holder for one news article: text fields with getters and setters, plus the downloaded
 * picture cached in imageBitmap.
 */
package com.drarirex.data;

import android.graphics.Bitmap;

/**
 * A news article as read from the web service; the date is already formatted for display.
 */
public class News {

	private String publicationName, subject, author, htmlContent, thumbnailUrl, newsImageUrl, date;
	/**
	 * The field is transient, so the bitmap is left out whenever the article is serialized.
	 */
	private transient Bitmap imageBitmap;
	/**
	 * A public flag that defaults to false; nothing in this class reads or sets it.
	 */
	public boolean isLoadImage;

	public String getPublicationName() {
		return publicationName;
	}

	public void setPublicationName(String publicationName) {
		this.publicationName = publicationName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getNewsImageUrl() {
		return newsImageUrl;
	}

	public void setNewsImageUrl(String newsImageUrl) {
		this.newsImageUrl = newsImageUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
