package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceSummary;
import com.rennedex.filestorage.model.FSResourceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GetList {
    private FSRestClient client;
    private String targetContainer;
    private String targetPreFix = null;
    /**
     * 100*1000 = 100000 is the row limit passed to client.list.
     */
    private int selectRowNum = 100*1000;
    private FSResourceID container;
    
    /**
     * Because the list starts empty, a failed list call leaves nothing to print and no output rows
     * appear.
     */
    private List<FSResourceSummary> result = new ArrayList<FSResourceSummary>();
    /**
     * getList method
     * 파일 리스트 뽑는 함수 
     * 호출부 params 정보 체크 > check exist container > getList > printList
     * 
     * @param arg
     */
    public void getList(String[] arg) {
        boolean checkFlag = false;

        try {
           // Everything else runs only when the arguments parse; otherwise checkArgParameters has
           // already printed the usage.
           if(checkArgParameters(arg)){
                client = CLIClient.initClient(client);
                if(client == null)
                    CLIClient.readConfErrorMsg();
                else{
                     checkFlag = checkExistContainer();
                     if(checkFlag){
                         getList();    //exist container 체크후 파일 리스트 가져와서 result에 담기 
                         // An empty listing prints nothing, not even a header.
                         if(result.size() > 0){
                            Iterator<FSResourceSummary> itr = result.iterator();
                            // The formatter and Date are created once and reused for every row;
                            // setTime overwrites the date on each pass.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            Date date = new Date();
                             while(itr.hasNext()){
                                 FSResourceSummary frs = itr.next();
                                 
                                 // Folders show "DIR" in place of a byte count.
                                 String dirOrFileSize = FSResourceType.FOLDER == frs.getType() ? "DIR" : Long.toString(frs.getSize());
                                 // The value is left-padded to width 20 and followed by ten
                                 // spaces. For example, "1234" gets 16 leading spaces.
                                 dirOrFileSize = "                    ".substring(0, 20 - dirOrFileSize.length()) + dirOrFileSize +"          ";
                                 // getLastModified is used as epoch milliseconds, since that is
                                 // what Date.setTime takes.
                                 date.setTime(frs.getLastModified());
                                 System.out.println(sdf.format(date)+ " " + dirOrFileSize + " " + "ncfs://" + frs.getResourceId() );
                             }
                         } 
                    }
                }
            }//params 정보 check  
        } catch (Exception e) {
            CliUtils.printError();
            return;
        }finally{
            client.destroy();
        }
    }
    
    /**
     * checkArgParameters method 
     * prefix = null이면 하위 전체 파일 
     * 값이 있으면 대상 파일 
     * 
     * @param arg
     * @return
     * @throws Exception
     */
    private boolean checkArgParameters(String[] arg) throws Exception{
        
        int argLength = arg.length;
        // Fewer than two arguments prints the "ls" usage.
        if(arg == null || argLength < 2){
            CliUtils.printErrorParams("ls");
            return false;
        }else{
            if(1 < argLength)
                targetContainer = CliUtils.getTarget(arg[1]);    //get a, b/, sn://c/cc/ ...  
            // A third argument becomes the prefix passed to list; without one it stays null.
            if(2 < argLength)
                targetPreFix = arg[2];
        }
        return true;
    }
    
    /**
     * getlist method 
     * client.list 를 통해 list 조회 
     * 
     */
    private void getList()
            throws Exception{
        
        try{
            // On failure, result keeps its earlier value and two hints are printed, so the
            // caller's loop simply prints no rows.
            result = client.list(container, null, targetPreFix, selectRowNum);
        }catch(Exception e){
            System.out.println("ERROR: To get a list of ncfs://" + targetContainer);
            System.out.println("ERROR: Please check contains forbidden character < > : \" /  | ? * ");
        }
    }
    
    /**
     * checkExistContainer method 
     * 목록 조회하기위한 target exist container 체크 
     * 
     * @return
     * @throws Exception
     */
    private boolean checkExistContainer()
            throws Exception{

        // Only the segment before the first "/" is checked as a container. For example, "box/sub"
        // checks "box", while the full target becomes the list root.
        int index = (targetContainer.indexOf("/") == -1 ) ?  targetContainer.length() : targetContainer.indexOf("/");
        String containerName = targetContainer.substring(0, index );
        if(!CliUtils.checkContainer(client, containerName))    
                return false;
        
        container = new FSResourceID(targetContainer);
        return true;
    }
}
