package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxChannel;

/**
 * 渠道
 */
public interface BcxChannelDao extends BaseMapper<BcxChannel> {

}
