/*
 * Holds key, value, label and hint strings, each starting as "" so the getters return empty
 * strings rather than null unless a caller stores null.
 */
package com.syledor.tapatalkpro.bean;

public final class KeyValueBean {
	private String key = "";
	private String value = "";
	private String label = "";
	private String hint = "";

	public final String getKey() {
		return key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getHint() {
		return hint;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

}
