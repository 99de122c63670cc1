/*
 * Maps an invoice a buyer requests for orders: uid, merchant, amount, business type, product info,
 * title and tax details, email, remark and times. Because orderNo may hold several comma-separated
 * numbers, finding one order's invoice needs a split or contains match rather than equality.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 订单发票
 */
@Data
@Accessors(chain = true)
public class BcxOrderFapiao {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer uid;

    private Integer merId;

    private String applyNo;

    /** 订单号, 合并申请时以逗号分隔 */
    private String orderNo;

    private BigDecimal amount;

    private Integer bizType;

    private String productInfo;

    /** 开票状态: 0 = 待开票, 1 = 已开票 */
    private Integer fapiaoStatus;

    private String fapiaoNo;

    private Integer titleType;

    private Integer fapiaoType;

    private String title;

    private String taxNo;

    private String companyAddress;

    private String companyPhone;

    private String bankName;

    private String bankAccount;

    private String email;

    private String remark;

    private Date applyTime;

    private Date writeTime;
}
