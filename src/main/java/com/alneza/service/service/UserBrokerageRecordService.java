package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.user.UserBrokerageRecord;

import java.math.BigDecimal;

/**
 * 用户佣金记录 服务类
 */
public interface UserBrokerageRecordService extends IService<UserBrokerageRecord> {

    /**
     * 修改用户某订单的佣金记录状态
     */
    Boolean updateStatusByOrderNo(Integer uid, String orderNo, Integer status);

    /**
     * 创建退款扣除佣金记录
     *
     * @param amount 退款佣金, 负数
     */
    Boolean createRefundBrokerageRecord(Integer uid, String orderNo, BigDecimal amount);
}
