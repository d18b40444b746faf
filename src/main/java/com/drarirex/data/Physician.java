/*
 * A value object for one practice, with name, contact, address, phone, distance, coordinates, and
 * lists of specialties and services. Distance and coordinates are stored as strings, so callers
 * must parse them. The accessors getSuiteNumber and getZipCode map onto the fields suite_number
 * and postcode. getPhysicianWithId finds a practice in a list by its id.
 */
package com.drarirex.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A physician's practice. It travels in intents and is kept in the favorites as Gson JSON read
 * back by field name, so the field names are fixed (suite_number, postcode for the zip code);
 * the favorite flag is not kept.
 */
public class Physician implements Serializable {

	/**
	 * A fixed UID keeps already-serialized objects readable after compatible class changes;
	 * without it Java derives the UID from the class structure, and any change would break reading
	 * them.
	 */
	private static final long serialVersionUID = 1L;

	private String id, name, members, contactName, street, suite_number, postcode, city, state;
	private String phone, distance, latitude, longitude;
	private ArrayList<String> specialties, services;
	/**
	 * Being transient, the flag reads back as false after deserialization, so callers must set it
	 * again.
	 */
	private transient boolean favorite;

	/** The physician of the list whose id is the given one, or null. */
	public static Physician getPhysicianWithId(ArrayList<Physician> list, String id) {
		// Returns the first match, so with duplicate ids the earlier entry wins. The given id must
		// not be null, while entries with a null id simply do not match; an empty list gives null.
		for (Physician physician : list) {
			if (id.equals(physician.getId()))
				return physician;
		}
		return null;
	}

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

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getSuiteNumber() {
		return suite_number;
	}

	public void setSuiteNumber(String suiteNumber) {
		this.suite_number = suiteNumber;
	}

	public String getZipCode() {
		return postcode;
	}

	public void setZipCode(String zipCode) {
		this.postcode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getSpecialties() {
		return specialties;
	}

	public void setSpecialties(ArrayList<String> specialties) {
		this.specialties = specialties;
	}

	public ArrayList<String> getServices() {
		return services;
	}

	public void setServices(ArrayList<String> services) {
		this.services = services;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
