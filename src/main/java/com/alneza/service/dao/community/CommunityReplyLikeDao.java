package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityReplyLike;

/**
 * 点赞 留言点赞表
 */
public interface CommunityReplyLikeDao extends BaseMapper<CommunityReplyLike> {



}
