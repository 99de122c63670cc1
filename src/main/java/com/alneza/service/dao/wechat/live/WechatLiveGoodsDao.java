package com.alneza.service.dao.wechat.live;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.wechat.live.WechatLiveGoods;

/**
 * 小程序直播间商品Dao
 */
public interface WechatLiveGoodsDao extends BaseMapper<WechatLiveGoods> {



}
