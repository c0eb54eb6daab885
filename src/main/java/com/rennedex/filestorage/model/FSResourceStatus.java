/*
 * Lifecycle states a stored resource can be reported in.
 */
package com.rennedex.filestorage.model;

public enum FSResourceStatus {
	CREATING, NORMAL, DELETING, COMPLETING;
}
