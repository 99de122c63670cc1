/*
 * Lists the two channel kinds, 1 for business and 2 for region, with display names and no lookup
 * from code.
 */
package com.alneza.common.enums;

/**
 * 渠道类型
 */
public enum ChannelTypeEnum {

    BUSINESS(1, "业务渠道"),
    REGION(2, "区域渠道");

    private final Integer value;

    private final String name;

    ChannelTypeEnum(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
