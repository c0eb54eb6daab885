package com.rennedex.filestorage.model;

public class FSResourceID {
	
	public static FSResourceID copy(FSResourceID rid) {
		FSResourceID retId = new FSResourceID();
		
		retId.containerName = rid.containerName;
		retId.path = rid.path;
		
		return retId;
	}
	
	private static final int CONTAINER_NAME_MIN_LENGTH = 3;
	private static final int CONTAINER_NAME_MAX_LENGTH = 255;
	
	private static final int FOLDER_FILE_NAME_MAX_LENGTH = 255;
	
	
	private String containerName;
	private String path;
	
	/**
	 * Internal constructor. It does not carry out validity check on the passed rid string.
	 * public FSResourceID(idString) constructor is the entry way where validity check is carried out. 
	 */
	private FSResourceID() {
	}
	
	public FSResourceID(String idString) throws FSClientException {
		if(idString == null)  throw new IllegalArgumentException("Resource ID string must be specified");
		
		idString = idString.trim();
		if(idString.charAt(idString.length()-1) == '/')  idString = idString.substring(0, idString.length()-1);
		
		int index = idString.indexOf('/');
		if(index > 0) {
			containerName = idString.substring(0,index);
			path = idString.substring(index+1);
		} else {
			containerName = idString;
			path = "";
		}
		
		checkContainerName(containerName);
		checkPath(path);
	}
	
	public FSResourceID(FSResourceID parent, String name) throws FSClientException {
		this(parent.toString() + '/' + name);
		
		checkFileFolderName(name);
	}
	
	private boolean isAlpha(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}
	private boolean isDigit(char ch) {
		return (ch >= '0' && ch <= '9');
	}
	
	private boolean isContainerSpecialChar(char ch) {
		return ((ch == '.') || (ch == '_') || (ch == '-'));
	}
	
	private boolean isFileFolderBanChar(char ch) {
		return ((ch == '<') || (ch == '>') || (ch == '/') || (ch == '\\') || (ch == '?') || (ch == '*') || (ch == '\"'));
	}
	
	
	private void checkContainerName(String name) throws FSClientException {
		int nameLen = name.length();
		if(nameLen < CONTAINER_NAME_MIN_LENGTH)  throw new FSClientException("container name length must be greater than " + (CONTAINER_NAME_MIN_LENGTH-1));
		else if(nameLen > CONTAINER_NAME_MAX_LENGTH)  throw new FSClientException("container name length must be less than " + (CONTAINER_NAME_MAX_LENGTH+1));
		
		char leadingChar = name.charAt(0);
		if(!isAlpha(leadingChar)) throw new FSClientException("container name must start with alphabet");
		
		for(int i=1;i<name.length();i++) {
			char ch = name.charAt(i);
			if(isAlpha(ch))  continue;
			if(isDigit(ch))  continue;
			if(isContainerSpecialChar(ch))  continue;
			
			throw new FSClientException("container name must be composed with (alphabet, number, and special char '.' "
										+ " '-'  '_'");
		}
	}
	
	
	private void checkPath(String path) throws FSClientException {
		String[] names = path.split("/");
		for(String name : names) {
			checkFileFolderName(name);
		}
	}
	
	private void checkFileFolderName(String name) throws FSClientException {
		if(name.length() > FOLDER_FILE_NAME_MAX_LENGTH)  throw new FSClientException("File or folder name length too long");
		
		for(int i=0;i<name.length();i++) {
			char ch = name.charAt(i);
			
			if(isFileFolderBanChar(ch))  throw new FSClientException("File or folder name " + name + " contains forbidden character");
		}
	}
	
	public String getPath() {
		return path;
	}
	
	public String getContainerName() {
		return containerName;
	}

	@Override
	public String toString() {
		return containerName + ((path.length() > 0) ? ('/' + path) : "");
	}

}
