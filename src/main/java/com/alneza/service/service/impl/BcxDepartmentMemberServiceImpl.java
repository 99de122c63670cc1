/*
 * Reads department members in four ways: all of them attached to the department tree, one by
 * bcxId, a paged filtered list, and the member names behind an employee user account. The tree
 * itself is built by the department service, which receives the members already converted to
 * response objects.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxDepartmentMemberSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxDepartmentMemberResponse;
import com.alneza.common.response.BcxDepartmentResponse;
import com.alneza.service.dao.BcxDepartmentMemberDao;
import com.alneza.service.service.BcxDepartmentMemberService;
import com.alneza.service.service.BcxDepartmentService;
import com.alneza.service.service.UserService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 经销商部门成员 服务实现类
 */
@Service
public class BcxDepartmentMemberServiceImpl extends ServiceImpl<BcxDepartmentMemberDao, BcxDepartmentMember> implements BcxDepartmentMemberService {

    @Autowired
    private BcxDepartmentService bcxDepartmentService;

    @Autowired
    private UserService userService;

    @Override
    public List<BcxDepartmentResponse> findAllTree() {
        return bcxDepartmentService.findAllTreeWithMember(BeanUtil.copyToList(list(), BcxDepartmentMemberResponse.class));
    }

    @Override
    public BcxDepartmentMember findByBcxId(String bcxId) {
        LambdaQueryWrapper<BcxDepartmentMember> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxDepartmentMember::getBcxId, bcxId);
        return getOne(lqw, false);
    }

    @Override
    public PageInfo<BcxDepartmentMemberResponse> getPage(BcxDepartmentMemberSearchRequest request, PageParamRequest pageParamRequest) {
        Page<BcxDepartmentMember> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        LambdaQueryWrapper<BcxDepartmentMember> lqw = new LambdaQueryWrapper<>();
        lqw.eq(request.getDepartmentId() != null, BcxDepartmentMember::getDepartmentId, request.getDepartmentId());
        lqw.like(StrUtil.isNotBlank(request.getName()), BcxDepartmentMember::getName, request.getName());
        lqw.orderByAsc(BcxDepartmentMember::getId);
        return CommonPage.copyPageInfo(page, BeanUtil.copyToList(list(lqw), BcxDepartmentMemberResponse.class));
    }

    /**
     * 员工账号 (emp_ + 成员品做佣id) 对应的成员名称, 逗号分隔
     */
    @Override
    public String getMemerNamesByUid(Integer uid) {
        User user = userService.getById(uid);
        // A missing user, a null account, or an account that does not start with "emp_" yields an
        // empty string.
        if (user == null || user.getAccount() == null || !user.getAccount().startsWith("emp_")) {
            return "";
        }
        LambdaQueryWrapper<BcxDepartmentMember> lqw = new LambdaQueryWrapper<>();
        // substring(4) strips the four-character "emp_" prefix, so account "emp_1001" looks up
        // members with bcxId "1001".
        lqw.eq(BcxDepartmentMember::getBcxId, user.getAccount().substring(4));
        // Several members with that bcxId give their names joined by commas, such as "A,B"; no
        // match gives an empty string.
        return list(lqw).stream().map(BcxDepartmentMember::getName).collect(Collectors.joining(","));
    }
}
