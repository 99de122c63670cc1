package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxDepartmentMember;

/**
 * 经销商部门成员
 */
public interface BcxDepartmentMemberDao extends BaseMapper<BcxDepartmentMember> {

}
