/*
 * Stand-in for the Facebook SDK 3.x GraphObject: a Graph API object's properties.
 */
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
