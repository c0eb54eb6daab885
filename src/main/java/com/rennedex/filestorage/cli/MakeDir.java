/*
 * Handles the "mkdir" command. It reads the target into targetDir, builds the client, and passes
 * the target to CliUtils.checkFolder, printing a created message only when that returns true.
 */
package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;
import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSResourceID;

public class MakeDir {
    private FSRestClient client;
    /**
     * This field is static so the static checkArgParameters can set it; every instance sees the
     * same value.
     */
    private static String targetDir;
    private FSResourceID container;

    /**
     * makeDir method
     * 
     * @param arg
     */
    public void makeDir(String[] arg) {
        try {
            if(checkArgParameters(arg)){
                client = CLIClient.initClient(client);
                if(client == null)
                    CLIClient.readConfErrorMsg();
                else{
                    // The success message is printed only when createDir returns true.
                    if(createDir())
                        System.out.println("Folder ncfs://" + targetDir + " created ");   //result folder name return  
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
     * checkArgParameters method
     * 
     * @param arg
     * @return
     * @throws Exception
     */
    private static boolean checkArgParameters(String[] arg) throws Exception {
        boolean checkFlag = true;
        // A null or one-element argument array prints the "mkdir" usage and stops.
        if(arg == null || arg.length < 2){
            CliUtils.printErrorParams("mkdir");
            return false;
        }
        else targetDir = CliUtils.getTarget(arg[1]);    //get a, b/, sn://c/cc/ ...  
        return checkFlag;
    }
    
    /**
     * createDir method
     * 
     * @return
     * @throws Exception
     */
    private boolean createDir() throws Exception{

        try {
        return CliUtils.checkFolder(client, targetDir);
        } catch (FSClientException FSE) {
            // When the exception text contains "forbidden character", the list of banned
            // characters is printed. The exception is then rethrown, so makeDir also prints the
            // generic error.
            if(null != FSE && -1 < FSE.toString().indexOf("forbidden character"))
                System.out.println("ERROR: Contains forbidden character < > : \" /  | ? * ");
            throw FSE;
        }
    }
}
