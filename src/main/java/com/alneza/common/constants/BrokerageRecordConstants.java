package com.alneza.common.constants;

/**
 * 佣金记录常量
 */
public class BrokerageRecordConstants {

    /** 关联类型: 订单 */
    public static final String BROKERAGE_RECORD_LINK_TYPE_ORDER = "order";

    /** 类型: 扣减 */
    public static final Integer BROKERAGE_RECORD_TYPE_SUB = 2;

    /** 状态: 冻结期 */
    public static final Integer BROKERAGE_RECORD_STATUS_FROZEN = 2;

    /** 状态: 完成 */
    public static final Integer BROKERAGE_RECORD_STATUS_COMPLETE = 3;
}
