package com.alneza.service.dao.wechat.live;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.wechat.live.WechatLiveAssistant;

/**
 * 小程序直播助理Dao
 */
public interface WechatLiveAssistantDao extends BaseMapper<WechatLiveAssistant> {


}
