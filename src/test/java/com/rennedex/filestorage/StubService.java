/*
 * Starts the storage service as a child Java process on a free local port, passing it the access
 * key and container name. The constructor does not return until the process prints a line
 * containing "listening". Tests then get clients from client(), build ids in the one container
 * with rid, and seed text files with upload. stop kills the process.
 */
package com.rennedex.filestorage;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * The stand-in storage service (stubs/FileStorageServer.java), started as the README says, on a free port.
 */
public class StubService {
	public static final String ACCESS_KEY = "test-access-key";
	public static final String SECRET_KEY = "test-secret-key";
	public static final String CONTAINER = "testbox";

	public final int port;
	private final Process process;

	public StubService() throws Exception {
		// Binding port 0 makes the system pick a free port. The socket is closed at once so the
		// child process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		process = new ProcessBuilder(java, "stubs/FileStorageServer.java", "" + port, ACCESS_KEY, CONTAINER)
				.redirectErrorStream(true).start();
		// This blocks until the first line. It gives null if the process exits first.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.contains("listening")) {
			process.destroyForcibly();
			throw new IllegalStateException("The stand-in service did not start: " + line);
		}
	}

	public FSRestClient client() {
		// Each call initializes and builds a new client, so callers may use it as a throwaway.
		FSRestClient.initialize();
		return new FSRestClient("localhost", port, ACCESS_KEY, SECRET_KEY);
	}

	public static FSResourceID rid(String path) throws FSClientException {
		return new FSResourceID(CONTAINER + "/" + path);
	}

	/** Uploads text as CONTAINER/path, and returns its ETag. */
	public String upload(String path, String content, FSMetaData metaData) throws Exception {
		// The byte count, not the character count, is sent as the content length.
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		return client().uploadFile(rid(path),
				new FSUploadSourceInfo(new ByteArrayInputStream(bytes), "text/plain", bytes.length, metaData)).getETag();
	}

	public void stop() {
		process.destroyForcibly();
	}
}
