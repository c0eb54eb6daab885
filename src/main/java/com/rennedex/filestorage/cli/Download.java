/*
 * Handles the "get" command: it checks the arguments and the local destination folder, builds the
 * client, confirms that the remote target is a finished file, and streams it into a new local file
 * with the same base name. checkArgParameters fills targetFile and localPath, and download then
 * sets the client field. Both checkTarget and downloadFile read that shared state, so they must
 * run after those steps. downloadFile copies the whole object in one request through getFile.
 * getLargeFile instead fetches ranged 5 MiB chunks and appends each one to the same output stream.
 */
package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;
import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSFileDownload;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceStatus;
import com.rennedex.filestorage.model.FSResourceType;
import com.rennedex.filestorage.model.FSServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class Download {
    private FSRestClient client;
    private String targetFile;
    private String localPath;

    /**
     * 1073741824 is 1024^3 bytes. checkTarget uses it only to decide whether to print a notice
     * about a large download; it never blocks the download.
     */
    private long LARGE_FILE_SIZE_1G = 1073741824;
    /**
     * 5 MiB, which is 5242880 bytes, is the chunk length getLargeFile uses for each ranged
     * request.
     */
    private long SEPARATE_FILE_SIZE_5M = 5* 1024 * 1024;
    
    /**
     * download method 
     * 다운로드 시작하는 메인 함수 
     * 최초 파라매터 전달 체크 > 다운로드
     * 
     * @param arg
     */
    @SuppressWarnings("static-access")
    public void download(String[] arg){               
        // A false result means checkArgParameters has already printed the reason, so nothing else
        // is printed here.
        if(checkArgParameters(arg)){
            try{
                //ncfs client Setting 작업 
                    client = CLIClient.initClient(client);
                    if(client == null)
                        CLIClient.readConfErrorMsg();
                    else {
                        // The timing covers only downloadFile, and it is printed only when that
                        // call reports success.
                        long start = System.currentTimeMillis();
                        if(downloadFile()) {
                            long end = System.currentTimeMillis();
                            System.out.println("execution time " + (end - start)/1000.0 + "s");
                        }
                    }
                
            }catch(Exception e){
                // Any exception from building the client or from downloading is reduced to the
                // generic error output.
                CliUtils.printError();
                return;
            }finally{
                // The client is released on every path once the arguments have passed.
                client.destroy();
            }
        }else    return;
    }
        
    
    /**
     * checkArgParameter method 
     * arg[0] -> get, arg[1] -> sn://target, arg[2] ->/localpath/  or nothing 
        1. if localpath not exist current where 
        2. check exist localpath
     * 
     * @param arg
     * @return
     */
    private boolean checkArgParameters(String[] arg){
        // Fewer than two arguments (the command and the target) prints the "get" usage and stops.
        if(arg == null || arg.length < 2){
            CliUtils.printErrorParams("get");
            return false;
        }
        
        targetFile  = CliUtils.getTarget(arg[1]);                        //  get a, b/, c/cc/ ...  
        // The separator is a backslash when the os.name property contains "Win", and a slash
        // otherwise.
        String path = (-1 < System.getProperty("os.name").indexOf("Win")) ? "\\" : "/";
        if(arg.length >= 3) {
            localPath = arg[2];
            // The separator is appended unless the path already ends with it. For example, "/tmp"
            // has lastIndexOf("/") of 0, and 0+1 is not its length of 4, so it becomes "/tmp/".
            // "/tmp/" gives 4+1=5, which equals its length, so it stays as it is. An empty string
            // is left empty.
            if(StringUtils.isNotEmpty(localPath) && localPath.length() != localPath.lastIndexOf(path)+1)
                localPath = localPath + path;
        }else localPath = "." + path;
        File existDirectory = new File(localPath);
        
        // canWrite is false both for a missing folder and for one without write permission, so a
        // single message covers both cases.
        if(!existDirectory.canWrite()){
            System.out.println("ERROR: Folder does not exist Or Permission denied");
            return false;
        }
        return true;
    }
    
    /**
     * downloadFile method
     * 실제 파일 다운로드하는 부분 
     * 
     * @throws Exception
     */
    private boolean downloadFile() throws Exception{
        try{    
            // checkTarget prints its own error before it returns false.
            if(checkTarget()){
                System.out.println("INFO : Download file, Don't stop ncfscmd");
                // The local name is the text after the last "/". For example, "box/a/b.txt" gives
                // "b.txt", and a target with no slash keeps its whole text because -1+1 is 0.
                System.out.println("ncfs://" + targetFile + " -> " + localPath + targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.length()));
                System.out.println("INFO : downloading...");
                // One 1 KiB buffer is reused for every read in the copy loop.
                byte[] readBuffer = new byte[1024];
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                String fileName = targetFile.substring(targetFile.lastIndexOf("/") + 1, targetFile.length());
                
                try {
                    File existFile = new File(localPath + fileName);
                    // The method refuses to overwrite a local file and returns false before any
                    // output file is opened.
                    if(existFile != null && existFile.exists()) {
                        System.out.println("ERROR: File '" + localPath + fileName +"' already exists.");
                        return false;
                    }
                    
                    FSResourceID rid         = new FSResourceID(targetFile);
                    // The resource info is fetched again here only so its size can be printed
                    // after the copy.
                    FSResourceInfo info       = client.getResourceInfo(rid, null);
                    
                    // Opening the FileOutputStream creates the local file, so from this point a
                    // failure leaves a file behind unless the catch removes it.
                    bos = new BufferedOutputStream(new FileOutputStream(localPath + fileName));
                    getFile(readBuffer, bos, rid);
                    
                    CliUtils.printFileUpDownInfo(info.getSize());

                } catch (Exception e) {
                    // After a failure with the output already opened, the stream is closed and the
                    // partial file deleted. Setting bos to null keeps the finally block from
                    // closing it a second time.
                    if(bos != null) {
                        bos.close();
                        bos = null;
                        new File(localPath + fileName).delete();
                    }
                    // The wrapped exception goes to the outer catch, which prints the generic
                    // error and returns false, so download() never sees it.
                    throw new Exception(e);
                }finally{
                    if(bis != null ) bis.close();
                    if(bos != null ) bos.close();
                }
                return true;
            }else    return false;
        }catch(Exception e){
            CliUtils.printError();
            return false;
        }
    }
    
    private void getFile(byte[] readBuffer, BufferedOutputStream bos, FSResourceID rid) throws FSClientException, FSServiceException, IOException {
        
        // No range is passed, so the whole object is streamed in a single response.
        FSFileDownload fileDownload = client.download(rid, null);
        BufferedInputStream bis = new BufferedInputStream(fileDownload.getInputStream());
        int readSize = 0;
        // The loop copies up to 1024 bytes at a time until the stream returns -1.
        while ((readSize = bis.read(readBuffer, 0, 1024)) != -1) {
            bos.write(readBuffer, 0, readSize);
        }
        // Only the input is closed here; the caller owns the output stream and closes it.
        bis.close();
    }
    
    /**
     * getLargeFile method
     * 5Mb 단위로 끊어서 읽은후 file에 append  
     * 
     * @param readBuffer
     * @param bis
     * @param bos
     * @param rid
     * @param info
     * @throws FSClientException
     * @throws FSServiceException
     * @throws IOException
     */
    private void getLargeFile(byte[] readBuffer, BufferedInputStream bis, BufferedOutputStream bos, FSResourceID rid, FSResourceInfo info) throws FSClientException, FSServiceException, IOException{
        long partFileSize = 0L;
        int lastSize = 0;
        int separateCount = 1;
        boolean existFilePart = true;                                                    //loop 조건용
        while(existFilePart){
            // partFileSize is the end of the current chunk. When the total size is below it, this
            // is the final chunk and lastSize is the remainder. For a 12582912-byte (12 MiB)
            // object, chunks 1 and 2 read 5242880 bytes each. Chunk 3 ends at 15728640, which is
            // past the size, so lastSize is 12582912-10485760=2097152.
            partFileSize = SEPARATE_FILE_SIZE_5M * separateCount;
            if(info.getSize() < partFileSize){ 
                existFilePart = false;
                lastSize = Integer.parseInt(Long.toString(info.getSize() - (SEPARATE_FILE_SIZE_5M * (separateCount - 1))));
            }
            // A lastSize of 0 selects a full 5 MiB chunk, which is the case for every chunk before
            // the final one.
            long readByteSize = lastSize == 0 ? SEPARATE_FILE_SIZE_5M : lastSize;
            long startOff = 0;
            // The offset is the combined length of the earlier chunks, for example 10485760 for
            // the third chunk.
            if(1 < separateCount) startOff = (SEPARATE_FILE_SIZE_5M) * (separateCount -1);
            
            // The start and start+length are passed as the bounds of the ranged download. For the
            // third chunk in the 12 MiB example, these are 10485760 and 12582912.
            FSFileDownload fileDownload = client.download(rid, null, startOff, startOff + readByteSize);
            bis = new BufferedInputStream(fileDownload.getInputStream());
    
            int readSize = 0;
            while ((readSize = bis.read(readBuffer, 0, 1024)) != -1) {
                bos.write(readBuffer, 0, readSize);
            }
            bis.close();
            
            // Progress shows the number of bytes through the end of this chunk, followed by the
            // total size.
            System.out.println(readByteSize + (SEPARATE_FILE_SIZE_5M * (separateCount - 1)) + "byte" + " of " +  info.getSize() + "byte");    
            separateCount++;
        }
    }
    
    /**
     * checkTarget method
     * 다운로드를 하기 위한 파일이 있는지 체크하는부분 
     * 
     * @throws Exception
     * @throws FSClientException
     * @throws FSServiceException
     */
    private boolean checkTarget() 
            throws  Exception, FSClientException, FSServiceException{
        try{
            // The container name is the text before the first "/". For example, "box/a/b.txt"
            // gives "box", and a target with no slash is used in full.
            int index = (targetFile.indexOf("/") == -1 ) ?  targetFile.length() : targetFile.indexOf("/");
            String containerName = targetFile.substring(0, index );
            if(!CliUtils.checkContainer(client, containerName))
                return false;
            
            FSResourceID existContainer = new FSResourceID(targetFile);
            // A null info is treated as meaning the target does not exist.
            FSResourceInfo resourceInfo = client.getResourceInfo(existContainer, null);
            
            if(resourceInfo == null){
                System.out.println("ERROR: Download file does not exist");
                return false;
            }else{
                // Only FILE and LARGE_FILE types pass; anything else, such as a folder, is
                // rejected.
                if(resourceInfo.getType() != FSResourceType.FILE && resourceInfo.getType() != FSResourceType.LARGE_FILE){
                    System.out.println("ERROR: Target may not be file");
                    return false;
                }else if(resourceInfo.getStatus() != FSResourceStatus.NORMAL){
                    System.out.println("ERROR: Target file may not be upload completed");
                    return false;
                }else if(LARGE_FILE_SIZE_1G < resourceInfo.getSize())
                    System.out.println("INFO : Download file size over 1GB, Don't stop ncfscmd");
            }
            return true;
        }catch(Exception e){
            CliUtils.printError();
            return false;
        }
    }
}
