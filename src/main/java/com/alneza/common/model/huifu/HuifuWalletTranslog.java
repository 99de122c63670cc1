/*
 * Stores one wallet withdrawal or payout log row. Every transfer value, the amount and fee
 * included, is held as text, so callers parse these values before summing them.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包取现/代发记录
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTranslog {

    /**
     * The database generates this key, so leave it unset on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    private String transId;

    private String transDate;

    private String transAmt;

    private String transStat;

    private String cardNo;

    private String cardName;

    private String bankCode;

    private String feeAmt;

    private String remark;

    private String transDesc;

    private String transType;

    private String payChannel;

    private Date createTime;
}
