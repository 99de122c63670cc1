package com.alneza.service.dao.wechat.live;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.wechat.live.WechatLiveRoom;

/**
 * 直播间Dao
 */
public interface WechatLiveRoomDao extends BaseMapper<WechatLiveRoom> {


}
