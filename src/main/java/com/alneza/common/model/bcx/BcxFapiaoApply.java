/*
 * Maps one invoice application: writer and receiver with their ids and names, fee type, amount,
 * status, invoice number, title and tax details, a delivery email, vendor fields, a reject reason
 * and timestamps. Its status codes are 1, 2 and 3, unlike the order invoice entity, where 0 means
 * waiting.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 开票申请单
 */
@Data
@Accessors(chain = true)
public class BcxFapiaoApply {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String applyNo;

    /** 开票方 */
    private Integer writerId;

    private String writer;

    /** 收票方 */
    private Integer receiverId;

    private String receiver;

    /** 费用类型, 同源单 sourceType */
    private Integer sourceType;

    private BigDecimal fapiaoAmount;

    /** 开票状态: 2 = 已申请, 1 = 已开票, 3 = 已驳回 */
    private Integer fapiaoStatus;

    /**
     * Kept apart from applyNo: applyNo names the application, and fapiaoNo names the issued
     * invoice.
     */
    private String fapiaoNo;

    /** 抬头类型: 0 = 个人, 1 = 企业 */
    private Integer titleType;

    /** 发票类型: 0 = 普通发票, 1 = 专用发票 */
    private Integer fapiaoType;

    private String title;

    private String taxNo;

    private String companyAddress;

    private String companyPhone;

    private String bankName;

    private String bankAccount;

    /** 接收发票的邮箱 */
    private String email;

    private String vendorId;

    private String vendorName;

    private String fapiaoOrg;

    private String rejectReason;

    private Date applyTime;

    /**
     * The updateTime field below has update strategy NEVER, so MyBatis-Plus updates leave it out
     * even when it is set on the entity.
     */
    private Date writeTime;

    /** 由数据库维护 */
    @TableField(updateStrategy = FieldStrategy.NEVER)
    private Date updateTime;
}
