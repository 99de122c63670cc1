package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxDepartment;

/**
 * 经销商部门
 */
public interface BcxDepartmentDao extends BaseMapper<BcxDepartment> {

}
