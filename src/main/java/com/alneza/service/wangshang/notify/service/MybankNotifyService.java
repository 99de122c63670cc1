/*
 * Contract for handling one incoming bank notification and returning the reply text.
 */
package com.alneza.service.wangshang.notify.service;

public interface MybankNotifyService {
    public String notifyHandle(String context, String function) throws Exception;
}
