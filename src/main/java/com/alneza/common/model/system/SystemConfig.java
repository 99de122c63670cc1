/*
 * Maps a name and value system setting, shaped like CommonConfig. Its values are strings that
 * readers convert.
 */
package com.alneza.common.model.system;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 系统配置
 */
@Data
@Accessors(chain = true)
public class SystemConfig {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String name;

    private String value;
}
