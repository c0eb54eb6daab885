/*
 * Runs the ncfscmd command line: main picks one of four commands by the first argument and hands
 * it the whole argument array, and prints the usage list for anything else. initClient builds an
 * FSRestClient from a properties file named by the ncfscmd.conf system property, or ncfscmd.conf
 * in the working directory when that is unset. It returns null on any failure, and
 * readConfErrorMsg prints the error for that case.
 */
package com.rennedex.filestorage.cli;

import com.rennedex.filestorage.FSRestClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CLIClient {
    /**
     * Each entry starts with its command name and a space, because CliUtils.printErrorParams finds
     * a command's usage by that prefix.
     */
    static final String[] USAGE = {
        "ls ncfs://CONTAINER[/PATH] [MARKER]",
        "get ncfs://CONTAINER/PATH/FILE [LOCALDIR]",
        "put LOCALFILE ncfs://CONTAINER[/PATH]",
        "mkdir ncfs://CONTAINER/PATH",
    };

    /**
     * main method
     * ncfscmd 시작: arg[0] 명령어 (ls, get, put, mkdir)
     * 
     * @param args
     */
    public static void main(String[] args) {
        // A null or empty argument array gives an empty command, which matches no branch and
        // prints the usage list.
        String command = (args == null || args.length == 0) ? "" : args[0];
        if("ls".equals(command))
            new GetList().getList(args);
        else if("get".equals(command))
            new Download().download(args);
        else if("put".equals(command))
            new Upload().upload(args);
        else if("mkdir".equals(command))
            new MakeDir().makeDir(args);
        else{
            System.out.println("Usage: ncfscmd COMMAND ARGS...");
            for(String usage : USAGE)
                System.out.println("  ncfscmd " + usage);
        }
    }

    /**
     * initClient method
     * ncfscmd.conf (host, port, accessKey, secretKey) 읽어서 client 생성 
     * 
     * @param client
     * @return null if ncfscmd.conf can't be read or lacks a key
     */
    public static FSRestClient initClient(FSRestClient client) {
        // An existing client is returned as is, so the conf file is read only when the caller
        // passes null.
        if(client != null)
            return client;
        Properties conf = new Properties();
        try (InputStream ins = new FileInputStream(getConfPath())) {
            conf.load(ins);
            String host = conf.getProperty("host");
            String port = conf.getProperty("port");
            String accessKey = conf.getProperty("accessKey");
            String secretKey = conf.getProperty("secretKey");
            // A missing key returns null and prints nothing.
            if(host == null || port == null || accessKey == null || secretKey == null)
                return null;
            // Properties keeps trailing spaces in values, so "8080 " would fail parseInt without
            // trim. A non-numeric port is caught below and gives null.
            int portNum = Integer.parseInt(port.trim());
            // initialize is called before the client is built, as StubService.client also does.
            FSRestClient.initialize();
            return new FSRestClient(host.trim(), portNum, accessKey.trim(), secretKey.trim());
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * readConfErrorMsg method
     * ncfscmd.conf 읽기 실패시 에러 출력 
     */
    public static void readConfErrorMsg() {
        System.out.println("ERROR: Can not read " + getConfPath() + ": it must hold host, port, accessKey and secretKey");
    }

    private static String getConfPath() {
        return System.getProperty("ncfscmd.conf", "ncfscmd.conf");
    }
}
