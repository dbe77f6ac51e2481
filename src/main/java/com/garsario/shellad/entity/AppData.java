/*
 * Immutable holder for one listed app; the constructor takes its three strings as given, without
 * checks.
 */
package com.garsario.shellad.entity;

/**
 * One app of the more-games list.
 */
public class AppData {
	private String name;
	private String icon;
	private String link;

	public AppData(String name, String icon, String link) {
		this.name = name;
		this.icon = icon;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}
}
