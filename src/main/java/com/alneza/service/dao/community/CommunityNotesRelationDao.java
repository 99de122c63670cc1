package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityNotesRelation;

/**
 * 用户收藏笔记表
 */
public interface CommunityNotesRelationDao extends BaseMapper<CommunityNotesRelation> {



}
