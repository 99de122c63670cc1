/*
 * Spring bean that issues 64-bit snowflake ids from a Hutool generator fixed at worker 1 and
 * datacenter 1.
 */
package com.alneza.common.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import org.springframework.stereotype.Component;

/**
 * 雪花算法 id 生成
 */
@Component
public class IdGeneratorSnowflake {

    private final Snowflake snowflake = IdUtil.getSnowflake(1, 1);

    public synchronized long snowflakeId() {
        return snowflake.nextId();
    }
}
