/*
 * Maps one wallet ledger entry: trade and accounting dates, flow numbers, amount, balance,
 * direction, counterparties and a memo. Amount and balance are strings and carry no sign rule in
 * this class, so direction must be read to tell income from outgoing money.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包收支明细
 */
@Data
@Accessors(chain = true)
public class HuifuWalletAccountDetail {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    private String walletAccountNo;

    private String tradeDate;

    private String tradeFlowNo;

    private String flowNo;

    private String accountsDealType;

    private String accountsDealDate;

    private String amount;

    private String balance;

    /** 出账/入账 */
    private String direction;

    private String handStatus;

    private String tradeType;

    private String createDate;

    private String serviceType;

    private String accountIn;

    private String accountOut;

    private String accountInName;

    private String accountOutName;

    private String memo;

    private String payChannel;
}
