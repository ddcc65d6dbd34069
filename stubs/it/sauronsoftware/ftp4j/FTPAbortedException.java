// Stand-in for ftp4j's FTPAbortedException: a stand-in of the ftp4j API that hands on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

/**
 * A transfer was stopped by abortCurrentDataTransfer().
 */
public class FTPAbortedException extends Exception {
}
