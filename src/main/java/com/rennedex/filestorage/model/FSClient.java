package com.rennedex.filestorage.model;

import java.util.List;

/**
 * FileStorage操作総括。
 * 
 *
 */

public interface FSClient {

	/**
	 * <p>オブジェクトのメタ情報を取得します。
	 * @param resourceId オブジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @return オブジェクトのメタ情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSResourceInfo getResourceInfo(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException;
	
	/**
	 * ファイルアップロードします。File, InputStream, Bytes arrayなどの手段があります。
	 * @param resourceId オブジェクトのresourceId。
	 * @param src アップロードする情報元の定義。
	 * @return アップロードの結果情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSUploadFileResult uploadFile(FSResourceID resourceId, FSUploadSourceInfo src) throws FSClientException, FSServiceException;
	
	/**
	 * </p>オブジェクトをコピーして新しいオブジェクトにします。
	 * @param dstResourceId コピーオブジェクトのnewResourceId。
	 * @param src コピーさせる元オブジェクトの定義。
	 * @return コピー結果。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSCopyFileResult uploadFileByCopy(FSResourceID dstResourceId, FSCopyFileSourceInfo src) throws FSClientException, FSServiceException;
	
	/**
	 * ダウンロードファイルオプジェクトを取得し、さらにInputStreamでデータを読み込みします。
	 * @param resourceId ダウンロードするオブジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @return ダウンロードオブプジェクト。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSFileDownload download(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException; 

	/**
	 * ダウンロードファイルオプジェクトを取得し、さらにInputStreamでデータを読み込みします。
	 * @param resourceId ダウンロードするオブジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param rangeStart ダウンロードのレンジ開始バイトです。0から開始します。rangeEndより小さいことでないといけません。
	 * @param rangeEnd ダウンロードのレンジ終わりバイトです。0から開始されます。
	 * @return ダウンロードオプジェクト。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSFileDownload download(FSResourceID resourceId, FSResourceFilter rf, long rangeStart, long rangeEnd) throws FSClientException, FSServiceException;
	
	/**
	 * オブジェクトを削除します。
	 * @param resourceId 削除対象オブジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @return HTTP ステータスコード。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	int deleteFile(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException;

	/**
	 * 新しいフォルダを作ります。
	 * @param resourceId 作るフォルダのresourceId。
	 * @return 作った結果情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSMakeFolderResult makeFolder(FSResourceID resourceId) throws FSClientException, FSServiceException;
	
	/**
	 * フォルダを削除します。
	 * @param resourceId 削除するフォルダのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @return HTTP ステータスコード。 
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	int deleteFolder(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException;
	
	/**
	 * オプジェクトのリストを取得します。
	 * @param resourceId オプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param marker EndMarker/StartMarkerを指定。
	 * @param maxCount 含まれオプジェクットの最大数。
	 * @return オプジェクトリスト。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	List<FSResourceSummary> list(FSResourceID resourceId, FSResourceFilter rf, 
			String marker, int maxCount) throws FSClientException, FSServiceException;
	
	/**
	 * オプジェクトの権限情報を取得します。
	 * @param resourceId オプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @return 成功すると、アクセス権限を返します。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	List<FSAccessControl> getAcl(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException;
	
	/**
	 * オプジェクトの権限を設定します。
	 * @param resourceId オプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param acl オプジェクトに権限を設定します。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	void setAcl(FSResourceID resourceId, FSResourceFilter rf, List<FSAccessControl> acl) throws FSClientException, FSServiceException;
	
	/**
	 * ユーザ情報を設定します。
	 * @param resourceId オプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param metaData ユーザ情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	void setMetaData(FSResourceID resourceId, FSResourceFilter rf, FSMetaData metaData) throws FSClientException, FSServiceException;
	
	/**
	 * 大きいファイルをアップロードさせるために準備作業をします。それからアップロードワークリクエストを渡す。<br>
	 * lockをかけているオプジェクトはlargeFileComplete()/largeFileAbort()以外は<br>
	 * 他のロックオプジェクトが処理できなくなります。
	 * @param resourceId 大きいオブジェクトのresourceId。
	 * @param r 大きいファイルアップロード情報です。
	 * @return 大きいファイルアップロード処理アイデンティティ。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSLargeFileInitiateResult largeFileInitiate(FSResourceID resourceId, 
			FSLargeFileInitiateRequest r) throws FSClientException, FSServiceException;
	
	/**
	 * 大きいファイルアップロードの作業を終了します。
	 * @param resourceId largeFileInitiateに指定されたオプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param parts 各パートのアップロード情報(part-numer及びアップロード結果のetag) 。
	 * @return アップロード作業終了の情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	FSLargeFileCompleteResult largeFileComplete(FSResourceID resourceId, FSResourceFilter rf, 
			List<FSPartCompletionInfo> parts
			) throws FSClientException, FSServiceException;

	/**
	 * </p>大きいファイルアップロードを作業をキャンセルして、一時ファイル(既にアップロードした各パート)を削除します。
	 * @param resourceId largeFileInitiateに指定されたオプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	void largeFileAbort(FSResourceID resourceId, FSResourceFilter rf) throws FSClientException, FSServiceException;
	
	/**
	 * </p>large file partの情報一覧を取得します。ファイルアップロードの作業中に、まだアップロードしてない各パートの情報を取得し再アップロードするために、
	 * 使われます。
	 * @param resourceId largeFileInitiateに指定されたオプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param start This field is start marker. It is optional.
	 * @param count This field is max count. It is optional.
	 * @return パート情報のリスト。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */
	List<FSPartInfo> largeFileListParts(FSResourceID resourceId, FSResourceFilter rf, 
			int start, int count) throws FSClientException, FSServiceException;
	
	/**
	 * </p>ファイルパートをアップロードします。
	 * @param resourceId アップロードするオプジェクトのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param part アップロードするパートの定義。
	 * @return アップロード結果情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */ 
	FSUploadPartResult largeFileUploadPart(FSResourceID resourceId, FSResourceFilter rf, 
			FSPartUploadSourceInfo part) throws FSClientException, FSServiceException;

	/**
	 * コビーしてパートをアップロードします。oldResourceにパートはあるんですよ。ないとエラーです。
	 * @param resourceId アップロードするoldResourceIdのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param part 例でアップロードパートの定義がsource fileに関わります。
	 * @return アップロード結果情報。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */ 
	FSCopyPartResult largeFileUploadPartByCopy(FSResourceID resourceId, FSResourceFilter rf, 
			FSCopyPartSourceInfo part) throws FSClientException, FSServiceException;

	/**
	 * パートを削除します。
	 * @param resourceId 削除するパートが所属するlarge fileのresourceId。
	 * @param rf If-Match/If-None-Matchを指定。
	 * @param partNumber 削除するパートの番号。
	 * @param partEtag 削除するパートのetag。
	 * @return パート削除結果ステータスコード。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 */ 
	int largeFileDeletePart(FSResourceID resourceId, FSResourceFilter rf, int partNumber, String partEtag) throws FSClientException, FSServiceException;
	
	/**
	 * ファイルストレージAPIバージョンを返します。
	 * 
	 * @return FileStorage APIバージョン。
	 * @throws FSClientException 
	 * @throws FSServiceException 
	 * @throws Exception 
	 */
	double getCliVersion() throws FSClientException, FSServiceException, Exception;
	
}
