package com.galravo.util;

/**
 * One promoted game: the address of its picture and its store link ("id=PACKAGE").
 */
public class InternalPrEntity {
	public String bitmapUrl;
	public String prLink;

	public InternalPrEntity(String bitmapUrl, String prLink) {
		this.bitmapUrl = bitmapUrl;
		this.prLink = prLink;
	}
}
