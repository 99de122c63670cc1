/*
 * Returns a page of channels whose cooperation period covers the current moment, optionally
 * narrowed by a name fragment. PageHelper is armed first so the single selectList issued through
 * the DAO is limited and counted, and CommonPage then copies the paging totals onto the returned
 * list.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxChannel;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxChannelSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.service.dao.BcxChannelDao;
import com.alneza.service.service.BcxChannelService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 渠道表 服务实现类
 * </p>
 *
 */
@Service
public class BcxChannelServiceImpl extends ServiceImpl<BcxChannelDao, BcxChannel> implements BcxChannelService {

    @Resource
    private BcxChannelDao dao;

    /**
     * 分页获取渠道信息
     * @param request 请求参数
     * @param pageParamRequest 分页参数
     * @return PageInfo
     */
    @Override
    public PageInfo<BcxChannel> getPage(BcxChannelSearchRequest request, PageParamRequest pageParamRequest) {
        // PageHelper applies to the next query run on this thread, so startPage must stay ahead of
        // selectList with no other query in between.
        Page<BcxChannel> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        Date now = new Date();
        LambdaQueryWrapper<BcxChannel> lqw = new LambdaQueryWrapper<>();
        // Only these five columns are fetched, so every other field of the returned channels is
        // null.
        lqw.select(BcxChannel::getId, BcxChannel::getBcxId, BcxChannel::getName, BcxChannel::getCooperationStartTime, BcxChannel::getCooperationEndTime);
        // Both bounds are inclusive, and a row whose start or end time is null fails the
        // comparison and is left out.
        lqw.le(BcxChannel::getCooperationStartTime, now);
        lqw.ge(BcxChannel::getCooperationEndTime, now);
        if (StrUtil.isNotBlank(request.getChannelName())) {
            // MyBatis-Plus like wraps the value in wildcards on both sides, so any name containing
            // the fragment matches.
            lqw.like(BcxChannel::getName, request.getChannelName());
        }
        List<BcxChannel> list = dao.selectList(lqw);
        return CommonPage.copyPageInfo(page, list);
    }

}
