/*
 * Returns the servlet request that Spring has bound to the current thread.
 * currentRequestAttributes throws IllegalStateException when no request is bound, such as in async
 * or scheduled threads.
 */
package com.alneza.common.utils;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求
 */
public class RequestUtil {

    public static HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
