/*
 * Static SDK settings: a debug constant with a mutable copy that starts from it, the list of API
 * base hosts, and a host string that can be overridden.
 */
package com.obnetra.open.sdk;

public class ApiConfig {

    public static final Boolean DEBUG = false;

    public static Boolean debug = DEBUG;

    /**
     * 接口域名列表
     */
    public static final String[] HOSTS =  new String[]{"https://api.open.mostonetech.club",
            "https://api.open.mostonetech.online",
            "https://api.open.mostonetech.xyz",
            "https://api.open.mostone.top",
            "https://api.open.mostonetech.top",
            "https://api.open.moim.tech",
            "https://api.open.moim.online",
    };

    public static String customHost = "";

}
