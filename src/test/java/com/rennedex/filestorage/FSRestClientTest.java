/*
 * Runs FSRestClient against a storage service process that StubService starts once for the class,
 * with one client shared by every test. Data stays in the service from one test to the next, so
 * each test works under its own paths and does not depend on test order. Most tests seed files
 * through service.upload and then check what the client reads back, including the null, zero and
 * exception results of failing requests.
 */
package com.rennedex.filestorage;

import static com.rennedex.filestorage.StubService.rid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennedex.filestorage.model.FSAccessControl;
import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSCopyFileSourceInfo;
import com.rennedex.filestorage.model.FSCopyPartSourceInfo;
import com.rennedex.filestorage.model.FSFileDownload;
import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSPartCompletionInfo;
import com.rennedex.filestorage.model.FSPartInfo;
import com.rennedex.filestorage.model.FSPartUploadSourceInfo;
import com.rennedex.filestorage.model.FSResourceFilter;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceStatus;
import com.rennedex.filestorage.model.FSResourceSummary;
import com.rennedex.filestorage.model.FSResourceType;
import com.rennedex.filestorage.model.FSServiceException;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FSRestClientTest {
	private static StubService service;
	private static FSRestClient client;

	@BeforeClass
	public static void start() throws Exception {
		service = new StubService();
		client = service.client();
	}

	@AfterClass
	public static void stop() {
		// Paired with the FSRestClient.initialize call in StubService.client, and done before the
		// service process is killed.
		FSRestClient.destroy();
		service.stop();
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it, so a download's connection is not left open.
	 */
	private static String read(FSFileDownload download) throws Exception {
		try (InputStream ins = download.getInputStream()) {
			return new String(ins.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static FSMetaData meta(String key, String value) {
		FSMetaData metaData = new FSMetaData();
		metaData.setMetaData(key, value);
		return metaData;
	}

	@Test
	public void getResourceInfoOfContainerFolderAndFile() throws Exception {
		client.makeFolder(rid("info"));
		String eTag = service.upload("info/f.txt", "hello", meta("color", "blue"));

		// rid("") names the container itself.
		assertEquals(FSResourceType.CONTAINER, client.getResourceInfo(rid(""), null).getType());
		assertEquals(FSResourceType.FOLDER, client.getResourceInfo(rid("info"), null).getType());
		FSResourceInfo info = client.getResourceInfo(rid("info/f.txt"), null);
		assertEquals(FSResourceType.FILE, info.getType());
		assertEquals(FSResourceStatus.NORMAL, info.getStatus());
		// "hello" is 5 bytes.
		assertEquals(5, info.getSize());
		assertEquals(eTag, info.getETag());
		assertEquals("text/plain", info.getContentType());
		assertEquals("blue", info.getMetaData().getMetaData("color"));
		// toString gives container/path with no leading slash.
		assertEquals(StubService.CONTAINER + "/info/f.txt", info.getResourceId().toString());
	}

	@Test
	public void uploadStreamAndFileThenDownload() throws Exception {
		String eTag = service.upload("up.txt", "stream content", meta("k1", "v1"));
		FSFileDownload download = client.download(rid("up.txt"), null);
		assertEquals("stream content", read(download));
		assertEquals(14, download.getSize());
		assertEquals(eTag, download.getETag());
		assertEquals("v1", download.getMetaData().getMetaData("k1"));

		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		// The same upload also takes a local File as source, here with null meta data.
		client.uploadFile(rid("file.txt"), new FSUploadSourceInfo(file, "text/plain", null));
		assertEquals("file content", read(client.download(rid("file.txt"), null)));
	}

	@Test
	public void rangeDownloadTakesSizeFromContentRange() throws Exception {
		service.upload("range.txt", "0123456789", null);
		// Both range ends are included: indexes 2 to 5 of "0123456789" give "2345". That is 4
		// bytes of download, while getSize still gives the whole file's 10.
		FSFileDownload download = client.download(rid("range.txt"), null, 2, 5);
		assertEquals("2345", read(download));
		assertEquals(4, download.getDownloadSize());
		assertEquals(10, download.getSize());
	}

	@Test
	public void uploadFileByCopyKeepsOrReplacesMetaData() throws Exception {
		service.upload("src.txt", "abcdefgh", meta("origin", "src"));

		// Copying with no range and no meta data gives the whole source and keeps its meta data.
		client.uploadFileByCopy(rid("copy.txt"), new FSCopyFileSourceInfo(rid("src.txt")));
		FSFileDownload whole = client.download(rid("copy.txt"), null);
		assertEquals("abcdefgh", read(whole));
		assertEquals("src", whole.getMetaData().getMetaData("origin"));

		FSCopyFileSourceInfo part = new FSCopyFileSourceInfo(rid("src.txt"));
		// An inclusive range of 2 to 4 of "abcdefgh" gives "cde". The set meta data replaces the
		// source's "origin" value.
		part.setSourceRange(2, 4);
		part.setMetaData(meta("origin", "copy"));
		client.uploadFileByCopy(rid("part.txt"), part);
		FSFileDownload range = client.download(rid("part.txt"), null);
		assertEquals("cde", read(range));
		assertEquals("copy", range.getMetaData().getMetaData("origin"));
	}

	@Test
	public void deleteFileAndFolder() throws Exception {
		client.makeFolder(rid("del"));
		service.upload("del/f.txt", "x", null);

		// Each delete returns 1 when something was removed. notFoundGivesNullOrZero shows 0 for a
		// missing target.
		assertEquals(1, client.deleteFile(rid("del/f.txt"), null));
		assertNull(client.getResourceInfo(rid("del/f.txt"), null));
		assertEquals(1, client.deleteFolder(rid("del"), null));
		assertNull(client.getResourceInfo(rid("del"), null));
	}

	@Test
	public void listGivesEntriesAfterMarkerInNameOrder() throws Exception {
		client.makeFolder(rid("list"));
		client.makeFolder(rid("list/b"));
		service.upload("list/b/inner.txt", "x", null);
		service.upload("list/c.txt", "x", null);
		service.upload("list/a.txt", "xyz", null);

		// Only direct children are listed, so b/inner.txt is left out. The result is in name order
		// (a.txt, b, c.txt), not upload order.
		List<FSResourceSummary> all = client.list(rid("list"), null, null, 10);
		assertEquals(3, all.size());
		assertEquals(StubService.CONTAINER + "/list/a.txt", all.get(0).getResourceId().toString());
		assertEquals(3, all.get(0).getSize());
		assertEquals(FSResourceType.FOLDER, all.get(1).getType());
		assertEquals(StubService.CONTAINER + "/list/c.txt", all.get(2).getResourceId().toString());

		// The marker "a.txt" starts the list after that name, and a limit of 1 leaves only b.
		List<FSResourceSummary> page = client.list(rid("list"), null, "a.txt", 1);
		assertEquals(1, page.size());
		assertEquals(StubService.CONTAINER + "/list/b", page.get(0).getResourceId().toString());
	}

	@Test
	public void setAclIsReadBack() throws Exception {
		service.upload("acl.txt", "x", null);
		client.setAcl(rid("acl.txt"), null, Arrays.asList(
				new FSAccessControl(FSAccessControl.Grantee.PUBLIC, FSAccessControl.Policy.ALLOW,
						FSAccessControl.Operation.READ, FSAccessControl.Operation.LIST),
				new FSAccessControl(FSAccessControl.Grantee.PUBLIC, FSAccessControl.Policy.DENY,
						FSAccessControl.Operation.WRITE)));

		// Entries come back in the order set. Operations read back as letters: READ and LIST give
		// "rl", and WRITE gives "w".
		List<FSAccessControl> acl = client.getAcl(rid("acl.txt"), null);
		assertEquals(2, acl.size());
		assertEquals(FSAccessControl.Policy.ALLOW, acl.get(0).getPolicy());
		assertEquals("rl", acl.get(0).getOperationsString());
		assertEquals(FSAccessControl.Policy.DENY, acl.get(1).getPolicy());
		assertEquals("w", acl.get(1).getOperationsString());
	}

	@Test
	public void setMetaDataIsSeenInInfoAndDownload() throws Exception {
		service.upload("meta.txt", "x", meta("old", "value"));
		// The new meta data replaces the whole set, so the "old" key is gone afterwards.
		client.setMetaData(rid("meta.txt"), null, meta("new", "value2"));

		FSMetaData info = client.getResourceInfo(rid("meta.txt"), null).getMetaData();
		assertEquals("value2", info.getMetaData("new"));
		assertNull(info.getMetaData("old"));
		assertEquals("value2", client.download(rid("meta.txt"), null).getMetaData().getMetaData("new"));
	}

	@Test
	public void largeFilePartsAreJoinedInOrderAndAbortDropsUpload() throws Exception {
		service.upload("copysrc.txt", "0123456789", null);
		FSResourceID large = rid("large.bin");
		// A large file is built in three steps: initiate, upload parts by number, then complete
		// with each part's number and ETag.
		client.largeFileInitiate(large, new FSLargeFileInitiateRequest("application/octet-stream", meta("kind", "large")));

		byte[] first = "first-".getBytes(StandardCharsets.UTF_8);
		String eTag1 = client.largeFileUploadPart(large, null,
				new FSPartUploadSourceInfo(1, first.length, new ByteArrayInputStream(first))).getETag();
		// Part 2 is copied from indexes 3 to 6 of "0123456789", which gives "3456", 4 bytes.
		FSCopyPartSourceInfo copy = new FSCopyPartSourceInfo(rid("copysrc.txt"), 2);
		copy.setSourceRange(3, 6);
		String eTag2 = client.largeFileUploadPartByCopy(large, null, copy).getETag();
		// Part 3 is uploaded only to be deleted, so the listing below holds parts 1 and 2.
		client.largeFileUploadPart(large, null, new FSPartUploadSourceInfo(3, 1, new ByteArrayInputStream(new byte[1])));
		assertEquals(1, client.largeFileDeletePart(large, null, 3, null));

		List<FSPartInfo> parts = client.largeFileListParts(large, null, 0, 10);
		assertEquals(2, parts.size());
		assertEquals(2, parts.get(1).getPartNumber());
		assertEquals(eTag2, parts.get(1).getETag());
		assertEquals(4, parts.get(1).getSize());

		// The parts are joined in part number order: "first-" then "3456".
		client.largeFileComplete(large, null, Arrays.asList(new FSPartCompletionInfo(1, eTag1), new FSPartCompletionInfo(2, eTag2)));
		FSResourceInfo info = client.getResourceInfo(large, null);
		assertEquals(FSResourceStatus.NORMAL, info.getStatus());
		assertEquals("large", info.getMetaData().getMetaData("kind"));
		assertEquals("first-3456", read(client.download(large, null)));

		FSResourceID aborted = rid("aborted.bin");
		// A null content type and null meta data are accepted, and abort leaves no resource at
		// that id.
		client.largeFileInitiate(aborted, new FSLargeFileInitiateRequest(null, null));
		client.largeFileAbort(aborted, null);
		assertNull(client.getResourceInfo(aborted, null));
	}

	@Test
	public void resourceFilterSendsIfMatchAndIfNoneMatch() throws Exception {
		String eTag = service.upload("cond.txt", "x", null);

		// If-Match with the current ETag and If-None-Match with another value both let the request
		// through.
		assertEquals(eTag, client.getResourceInfo(rid("cond.txt"), new FSResourceFilter(eTag, null)).getETag());
		assertEquals("x", read(client.download(rid("cond.txt"), new FSResourceFilter(null, "other"))));
		// A mismatched If-Match and an If-None-Match equal to the current ETag both fail with code
		// PreconditionFailed.
		for (FSResourceFilter failing : Arrays.asList(new FSResourceFilter("other", null), new FSResourceFilter(null, eTag))) {
			try {
				client.getResourceInfo(rid("cond.txt"), failing);
				fail("condition should fail");
			} catch (FSServiceException e) {
				assertEquals("PreconditionFailed", e.getCode());
			}
		}
		try {
			client.deleteFile(rid("cond.txt"), new FSResourceFilter("other", null));
			fail("condition should fail");
		} catch (FSServiceException e) {
			assertEquals("PreconditionFailed", e.getCode());
		}
		// The failed conditional delete left the file in place.
		assertEquals(FSResourceType.FILE, client.getResourceInfo(rid("cond.txt"), null).getType());
	}

	@Test
	public void getCliVersionIsWhatTheServicePublishes() throws Exception {
		// The service publishes its version as text, and the client returns it as a number, here
		// exactly 1.0.
		assertEquals(1.0, client.getCliVersion(), 0.0);
	}

	@Test
	public void serviceErrorBecomesServiceExceptionWithCodeAndMessage() throws Exception {
		try {
			// A folder under a missing parent fails with NoSuchFolder. The message carries the
			// full path in brackets with a leading slash.
			client.makeFolder(rid("missing/child"));
			fail("parent folder is missing");
		} catch (FSServiceException e) {
			assertEquals("NoSuchFolder", e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("[/" + StubService.CONTAINER + "/missing/child]"));
		}
		try {
			// A wrong access key comes back from the service as a service exception with code
			// AuthenticationFailed.
			new FSRestClient("localhost", service.port, "wrong-key", StubService.SECRET_KEY).getResourceInfo(rid(""), null);
			fail("wrong access key");
		} catch (FSServiceException e) {
			assertEquals("AuthenticationFailed", e.getCode());
		}
	}

	@Test
	public void notFoundGivesNullOrZero() throws Exception {
		// A missing target gives null for reads and 0 for deletes, with no exception.
		assertNull(client.getResourceInfo(rid("none.txt"), null));
		assertNull(client.download(rid("none.txt"), null));
		assertNull(client.download(rid("none.txt"), null, 0, 1));
		assertEquals(0, client.deleteFile(rid("none.txt"), null));
		assertEquals(0, client.deleteFolder(rid("none"), null));

		client.largeFileInitiate(rid("noparts.bin"), new FSLargeFileInitiateRequest(null, null));
		// Deleting a part from an initiated upload that has no parts gives 0.
		assertEquals(0, client.largeFileDeletePart(rid("noparts.bin"), null, 1, null));
	}

	@Test
	public void largeFileCompleteRefusesBadPartNumbersBeforeAnyRequest() throws Exception {
		// nothing listens on this client's port: a request would end in FSClientException
		FSRestClient unreachable = new FSRestClient("localhost", 1, StubService.ACCESS_KEY, StubService.SECRET_KEY);
		// A repeated part number (1, 1) and a descending order (2, 1) are both refused. The
		// unreachable port shows the check throws IllegalArgumentException before any request is
		// sent.
		List<List<FSPartCompletionInfo>> bad = Arrays.asList(
				Arrays.asList(new FSPartCompletionInfo(1, "a"), new FSPartCompletionInfo(1, "b")),
				Arrays.asList(new FSPartCompletionInfo(2, "a"), new FSPartCompletionInfo(1, "b")));
		for (List<FSPartCompletionInfo> parts : bad) {
			try {
				unreachable.largeFileComplete(rid("large.bin"), null, parts);
				fail("bad part numbers");
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("part number"));
			}
		}
	}

	@Test
	public void resourceIdAndMetaDataRefuseBadNamesAndValues() {
		// Each name is refused: a two-letter one, one starting with a digit, one with a space, two
		// holding '<' or '?', and one with a 256-character name.
		for (String bad : new String[] { "ab", "1box", "bo x", "testbox/a<b", "testbox/a?", "testbox/" + "n".repeat(256) }) {
			try {
				new FSResourceID(bad);
				fail("bad resource id " + bad);
			} catch (FSClientException e) {
				// refused
			}
		}
		// Meta data refuses a value with a space, a key with a dot, and a 31-character value, each
		// with IllegalArgumentException rather than FSClientException.
		for (String[] bad : new String[][] { { "key", "two words" }, { "k.ey", "value" }, { "key", "v".repeat(31) } }) {
			try {
				new FSMetaData().setMetaData(bad[0], bad[1]);
				fail("bad meta data " + bad[0] + "=" + bad[1]);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}
}
