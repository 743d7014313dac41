/*
 * Describes an app as a plain bean of private fields with matching getters and setters. The top
 * level holds cv, appName, icon and issp. Two nested beans hold the platform details: each has a
 * download URL, mwUrl, an app identifier and a scheme. No method checks or changes a value, so
 * whatever is set is returned as is.
 */
package com.obnetra.open.sdk.model;

public class BeanMDInfo {

        /**
         * Before any setter runs, cv and issp read as 0 and the other fields read as null. getIos
         * and getAndroid can therefore return null, and callers should check before calling into
         * them.
         */
        private int cv;
        private String appName;
        private IosBean ios;
        private String icon;
        private AndroidBean android;
        private int issp;

    public int getCv() {
        return cv;
    }

    public void setCv(int cv) {
        this.cv = cv;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public IosBean getIos() {
        return ios;
    }

    public void setIos(IosBean ios) {
        this.ios = ios;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public AndroidBean getAndroid() {
        return android;
    }

    public void setAndroid(AndroidBean android) {
        this.android = android;
    }

    public int getIssp() {
        return issp;
    }

    public void setIssp(int issp) {
        this.issp = issp;
    }

    /**
     * Matches AndroidBean field for field, except that the app identifier is named bundleId here.
     */
    public static class IosBean {

            private String downloadUrl;
            private String mwUrl;
            private String bundleId;
            private String scheme;

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getMwUrl() {
                return mwUrl;
            }

            public void setMwUrl(String mwUrl) {
                this.mwUrl = mwUrl;
            }

            public String getBundleId() {
                return bundleId;
            }

            public void setBundleId(String bundleId) {
                this.bundleId = bundleId;
            }

            public String getScheme() {
                return scheme;
            }

            public void setScheme(String scheme) {
                this.scheme = scheme;
            }
        }

    /**
     * Same shape as IosBean, with the app identifier held in packetName instead of bundleId.
     */
    public static class AndroidBean {

            private String downloadUrl;
            private String mwUrl;
            private String packetName;
            private String scheme;

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getMwUrl() {
                return mwUrl;
            }

            public void setMwUrl(String mwUrl) {
                this.mwUrl = mwUrl;
            }

            public String getPacketName() {
                return packetName;
            }

            public void setPacketName(String packetName) {
                this.packetName = packetName;
            }

            public String getScheme() {
                return scheme;
            }

            public void setScheme(String scheme) {
                this.scheme = scheme;
            }
        }
}
