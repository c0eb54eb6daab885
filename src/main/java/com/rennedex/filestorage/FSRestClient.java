/*
 * Turns each file storage operation into one HTTP request, sent over a connection pool that every
 * instance shares. Each public method checks its arguments and puts the host, port, keys and
 * per-call inputs into a fresh FSHttpSession. It then builds the URI and passes both to
 * httpCommand. httpCommand runs a fixed static list of request interceptors, executes the request,
 * then runs a static list of response interceptors that store parsed results in the session, where
 * the method reads its result. initialize must run before any operation; after destroy, every
 * request fails with FSClientException until initialize runs again.
 */
package com.rennedex.filestorage;

import com.rennedex.filestorage.impl.FSHttpSession;
import com.rennedex.filestorage.impl.FSUriQuery;
import com.rennedex.filestorage.impl.ReqCopyFileFilter;
import com.rennedex.filestorage.impl.ReqCopyPartFilter;
import com.rennedex.filestorage.impl.ReqDefaultHeadersFilter;
import com.rennedex.filestorage.impl.ReqFileDownloadFilter;
import com.rennedex.filestorage.impl.ReqLargeFileCompleteFilter;
import com.rennedex.filestorage.impl.ReqLargeFileInitiateFilter;
import com.rennedex.filestorage.impl.ReqSetAclFilter;
import com.rennedex.filestorage.impl.ReqSetMetaData;
import com.rennedex.filestorage.impl.ReqUploadFileFilter;
import com.rennedex.filestorage.impl.ReqUploadPartFilter;
import com.rennedex.filestorage.impl.RespCopyFileResultFilter;
import com.rennedex.filestorage.impl.RespCopyPartResultFilter;
import com.rennedex.filestorage.impl.RespErrorCheckFilter;
import com.rennedex.filestorage.impl.RespFileDownloadFilter;
import com.rennedex.filestorage.impl.RespGetAclFilter;
import com.rennedex.filestorage.impl.RespGetCliVersionFilter;
import com.rennedex.filestorage.impl.RespGetLargeFileCompleteResultFilter;
import com.rennedex.filestorage.impl.RespGetLargeFileInitiateResultFilter;
import com.rennedex.filestorage.impl.RespGetResourceMetaInfoFilter;
import com.rennedex.filestorage.impl.RespGetUploadResultFilter;
import com.rennedex.filestorage.impl.RespListFilter;
import com.rennedex.filestorage.impl.RespListPartFilter;
import com.rennedex.filestorage.impl.RespMakeFolderFilter;
import com.rennedex.filestorage.impl.RespPartUploadResultFilter;
import com.rennedex.filestorage.model.FSAccessControl;
import com.rennedex.filestorage.model.FSClient;
import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSCopyFileResult;
import com.rennedex.filestorage.model.FSCopyFileSourceInfo;
import com.rennedex.filestorage.model.FSCopyPartResult;
import com.rennedex.filestorage.model.FSCopyPartSourceInfo;
import com.rennedex.filestorage.model.FSFileDownload;
import com.rennedex.filestorage.model.FSLargeFileCompleteResult;
import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSLargeFileInitiateResult;
import com.rennedex.filestorage.model.FSMakeFolderResult;
import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSPartCompletionInfo;
import com.rennedex.filestorage.model.FSPartInfo;
import com.rennedex.filestorage.model.FSPartUploadSourceInfo;
import com.rennedex.filestorage.model.FSResourceFilter;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceSummary;
import com.rennedex.filestorage.model.FSServiceException;
import com.rennedex.filestorage.model.FSUploadFileResult;
import com.rennedex.filestorage.model.FSUploadPartResult;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;

/**
 * Instances keep only the connection settings, which the constructor sets once; each call keeps
 * its own state in the FSHttpSession it creates.
 */
public class FSRestClient implements FSClient {
	public static final String USER_AGENT = "NCloudFileStorage Java API/0.8";

	/**
	 * Response interceptors are fetched once from each filter's getInstance and reused by every
	 * request. Each receives the per-call FSHttpSession as the context argument of process, and
	 * the calling method later reads its result from that session.
	 */
	private static HttpResponseInterceptor RESP_ERROR_CHECK = RespErrorCheckFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_ACL = RespGetAclFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_RESOURCE_META_INFO = RespGetResourceMetaInfoFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_UPLOAD_RESULT = RespGetUploadResultFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_LARGEFILE_INITIATE_RESULT = RespGetLargeFileInitiateResultFilter
			.getInstance();
	private static HttpResponseInterceptor RESP_GET_LARGEFILE_COMPLETE_RESULT = RespGetLargeFileCompleteResultFilter
			.getInstance();
	private static HttpResponseInterceptor RESP_LIST_PART = RespListPartFilter.getInstance();
	private static HttpResponseInterceptor RESP_LIST = RespListFilter.getInstance();
	private static HttpResponseInterceptor RESP_MAKE_FOLDER = RespMakeFolderFilter.getInstance();
	private static HttpResponseInterceptor RESP_FILE_DOWNLOAD = RespFileDownloadFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_COPY_FILE_RESULT = RespCopyFileResultFilter.getInstance();
	private static HttpResponseInterceptor RESP_PART_UPLOAD_RESULT = RespPartUploadResultFilter.getInstance();
	private static HttpResponseInterceptor RESP_COPY_PART_RESULT = RespCopyPartResultFilter.getInstance();
	private static HttpResponseInterceptor RESP_GET_CLI_VERSION = RespGetCliVersionFilter.getInstance();

	/**
	 * Request interceptors, also fetched once. These fields must stay above the static filter
	 * lists further down: static fields are initialized in textual order, so a list built before
	 * its interceptor constant would capture null.
	 */
	private static HttpRequestInterceptor REQ_DEFAULT_HEADERS = ReqDefaultHeadersFilter.getInstance();
	private static HttpRequestInterceptor REQ_FILE_DOWNLOAD = ReqFileDownloadFilter.getInstance();
	private static HttpRequestInterceptor REQ_UPLOAD_FILE = ReqUploadFileFilter.getInstance();
	private static HttpRequestInterceptor REQ_COPY_FILE = ReqCopyFileFilter.getInstance();
	private static HttpRequestInterceptor REQ_UPLOAD_PART = ReqUploadPartFilter.getInstance();
	private static HttpRequestInterceptor REQ_COPY_PART = ReqCopyPartFilter.getInstance();
	private static HttpRequestInterceptor REQ_LARGEFILE_INITIATE = ReqLargeFileInitiateFilter.getInstance();
	private static HttpRequestInterceptor REQ_LARGEFILE_COMPLETE = ReqLargeFileCompleteFilter.getInstance();
	private static HttpRequestInterceptor REQ_SET_ACL = ReqSetAclFilter.getInstance();
	private static HttpRequestInterceptor REQ_SET_META_DATA = ReqSetMetaData.getInstance();

	/**
	 * Drains and closes an entity's content stream so its connection can go back to the pool; a
	 * null entity is ignored. Any failure, such as an IOException from the stream, is rethrown as
	 * FSClientException with the original as cause.
	 */
	private static void finalizeEntity(HttpEntity entity) throws FSClientException {
		try {
			if (entity != null) {
				EntityUtils.consume(entity);
			}
		} catch (Exception e) {
			throw new FSClientException(e.toString(), e);
		}
	}

	/**
	 * Runs one request through the interceptor pipeline and leaves the outcome in the session. The
	 * session gets the command first so that interceptors can reach it. Request interceptors run
	 * in list order before execute, and response interceptors run in list order after it. In every
	 * response list defined below, RESP_ERROR_CHECK comes first.
	 */
	private static void httpCommand(
			FSHttpSession session,
			HttpRequestBase command,
			List<HttpRequestInterceptor> reqFilters, 
			List<HttpResponseInterceptor> respFilters)
			throws FSClientException, FSServiceException {
		session.setCommand(command);
		// Obtained outside the try block, so the "Not initialized" FSClientException reaches the
		// caller unwrapped rather than being wrapped again with the method name.
		HttpClient client = getClient();
		HttpEntity responseEntity = null;
		HttpEntity requestEntity = null;

		try {
			for (HttpRequestInterceptor filter : reqFilters) {
				filter.process(command, session);
			}

			// Read from the session only after all request interceptors have run, since one of
			// them may have placed the body there; captured so it can be released once the reply
			// arrives.
			requestEntity = session.getRequestHttpEntity();
			HttpResponse response = client.execute(command);

			// The request body is released as soon as a response exists. The variable is then
			// cleared so the finally block does not consume it a second time.
			if (requestEntity != null) {
				finalizeEntity(requestEntity);
				requestEntity = null;
			}

			responseEntity = response.getEntity();
			for (HttpResponseInterceptor filter : respFilters) {
				filter.process(response, session);
				// A response interceptor can end the chain early by setting this flag on the
				// session; the interceptors after it in the list then do not run.
				if (session.isNoMoreResponseFilterProcessing()) {
					break;
				}
			}
			// If the session reports the response entity as taken, whoever took it now owns the
			// stream, so clearing the local variable keeps the finally block from draining it.
			if (session.isResponseEntityTaken()) {
				responseEntity = null;
			}

		} catch (Exception e) {
			// process on both interceptor types can only throw HttpException or IOException. A
			// FSServiceException raised inside an interceptor therefore arrives as the cause of an
			// HttpException, and it is unwrapped here so callers see the service error itself.
			// Every other failure becomes FSClientException prefixed with the HTTP method, for
			// example "PUT:java.net.ConnectException: ...".
			if (e instanceof HttpException) {
				Throwable cause = e.getCause();
				if ((cause != null) && (cause instanceof FSServiceException)) {
					throw (FSServiceException) cause;
				}
			}

			throw new FSClientException(command.getMethod() + ":" + e.toString(), e);
		} finally {
			// A request entity is still set here only when a step after it was captured threw
			// before it was released. The response entity is consumed on success and failure alike
			// unless it was taken, which returns the connection to the pool.
			if (requestEntity != null) {
				finalizeEntity(requestEntity);
			}

			if (responseEntity != null) {
				finalizeEntity(responseEntity);
			}
		}
	}

	/**
	 * Pool shared by every FSRestClient and every DefaultHttpClient built in getClient; cm and
	 * initialized are only read or written while holding cmObject.
	 */
	private static ThreadSafeClientConnManager cm = null;
	private static final Object cmObject = new Object();
	private static boolean initialized = false;

	/**
	 * Builds a new DefaultHttpClient per request over the shared pool, so each request gets its
	 * own client object while connections are reused. Fails with FSClientException before
	 * initialize or after destroy.
	 */
	private static HttpClient getClient() throws FSClientException {
		synchronized (cmObject) {
			if(initialized == true)
			{
				return new DefaultHttpClient(cm);
			} else {
				throw new FSClientException("Not initialized");
			}
		}
	}

	/**
	 * Creates the shared pool once; later calls return unchanged while initialized is set. The
	 * pool holds at most 200 connections in total and 100 per route, so one host and port never
	 * has more than 100 open at a time.
	 */
	public static void initialize() {
		synchronized (cmObject) {
			if (initialized) {
				return;
			}

			// Only the plain "http" scheme is registered, which matches every URI this class
			// builds in makeURI and getCliVersion.
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			sr.register(new Scheme("http", 8080, PlainSocketFactory.getSocketFactory()));

			cm = new ThreadSafeClientConnManager(sr);
			cm.setMaxTotal(200);
			cm.setDefaultMaxPerRoute(100);

			initialized = true;
		}
	}

	/**
	 * Shuts the pool down, closing its connections, and clears the flag. getClient then fails
	 * until initialize is called again, which builds a new pool. When no pool exists, only the
	 * flag is reset.
	 */
	public static synchronized void destroy() {
		synchronized (cmObject) {
			if (cm != null) {
				cm.shutdown();
				cm = null;
			}

			initialized = false;
		}
	}

	/**
	 * Target server for every request. The keys are handed to each session as given and are null
	 * when the two-argument constructor is used.
	 */
	private String host;
	private int port;
	private String accessKey;
	private String secreteKey;

	public FSRestClient(String host, int port) {
		this(host, port, null, null);
	}

	public FSRestClient(String host, int port, String accessKey, String secreteKey) {
		this.host = host;
		this.port = port;
		this.accessKey = accessKey;
		this.secreteKey = secreteKey;
	}

	/**
	 * Starts a new session for every call, so no inputs or results carry over between operations.
	 * The resource ID is set from FSResourceID.copy(rid) rather than the caller's object; with
	 * null, as getCliVersion passes, it stays unset.
	 */
	private FSHttpSession newSession(
			FSResourceID rid) {
		FSHttpSession session = new FSHttpSession(host, port, accessKey, secreteKey);
		if (rid != null) {
			session.setResourceID(FSResourceID.copy(rid));
		}

		return session;
	}

	/**
	 * Adds the optional resource filter on top of newSession(rid); a null filter leaves the
	 * session without one.
	 */
	private FSHttpSession newSession(
			FSResourceID id, 
			FSResourceFilter filter) {
		FSHttpSession session = newSession(id);
		if (filter != null) {
			session.setResourceFilter(filter);
		}

		return session;
	}

	private static URI makeURI(
			FSHttpSession session, 
			FSResourceID rid, 
			FSUriQuery query)
			throws FSClientException {
		try {
			String qStr = (query != null) ? query.getQueryString() : null;

			return URIUtils.createURI("http", session.getServerHost(), session.getServerPort(),
					"/" + rid.getContainerName() + "/" + rid.getPath(), qStr, null);
		} catch (URISyntaxException e) {
			throw new FSClientException(e);
		}
	}

	/**
	 * Copies the arguments into a list in the order given, which is the order httpCommand applies
	 * the interceptors.
	 */
	private static List<HttpRequestInterceptor> makeReqFilter(HttpRequestInterceptor... filters) {
		List<HttpRequestInterceptor> filterList = new LinkedList<HttpRequestInterceptor>();
		for (HttpRequestInterceptor filter : filters) {
			filterList.add(filter);
		}

		return filterList;
	}

	/**
	 * Same as makeReqFilter for response interceptors; the order given is the order they run,
	 * unless the session's stop flag ends the run early.
	 */
	private static List<HttpResponseInterceptor> makeRespFilter(HttpResponseInterceptor... filters) {
		List<HttpResponseInterceptor> filterList = new LinkedList<HttpResponseInterceptor>();
		for (HttpResponseInterceptor filter : filters) {
			filterList.add(filter);
		}

		return filterList;
	}

	/**
	 * These argument checks throw IllegalArgumentException naming the position number passed in;
	 * checkNotEmptyList expects a non-null list.
	 */
	private void checkNotEmptyList(List<?> list, int argumentPosition) {
		if (list.size() == 0) {
			throw new IllegalArgumentException("List argument " + argumentPosition + " must not be empty");
		}
	}
	
	private void checkNotNull(Object arg, int argumentPosition) {
		if (arg == null) {
			throw new IllegalArgumentException("Argument " + argumentPosition + " must be specified");
		}
	}

	/**
	 * Passes only when arg is strictly above lowerBound: callers pass -1 to require a value of
	 * zero or more and 0 to require one or more. Example: checkGreaterThan(0, -1, 3) passes, while
	 * checkGreaterThan(0, 0, 3) throws "Argument 3 must be greater than 0".
	 */
	private void checkGreaterThan(int arg, int lowerBound, int argumentPosition) {
		if (arg <= lowerBound) {
			throw new IllegalArgumentException("Argument " + argumentPosition + " must be greater than " + lowerBound);
		}
	}

	/**
	 * Same rule for long values, used for the download byte offsets.
	 */
	private void checkGreaterThan(long arg, long lowerBound, int argumentPosition) {
		if (arg <= lowerBound) {
			throw new IllegalArgumentException("Argument " + argumentPosition + " must be greater than " + lowerBound);
		}
	}

	// Get Resource Info

	private static List<HttpRequestInterceptor> getResourceInfoReqFilters = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> getResourceInfoRespFitlers = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_GET_RESOURCE_META_INFO);

	/**
	 * Reads metadata with a GET on the resource URI plus the meta query, with 404 suppressed on
	 * the session. A null result is returned as is. Otherwise the result gets a new FSResourceID
	 * built from rid.toString(), rather than the caller's object.
	 */
	public FSResourceInfo getResourceInfo(
			FSResourceID rid,
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		
		FSHttpSession session = newSession(rid, filter);
		session.setSuppress404(true);
		FSUriQuery query = new FSUriQuery("meta");
		HttpRequestBase command = new HttpGet(makeURI(session, rid, query));
		
		httpCommand(session,
				command,
				getResourceInfoReqFilters,
				getResourceInfoRespFitlers);

		FSResourceInfo info = session.getResourceMetaInfo();
		if(info != null)
		{
			info.setResourceId(new FSResourceID(rid.toString()));
		}
		return info;
	}

	// Upload File

	private static List<HttpRequestInterceptor> uploadFileReqFilters = makeReqFilter(

	REQ_DEFAULT_HEADERS,

	REQ_UPLOAD_FILE);

	private static List<HttpResponseInterceptor> uploadFileRespFitlers = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_GET_UPLOAD_RESULT);

	/**
	 * PUT to the plain resource URI. The upload source is stored in the session for the upload
	 * request interceptor, and the result is whatever the upload-result interceptor left there.
	 */
	public FSUploadFileResult uploadFile(
			FSResourceID rid,
			FSUploadSourceInfo info)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(info, 2);

		FSHttpSession session = newSession(rid);
		session.setUploadSrcInfo(info);
		HttpRequestBase command = new HttpPut(makeURI(session, rid, null));
		httpCommand(session,
				command,
				uploadFileReqFilters,
				uploadFileRespFitlers);
		
		return session.getUploadFileResult();
	}

	// Upload By Copy

	private static List<HttpRequestInterceptor> copyFileReqFilters = makeReqFilter(

	REQ_DEFAULT_HEADERS,

	REQ_COPY_FILE);

	private static List<HttpResponseInterceptor> copyFileRespFitlers = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_GET_COPY_FILE_RESULT);

	/**
	 * Same PUT to the same URI as uploadFile. Only the request interceptor that runs and the
	 * source info it finds in the session differ, plus the result interceptor.
	 */
	public FSCopyFileResult uploadFileByCopy(
			FSResourceID rid,
			FSCopyFileSourceInfo srcInfo)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(srcInfo, 2);

		FSHttpSession session = newSession(rid);
		session.setCopySourceInfo(srcInfo);

		HttpRequestBase command = new HttpPut(makeURI(session, rid, null));
		
		httpCommand(session,
				command,
				copyFileReqFilters,
				copyFileRespFitlers);

		return session.getCopyFileResult();
	}

	// Download File
	private static List<HttpRequestInterceptor> downloadReqFilter = makeReqFilter(
			REQ_DEFAULT_HEADERS, 
			REQ_FILE_DOWNLOAD);

	private static List<HttpResponseInterceptor> downloadRespFilter = makeRespFilter(
			RESP_ERROR_CHECK, 
			RESP_FILE_DOWNLOAD);

	/**
	 * Whole-object GET with no query, with 404 suppressed. A null download is passed through
	 * unchanged; otherwise it is tagged with a new resource ID built from rid.
	 */
	public FSFileDownload download(
			FSResourceID rid,
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);

		FSHttpSession session = newSession(rid, filter);
		session.setSuppress404(true);

		HttpRequestBase command = new HttpGet(makeURI(session, rid, null));
		
		httpCommand(session,
				command,
				downloadReqFilter,
				downloadRespFilter);

		FSFileDownload fileDownload = session.getFileDownload();

		if (fileDownload != null) {
			fileDownload.setResourceId(new FSResourceID(rid.toString()));
		}

		return fileDownload;
	}

	/**
	 * Both offsets must be zero or more, and startOffset must not exceed endOffset. So (0, 99) and
	 * (5, 5) pass, while (100, 99) fails with FSClientException "Invalid range:100:99" rather than
	 * IllegalArgumentException. The pair goes to the session as a Range; the request and result
	 * handling are otherwise those of the unranged download.
	 */
	public FSFileDownload download(
			FSResourceID rid,
			FSResourceFilter filter,
			long startOffset,
			long endOffset)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkGreaterThan(startOffset, -1L, 2);
		checkGreaterThan(endOffset, -1L, 3);

		if (startOffset > endOffset) {
			throw new FSClientException("Invalid range:" + startOffset + ":" + endOffset);
		}

		FSHttpSession session = newSession(rid, filter);
		session.setSuppress404(true);
		session.setRange(new FSHttpSession.Range(startOffset, endOffset));

		HttpRequestBase command = new HttpGet(makeURI(session, rid, null));
		
		httpCommand(session,
				command,
				downloadReqFilter,
				downloadRespFilter);

		FSFileDownload fileDownload = session.getFileDownload();

		if (fileDownload != null) {
			fileDownload.setResourceId(new FSResourceID(rid.toString()));
		}
		return fileDownload;
	}

	// Delete File

	private static List<HttpRequestInterceptor> deleteFileReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> deleteFileRespFilter = makeRespFilter(

	RESP_ERROR_CHECK);

	/**
	 * DELETE on the resource URI with 404 suppressed. Returns 0 when the recorded status is 404
	 * and 1 for any other status that came back without an exception.
	 */
	public int deleteFile(
			FSResourceID rid,
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		FSHttpSession session = newSession(rid, filter);
		session.setSuppress404(true);

		HttpRequestBase command = new HttpDelete(makeURI(session, rid, null));

		httpCommand(session,
				command,
				deleteFileReqFilter,
				deleteFileRespFilter);

		return (session.getHttpStatusCode() == HttpStatus.SC_NOT_FOUND) ? 0 : 1;
	}

	// Make Folder

	private static List<HttpRequestInterceptor> makeFolderReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> makeFolderRespFilter = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_MAKE_FOLDER);

	/**
	 * PUT with the folder query. Unlike deleteFolder, it takes no resource filter and does not
	 * suppress 404.
	 */
	public FSMakeFolderResult makeFolder(FSResourceID folderRid)
			throws FSClientException, FSServiceException {
		checkNotNull(folderRid, 1);

		FSHttpSession session = newSession(folderRid);
		FSUriQuery query = new FSUriQuery("folder");

		HttpRequestBase command = new HttpPut(makeURI(session, folderRid, query));
		
		httpCommand(session,
				command,
				makeFolderReqFilter,
				makeFolderRespFilter);

		return session.getMakeFolderResult();
	}

	// Delete Folder

	private static List<HttpRequestInterceptor> deleteFolderReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> deleteFolderRespFilter = makeRespFilter(

	RESP_ERROR_CHECK);

	/**
	 * DELETE with the folder query; it follows the same result rule as deleteFile, 0 for a 404
	 * status and 1 otherwise.
	 */
	public int deleteFolder(
			FSResourceID folderRid,
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(folderRid, 1);
		FSHttpSession session = newSession(folderRid, filter);
		session.setSuppress404(true);
		FSUriQuery query = new FSUriQuery("folder");

		HttpRequestBase command = new HttpDelete(makeURI(session, folderRid, query));

		httpCommand(session,
				command,
				deleteFolderReqFilter,
				deleteFolderRespFilter);

		return (session.getHttpStatusCode() == HttpStatus.SC_NOT_FOUND) ? 0 : 1;
	}

	// List

	private static List<HttpRequestInterceptor> listReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> listRespFilter = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_LIST);

	/**
	 * Sends list-marker only when marker is non-null, and always sends list-size; zero is accepted
	 * because only negative sizes are rejected. Example: marker null and listSize 50 send the list
	 * query with list-size=50 and no marker part. rid is also stored as the session's parent
	 * resource ID, passed as given.
	 */
	public List<FSResourceSummary> list(
			FSResourceID rid,
			FSResourceFilter filter,
			String marker,
			int listSize)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkGreaterThan(listSize, -1, 3);

		FSHttpSession session = newSession(rid, filter);
		session.setParentResourceID(rid);

		FSUriQuery query = new FSUriQuery("list");

		if (marker != null) {
			query.putPart("list-marker", marker);
		}

		query.putPart("list-size", "" + listSize);

		HttpRequestBase command = new HttpGet(makeURI(session, rid, query));

		httpCommand(session,
				command,
				listReqFilter,
				listRespFilter);

		return session.getResourceInfoList();

	}

	// Get ACL

	private static List<HttpRequestInterceptor> getAclReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> getAclRespFilter = makeRespFilter(

	RESP_ERROR_CHECK,

	RESP_GET_ACL);

	/**
	 * GET with the acl query and 404 suppressed; returns the ACL list the response interceptor
	 * stored in the session.
	 */
	public List<FSAccessControl> getAcl(
			FSResourceID rid,
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		FSHttpSession session = newSession(rid, filter);
		session.setSuppress404(true);

		FSUriQuery query = new FSUriQuery("acl");
		HttpRequestBase command = new HttpGet(makeURI(session, rid, query));
		
		httpCommand(session,
				command,
				getAclReqFilter,
				getAclRespFilter);

		return session.getAcl();
	}

	// Set ACL

	private static List<HttpRequestInterceptor> setAclReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS, REQ_SET_ACL);

	private static List<HttpResponseInterceptor> setAclRespFilter = makeRespFilter(

	RESP_ERROR_CHECK);

	/**
	 * PUT with the acl query. The list travels in the session to the ACL request interceptor, and
	 * only the error check runs on the reply, so returning without an exception is the only sign
	 * of success.
	 */
	public void setAcl(
			FSResourceID rid,
			FSResourceFilter filter,
			List<FSAccessControl> acl)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(acl, 2);
		FSHttpSession session = newSession(rid, filter);
		session.setAcl(acl);

		FSUriQuery query = new FSUriQuery("acl");
		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				setAclReqFilter,
				setAclRespFilter);
	}

	// Set Meta Data

	private static List<HttpRequestInterceptor> setMetaDataReqFilter = makeReqFilter(

	REQ_DEFAULT_HEADERS, REQ_SET_META_DATA);

	private static List<HttpResponseInterceptor> setMetaDataRespFilter = makeRespFilter(

	RESP_ERROR_CHECK);

	/**
	 * PUT with the meta query that getResourceInfo reads with GET. The metadata reaches the
	 * request through the session, and the reply only goes through the error check.
	 */
	public void setMetaData(
			FSResourceID rid,
			FSResourceFilter filter,
			FSMetaData metaData)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(metaData, 2);
		FSHttpSession session = newSession(rid, filter);
		session.setMetaData(metaData);

		FSUriQuery query = new FSUriQuery("meta");
		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				setMetaDataReqFilter,
				setMetaDataRespFilter);
	}

	// Large File Initiate
	private static List<HttpRequestInterceptor> largeFileInitiateReqFilters = makeReqFilter(
			REQ_DEFAULT_HEADERS, 
			REQ_LARGEFILE_INITIATE);

	private static List<HttpResponseInterceptor> largeFileInitiateRespFitlers = makeRespFilter(
			RESP_ERROR_CHECK,
			RESP_GET_LARGEFILE_INITIATE_RESULT);

	/**
	 * Opens a large-file upload with a PUT carrying the largefile-initiate query. The request
	 * object is passed through the session to its request interceptor.
	 */
	public FSLargeFileInitiateResult largeFileInitiate(
			FSResourceID rid,
			FSLargeFileInitiateRequest request)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(request, 2);

		FSHttpSession session = newSession(rid);
		session.setInitializeLargeFileRequest(request);
		FSUriQuery query = new FSUriQuery("largefile-initiate");

		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileInitiateReqFilters,
				largeFileInitiateRespFitlers);
		return session.getLargeFileInitiateResult();
	}

	// Large File Complete
	private static List<HttpRequestInterceptor> largeFileCompleteReqFilters = makeReqFilter(
			REQ_DEFAULT_HEADERS,
			REQ_LARGEFILE_COMPLETE);

	private static List<HttpResponseInterceptor> largeFileCompleteRespFitlers = makeRespFilter(
			RESP_ERROR_CHECK,
			RESP_GET_LARGEFILE_COMPLETE_RESULT);

	public FSLargeFileCompleteResult largeFileComplete(
			FSResourceID rid, 
			FSResourceFilter filter,
			List<FSPartCompletionInfo> partCompletionInfos)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(partCompletionInfos, 1);
		checkNotEmptyList(partCompletionInfos, 2);
				
		// part numbers must be positive and strictly increasing
		int lowerBound = 0;
		// Walks the list once, holding the previous number in lowerBound, which starts at 0.
		// Example: [1, 2, 5] passes; [1, 3, 3] fails at the second 3 as duplicated; [2, 1] fails
		// as not increasing at 1. A first number of 0 equals the starting bound and is reported as
		// duplicated.
		for(FSPartCompletionInfo partCompletionInfo : partCompletionInfos)
		{
			int partNum = partCompletionInfo.getPartNumber();
			if(partNum == lowerBound)
			{
				throw new IllegalArgumentException("part number is duplicated:" + partNum);
			}
			
			if(partNum <= lowerBound)
			{
				throw new IllegalArgumentException("part number is not increasing order at:" + partNum);
			}
			lowerBound = partNum;
		}
		
		// The checked list goes into the session for the completion request interceptor. commit=Y
		// on the largefile-complete query is what separates this call from largeFileAbort, which
		// sends commit=N to the same query.
		FSHttpSession session = newSession(rid, filter);
		session.setPartCompletionInfoList(partCompletionInfos);
		FSUriQuery query = new FSUriQuery("largefile-complete");
		query.putPart("commit", "Y");
		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));
		
		httpCommand(session,
				command,
				largeFileCompleteReqFilters,
				largeFileCompleteRespFitlers);
		
		return session.getLargeFileCompleteResult();
	}

	// Large File Abort
	private static List<HttpRequestInterceptor> largeFileAbortReqFilters = makeReqFilter(REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> largeFileAbortRespFilters = makeRespFilter(RESP_ERROR_CHECK);

	/**
	 * Uses the completion query with commit=N and sends no part list; only the error check runs on
	 * the reply.
	 */
	public void largeFileAbort(
			FSResourceID rid, 
			FSResourceFilter filter)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		FSHttpSession session = newSession(rid, filter);
		FSUriQuery query = new FSUriQuery("largefile-complete");
		query.putPart("commit", "N");

		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileAbortReqFilters,
				largeFileAbortRespFilters);
	}

	// List Parts
	private static List<HttpRequestInterceptor> largeFileListPartsReqFilters = makeReqFilter(REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> largeFileListPartsRespFilters = makeRespFilter(RESP_ERROR_CHECK,
			RESP_LIST_PART);

	/**
	 * partMarker must be zero or more and is sent as part-gt; listSize must be one or more and is
	 * sent as part-list-size. Example: partMarker 10 and listSize 5 send part-gt=10 and
	 * part-list-size=5.
	 */
	public List<FSPartInfo> largeFileListParts(
			FSResourceID rid,
			FSResourceFilter filter,
			int partMarker,
			int listSize) throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkGreaterThan(partMarker, -1, 2);
		checkGreaterThan(listSize, 0, 3);
		FSHttpSession session = newSession(rid, filter);
		FSUriQuery query = new FSUriQuery("largefile-part-list");
		query.putPart("part-gt", "" + partMarker);
		query.putPart("part-list-size", "" + listSize);

		HttpRequestBase command = new HttpGet(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileListPartsReqFilters,
				largeFileListPartsRespFilters);

		return session.getPartInfoList();
	}

	// Upload Part
	private static List<HttpRequestInterceptor> largeFileUploadPartReqFilter = makeReqFilter(REQ_DEFAULT_HEADERS,
			REQ_UPLOAD_PART);

	private static List<HttpResponseInterceptor> largeFileUploadPartRespFilter = makeRespFilter(RESP_ERROR_CHECK,
			RESP_PART_UPLOAD_RESULT);

	/**
	 * The part-id sent comes from srcInfo.getPartNum(), since there is no separate part number
	 * argument; the source info is also stored in the session for the part upload request
	 * interceptor.
	 */
	public FSUploadPartResult largeFileUploadPart(
			FSResourceID rid, 
			FSResourceFilter filter, 
			FSPartUploadSourceInfo srcInfo)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(srcInfo, 3);

		FSHttpSession session = newSession(rid, filter);
		session.setFilePartUploadSrcInfo(srcInfo);
		FSUriQuery query = new FSUriQuery("largefile-part");
		query.putPart("part-id", "" + srcInfo.getPartNum());

		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileUploadPartReqFilter,
				largeFileUploadPartRespFilter);

		return session.getPartUploadResult();
	}

	// Copy Part
	private static List<HttpRequestInterceptor> largeFileCopyPartReqFilter = makeReqFilter(REQ_DEFAULT_HEADERS,
			REQ_COPY_PART);

	private static List<HttpResponseInterceptor> largeFileCopyPartRespFilter = makeRespFilter(RESP_ERROR_CHECK,
			RESP_COPY_PART_RESULT);

	/**
	 * part-id is the destination part number from the copy info, and the copy info itself reaches
	 * the copy-part request interceptor through the session.
	 */
	public FSCopyPartResult largeFileUploadPartByCopy(
			FSResourceID rid,
			FSResourceFilter filter,
			FSCopyPartSourceInfo info)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkNotNull(info, 3);

		FSHttpSession session = newSession(rid, filter);
		session.setCopyPartSourceInfo(info);
		FSUriQuery query = new FSUriQuery("largefile-part");
		query.putPart("part-id", "" + info.getDestPartNum());

		HttpRequestBase command = new HttpPut(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileCopyPartReqFilter,
				largeFileCopyPartRespFilter);

		return session.getCopyPartResult();
	}

	// Delete Part
	private static List<HttpRequestInterceptor> largeFileDeletePartReqFilter = makeReqFilter(REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> largeFileDeletePartRespFilter = makeRespFilter(RESP_ERROR_CHECK);

	/**
	 * partNumber must be at least 1 and is sent as part-id on a DELETE with 404 suppressed. The
	 * result follows deleteFile's rule: 0 for a 404 status, 1 otherwise.
	 */
	public int largeFileDeletePart(
			FSResourceID rid, 
			FSResourceFilter filter, 
			int partNumber, 
			String partETag)
			throws FSClientException, FSServiceException {
		checkNotNull(rid, 1);
		checkGreaterThan(partNumber, 0, 2);
		FSHttpSession session = newSession(rid, filter);

		session.setSuppress404(true);

		FSUriQuery query = new FSUriQuery("largefile-part");
		query.putPart("part-id", "" + partNumber);
		HttpRequestBase command = new HttpDelete(makeURI(session, rid, query));

		httpCommand(session,
				command,
				largeFileDeletePartReqFilter,
				largeFileDeletePartRespFilter);

		return (session.getHttpStatusCode() == HttpStatus.SC_NOT_FOUND) ? 0 : 1;
	}

	// Get Cli Version
	private static List<HttpRequestInterceptor> getCliVersionReqFilters = makeReqFilter(REQ_DEFAULT_HEADERS);

	private static List<HttpResponseInterceptor> getCliVersionRespFilters = makeRespFilter(RESP_ERROR_CHECK,
			RESP_GET_CLI_VERSION);

	/**
	 * The URI is built here from the instance host and port, with path "/" and
	 * FSUriQuery.TYPE_CLI_VERSION as the query, because makeURI needs a resource ID and this call
	 * has none. The value returned is whatever the version interceptor stored in the session.
	 */
	public double getCliVersion() throws FSClientException, FSServiceException {
		FSHttpSession session = newSession(null);
		HttpRequestBase command;
		try {
			command = new HttpGet(URIUtils.createURI("http", host, port, "/", FSUriQuery.TYPE_CLI_VERSION, null));
		} catch (URISyntaxException e) {
			throw new FSClientException(e);
		}

		httpCommand(session,
				command,
				getCliVersionReqFilters,
				getCliVersionRespFilters);

		return session.getCliVersion();
	}
}
