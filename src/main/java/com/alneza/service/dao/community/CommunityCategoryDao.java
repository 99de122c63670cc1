package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityCategory;

/**
 * 社区分类Dao
 */
public interface CommunityCategoryDao extends BaseMapper<CommunityCategory> {



}
