/*
 * Holds version data for two downloadable artifacts, a zip and an apk, each with a version string,
 * download URL, MD5 string and integer size, plus an integer code. It only stores and returns
 * values and checks none of them.
 */
package com.gardero.island.bean;

import java.io.Serializable;

public class ApkVersion implements Serializable {
	/**
	 * A fixed serial ID keeps previously serialized instances readable after the class changes, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -4647381697067567845L;

	private int  code;
	private String  zipVersionNum;
	private String  zipUrl;
	private String  apkVersionNum;
	private String  apkUrl;
	private String  zipMd5;
	private String  apkMd5;
	private int  zipSize;
	private int  apkSize;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getZipVersionNum() {
		return zipVersionNum;
	}

	public void setZipVersionNum(String zipVersionNum) {
		this.zipVersionNum = zipVersionNum;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	/**
	 * Reads the apkVersionNum field that setApkVersionNum writes.
	 */
	public String getApkVersionName() {
		return  apkVersionNum;
	}

	public void setApkVersionNum(String apkVersionNum) {
		this. apkVersionNum = apkVersionNum;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getZipMd5() {
		return zipMd5;
	}

	public void setZipMd5(String zipMd5) {
		this.zipMd5 = zipMd5;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public int getZipSize() {
		return zipSize;
	}

	public void setZipSize(int zipSize) {
		this.zipSize = zipSize;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}
}
