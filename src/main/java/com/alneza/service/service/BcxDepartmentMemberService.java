package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.request.BcxDepartmentMemberSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxDepartmentMemberResponse;
import com.alneza.common.response.BcxDepartmentResponse;

import java.util.List;

/**
 * 经销商部门成员 服务类
 */
public interface BcxDepartmentMemberService extends IService<BcxDepartmentMember> {
    
    /**
     * 获取所有成员
     *
     * @return {@link List }<{@link BcxDepartmentResponse }>
     */
    List<BcxDepartmentResponse> findAllTree();

    /**
     * 通过品做佣登录id获取成员
     *
     * @param bcxId 品做佣登录id
     * @return {@link BcxDepartmentMember }
     */
    BcxDepartmentMember findByBcxId(String bcxId);
    
    /**
     * 获取部门成员分页列表
     * @param request        搜索参数
     * @param pageParamRequest 分页参数
     * @return PageInfo
     */
    PageInfo<BcxDepartmentMemberResponse> getPage(BcxDepartmentMemberSearchRequest request, PageParamRequest pageParamRequest);

    /**
     * 通过用户id获取成员名称
     *
     * @param uid 用户id
     * @return {@link String }
     */
    String getMemerNamesByUid(Integer uid);
}
