package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A destination country from the login reply: dialling code and name.
 */
final class CountryInfo {

	private final int code;
	private final String name;

	CountryInfo(int code, String name) {
		this.code = code;
		this.name = name;
	}

	int getCode() {
		return code;
	}

	String getName() {
		return name;
	}
}
