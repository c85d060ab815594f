/*
 * Gson reads the version reply into this type. Gson fills the private fields by name, so each
 * field name must match its JSON key exactly (ver_name, not verName). A key that is missing from
 * the reply leaves its field at null or 0.
 */
package com.gardero.island.bean;

import java.util.List;

/**
 * 服务器返回的版本信息，Gson 按字段名映射：
 * {"code":100,"result":[{"type":0,"ver_name":"1.0.1","url":"…","md5":"…","size":1024}]}，
 * type 为 0 表示 apk，1 表示游戏 zip 包
 */
public class ServerApkVersion {
    private int code;
    /**
     * Holds one entry per requested type, and is null when the reply has no result key.
     */
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int type;
        private String ver_name;
        private String url;
        private String md5;
        private int size;

        public int getType() {
            return type;
        }

        public String getVer_name() {
            return ver_name;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public int getSize() {
            return size;
        }
    }
}
