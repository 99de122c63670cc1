/*
 * Adds the owning application's invoice number, invoice status and write time to an invoice source
 * row, so a source list shows each invoice's result directly.
 */
package com.alneza.common.response.bcx;

import com.alneza.common.model.bcx.BcxFapiaoSource;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 开票源单, 含所属申请单的开票信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxFapiaoSourceResponse extends BcxFapiaoSource {

    private String fapiaoNo;

    private Integer fapiaoStatus;

    private Date writeTime;
}
