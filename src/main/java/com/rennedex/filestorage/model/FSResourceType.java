/*
 * Kinds of stored resource, from container down to large-file part.
 */
package com.rennedex.filestorage.model;

public enum FSResourceType {
	CONTAINER, FOLDER, FILE, LARGE_FILE, LARGE_FILE_PART;
}
