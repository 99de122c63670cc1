/*
 * Maintains a user's order-linked brokerage records. One method changes the status of the matching
 * records of a user and order number. The other adds a frozen deduction record when an order is
 * refunded. Both use the inherited MyBatis-Plus update and save and return their Boolean result.
 */
package com.alneza.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.constants.BrokerageRecordConstants;
import com.alneza.common.model.user.UserBrokerageRecord;
import com.alneza.service.dao.UserBrokerageRecordDao;
import com.alneza.service.service.UserBrokerageRecordService;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 用户佣金记录 服务实现类
 */
@Service
public class UserBrokerageRecordServiceImpl extends ServiceImpl<UserBrokerageRecordDao, UserBrokerageRecord> implements UserBrokerageRecordService {

    @Override
    public Boolean updateStatusByOrderNo(Integer uid, String orderNo, Integer status) {
        // The three equality conditions are combined with AND, so rows of other users or other
        // link types that share the same link id are not changed. updateTime is refreshed on every
        // row that matches.
        LambdaUpdateWrapper<UserBrokerageRecord> luw = new LambdaUpdateWrapper<>();
        luw.set(UserBrokerageRecord::getStatus, status);
        luw.set(UserBrokerageRecord::getUpdateTime, new Date());
        luw.eq(UserBrokerageRecord::getUid, uid);
        luw.eq(UserBrokerageRecord::getLinkId, orderNo);
        luw.eq(UserBrokerageRecord::getLinkType, BrokerageRecordConstants.BROKERAGE_RECORD_LINK_TYPE_ORDER);
        return update(luw);
    }

    @Override
    public Boolean createRefundBrokerageRecord(Integer uid, String orderNo, BigDecimal amount) {
        Date now = new Date();
        // The price is always stored as a non-negative value, so an amount of -5.00 is stored as
        // 5.00. A null amount throws NullPointerException before anything is saved.
        UserBrokerageRecord record = new UserBrokerageRecord().setUid(uid).setLinkId(orderNo)
                .setLinkType(BrokerageRecordConstants.BROKERAGE_RECORD_LINK_TYPE_ORDER)
                .setType(BrokerageRecordConstants.BROKERAGE_RECORD_TYPE_SUB)
                .setTitle("订单退款扣除佣金").setPrice(amount.abs())
                .setStatus(BrokerageRecordConstants.BROKERAGE_RECORD_STATUS_FROZEN)
                .setCreateTime(now).setUpdateTime(now);
        return save(record);
    }
}
