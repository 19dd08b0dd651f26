/*
 * Implemented by FileSystemApplet, where pages are numbered from 0 up to getPageCount minus one.
 */
package app.belnoren;

/**
 * Pages of stored data, read back page by page.
 */
public interface DataFile {
    short getPageCount();

    /** Copies page data from offset into out, as much as out holds; returns the count copied. */
    short readPage(short page, short offset, byte[] out);
}
