/*
 * Reads offline payment records in two ways: the newest record for one order, and a paged,
 * optionally filtered list converted to response objects.
 */
package com.alneza.service.service.bcx;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPayOffline;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxPayOfflineRequest;
import com.alneza.common.response.bcx.BcxPayOfflineResponse;
import com.alneza.service.dao.bcx.BcxPayOfflineDao;
import org.springframework.stereotype.Service;

/**
 * 线下收款 服务实现类
 */
@Service
public class BcxPayOfflineServiceImpl extends ServiceImpl<BcxPayOfflineDao, BcxPayOffline> implements BcxPayOfflineService {

    @Override
    public BcxPayOffline queryByOrderNo(String orderNo) {
        LambdaQueryWrapper<BcxPayOffline> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxPayOffline::getOrderNo, orderNo);
        lqw.orderByDesc(BcxPayOffline::getId);
        return getOne(lqw, false);
    }

    @Override
    public PageInfo<BcxPayOfflineResponse> queryPagedList(BcxPayOfflineRequest request, PageParamRequest pageParamRequest) {
        // startPage comes first and list(lqw) is the next query run, so that list is the one
        // paged. Converting with copyToList afterwards leaves the page totals untouched.
        Page<BcxPayOffline> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        LambdaQueryWrapper<BcxPayOffline> lqw = new LambdaQueryWrapper<>();
        // Each condition applies only when its value is present. A blank order number or a null
        // status drops that filter, and with neither the page covers all records, newest first.
        lqw.eq(StrUtil.isNotBlank(request.getOrderNo()), BcxPayOffline::getOrderNo, request.getOrderNo());
        lqw.eq(request.getStatus() != null, BcxPayOffline::getStatus, request.getStatus());
        lqw.orderByDesc(BcxPayOffline::getId);
        return CommonPage.copyPageInfo(page, BeanUtil.copyToList(list(lqw), BcxPayOfflineResponse.class));
    }
}
