// Stand-in for ftp4j's FTPIllegalReplyException: a stand-in of the ftp4j API that hands on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

/**
 * Named by callers' throws clauses; commons-net reports bad replies as IOExceptions.
 */
public class FTPIllegalReplyException extends Exception {
}
