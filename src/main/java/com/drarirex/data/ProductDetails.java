/*
 * Mutable holder for one product's text, HTML, image URLs, point values and a linked News item.
 * Each field has a getter and setter with no checks, so any field stays null until set and callers
 * must handle nulls.
 */
package com.drarirex.data;

public class ProductDetails {

	/**
	 * The image fields hold URL strings only; nothing here loads or validates them.
	 */
	private String photoUrl, lightDescription, description, beforeImageUrl, afterImageUrl;
	/**
	 * htmlDescription is kept apart from description, so markup and plain text are set
	 * independently.
	 */
	private String credit, caution, application, ingredients, htmlDescription;
	/**
	 * Point values are kept as strings, so any parsing or arithmetic falls to the caller, and a
	 * non-numeric value is stored as given.
	 */
	private String burnPoints, redeemPoints;
	/**
	 * The setter stores the given News reference itself, so changes made through it are visible
	 * wherever that same object is held.
	 */
	private News news;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLightDescription() {
		return lightDescription;
	}

	public void setLightDescription(String lightDescription) {
		this.lightDescription = lightDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBeforeImageUrl() {
		return beforeImageUrl;
	}

	public void setBeforeImageUrl(String beforeImageUrl) {
		this.beforeImageUrl = beforeImageUrl;
	}

	public String getAfterImageUrl() {
		return afterImageUrl;
	}

	public void setAfterImageUrl(String afterImageUrl) {
		this.afterImageUrl = afterImageUrl;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getCaution() {
		return caution;
	}

	public void setCaution(String caution) {
		this.caution = caution;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getIngredients() {
		return ingredients;
	}

	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}

	public String getHtmlDescription() {
		return htmlDescription;
	}

	public void setHtmlDescription(String htmlDescription) {
		this.htmlDescription = htmlDescription;
	}


	public String getBurnPoints() {
		return burnPoints;
	}

	public void setBurnPoints(String burnPoints) {
		this.burnPoints = burnPoints;
	}

	public String getRedeemPoints() {
		return redeemPoints;
	}

	public void setRedeemPoints(String redeemPoints) {
		this.redeemPoints = redeemPoints;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}
}
