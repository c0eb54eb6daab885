/*
 * Handles the "put" command for one local file. checkArgParameters validates the arguments, sets
 * file and targetContainer, builds the client, and checks the target through CliUtils.checkFolder.
 * upload then rejects empty files, files over 1 TiB, and names that already exist;
 * checkExistFileAtServer also sets rid, which both upload paths use. Files up to 110100480 bytes
 * go in a single uploadFile call. Larger ones go through initiate, part uploads of 110100480 bytes
 * each with their eTags collected, and complete, with an abort on any failure. setMimeType must
 * run before each request that uses mimeType.
 */
package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;
import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSPartCompletionInfo;
import com.rennedex.filestorage.model.FSPartUploadSourceInfo;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSServiceException;
import com.rennedex.filestorage.model.FSUploadPartResult;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;

public class Upload {
    private FSRestClient client;

    private String sourceFile;
    private String targetContainer;
    /**
     * 110100480 is 105 × 1024 × 1024 bytes. It is both the threshold for a multipart upload and
     * the size of each full part.
     */
    private long SEPARATE_FILE_SIZE_105M = 110100480;
    /**
     * 1099511627776 is 2^40 bytes, the largest size allowed for upload.
     */
    private long MAX_FILE_SIZE_1TB = 1099511627776L;
    /**
     * 1 MiB, used only to turn byte counts into whole-MB figures for progress output.
     */
    private int FILE_DATA_MB_SIZE = 1024 * 1024;
    private File file = null;
    private FSResourceID rid;
    private String mimeType;

    /**
     * CLIClient PUT method
     * CLIClient에서는 파일 1개씩만 지정해서 업로드 
     * 
     * @param arg
     */
    public void upload(String[] arg) {
        try {
            if(checkArgParameters(arg)){
                // The client was built inside checkArgParameters, so a null here means that build
                // failed.
                if(client == null) {
                    CLIClient.readConfErrorMsg();
                }else if(0L >= file.length()){
                    System.out.println("ERROR: Does not exists target File Or File Size zero.");
                }else if(file.length() > MAX_FILE_SIZE_1TB){
                    System.out.println("ERROR: Maximum file upload size 1TB");
                }else if(!checkExistFileAtServer()){
                    // The name shown is the text after the last backslash, or after the last slash
                    // if there is none. For example, "C:\d\a.txt" shows "a.txt".
                    int fileNameIndex =  (-1 == sourceFile.lastIndexOf("\\")) ? sourceFile.lastIndexOf("/") : sourceFile.lastIndexOf("\\");
                    System.out.println(sourceFile + " -> ncfs://" + targetContainer + "/" + sourceFile.substring(fileNameIndex + 1, sourceFile.length()));
                    long start = System.currentTimeMillis();
                    System.out.println("INFO : Upload file, Don't stop ncfscmd");
                    System.out.println("INFO : Uploading...");
                    
                    // A file of exactly 110100480 bytes still takes the single-request path.
                    if(SEPARATE_FILE_SIZE_105M < file.length())
                        uploadLargeFile();
                    else uploadSmallFile();  
                    
                    long end = System.currentTimeMillis();
                    System.out.println("execution time " + ((end - start)/1000.0) + "s");
                }
            }
        } catch (Exception e) {
            CliUtils.printError();
            return;
        }finally{
            client.destroy();
        } 
    }
    
    /**
     * checkExistFile method
     * 동일 이름 파일 존재하면 에러 
     * true 는 오류 하나라도 발생 
     * 
     * @throws Exception
     */
    private boolean checkExistFileAtServer() throws Exception{
        try {
            // The remote id is the target container, a slash, and the local file name without its
            // folder.
            rid = new FSResourceID(targetContainer + "/" + file.getName());
            FSResourceInfo resourceInfo= client.getResourceInfo(rid, null);
            // A null info or a null id means the name is free.
            if(resourceInfo == null || resourceInfo.getResourceId() == null)
                return false;
            else        System.out.println("ERROR: File same name already exists.");
        } catch (Exception e) {
            // The error text is printed and the exception rethrown, so upload also prints its
            // generic error.
            System.out.println(e.toString());
            throw e;
        }
        return true;
    }
    
    /**
     * uploadSmallFile method
     * 파일 사이즈 작을때 
     * 
     * @throws Exception
     */
    private void uploadSmallFile() throws Exception{
        InputStream ins = null;                         //file input stream
        try {
            setMimeType();                                  //mimetype get
            ins = new FileInputStream(file);
            // The whole file length is declared as the content length, so the file is sent in a
            // single request.
            FSUploadSourceInfo info = new FSUploadSourceInfo(ins, mimeType, file.length(), null);
            
            client.uploadFile(rid, info);
            CliUtils.printFileUpDownInfo(file.length());
        } catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        } finally {
            // The input stream is closed on both success and failure.
            if(ins != null) ins.close();
        }
    }
    
    /**
     * uploadLargeFile method
     * 파일 사이즈 105M 초과일때 
     * 
     * @throws Exception
     */
    private void uploadLargeFile() throws Exception{
        try {
            // Initiation must come first, because it registers rid and the MIME type with the
            // server before any part is sent.
            initLargeFile();                                                        //large file uplaod initialize
            
            ////// part loop start ////////////////////////////////
            int lastSize = 0;                                                        //loop 조건용 마지막 part 파일 크기 구하기 위한변수
            LinkedList<FSPartCompletionInfo> partCompletionInfos = new LinkedList <FSPartCompletionInfo>();
            long partFileSize = 0;
            int separateCount = 1;                                                    //splitByte * partCount...
            boolean existFilePart = true;                                            //loop 조건용
            while(existFilePart){
                // partFileSize is the end offset of the current part. The part is the last one
                // once the file length is at or below it. For a 262144000-byte file, parts 1 and 2
                // are full. Part 3 ends at 330301440, which is at or past the length, so lastSize
                // is 262144000-220200960=41943040.
                partFileSize = SEPARATE_FILE_SIZE_105M * separateCount;
                if(file.length() <= partFileSize){ 
                    existFilePart = false;
                    // The remainder is never more than 110100480, so it fits in an int. A file
                    // that is an exact multiple of the part size ends with a full-size last part.
                    lastSize = Integer.parseInt(Long.toString(file.length() - (SEPARATE_FILE_SIZE_105M * (separateCount - 1))));
                }
                String eTag = partUpload(rid, separateCount, lastSize);
                // Part numbers start at 1 and are paired with the eTag returned for that part, in
                // upload order.
                partCompletionInfos.add(new FSPartCompletionInfo(separateCount, eTag));
                separateCount++;
            }
            if(partCompletionInfos.size() > 0 ){
                // The ordered list of part numbers and eTags is sent to complete the upload.
                client.largeFileComplete(rid, null, partCompletionInfos);
                System.out.println("INFO : Upload file size " + file.length());
            }
            
            System.out.println("INFO : File upload done");
        } catch (Exception e) {
            // Any failure, including one during initiation, triggers an abort on rid before the
            // exception is rethrown.
            client.largeFileAbort(rid, null);
            System.out.println(e.toString());
            throw e;
        }
}
    
    /**
     * initLargeFile method 
     * 
     * @throws Exception
     */
    private FSResourceID initLargeFile() throws Exception{
        setMimeType();
        FSLargeFileInitiateRequest request = new FSLargeFileInitiateRequest(mimeType , null);
        client.largeFileInitiate(rid, request);
        return rid;
    }
    
    /**
     * setMimeType method
     * Mime type 체크하는 부분 
     * 
     * @throws IOException
     */
    private void setMimeType() throws IOException{
        Tika tika = new Tika();
        mimeType = tika.detect(file);
    }
    
    /**
     * partUpload method 
     * 파트 업로드 후 eTag 를 return 한다. 
     * 
     * @param rid
     * @param partNum
     * @param lastPartSize
     * @return
     * @throws Exception 
     */
    private String partUpload(FSResourceID rid, int partNum, int lastPartSize) throws Exception{
        FSPartUploadSourceInfo srcInfo;
        FSUploadPartResult uploadResult;
        BufferedInputStream ins = null;
        // A lastPartSize of 0 means a full part of 110100480 bytes; otherwise the remainder is
        // used.
        long readByteSize = (lastPartSize == 0) ? SEPARATE_FILE_SIZE_105M : lastPartSize;
        try {
            // Each part opens its own stream on the file and is positioned by skipping to its
            // offset.
            ins = new BufferedInputStream(new FileInputStream(file));
            long startOff = 0L;
            if(1 < partNum){ 
               // The offset is the combined length of the earlier parts, for example 220200960 for
               // part 3.
               startOff = SEPARATE_FILE_SIZE_105M * (partNum - 1);
               
            }
            ins.skip(startOff);
            // The part source declares readByteSize bytes, so only that much of the skipped stream
            // belongs to this part.
            srcInfo = new FSPartUploadSourceInfo(partNum, readByteSize, ins);
            uploadResult = client.largeFileUploadPart(rid, null, srcInfo);
            // Progress is in whole MB, and integer division truncates each term. For example, part
            // 3 of a 262144000-byte file prints 40+210 = "250MB of 250MB".
            System.out.println((readByteSize / FILE_DATA_MB_SIZE  + SEPARATE_FILE_SIZE_105M * (partNum - 1) /FILE_DATA_MB_SIZE)  + "MB" + " of " +  (file.length() / FILE_DATA_MB_SIZE) + "MB");    
        }catch(Exception e){
            throw e;
        } finally {
            if(ins != null) ins.close();
        } 
         // The eTag is what uploadLargeFile records for this part number.
         return uploadResult.getETag();
    }
      
    /**
     * checkArgParameters method
     * argument 1st : put , 2nd check localfile path
     * 3rd : skipNull(targetContainer) ? "" : target
     * 
     * @param arg
     * @return
     * @throws Exception
     * @throws FSClientException
     * @throws FSServiceException
     */
    private boolean checkArgParameters(String[] arg) 
            throws Exception, FSClientException, FSServiceException{

        try {
            
            // Three arguments are required: the command, the local source, and the remote target.
            if(arg == null || arg.length < 3){
                CliUtils.printErrorParams("put");
                return false;
            }else{
                sourceFile    = arg[1]; 
                targetContainer  = CliUtils.getTarget(arg[2]);
            }
            
            // An empty result from getTarget prints the "put" usage.
            if(StringUtils.isEmpty(targetContainer)){
                CliUtils.printErrorParams("put");
                return false;
            }
            
            file = new File(sourceFile);
            // isFile is false both for a missing path and for a directory.
            if(file == null || !file.isFile()){
                System.out.println("ERROR: Upload Target File(" + sourceFile +") does not exist");    
                CliUtils.printErrorParams("put");
                return false;
            }

            // The client is built here rather than in upload, so the target folder can be checked
            // right away.
            client = CLIClient.initClient(client);
            // The result of checkFolder decides whether upload continues.
            return CliUtils.checkFolder(client, targetContainer);
        } catch (Exception e) {
            throw e;    
        }
    }
}
