/*
 * Parses and validates a "container/path" resource identifier. The string constructor trims the
 * input, drops one trailing slash and splits at the first slash into container name and path. It
 * then checks that the container name has 3 to 255 characters, starts with a letter and otherwise
 * uses only letters, digits, '.', '_' and '-'. It also checks that every path segment is at most
 * 255 characters and free of the banned characters. The parent-and-name constructor reuses those
 * checks, while copy goes through the private constructor and skips validation.
 */
package com.rennedex.filestorage.model;

/**
 * リソースの識別情報。
 * 
 *
 */
public class FSResourceID {
	
	/**
	 * Fields are copied straight across without rerunning the checks, so the result is only as
	 * valid as its source.
	 */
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

	/**
	 * コンストラクタ
	 * @param idString 識別文字列を指定。
	 *                 “mycontainer/mypath1/path2/path3”
	 */
	public FSResourceID(String idString) throws FSClientException {
		if (idString == null) {
			throw new IllegalArgumentException("Resource ID string must be specified");
		}
		idString = idString.trim();
		// Only one trailing slash is removed, so "box/a//" leaves the path "a/".
		if (idString.length() > 0 && idString.charAt(idString.length() - 1) == '/') {
			idString = idString.substring(0, idString.length() - 1);
		}
		int index = idString.indexOf('/');
		// A slash at index 0 does not split the string, so "/abc" becomes the container name
		// "/abc" and then fails the leading-letter check.
		if (index > 0) {
			containerName = idString.substring(0, index);
			path = idString.substring(index + 1);
		} else {
			containerName = idString;
			path = "";
		}
		checkContainerName(this.containerName);
		checkPath(this.path);
	}

	public FSResourceID(FSResourceID parent, String name) throws FSClientException {
		this(parent.toString() + "/" + name);
		// The name is checked again on its own because inside the joined string a slash would just
		// look like a separator; "a/b" passes as two path segments but is rejected here.
		checkFileFolderName(name);
	}
	
	// alphabet
	private boolean isAlpha(char ch) {
		if (ch >= 'a' && ch <= 'z' || 
			ch >= 'A' && ch <= 'Z') {
			return true;
		}
		return false;
	}
	
	// numbers
	private boolean isDigit(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		}
		return false;
	}

	// special chars
	private boolean isContainerSpecialChar(char ch) {
		if (ch == '.' ||
				ch == '_' ||
				ch == '-') {
			return true;
		}
		return false;
	}
	
	// forbidden chars
	private boolean isFileFolderBanChar(char ch) {
		if (ch == '<' ||
				ch == '>' ||
				ch == '/' ||
				ch == '\\' ||
				ch == '?' ||
				ch == '*' ||
				ch == '"') {
			return true;
		}
		return false;
	}
	
	private void checkContainerName(String name) throws FSClientException {
		int nameLen = name.length();
		// "ab" has length 2 and is rejected, with a message saying the length must be greater than
		// 2.
		if (nameLen < CONTAINER_NAME_MIN_LENGTH) {
			throw new FSClientException("container name length must be greater than " + (CONTAINER_NAME_MIN_LENGTH - 1));
		}
		
		if (nameLen > CONTAINER_NAME_MAX_LENGTH) {
			throw new FSClientException("container name length must be less than " + (CONTAINER_NAME_MAX_LENGTH + 1));
		}
		
		// first char
		char leadingChar = name.charAt(0);
		if (!isAlpha(leadingChar)) {
			throw new FSClientException("container name must start with alphabet");
		}
		
		for (int i = 1; i < name.length(); i++) {
			char ch= name.charAt(i);
			if (!isAlpha(ch) && !isDigit(ch) && !isContainerSpecialChar(ch)) {
				throw new FSClientException("container name must be composed with (alphabet, number, and special char '.'  '-'  '_'");
			}
		}
	}

	private void checkPath(String path) throws FSClientException {
		// Empty segments, such as from "a//b" or an empty path, have no characters and pass the
		// name check.
		String[] names = path.split("/");
		for (String name : names) {
			checkFileFolderName(name);
		}
	}

	private void checkFileFolderName(String name) throws FSClientException {
		if (name.length() > FOLDER_FILE_NAME_MAX_LENGTH ) {
			throw new FSClientException("File or folder name length too long");
		}
		
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (isFileFolderBanChar(ch)) {
				throw new FSClientException("File or folder name "+ name + " contains forbidden character");
			}
		}
	}
	
	/**
	 * 「コンテナー名」 を除くパスを取得する。
	 * @return “mypath1/path2/path3”
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * pathより始めのセグメントとしてのコンテナー名を取ります。
	 * @return コンテナー名。
	 */
	public String getContainerName() {
		return containerName;
	}
	
	@Override
	public String toString() {
		// An empty path yields only the container name, so input "box/" prints back as "box".
		return containerName + (path.length() > 0 ? ('/' + path) : "");
	}
	
}
