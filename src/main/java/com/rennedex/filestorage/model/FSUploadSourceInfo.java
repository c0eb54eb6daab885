package com.rennedex.filestorage.model;

import java.io.File;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * Represents the content and related information (such as content type) to be uploaded.
 * 
 * @see FSClient#uploadFile(FSResourceID, FSUploadSourceInfo)
 */
public class FSUploadSourceInfo {

	/**
	 * A stream source sets ins and contentLength. The file constructors leave ins null and
	 * contentLength 0.
	 */
	private InputStream ins;
	private File file;
	private String contentType;
	private long contentLength;
	private FSMetaData metaData;

	/**
	 * Creates a source object from the given input stream and its meta information.
	 * 
	 * @param ins The input stream which provides file content.
	 * @param contentType Content type such as "image/jpeg". 
	 * @param contentLength The length of the content to be read from the input
	 *            stream.
	 * @param metaData Meta data give to the file to be created. This may be null.
	 */
	public FSUploadSourceInfo(InputStream ins, String contentType,
			long contentLength, FSMetaData metaData) {
		this.ins = ins;
		this.contentType = contentType;
		// This must equal the number of bytes the stream gives. The tests pass bytes.length for a
		// byte array.
		this.contentLength = contentLength;
		this.metaData = metaData;
	}

	/**
	 * Creates a source object from a file
	 * 
	 * @param file
	 * @param metaData
	 *            Meta data give to the file to be created. This may be null.
	 */
	public FSUploadSourceInfo(File file, FSMetaData metaData) {
		this.file = file;
		// The type is guessed from the file name's extension, for example "small.txt" gives
		// "text/plain".
		this.contentType = guessContentType(file);
		this.metaData = metaData;
	}

	/**
	 * Creates a source object from a file
	 * 
	 * @param file
	 * @param contentType in 'type/subtype' format, such as
	 *        "image/gif" or "text/plain".
	 * @param metaData Meta data give to the file to be created. This may be null.
	 */
	public FSUploadSourceInfo(File file, String contentType, FSMetaData metaData) {
		this.file = file;
		this.contentType = contentType;
		this.metaData = metaData;
	}

	private String guessContentType(File file) {
		
		// This is the JDK's default extension map. It gives null for an unknown extension.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		try {
			String contentType = fileNameMap.getContentTypeFor(file.toURI().toURL().toString());
			if (contentType != null) {
				return contentType;
			}
		} catch (MalformedURLException e) {
		}

		// Reached for an unknown extension or a URL that cannot be built; the exception is ignored
		// on purpose.
		return "application/octet-stream";
	}

	public InputStream getInputStream() {
		return ins;
	}

	public void setInputStream(InputStream ins) {
		this.ins = ins;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getContentLength() {
		return contentLength;
	}

	public FSMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(FSMetaData metaData) {
		this.metaData = metaData;
	}

}
