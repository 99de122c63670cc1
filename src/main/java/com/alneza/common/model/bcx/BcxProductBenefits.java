/*
 * Maps one product granted to a company account between authStartTime and authEndTime, with a
 * switch and percentage for separate brokerage; brokerage is an Integer, so a fractional
 * percentage cannot be stored.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * 分销商品权益: 授权给企业账号 (companyId = 用户 account) 的商品
 */
@Data
@Accessors(chain = true)
public class BcxProductBenefits {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer productId;

    private String productName;

    private String companyId;

    private Date authStartTime;

    private Date authEndTime;

    /** 是否启用单独配置 */
    private Integer isEnableConfig;

    /** 分销员比例 (百分比) */
    private Integer brokerage;
}
