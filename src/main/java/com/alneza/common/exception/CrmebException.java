/*
 * Signals a business failure as an unchecked exception whose message comes from plain text or from
 * a result code's getMessage().
 */
package com.alneza.common.exception;

import com.alneza.common.result.CommonResultCode;

/**
 * 业务异常
 */
public class CrmebException extends RuntimeException {

    public CrmebException(String message) {
        super(message);
    }

    /**
     * Keeps only the code's message; the result code object itself is not stored.
     */
    public CrmebException(CommonResultCode resultCode) {
        super(resultCode.getMessage());
    }
}
