/*
 * Builds the department hierarchy from the flat department table, optionally with members attached
 * to each node. findAllTree is the same build with no members, and the bcxId lookup returns a
 * single department.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.bean.BeanUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.response.BcxDepartmentMemberResponse;
import com.alneza.common.response.BcxDepartmentResponse;
import com.alneza.service.dao.BcxDepartmentDao;
import com.alneza.service.service.BcxDepartmentService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 经销商部门 服务实现类
 */
@Service
public class BcxDepartmentServiceImpl extends ServiceImpl<BcxDepartmentDao, BcxDepartment> implements BcxDepartmentService {

    @Override
    public List<BcxDepartmentResponse> findAllTree() {
        // Builds the same tree, with every memberList empty.
        return findAllTreeWithMember(Collections.emptyList());
    }

    /**
     * 部门按 parentId 组成树, 成员按 departmentId 挂到部门下
     */
    @Override
    public List<BcxDepartmentResponse> findAllTreeWithMember(List<BcxDepartmentMemberResponse> allMember) {
        List<BcxDepartmentResponse> all = BeanUtil.copyToList(list(), BcxDepartmentResponse.class);
        // Members with a null departmentId are dropped, and members whose department id matches no
        // department end up in no node.
        Map<Long, List<BcxDepartmentMemberResponse>> memberMap = allMember.stream()
                .filter(member -> member.getDepartmentId() != null)
                .collect(Collectors.groupingBy(BcxDepartmentMemberResponse::getDepartmentId));
        Map<Long, BcxDepartmentResponse> byId = all.stream().collect(Collectors.toMap(BcxDepartmentResponse::getId, d -> d));
        List<BcxDepartmentResponse> roots = new ArrayList<>();
        // The first pass gives every department an empty child list and its member list before any
        // linking. This lets the second pass add a child to a parent that appears later in the
        // list.
        for (BcxDepartmentResponse department : all) {
            department.setChildList(new ArrayList<>());
            department.setMemberList(memberMap.getOrDefault(department.getId(), new ArrayList<>()));
        }
        for (BcxDepartmentResponse department : all) {
            // A null parentId, or one that matches no loaded department, makes the department a
            // root. Example: A (id 1, no parent), B (id 2, parent 1) and C (id 3, parent 9) give
            // roots A and C, with B under A.
            BcxDepartmentResponse parent = department.getParentId() == null ? null : byId.get(department.getParentId());
            if (parent == null) {
                roots.add(department);
            } else {
                parent.getChildList().add(department);
            }
        }
        return roots;
    }

    @Override
    public BcxDepartment findByBcxId(String bcxId) {
        // getOne with false returns the first match when several rows share the bcxId, and null
        // when none does.
        LambdaQueryWrapper<BcxDepartment> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxDepartment::getBcxId, bcxId);
        return getOne(lqw, false);
    }
}
