/*
 * Base type for login providers: a subclass handles the login JSON, may override logout, and
 * reports its type.
 */
package com.pridarel.login;

/**
 * 如果第三方是单例，请用单例模式创建这个类，不然获取的对象可能不是你自己传过去的
 */
public abstract class ILoginInterface {
    abstract public void doLoginReq(String jsonArgs);
    public void doLogoutReq(String jsonArgs){}

    abstract public String getType();

}
