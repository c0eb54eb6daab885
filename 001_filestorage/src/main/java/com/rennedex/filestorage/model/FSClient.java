package com.rennedex.filestorage.model;

import java.util.List;

public interface FSClient {

	public FSResourceInfo getResourceInfo(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public FSUploadFileResult uploadFile(FSResourceID rid, FSUploadSourceInfo srcInfo) throws FSClientException, FSServiceException;
	
	public FSCopyFileResult uploadFileByCopy(FSResourceID targetRid, FSCopyFileSourceInfo srcInfo) throws FSClientException, FSServiceException;
	
	public FSFileDownload download(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public FSFileDownload download(FSResourceID rid, FSResourceFilter filter, long startOffset, long endOffset) throws FSClientException, FSServiceException;
	
	public int deleteFile(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public FSMakeFolderResult makeFolder(FSResourceID rid) throws FSClientException, FSServiceException;
	
	public int deleteFolder(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public List<FSResourceSummary> list(FSResourceID rid, FSResourceFilter filter, String marker, int maxCount) throws FSClientException, FSServiceException;
	
	public List<FSAccessControl> getAcl(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public void setAcl(FSResourceID rid, FSResourceFilter filter, List<FSAccessControl> acl) throws FSClientException, FSServiceException;
	
	public void setMetaData(FSResourceID rid, FSResourceFilter filter, FSMetaData metaData) throws FSClientException, FSServiceException;
	
	public FSLargeFileInitiateResult largeFileInitiate(FSResourceID rid, FSLargeFileInitiateRequest initInfo) throws FSClientException, FSServiceException;
	
	public FSLargeFileCompleteResult largeFileComplete(FSResourceID rid, FSResourceFilter filter, List<FSPartCompletionInfo> partList) throws FSClientException, FSServiceException;
	
	public void largeFileAbort(FSResourceID rid, FSResourceFilter filter) throws FSClientException, FSServiceException;
	
	public List<FSPartInfo> largeFileListParts(FSResourceID rid, FSResourceFilter filter, int startPart, int maxPartsInRequest) throws FSClientException, FSServiceException;
	
	public FSUploadPartResult largeFileUploadPart(FSResourceID rid, FSResourceFilter filter, FSPartUploadSourceInfo srcInfo) throws FSClientException, FSServiceException;
	
	public FSCopyPartResult largeFileUploadPartByCopy(FSResourceID rid, FSResourceFilter filter, FSCopyPartSourceInfo srcInfo) throws FSClientException, FSServiceException;
	
	public int largeFileDeletePart(FSResourceID rid, FSResourceFilter filter, int partNum, String eTag) throws FSClientException, FSServiceException;
	
}
