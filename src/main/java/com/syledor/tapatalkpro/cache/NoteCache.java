/*
 * Plain data holder for a note with a title, date, author and content; every getter returns the
 * stored value unchanged, including null.
 */
package com.syledor.tapatalkpro.cache;

public class NoteCache {

	private String title;
	private java.util.Date date;
	private String author;
	private String content;

	public NoteCache() {
	}

	/**
	 * Stores the given values as they are, without copying the date or checking any argument for
	 * null.
	 */
	public NoteCache(String title, java.util.Date date, String author, String content) {
		this.title = title;
		this.date = date;
		this.author = author;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public java.util.Date getDate() {
		return date;
	}

	public void setDate(java.util.Date date) {
		this.date = date;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
