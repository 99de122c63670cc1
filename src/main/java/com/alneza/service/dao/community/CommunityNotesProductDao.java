/*
 * MyBatis-Plus mapper for CommunityNotesProduct rows; it adds no queries, so all CRUD comes from
 * the inherited BaseMapper methods.
 */
package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityNotesProduct;

public interface CommunityNotesProductDao extends BaseMapper<CommunityNotesProduct> {



}
