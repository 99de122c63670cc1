/*
 * Binds one region code to a brokerage config through configId, one region per row.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;


/**
 * 分销收入分成配置 - 按地区
 */
@Data
@Accessors(chain = true)
public class BcxBrokerageConfigRegion {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer configId;

    private String regionCode;
}
