/*
 * Serializable root with no members; subclasses declare their own serialVersionUID.
 */
package com.alneza.service.wangshang.api;

import java.io.Serializable;

/**
 * 网商银行报文对象的基类
 */
public abstract class MybankObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
