/*
 * A lazily created singleton holding the account's fields as strings. initUser overwrites every
 * field from a server map, converting each value with toString. isLoggedIn is derived from
 * accountId being non-empty, with no separate flag, so an initUser call whose map lacks "id"
 * leaves the account signed out.
 */
package com.drarirex.data;

import java.util.Map;

/**
 * The signed-in account (one per application). Every value is "" until initUser is given the
 * server's account map; a key missing from that map leaves "".
 */
public class UserAccount {

	private static UserAccount instance;

	private String accountId = "", ref = "", token = "", firstName = "", lastName = "", email = "";
	private String birthday = "", street = "", suiteNumber = "", city = "", state = "", zip = "", country = "";

	/**
	 * Being synchronized stops two threads from each creating an instance on first use.
	 */
	public static synchronized UserAccount getInstance() {
		if (instance == null)
			instance = new UserAccount();
		return instance;
	}

	/** Reads the account map of the web service; the id may be a number. */
	public void initUser(Map<String, Object> account) {
		// An Integer id of 42 becomes "42"; a Double would become "42.0".
		accountId = value(account, "id");
		ref = value(account, "ref");
		token = value(account, "token");
		firstName = value(account, "first_name");
		lastName = value(account, "last_name");
		email = value(account, "email");
		birthday = value(account, "birthday");
		street = value(account, "street");
		suiteNumber = value(account, "suite_number");
		city = value(account, "city");
		state = value(account, "state");
		zip = value(account, "zip");
		country = value(account, "country");
	}

	private static String value(Map<String, Object> account, String key) {
		Object value = account.get(key);
		// A missing key and a key mapped to null both give "".
		return value == null ? "" : value.toString();
	}

	public boolean isLoggedIn() {
		return !accountId.equals("");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getRef() {
		return ref;
	}

	public String getToken() {
		return token;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getStreet() {
		return street;
	}

	public String getSuiteNumber() {
		return suiteNumber;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}
}
