/*
 * Maps a user's bank card: holder, bank name and number, and enabled and default flags;
 * IdType.INPUT means the code, not the database, supplies the Long id.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * 用户银行卡
 */
@Data
@Accessors(chain = true)
public class BcxUserBank {

    @TableId(type = IdType.INPUT)
    private Long id;

    private Integer uid;

    private String bankName;

    private String bankCardNo;

    private String cardholder;

    /** 1 = 启用 */
    private Integer status;

    /** 1 = 默认卡 */
    private Integer isDefault;

    private Date createTime;

    private Date updateTime;
}
