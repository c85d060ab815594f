/*
 * Serializable holder for a single assets zip version string, with no validation; the getter
 * returns null until the setter runs.
 */
package com.gardero.island.bean;

import java.io.Serializable;

public class AssetsZipVersion implements Serializable {
	private static final long serialVersionUID = -5538194162474499678L;
	private String assets_zip_version;

	public String getAssets_zip_version() {
		return assets_zip_version;
	}

	public void setAssets_zip_version(String assets_zip_version) {
		this.assets_zip_version = assets_zip_version;
	}
}
