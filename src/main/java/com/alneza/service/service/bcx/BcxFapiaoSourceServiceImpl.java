/*
 * Records invoice sources, one row per billable event, and serves them back to the logged-in
 * receiver. Order sources are written from an order with its buyer and first product's category.
 * Brokerage sources are written from a settlement with the platform (id 0) as receiver, and can be
 * removed again by settlement number. Reads build one shared parameter map whose receiverId is
 * always the current user, so the paged list and the summary are fed the same filters.
 */
package com.alneza.service.service.bcx;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoSourceRequest;
import com.alneza.common.response.bcx.BcxFapiaoSourceResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;
import com.alneza.common.utils.CrmebDateUtil;
import com.alneza.common.vo.DateLimitUtilVo;
import com.alneza.service.dao.bcx.BcxFapiaoSourceDao;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 开票源单: 订单源单由商户开票给买家, 佣金源单由结算对象开票给平台
 */
@Service
public class BcxFapiaoSourceServiceImpl extends ServiceImpl<BcxFapiaoSourceDao, BcxFapiaoSource> implements BcxFapiaoSourceService {

    /** 费用类型: 订单 */
    public static final int SOURCE_TYPE_ORDER = 1;
    /** 费用类型: 佣金 */
    public static final int SOURCE_TYPE_BROKERAGE = 2;
    /** 平台作为开票方或收票方时的id与名称 */
    public static final int PLATFORM_ID = 0;
    public static final String PLATFORM_NAME = "平台";

    @Resource
    private BcxFapiaoSourceDao dao;
    @Resource
    private UserService userService;
    @Resource
    private OrderService orderService;
    @Resource
    private OrderDetailService orderDetailService;
    @Resource
    private ProductService productService;

    /**
     * 当前用户作为收票方的源单, 含所属申请单的开票信息
     */
    @Override
    public PageInfo<BcxFapiaoSourceResponse> queryPagedList(BcxFapiaoSourceRequest request, PageParamRequest pageParamRequest) {
        // The parameters are built before startPage because PageHelper pages the next query run on
        // this thread, and no query made while building them may take the page setting.
        Map<String, Object> param = queryParam(request);
        Page<BcxFapiaoSourceResponse> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxFapiaoSourceResponse> list = dao.selectSourceJoinApplyList(param);
        return CommonPage.copyPageInfo(page, list);
    }

    @Override
    public BcxSummaryInfo getSummaryInfo(BcxFapiaoSourceRequest request) {
        // Uses the same parameter map as queryPagedList but calls no startPage, so the summary
        // gets the same filters as the list with no page limit applied.
        return dao.querySummary(queryParam(request));
    }

    /**
     * Request fields are copied as they are, nulls included, so the mapper receives the same set
     * of keys on every call.
     */
    private Map<String, Object> queryParam(BcxFapiaoSourceRequest request) {
        Map<String, Object> param = new HashMap<>();
        // The receiver filter always comes from the current user, never from the request.
        param.put("receiverId", userService.getUserIdException());
        param.put("sourceNo", request.getSourceNo());
        param.put("sourceType", request.getSourceType());
        param.put("applyNo", request.getApplyNo());
        param.put("applied", request.getApplied());
        // A blank dateLimit leaves startTime and endTime out of the map entirely; otherwise
        // CrmebDateUtil turns the limit text into a start and an end time.
        if (StrUtil.isNotEmpty(request.getDateLimit())) {
            DateLimitUtilVo dateLimit = CrmebDateUtil.getDateLimit(request.getDateLimit());
            param.put("startTime", dateLimit.getStartTime());
            param.put("endTime", dateLimit.getEndTime());
        }
        return param;
    }

    @Override
    public Map<Integer, BcxFapiaoSource> getMapBySourceIdList(List<Integer> sourceIds) {
        Map<Integer, BcxFapiaoSource> map = new HashMap<>();
        if (CollUtil.isNotEmpty(sourceIds)) {
            dao.selectBatchIds(sourceIds).forEach(source -> map.put(source.getId(), source));
        }
        return map;
    }

    @Override
    public List<BcxFapiaoSource> queryByApplyNo(String applyNo) {
        LambdaQueryWrapper<BcxFapiaoSource> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxFapiaoSource::getApplyNo, applyNo);
        return dao.selectList(lqw);
    }

    /**
     * 订单源单: 商户 (merId) 为开票方, 下单用户为收票方, 金额为实付金额, 分类取订单商品的分类
     */
    @Override
    public void saveSourceFromOrder(String orderNo) {
        // Fails with CrmebException carrying the order number when no order has that number.
        Order order = orderService.getByOrderNo(orderNo);
        if (order == null) {
            throw new CrmebException("订单不存在" + orderNo);
        }
        // The category stays null when the order has no detail rows or the first detail's product
        // is not found. Only the first detail's product is consulted, so an order whose items span
        // categories is filed under its first item's category.
        Integer categoryId = null;
        List<OrderDetail> details = orderDetailService.getByOrderNo(orderNo);
        if (CollUtil.isNotEmpty(details)) {
            Product product = productService.getById(details.get(0).getProductId());
            categoryId = product == null ? null : product.getCategoryId();
        }
        // A missing buyer leaves the receiver name null, but the row is still saved and keyed by
        // the order's uid.
        User buyer = userService.getById(order.getUid());
        BcxFapiaoSource source = new BcxFapiaoSource();
        // Example: an order with merId 12, uid 30 and payPrice 99.00 yields writerId 12,
        // receiverId 30, amount 99.00 and sourceType 1.
        source.setSourceNo(orderNo);
        source.setSourceType(SOURCE_TYPE_ORDER);
        source.setCategoryId(categoryId);
        source.setWriterId(order.getMerId());
        source.setReceiverId(order.getUid());
        source.setReceiver(buyer == null ? null : buyer.getNickname());
        source.setAmount(order.getPayPrice());
        source.setCreateTime(new Date());
        save(source);
    }

    /**
     * 佣金源单: 结算对象 (belongId) 为开票方, 平台为收票方, 金额为结算佣金, 来源单号为结算单号
     */
    @Override
    public void saveSourceFromBrokerage(BcxSettle settle) {
        // The writer name comes from the user's real name; a missing user leaves it null and the
        // row is still saved.
        User writer = userService.getById(settle.getBelongId());
        BcxFapiaoSource source = new BcxFapiaoSource();
        source.setSourceNo(settle.getSettleNo());
        source.setSourceType(SOURCE_TYPE_BROKERAGE);
        // intValue converts belongId to the Integer that writerId takes.
        source.setWriterId(settle.getBelongId().intValue());
        source.setWriter(writer == null ? null : writer.getRealName());
        // The receiver is always the platform constants: id 0 and its fixed name.
        source.setReceiverId(PLATFORM_ID);
        source.setReceiver(PLATFORM_NAME);
        // Example: a settlement with brokerageTotalPrice 35.50 gives one source of type 2 with
        // amount 35.50, numbered by its settlement number.
        source.setAmount(settle.getBrokerageTotalPrice());
        source.setCreateTime(new Date());
        save(source);
    }

    @Override
    public void deleteSourceFromBrokerage(String brokerageNo) {
        LambdaQueryWrapper<BcxFapiaoSource> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxFapiaoSource::getSourceNo, brokerageNo);
        lqw.eq(BcxFapiaoSource::getSourceType, SOURCE_TYPE_BROKERAGE);
        dao.delete(lqw);
    }
}
