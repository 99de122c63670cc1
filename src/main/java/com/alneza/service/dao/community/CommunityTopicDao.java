package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityTopic;

/**
 * 社区话题Dao
 */
public interface CommunityTopicDao extends BaseMapper<CommunityTopic> {



}
