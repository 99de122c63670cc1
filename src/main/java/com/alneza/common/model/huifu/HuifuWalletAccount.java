/*
 * Maps a wallet's company account: its external account number, company name and type, licence,
 * registered address, legal representative identity, status and frozen amount. Every date and
 * amount here is a string, so frozenAmount must be parsed before any arithmetic, and date fields
 * compare only as text.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包账户
 */
@Data
@Accessors(chain = true)
public class HuifuWalletAccount {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    /** 汇付ID */
    private String walletAccountNo;

    private String payChannel;

    private String comName;

    private String shortName;

    private String hfComType;

    private String comCerNo;

    private String contactName;

    private String contactPhone;

    private String licenseValidityType;

    private String licenseBeginDate;

    private String licenseEndDate;

    private String regProvId;

    private String regAreaId;

    private String regDistrictId;

    private String regAddress;

    private String legalRepName;

    private String idcardType;

    private String idcardNo;

    private String legalCertValidityType;

    private String legalCertBeginDate;

    private String legalCertEndDate;

    /** 汇付账户状态, N 正常 */
    private String acctStat;

    /** 冻结金额 */
    private String frozenAmount;

    private Date createTime;

    private Date updateTime;
}
