package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxDepartmentMemberServe;

/**
 * 部门成员服务的部门
 */
public interface BcxDepartmentMemberServeDao extends BaseMapper<BcxDepartmentMemberServe> {

}
