/*
 * Holds one row of a wallet reconciliation statement as a Lombok data bean; its setters return the
 * instance, so a whole row can be filled in one chained expression.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.math.BigDecimal;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包对账记录
 */
@Data
@Accessors(chain = true)
public class HuifuWalletReconciliation {

    /**
     * With IdType.INPUT the caller must set the trade serial number before insert, because the
     * database does not generate this key.
     */
    @TableId(type = IdType.INPUT)
    private String tradeSerialNo;

    private String merchantNo;

    private String requestSerialNo;

    private BigDecimal tradeAmount;

    private String tradeStatus;

    private String bankTradeType;

    private String tradeStartTime;

    private String tradeEndTime;

    private String expendUniId;

    private String expendBankCode;

    private String expendAccountNo;

    private String expendAccountName;

    private String incomeUniId;

    private String incomedBankCode;

    private String incomeAccountNo;

    private String incomeAccountName;

    private String incomeCerNo;

    private String merchantRetain;

    private String remark;

    /**
     * The fee is kept as text while tradeAmount is BigDecimal, so it must be parsed before any
     * arithmetic with the amount.
     */
    private String serviceCharge;
}
