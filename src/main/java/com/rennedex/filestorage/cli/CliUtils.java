package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceType;

public class CliUtils {
    private static final String PREFIX = "ncfs://";

    /**
     * getTarget method
     * ncfs://container/path -> container/path
     * 
     * @param arg
     * @return
     */
    public static String getTarget(String arg) {
        String target = arg.startsWith(PREFIX) ? arg.substring(PREFIX.length()) : arg;
        while(target.endsWith("/"))
            target = target.substring(0, target.length() - 1);
        return target;
    }

    /**
     * printErrorParams method
     * 파라매터 오류와 명령어 사용법 출력 
     * 
     * @param cmd
     */
    public static void printErrorParams(String cmd) {
        System.out.println("ERROR: Invalid parameters for " + cmd);
        // The match includes the space after cmd, so "ls" does not pick up an entry for a longer
        // command. An unknown cmd prints only the error line.
        for(String usage : CLIClient.USAGE)
            if(usage.startsWith(cmd + " "))
                System.out.println("Usage: ncfscmd " + usage);
    }

    /**
     * printError method
     * 요청 실패시 에러 출력 
     */
    public static void printError() {
        System.out.println("ERROR: Request failed, please check ncfscmd.conf, the network and the arguments");
    }

    /**
     * printFileUpDownInfo method
     * 전송 크기 출력 
     * 
     * @param size
     */
    public static void printFileUpDownInfo(long size) {
        System.out.println("INFO : " + size + " bytes transferred");
    }

    /**
     * checkContainer method
     * 
     * @param client
     * @param containerName
     * @return true when the container exists
     * @throws Exception
     */
    public static boolean checkContainer(FSRestClient client, String containerName) throws Exception {
        FSResourceInfo info = client.getResourceInfo(new FSResourceID(containerName), null);
        // A missing resource (null info) and a resource of another type both count as "no
        // container".
        if(info != null && info.getType() == FSResourceType.CONTAINER)
            return true;
        System.out.println("ERROR: Container ncfs://" + containerName + " does not exist");
        return false;
    }

    /**
     * checkFolder method
     * container 체크후 path 의 없는 폴더 생성 
     * client 가 null 이면 호출부에서 conf 에러 출력 
     * 
     * @param client
     * @param path container/folder/folder...
     * @return false when the container is missing or a part of the path is a file
     * @throws Exception
     */
    public static boolean checkFolder(FSRestClient client, String path) throws Exception {
        if(client == null)
            return true;
        // names[0] is the container, and the rest are folders from the top down. For "box/a/b" it
        // checks box, then box/a, then box/a/b, creating each missing folder in turn so a parent
        // always exists before its child.
        String[] names = path.split("/");
        if(!checkContainer(client, names[0]))
            return false;
        FSResourceID folder = new FSResourceID(names[0]);
        for(int i = 1; i < names.length; i++){
            folder = new FSResourceID(folder, names[i]);
            FSResourceInfo info = client.getResourceInfo(folder, null);
            if(info == null)
                client.makeFolder(folder);
            else if(info.getType() != FSResourceType.FOLDER){
                System.out.println("ERROR: ncfs://" + folder + " is not a folder");
                return false;
            }
        }
        return true;
    }
}
