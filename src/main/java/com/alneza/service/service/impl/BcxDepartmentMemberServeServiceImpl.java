/*
 * Answers whether a member, identified by bcxId, is recorded as serving any department in a given
 * set.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.model.bcx.BcxDepartmentMemberServe;
import com.alneza.service.dao.BcxDepartmentMemberServeDao;
import com.alneza.service.service.BcxDepartmentMemberServeService;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * 部门成员服务的部门 服务实现类
 */
@Service
public class BcxDepartmentMemberServeServiceImpl extends ServiceImpl<BcxDepartmentMemberServeDao, BcxDepartmentMemberServe> implements BcxDepartmentMemberServeService {

    @Override
    public boolean isDepartmentMemberServe(String bcxId, List<String> departmentBcxIds) {
        if (CollectionUtil.isEmpty(departmentBcxIds)) {
            return false;
        }
        LambdaQueryWrapper<BcxDepartmentMemberServe> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxDepartmentMemberServe::getBcxId, bcxId);
        lqw.in(BcxDepartmentMemberServe::getDepartmentBcxId, departmentBcxIds);
        return count(lqw) > 0;
    }
}
