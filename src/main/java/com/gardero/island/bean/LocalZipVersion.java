/*
 * Serializable holder for a single local zip version string; the getter returns null until the
 * setter is called, and no format is checked.
 */
package com.gardero.island.bean;

import java.io.Serializable;

public class LocalZipVersion implements Serializable {
    private static final long serialVersionUID = -8436868694459218036L;
    private String local_zip_version;

    public String getLocal_zip_version() {
        return local_zip_version;
    }

    public void setLocal_zip_version(String local_zip_version) {
        this.local_zip_version = local_zip_version;
    }
}
