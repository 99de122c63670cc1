package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityAuthorConcerned;

/**
 * 用户关注作者表
 */
public interface CommunityAuthorConcernedDao extends BaseMapper<CommunityAuthorConcerned> {



}
