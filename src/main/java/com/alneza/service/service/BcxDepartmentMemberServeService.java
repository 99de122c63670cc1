package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.bcx.BcxDepartmentMemberServe;

import java.util.List;

/**
 * 服务部门成员服务类
 */
public interface BcxDepartmentMemberServeService extends IService<BcxDepartmentMemberServe> {

    /**
     * 判断是否是部门成员服务
     *
     * @param bcxId 品做佣登录id
     * @param departmentBcxIds 部门id
     * @return boolean
     */
    boolean isDepartmentMemberServe(String bcxId, List<String> departmentBcxIds);
}
