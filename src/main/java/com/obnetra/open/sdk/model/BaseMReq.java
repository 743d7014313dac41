package com.obnetra.open.sdk.model;

/**
 * 请求的基类：分享内容与授权请求
 */
public abstract class BaseMReq {
}
