/*
 * Queries and edits product benefit rows, each tying a product to a company id and an
 * authorization window. The two finders return rows valid at call time, treating a null start or
 * end as unbounded. getPage serves only top-level distributors: the current user's account is used
 * as the company id for a custom DAO query, and each row then gets the product's total brokerage
 * from ProductService. saveConfig validates the request, checks ownership through the same
 * account-to-company match and keeps the distributor share within that total before updating the
 * row.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.UserProductBenefitsRequest;
import com.alneza.common.request.UserProductBenefitsSaveRequest;
import com.alneza.common.response.UserProductBenefitsResponse;
import com.alneza.common.result.CommonResultCode;
import com.alneza.service.dao.BcxProductBenefitsDao;
import com.alneza.service.service.BcxProductBenefitsService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 分销商品权益表 服务实现类
 * </p>
 *
 */
@Service
public class BcxProductBenefitsServiceImpl extends ServiceImpl<BcxProductBenefitsDao, BcxProductBenefits> implements BcxProductBenefitsService {

    @Resource
    private BcxProductBenefitsDao dao;
    @Resource
    private ProductService productService;
    @Autowired
    private UserService userService;

    /**
     * 根据商品id查询有效的产品权益列表
     * @param productId 商品id
     * @return 商品权益集合
     */
    @Override
    public List<BcxProductBenefits> findListByProductId(Integer productId) {
        LambdaQueryWrapper<BcxProductBenefits> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxProductBenefits::getProductId, productId);
        //只返回当前有效权益
        Date nowTime = new Date();
        //授权开始时间为空或者授权开始时间小于当前时间
        lqw.and(wrapper -> wrapper.le(BcxProductBenefits::getAuthStartTime, nowTime).or().isNull(BcxProductBenefits::getAuthStartTime));
        //授权结束时间为空或者授权结束时间大于当前时间
        lqw.and(wrapper -> wrapper.ge(BcxProductBenefits::getAuthEndTime, nowTime).or().isNull(BcxProductBenefits::getAuthEndTime));
        // Example: a row starting yesterday with a null end passes both groups, while one starting
        // tomorrow fails the first. Each and() wraps its or() in parentheses, so the product
        // filter still applies to every row.
        return dao.selectList(lqw);
    }

    /**
     *  根据渠道id查询有效的产品权益列表
     * @param companyId 渠道id
     * @return 商品权益集合
     */
    @Override
    public List<BcxProductBenefits> findListByCompanyId(String companyId) {
        LambdaQueryWrapper<BcxProductBenefits> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxProductBenefits::getCompanyId, companyId);
        //只返回当前有效权益
        Date nowTime = new Date();
        //授权开始时间为空或者授权开始时间小于当前时间
        lqw.and(wrapper -> wrapper.le(BcxProductBenefits::getAuthStartTime, nowTime).or().isNull(BcxProductBenefits::getAuthStartTime));
        //授权结束时间为空或者授权结束时间大于当前时间
        lqw.and(wrapper -> wrapper.ge(BcxProductBenefits::getAuthEndTime, nowTime).or().isNull(BcxProductBenefits::getAuthEndTime));
        // Same validity window as findListByProductId, keyed by company id, which getPage and
        // saveConfig match against the user's account.
        return dao.selectList(lqw);
    }

    /**
     * 分页获取分销商品列表
     * @param request 请求参数
     * @param pageRequest 分页参数
     * @return PageInfo
     */
    @Override
    public PageInfo<UserProductBenefitsResponse> getPage(UserProductBenefitsRequest request, PageParamRequest pageRequest) {
        // Resolves the logged-in user; getPage and saveConfig both work only on that user's data.
        User user = userService.getInfo();
        List<UserProductBenefitsResponse> result = new ArrayList<>();
        // Default page built from the request; it is returned with an empty list for any user who
        // fails the check below, giving an empty page rather than an error.
        Page<BcxProductBenefits> page = new Page<>(pageRequest.getPage(), pageRequest.getLimit());
        //判断查询的是不是 分销商 ，是推广员但他又没有上级邀请人
        if (user.getUserType() == 1 && user.getIsPromoter() && user.getSpreadUid() == 0) {
            // Replaces the default page so PageHelper limits and counts the next query,
            // selectByFxs; the map keys must match the parameter names that query reads.
            page = PageHelper.startPage(pageRequest.getPage(), pageRequest.getLimit());
            HashMap<String, Object> map = CollUtil.newHashMap();
            // The account serves as the company id, the same match saveConfig uses for its
            // ownership check.
            map.put("companyId", user.getAccount());
            if (StrUtil.isNotBlank(request.getProductName())) {
                map.put("productName", request.getProductName());
            }
            result = dao.selectByFxs(map);
            //需要查询商品的总分销比例
            if (CollectionUtil.isNotEmpty(result)) {
                for (UserProductBenefitsResponse resp : result) {
                    // One ProductService call per row on the page; these run after the paged
                    // query, which has already consumed the PageHelper setting.
                    Integer brokerageTotal = productService.getBrokerageTotal(resp.getProductId());
                    resp.setBrokerageTotal(brokerageTotal);
                }
            }
        }
        return CommonPage.copyPageInfo(page, result);
    }

    /**
     * 保存商品配置比例
     * @param request 请求参数
     * @return 保存
     */
    @Override
    @Transactional
    public Boolean saveConfig(UserProductBenefitsSaveRequest request) {
        // All three fields are required, and these checks run before any lookup, so an incomplete
        // request never reaches the database.
        if (StringUtils.isBlank(request.getId())) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("配置id 不能为空"));
        }
        if (request.getIsEnableConfig() == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("是否启用单独配置 不能为空"));
        }
        if (request.getBrokerage() == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("分销员比例 不能为空"));
        }
        User user = userService.getInfo();
        BcxProductBenefits bcxProductBenefits = getById(request.getId());
        if (bcxProductBenefits == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("分销商品 不存在"));
        }
        // Only the distributor whose account equals the row's company id may change it.
        if (!bcxProductBenefits.getCompanyId().equals(user.getAccount())) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("无权限修改此分享商品"));
        }
        // The share may equal the total but not exceed it: with a total of 30, a brokerage of 30
        // is accepted and 31 rejected.
        Integer brokerageTotal = productService.getBrokerageTotal(bcxProductBenefits.getProductId());
        //分销员不能大于总共比例
        if (request.getBrokerage() > brokerageTotal) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("分销员比例 不能大于总比例"));
        }
        // Only the enable flag and brokerage change; other columns keep their loaded values, and
        // updateById writes the row inside the surrounding transaction.
        bcxProductBenefits.setIsEnableConfig(request.getIsEnableConfig());
        bcxProductBenefits.setBrokerage(request.getBrokerage());
        updateById(bcxProductBenefits);
        return true;
    }
}
