/*
 * Runs CLIClient.main inside this JVM with standard output captured, against a StubService
 * process, and checks both the printed text and the remote state through separate clients. A conf
 * file in a temporary directory points the CLI at the service, through the ncfscmd.conf system
 * property. Tests that swap that property for another conf restore it in a finally block, because
 * later tests share it.
 */
package com.rennedex.filestorage.cli;

import static com.rennedex.filestorage.StubService.rid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennedex.filestorage.StubService;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceStatus;
import com.rennedex.filestorage.model.FSResourceType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CLIClientTest {
	private static final String BOX = "ncfs://" + StubService.CONTAINER;
	private static StubService service;
	private static Path dir;

	@BeforeClass
	public static void start() throws Exception {
		service = new StubService();
		dir = Files.createTempDirectory("ncfscmd");
		Path conf = dir.resolve("ncfscmd.conf");
		Files.write(conf, ("host=localhost\nport=" + service.port + "\naccessKey=" + StubService.ACCESS_KEY
				+ "\nsecretKey=" + StubService.SECRET_KEY + "\n").getBytes(StandardCharsets.UTF_8));
		// CLIClient reads its conf path from this property on every command.
		System.setProperty("ncfscmd.conf", conf.toString());
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("ncfscmd.conf");
		service.stop();
	}

	/** Runs ncfscmd in this JVM and returns what it prints. */
	private static String run(String... args) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush keeps the printed text complete, and the finally block restores the real
		// stdout even when main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			CLIClient.main(args);
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	private static File localFile(String name, String content) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void mkdirMakesEachMissingFolder() throws Exception {
		// Only the last folder is named, yet each missing level (m1, m1/m2 and m1/m2/m3) must be
		// created.
		String out = run("mkdir", BOX + "/m1/m2/m3");
		assertTrue(out, out.contains("Folder " + BOX + "/m1/m2/m3 created"));
		for (String folder : new String[] { "m1", "m1/m2", "m1/m2/m3" }) {
			assertEquals(FSResourceType.FOLDER, service.client().getResourceInfo(rid(folder), null).getType());
		}
	}

	@Test
	public void putSmallFile() throws Exception {
		File file = localFile("small.txt", "small file content\n");
		// The remote file takes the local file's name under the target path. The test expects its
		// content type to read back as text/plain.
		String out = run("put", file.getPath(), BOX + "/up");
		assertTrue(out, out.contains("INFO : " + file.length() + " bytes transferred"));

		FSResourceInfo info = service.client().getResourceInfo(rid("up/small.txt"), null);
		assertEquals("text/plain", info.getContentType());
		try (InputStream ins = service.client().download(rid("up/small.txt"), null).getInputStream()) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), ins.readAllBytes());
		}
	}

	@Test
	public void putLargeFileInParts() throws Exception {
		File file = dir.resolve("large.bin").toFile();
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
			// A sparse file 1000 bytes past 110100480 bytes is made without writing that data. For
			// it the test expects the done message rather than a byte count, and a NORMAL file of
			// the same size.
			sparse.setLength(110100480L + 1000);
		}
		String out = run("put", file.getPath(), BOX + "/large");
		assertTrue(out, out.contains("INFO : File upload done"));

		FSResourceInfo info = service.client().getResourceInfo(rid("large/large.bin"), null);
		assertEquals(FSResourceStatus.NORMAL, info.getStatus());
		assertEquals(file.length(), info.getSize());
		// The large local file is removed at once instead of waiting for the temporary directory.
		file.delete();
	}

	@Test
	public void lsListsEntries() throws Exception {
		service.client().makeFolder(rid("ls"));
		service.client().makeFolder(rid("ls/sub"));
		service.upload("ls/file.txt", "12345", null);

		// One line per entry in name order: a date and time, then the size or DIR, then the full
		// ncfs path.
		String[] lines = run("ls", BOX + "/ls").trim().split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d +5 +" + BOX + "/ls/file.txt"));
		assertTrue(lines[1], lines[1].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d +DIR +" + BOX + "/ls/sub"));
		// With "file.txt" as marker, only entries after it are printed.
		String afterMarker = run("ls", BOX + "/ls", "file.txt");
		assertTrue(afterMarker, !afterMarker.contains("file.txt") && afterMarker.contains(BOX + "/ls/sub"));
	}

	@Test
	public void getWritesTheSameBytes() throws Exception {
		service.upload("remote.txt", "remote content", null);
		Path target = Files.createDirectories(dir.resolve("get"));
		// The file is written as LOCALDIR/remote.txt.
		run("get", BOX + "/remote.txt", target.toString());
		assertEquals("remote content", new String(Files.readAllBytes(target.resolve("remote.txt")), StandardCharsets.UTF_8));
	}

	@Test
	public void getReportsACutTransferAndKeepsNoPartOfIt() throws Exception {
		String conf = System.getProperty("ncfscmd.conf");
		try (ServerSocket server = new ServerSocket(0)) {
			// a service that tells of a 100-byte file cut.txt, then sends 10 bytes of it and closes the connection
			new Thread(() -> {
				while (true) {
					try (Socket socket = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						String request = in.readLine();
						// Reads and drops the headers up to the blank line that ends them.
						while (!in.readLine().isEmpty()) {
						}
						// Requests with "?meta" get an XML body whose resource type is 3 for
						// cut.txt and 1 for anything else, with size 100. Other requests are
						// promised 100 bytes but get 10 before the connection closes.
						String body = !request.contains("?meta") ? "0123456789"
								: "<resource-meta-info><resource-type>" + (request.contains("cut.txt") ? 3 : 1)
										+ "</resource-type><resource-status>2</resource-status><size>100</size></resource-meta-info>";
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nETag: e\r\n"
								+ "Last-Modified: Sat, 12 Dec 2026 00:00:00 GMT\r\nContent-Length: "
								+ (request.contains("?meta") ? body.length() : 100) + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
					} catch (Exception e) {
						return;
					}
				}
			}).start();
			Path cutConf = dir.resolve("cut.conf");
			// Any keys will do: this server reads no credentials.
			Files.write(cutConf, ("host=localhost\nport=" + server.getLocalPort() + "\naccessKey=a\nsecretKey=s\n").getBytes(StandardCharsets.UTF_8));
			System.setProperty("ncfscmd.conf", cutConf.toString());
			Path target = Files.createDirectories(dir.resolve("cut"));
			String out = run("get", BOX + "/cut.txt", target.toString());
			assertTrue(out, out.contains("ERROR: "));
			// A cut transfer must print an error and leave no local file.
			assertTrue(out, !Files.exists(target.resolve("cut.txt")));
		} finally {
			System.setProperty("ncfscmd.conf", conf);
		}
	}

	@Test
	public void everyCommandGivesTheConfErrorWithoutConf() throws Exception {
		String conf = System.getProperty("ncfscmd.conf");
		// With no conf file, each of the four commands must print readConfErrorMsg with the
		// missing path.
		System.setProperty("ncfscmd.conf", dir.resolve("missing.conf").toString());
		try {
			File local = localFile("noconf.txt", "x");
			for (String[] args : new String[][] { { "ls", BOX }, { "get", BOX + "/a.txt", dir.toString() },
					{ "put", local.getPath(), BOX }, { "mkdir", BOX + "/noconf" } }) {
				String out = run(args);
				assertTrue(args[0] + ": " + out, out.contains("ERROR: Can not read " + dir.resolve("missing.conf")));
			}
		} finally {
			System.setProperty("ncfscmd.conf", conf);
		}
	}

	@Test
	public void localMistakesAreReported() throws Exception {
		// A missing local file, an empty local file and a missing argument each get their own
		// message.
		String out = run("put", dir.resolve("absent.txt").toString(), BOX);
		assertTrue(out, out.contains("ERROR: Upload Target File(" + dir.resolve("absent.txt") + ") does not exist"));

		out = run("put", localFile("empty.txt", "").getPath(), BOX);
		assertTrue(out, out.contains("ERROR: Does not exists target File Or File Size zero."));

		out = run("put", "only-one-argument");
		assertTrue(out, out.contains("ERROR: Invalid parameters for put"));

		service.upload("exists.txt", "remote", null);
		Path target = Files.createDirectories(dir.resolve("exists"));
		Files.write(target.resolve("exists.txt"), "local".getBytes(StandardCharsets.UTF_8));
		// get refuses to overwrite an existing local file, so its content stays "local".
		out = run("get", BOX + "/exists.txt", target.toString());
		assertTrue(out, out.contains("already exists"));
		assertEquals("local", new String(Files.readAllBytes(target.resolve("exists.txt")), StandardCharsets.UTF_8));

		// An unknown command prints the usage list first.
		out = run("unknown");
		assertTrue(out, out.startsWith("Usage: ncfscmd COMMAND ARGS..."));
	}

	@Test
	public void remoteMistakesAreReported() throws Exception {
		// Commands check the container before anything else and name the missing one.
		String out = run("ls", "ncfs://nobox");
		assertTrue(out, out.contains("ERROR: Container ncfs://nobox does not exist"));

		out = run("get", BOX + "/absent.txt", dir.toString());
		assertTrue(out, out.contains("ERROR: Download file does not exist"));

		// The '<' in the folder name is reported as a forbidden character.
		out = run("mkdir", BOX + "/bad<name");
		assertTrue(out, out.contains("ERROR: Contains forbidden character"));
	}
}
