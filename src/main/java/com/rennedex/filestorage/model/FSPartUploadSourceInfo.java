/*
 * Describes one part's upload content, given either as an input stream with an explicit size or as
 * a file.
 */
package com.rennedex.filestorage.model;

import java.io.File;
import java.io.InputStream;

public  class FSPartUploadSourceInfo {
	private InputStream ins;
	private File file;
	
	private long partSize;
	private int partNum;

	/**
	 * Stream form: the file field stays null, so callers tell the two forms apart by which of ins
	 * and file is set.
	 */
	public FSPartUploadSourceInfo(int partNum, long partSize, InputStream ins) {
		this.partNum = partNum;
		this.partSize = partSize;
		this.ins = ins;
	}
	
	/**
	 * File form: partSize stays 0 and the stream stays null unless the setters fill them.
	 */
	public FSPartUploadSourceInfo(int partNum, File file) {
		this.partNum = partNum;
		this.file = file;
	}

	public void setInputStream(
			InputStream ins) {
		this.ins = ins;
	}

	public InputStream getInputStream() {
		return this.ins;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public File getFile() {
		return this.file;
	}

	public void setPartSize(long partSize) {
		this.partSize = partSize;
	}

	public long getPartSize() {
		return partSize;
	}

	public void setPartNum(int partNum) {
		this.partNum = partNum;
	}

	public int getPartNum() {
		return partNum;
	}
}
