/*
 * Holds a web page to share: its title, content text, optional thumbnail, link, per-platform jump
 * parameters and a WebType. Strings start empty, while thumbData and webType start null.
 */
package com.obnetra.open.sdk.media;

public class MWebData extends BaseMMData {

    public String title = "";
    public String content = "";
    public MImageData thumbData = null;

    public String iOSJumpParam = "";
    public String androidJumpParam = "";

    public String webLink = "";

    public MWebData() {

    }

    public WebType webType;

    /**
     * HTML5（1）、APP（2）、HTML5AndAPP(3)
     *
     */
    public enum WebType {

        /**
         * getType returns 1, 2 and 3 for these constants in this order.
         */
        HTML5(1), APP(2), HTML5AndAPP(3);

        private int mType;

        WebType(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }

}
