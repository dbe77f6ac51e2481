/*
 * A plain data holder for one app: four string fields with getters and setters, and no checks or
 * derived values.
 */
package com.garsario.fullad.entity;

/**
 * One app of the full-screen ad: its icon, its Google Play page, its package and its ad link.
 */
public class Data {
	/**
	 * All four fields start null, so a getter returns null until its setter has run; setters take
	 * null or empty strings as given.
	 */
	private String iconUrl;
	private String googleUrl;
	private String packageName;
	private String absUrl;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getGoogleUrl() {
		return googleUrl;
	}

	public void setGoogleUrl(String googleUrl) {
		this.googleUrl = googleUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAbsUrl() {
		return absUrl;
	}

	public void setAbsUrl(String absUrl) {
		this.absUrl = absUrl;
	}
}
