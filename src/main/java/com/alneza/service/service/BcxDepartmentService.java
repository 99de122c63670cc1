package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.response.BcxDepartmentMemberResponse;
import com.alneza.common.response.BcxDepartmentResponse;

import java.util.List;

/**
 * 经销商部门 服务类
 */
public interface BcxDepartmentService extends IService<BcxDepartment> {
    
    /**
     * 获取所有部门
     *
     * @return {@link List }<{@link BcxDepartmentResponse }>
     */
    List<BcxDepartmentResponse> findAllTree();

    /**
     * 获取带成员的部门信息
     *
     * @param allMember 带成员信息
     * @return {@link List }<{@link BcxDepartmentResponse }>
     */
    List<BcxDepartmentResponse> findAllTreeWithMember(List<BcxDepartmentMemberResponse> allMember);

    /**
     * 通过id获取部门
     *
     * @param departmentMemberBcxDepartmentId 部门成员bcx部门id
     * @return {@link BcxDepartment }
     */
    BcxDepartment findByBcxId(String departmentMemberBcxDepartmentId);
}
