/*
 * Mutable holder that pairs a ZipEntry with a last-modified time, stored as given with no checks.
 */
package com.privoto.plugin.library.bean;

import java.util.zip.ZipEntry;

public class SoLibData {

    /**
     * A plain long that defaults to zero until setLastModify is called.
     */
    private long lastModify;

    private ZipEntry zipEntry;

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public ZipEntry getZipEntry() {
        return zipEntry;
    }

    public void setZipEntry(ZipEntry zipEntry) {
        this.zipEntry = zipEntry;
    }
}
