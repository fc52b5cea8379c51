/*
 * Stand-in for the Facebook SDK 3.x GraphPlace: a place a post is tagged with.
 */
package com.facebook.model;

public interface GraphPlace extends GraphObject {
	String getId();
}
