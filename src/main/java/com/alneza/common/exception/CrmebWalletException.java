/*
 * Signals a wallet business failure as an unchecked exception carrying only a message.
 */
package com.alneza.common.exception;

/**
 * 钱包业务异常
 */
public class CrmebWalletException extends RuntimeException {

    public CrmebWalletException(String message) {
        super(message);
    }
}
