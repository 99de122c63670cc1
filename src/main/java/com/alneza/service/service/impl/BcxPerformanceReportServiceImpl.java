/*
 * Turns order items into commission report rows and moves those rows through their settle states.
 * generateReport splits each item's commissionable price among first- and second-level spreaders,
 * business and region channels, departments and department members, drawing every share from one
 * shrinking per-item cap. generateRefundReport later adds negative rows in proportion to each
 * refund. New rows start either waiting to take effect or frozen. frozenByOrder freezes an order's
 * waiting rows, waitSettledByFrozen makes payable the frozen rows whose unfreeze time has passed,
 * and listWaitSettledByEndTime returns the payable rows that have no bill yet. Each public method
 * that writes holds a Redisson lock keyed by its order number, its refund number or a fixed job
 * key, and the query methods share one search-parameter map.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.constants.BrokerageRecordConstants;
import com.alneza.common.constants.OrderConstants;
import com.alneza.common.constants.ProductConstants;
import com.alneza.common.dto.BrokerageConfigSnapshotDto;
import com.alneza.common.enums.BcxBrokerageConfigBelongTypeEnum;
import com.alneza.common.enums.BcxPerformanceReportBelongTypeEnum;
import com.alneza.common.enums.BcxReportSettleStatusEnum;
import com.alneza.common.enums.BrokerageConfigTypeEnum;
import com.alneza.common.enums.BrokerageOrderTypeEnum;
import com.alneza.common.enums.ChannelTypeEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.model.bcx.BcxPayOffline;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.order.RefundOrder;
import com.alneza.common.model.order.RefundOrderInfo;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.product.ProductAttrValue;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxBrokerageConfigSearchRequest;
import com.alneza.common.request.BcxPerformanceReportSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxBrokerageConfigResponse;
import com.alneza.common.response.BcxBrokerageStatisticsResponse;
import com.alneza.common.response.BcxPerformanceReportResponse;
import com.alneza.common.response.BcxPerformanceReportStatisticsResponse;
import com.alneza.common.result.CommonResultCode;
import com.alneza.common.utils.CrmebDateUtil;
import com.alneza.common.utils.IdGeneratorSnowflake;
import com.alneza.common.utils.RedisUtil;
import com.alneza.common.vo.DateLimitUtilVo;
import com.alneza.service.dao.BcxPerformanceReportDao;
import com.alneza.service.service.BcxBrokerageConfigService;
import com.alneza.service.service.BcxDepartmentMemberServeService;
import com.alneza.service.service.BcxDepartmentMemberService;
import com.alneza.service.service.BcxDepartmentService;
import com.alneza.service.service.BcxPerformanceReportService;
import com.alneza.service.service.BcxProductBenefitsService;
import com.alneza.service.service.BcxSettleService;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductAttrValueService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.RefundOrderInfoService;
import com.alneza.service.service.RefundOrderService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.UserBrokerageRecordService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxPayOfflineService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * bcx业绩报表服务实现类
 */
@Service
public class BcxPerformanceReportServiceImpl extends ServiceImpl<BcxPerformanceReportDao, BcxPerformanceReport> implements BcxPerformanceReportService {

    private static final Logger log = LoggerFactory.getLogger(BcxPerformanceReportServiceImpl.class);

    /**
     * Mapper used directly for the custom channel, department, member and user list and count
     * queries, alongside the inherited ServiceImpl helpers.
     */
    @Resource
    private BcxPerformanceReportDao dao;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private OrderDetailService orderDetailService;

    @Autowired
    private RefundOrderService refundOrderService;

    @Autowired
    private RefundOrderInfoService refundOrderInfoService;

    @Autowired
    private ProductService productService;

    @Autowired
    private UserService userService;

    /**
     * Returns brokerage configurations filtered by product, belong type and region; generateReport
     * reads channel, department and member configurations through it.
     */
    @Autowired
    private BcxBrokerageConfigService bcxBrokerageConfigService;

    @Autowired
    private BcxDepartmentService bcxDepartmentService;

    @Autowired
    private BcxDepartmentMemberService bcxDepartmentMemberService;

    /**
     * Keeps the brokerage records of spreaders in step with report status changes and refunds.
     */
    @Autowired
    private UserBrokerageRecordService userBrokerageRecordService;

    /**
     * Source of the ids given to every new report row, original or refund.
     */
    @Autowired
    private IdGeneratorSnowflake snowflake;

    /**
     * Provides the distributed locks that serialize freezing, releasing, generating and refunding
     * for the same key across threads and instances.
     */
    @Autowired
    private RedissonClient redissonClient;

    /**
     * Tells whether a department member serves any of the given organization ids, which decides
     * service shares.
     */
    @Autowired
    private BcxDepartmentMemberServeService bcxDepartmentMemberServeService;

    /**
     * Lists the products a company account is granted, each with an optional own first-level
     * percentage.
     */
    @Autowired
    private BcxProductBenefitsService bcxProductBenefitsService;

    /**
     * Purse settlement for rows: settles region channel rows of risk-type orders at generation
     * time and is called again when such rows are made payable.
     */
    @Autowired
    private BcxSettleService bcxSettleService;

    /**
     * Supplies SKU-level percentages for products that have their own brokerage.
     */
    @Autowired
    private ProductAttrValueService productAttrValueService;

    /**
     * Gives the offline payment record whose status decides whether risk-type region channel rows
     * are settled through the purse at once.
     */
    @Resource
    private BcxPayOfflineService bcxPayOfflineService;

    /**
     * 根据订单将业绩报表改为冻结中
     * @param orderNo
     */
    @Async
    @Override
    @Transactional
    public void frozenByOrder(String orderNo) {
        log.info("==================业绩报表改为冻结中==================");
        log.info("参数orderNo：{}", orderNo);
        // A blank order number skips the lock and all work; only the start and end lines are
        // logged.
        if (StringUtils.isNotBlank(orderNo)) {
            // Keyed by order number, so two freezes of the same order run one after another while
            // different orders proceed in parallel. The key differs from generateReport's, so
            // freezing and generating the same order are not serialized against each other.
            String lockKey = "FROZEN_BY_ORDER_" + orderNo;
            log.info("业绩报表改为冻结中， lockKey：{}，取锁中.....", lockKey);
            RLock lock = redissonClient.getLock(lockKey);
            // Redisson's watchdog keeps the lock while the work runs; it is released once the
            // transaction has finished.
            lock.lock();
            log.info("取到锁");
            try {
                // 获取订单的业绩报表
                LambdaQueryWrapper<BcxPerformanceReport> lqw = Wrappers.lambdaQuery();
                lqw.eq(BcxPerformanceReport::getOrderNo, orderNo);
                // Loads every row with this order number, which includes refund rows, since
                // createRefundReport copies the original order number onto them.
                List<BcxPerformanceReport> reportList = dao.selectList(lqw);
                if (CollectionUtil.isNotEmpty(reportList)) {
                    List<BcxPerformanceReport> updateList = new ArrayList<>();
                    Date now = new Date();
                    // Computed once so all rows frozen in this call share one unfreeze time, now
                    // plus the configured freezing days.
                    Date unFreezeTime = getUnFreezeTime(now);
                    // Rows that are not waiting to take effect keep their status, but their
                    // brokerage records are still updated below.
                    for (BcxPerformanceReport report : reportList) {
                        // 待生效才能改为冻结中，已分账的直接改为待结算
                        if (report.getSettleStatus().intValue() == BcxReportSettleStatusEnum.WAIT_EFFECTIVE.getValue()) {
                            // A value of 1 is set only by generateReport, after a region channel
                            // row of a risk-type order was settled through the purse. Such rows
                            // skip the freeze, become payable at once with unfreeze time now, and
                            // unFrozenReportWithPurse is called for them.
                            if (report.getSeparateAccountStatus() != null && report.getSeparateAccountStatus() == 1) {
                                report.setSettleStatus(BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
                                report.setUnFreezeTime(now);
                                bcxSettleService.unFrozenReportWithPurse(report);
                            } else {
                                report.setSettleStatus(BcxReportSettleStatusEnum.FROZEN.getValue());
                                report.setUnFreezeTime(unFreezeTime);
                            }
                            report.setUpdateTime(now);
                            updateList.add(report);
                        }

                        // Runs for every first- and second-level spreader row of the order,
                        // whether or not its status changed above, so the same user and order may
                        // be updated once per matching row.
                        if (report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()
                                || report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue()) {
                            userBrokerageRecordService.updateStatusByOrderNo(report.getBelongId().intValue(), report.getOrderNo(), BrokerageRecordConstants.BROKERAGE_RECORD_STATUS_FROZEN);
                        }
                    }
                    if (CollectionUtil.isNotEmpty(updateList)) {
                        // Writes only the rows whose status changed, by id, in one batch.
                        updateBatchById(updateList);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and rethrown as CrmebException with the original message.
                // The method declares no throws, so that exception is unchecked and Spring's
                // transaction rolls back the status updates.
                e.printStackTrace();
                log.error("业绩报表改为冻结中异常，{}", e.getMessage(), e);
                throw new CrmebException(CommonResultCode.ERROR.setMessage("业绩报表改为冻结中异常:" + e.getMessage()));
            } finally {
                RedisUtil.unlockAfterTransaction(lock);
                log.info("业绩报表改为冻结中，lockKey：{}，解锁", lockKey);
            }
        }
        log.info("==================业绩报表改为冻结中完成==================");
    }

    /**
     * 将已到解冻时间的冻结业绩报表改为待结算
     */
    @Transactional
    @Override
    public void waitSettledByFrozen() {
        log.info("==================业绩报表改为待结算==================");
        // A fixed key makes the release job exclusive: an overlapping run waits instead of
        // updating the same rows twice.
        String lockKey = "WAIT_SETTLED_BY_FROZEN";
        log.info("业绩报表改为待结算， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        lock.lock();
        log.info("取到锁");
        try {
            Date now = new Date();
            // 获取已冻结且已到解冻时间的业绩报表
            LambdaQueryWrapper<BcxPerformanceReport> lqw = Wrappers.lambdaQuery();
            // Selects frozen rows whose unfreeze time is at or before now, so a row due exactly
            // now is included. Refund rows, which createRefundReport always creates frozen, are
            // released here too.
            lqw.eq(BcxPerformanceReport::getSettleStatus, BcxReportSettleStatusEnum.FROZEN.getValue());
            lqw.le(BcxPerformanceReport::getUnFreezeTime, now);
            List<BcxPerformanceReport> reportList = dao.selectList(lqw);
            if (CollectionUtil.isNotEmpty(reportList)) {
                List<BcxPerformanceReport> updateList = new ArrayList<>();
                for (BcxPerformanceReport report : reportList) {
                    // Every selected row becomes payable; no further condition is checked.
                    report.setSettleStatus(BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
                    report.setUpdateTime(now);
                    updateList.add(report);

                    // Spreader rows also mark the user's brokerage records for this order
                    // complete, once per matching row.
                    if (report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()
                            || report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue()) {
                        userBrokerageRecordService.updateStatusByOrderNo(report.getBelongId().intValue(), report.getOrderNo(), BrokerageRecordConstants.BROKERAGE_RECORD_STATUS_COMPLETE);
                    }
                }
                if (CollectionUtil.isNotEmpty(updateList)) {
                    updateBatchById(updateList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("业绩报表改为待结算异常，{}", e.getMessage(), e);
            // Unchecked, as the method declares no throws, so the transaction rolls back and no
            // row is released by this run.
            throw new CrmebException(CommonResultCode.ERROR.setMessage("业绩报表改为待结算异常:" + e.getMessage()));
        } finally {
            RedisUtil.unlockAfterTransaction(lock);
            log.info("业绩报表改为待结算，lockKey：{}，解锁", lockKey);
        }
        log.info("==================业绩报表改为待结算完成==================");
    }

    /**
     * 根据订单生成业绩报表
     * @param orderNo
     */
    @Override
    @Transactional
    public void generateReport(String orderNo) {
        // Runs synchronously, unlike the freeze and refund methods. It is serialized per order
        // number by a lock that Redisson's watchdog keeps while the work runs, and that is released
        // once the transaction has committed or rolled back.
        log.info("==================生成业绩报表==================");
        log.info("参数orderNo：{}", orderNo);
        // The key is per order, so a second call for the same order waits; once it runs, the
        // brokerage status set on each detail keeps it from creating rows again.
        String lockKey = "GENERATE_REPORT_" + orderNo;
        log.info("生成业绩报表， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        lock.lock();
        log.info("取到锁");
        try {
            // 获取订单信息
            Order order = orderService.getByOrderNo(orderNo);
            // An unknown order number, or an order without details, produces nothing and is not an
            // error.
            if (order != null) {
                // 获取订单明细
                List<OrderDetail> orderDetailList = orderDetailService.getByOrderNo(order.getOrderNo());
                if (CollectionUtil.isNotEmpty(orderDetailList)) {
                    log.info("订单号：{}，订单明细数量：{}", orderNo, orderDetailList.size());
                    Date now = new Date();
                    Date unFreezeTime = null;
                    // 已完成的订单才需解冻
                    if (order.getStatus() == OrderConstants.ORDER_STATUS_COMPLETE.intValue()) {
                        // Only complete orders get an unfreeze time. Otherwise it stays null and
                        // createReport marks the rows as waiting to take effect, for frozenByOrder
                        // to freeze later.
                        unFreezeTime = getUnFreezeTime(now);
                    }
                    // 订单区域
                    String regionCode = order.getRegionCode();
                    // Without a region code no configuration can be looked up, so no rows are made
                    // and the details keep brokerage status 0, leaving them eligible for a later
                    // call.
                    if (StringUtils.isNotBlank(regionCode)) {
                        log.info("订单号区域：{}", regionCode);
                        List<BcxPerformanceReport> reportList = new ArrayList<>();
                        for (OrderDetail orderDetail : orderDetailList) {
                            Integer productId = orderDetail.getProductId();
                            Product product = productService.getById(productId);
                            // 判断商品是否有开启分销，生成业绩报表之前需要判断是否已生成
                            if (product.getIsBrokerage() == 1 && orderDetail.getBrokerageStatus() == 0) {
                                // System-wide first- and second-level percentages, whole numbers
                                // parsed from configuration; a non-numeric value throws and aborts
                                // the whole order.
                                Integer fxyRatio = Integer.parseInt(systemConfigService.getValueByKey("retail_store_brokerage_first_ratio"));
                                Integer fxsRatio = Integer.parseInt(systemConfigService.getValueByKey("retail_store_brokerage_second_ratio"));
                                // 是否单独计算分佣
                                if (product.getIsSub()) {
                                    // Products with their own brokerage take both percentages from
                                    // the first normal SKU; if there is no such SKU, the system
                                    // percentages remain.
                                    List<ProductAttrValue> skuList = productAttrValueService.getListByProductIdAndType(productId, ProductConstants.PRODUCT_TYPE_NORMAL);
                                    if (CollectionUtil.isNotEmpty(skuList)) {
                                        fxyRatio = skuList.get(0).getBrokerage();
                                        fxsRatio = skuList.get(0).getBrokerageTwo();
                                    }
                                }
                                log.info("商品id：{}，商品名称：{}有开启分销，是否单独计算分佣：{}，一级比例：{}， 二级比例：{}", product.getId(), product.getName(), product.getIsSub() ? "是" : "否", fxyRatio, fxsRatio);
                                // The sum is fixed before any company override, so an override of
                                // the first share moves the rest to the second: with 10 and 5, an
                                // override of 12 leaves 3 for the second level.
                                Integer brokerageTotal = fxyRatio + fxsRatio;
                                User first = null;
                                User second = null;
                                // 获取购买者信息
                                User buyer = userService.getById(orderDetail.getUid());
                                // The second level is only ever loaded through the first, so a
                                // non-null second always comes with a non-null first.
                                if (orderDetail.getUid() != null && orderDetail.getUid() != 0
                                        && buyer.getSpreadUid() != null && buyer.getSpreadUid() != 0) {
                                    // 获取一级用户信息
                                    first = userService.getById(buyer.getSpreadUid());
                                    if (first.getSpreadUid() != null && first.getSpreadUid() != 0) {
                                        // 获取二级用户信息，二级是订单用户的上级的上级
                                        second = userService.getById(first.getSpreadUid());
                                    }
                                }

                                // 判断公司账号是否已授权商品
                                String companyId = null;
                                // An enterprise account, user type 1, decides whose product grants
                                // apply. The first level is preferred, so an enterprise second
                                // level counts only when the first level is not one.
                                if (first != null && first.getUserType() == 1) {
                                    // 一级分销员是企业账号，companyId就是本身
                                    log.info("一级分销员是企业账号，companyId就是本身");
                                    companyId = first.getAccount();
                                } else if (second != null && second.getUserType() == 1) {
                                    // 二级分销员是企业账号，companyId就是上级
                                    log.info("二级分销员是企业账号，companyId就是上级");
                                    companyId = second.getAccount();
                                }
                                // 公司账号已授权商品，才计算一级二级分销
                                boolean isCalcBrokerage = false;
                                // Only the first- and second-level spreader shares depend on this
                                // grant check; channel, department and member shares below are
                                // computed either way.
                                if (StringUtils.isNotBlank(companyId)) {
                                    List<BcxProductBenefits> productBenefitsList = bcxProductBenefitsService.findListByCompanyId(companyId);
                                    // 遍历企业授权商品
                                    if (CollectionUtil.isNotEmpty(productBenefitsList)) {
                                        for (BcxProductBenefits bcxProductBenefits : productBenefitsList) {
                                            log.info("公司id：{}，授权商品id：{}，授权商品id：{}", companyId, bcxProductBenefits.getProductId(), bcxProductBenefits.getProductName());
                                            // The first grant for this product wins; a grant with
                                            // its own configuration replaces the first-level
                                            // percentage while keeping the combined total.
                                            if (bcxProductBenefits.getProductId().intValue() == product.getId()) {
                                                isCalcBrokerage = true;
                                                // 是否启用单独配置
                                                if (bcxProductBenefits.getIsEnableConfig() == 1) {
                                                    fxyRatio = bcxProductBenefits.getBrokerage();
                                                    fxsRatio = brokerageTotal - fxyRatio;
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        log.info("公司id：{}，没有授权分销商品", companyId);
                                    }
                                    log.info("是否可以计算一级二级分销：{}", isCalcBrokerage);
                                } else {
                                    log.info("分销员所属公司id为空，不计算一级二级佣金");
                                }

                                // Cap for all shares of this item: the commissionable price times
                                // the product's maximum percentage, rounded down to cents, so
                                // 200.00 at 30 gives 60.00; with no maximum the whole price is the
                                // cap. Shares are taken from it in turn: first level, second
                                // level, business channel, region channels, departments, member
                                // service shares, then the member's own share. Later recipients
                                // are therefore cut or skipped once the cap runs out.
                                BigDecimal maxBrokeragePrice = (product.getMaxBrokerage() == null) ? orderDetail.getCanBrokeragePrice() : orderDetail.getCanBrokeragePrice().multiply(product.getMaxBrokerage()).divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
                                log.info("订单号：{}，商品：{}，最多可分佣金额：{}", orderNo, product.getName(), maxBrokeragePrice.toPlainString());

                                log.info("购买者id：{}，一级分销员：{}，二级分销员：{}", orderDetail.getUid(), first == null ? "" : first.getRealName(), second == null ? "" : second.getRealName());

                                // 获取分佣配置
                                List<BcxBrokerageConfigResponse> channelConfigList = bcxBrokerageConfigService.getList(new BcxBrokerageConfigSearchRequest(product.getIsSub() ? productId : null ,BcxBrokerageConfigBelongTypeEnum.CHANNEL.getValue(), regionCode));

                                // 业务渠道列表
                                List<BcxBrokerageConfigResponse> businessChannelConfigList = channelConfigList.stream()
                                        .filter(config -> config.getChannelType() != null && config.getChannelType().intValue() == ChannelTypeEnum.BUSINESS.getValue().intValue())
                                        .collect(Collectors.toList());
                                // 区域渠道列表
                                List<BcxBrokerageConfigResponse> regionChannelConfigList = channelConfigList.stream()
                                        .filter(config -> config.getChannelType() != null && config.getChannelType().intValue() == ChannelTypeEnum.REGION.getValue().intValue())
                                        .collect(Collectors.toList());
                                // Department and member configurations are chosen the same way as
                                // channels: by product when it has its own brokerage, otherwise
                                // the general ones, within the order's region.
                                List<BcxBrokerageConfigResponse> departmentConfigList = bcxBrokerageConfigService.getList(new BcxBrokerageConfigSearchRequest(product.getIsSub() ? productId : null, BcxBrokerageConfigBelongTypeEnum.DEPARTMENT.getValue(), regionCode));
                                List<BcxBrokerageConfigResponse> departmentMemberConfigList = bcxBrokerageConfigService.getList(new BcxBrokerageConfigSearchRequest(product.getIsSub() ? productId : null, BcxBrokerageConfigBelongTypeEnum.DEPARTMENT_MEMBER.getValue(), regionCode));


                                // 获取分销订单类型
                                int brokerageOrderType = getBrokerageOrderType(
                                        first,
                                        second,
                                        businessChannelConfigList,
                                        regionChannelConfigList,
                                        departmentMemberConfigList);

                                // 输出分销订单类型
                                if (brokerageOrderType == BrokerageOrderTypeEnum.NOTHING.getValue()) {
                                    log.info("订单号：{}，分销订单类型为：无分销：区域渠道（满的）、部门，分佣", orderNo);
                                } else if (brokerageOrderType == BrokerageOrderTypeEnum.NORMAL.getValue()) {
                                    log.info("订单号：{}，分销订单类型为：普通分销，分销商（一级、二级）、区域渠道（打折）、部门，分佣", orderNo);
                                } else if (brokerageOrderType == BrokerageOrderTypeEnum.BUSINESS_CHANNEL.getValue()) {
                                    log.info("订单号：{}，分销订单类型为：业务渠道分销，业务渠道、区域渠道（打折）、部门，分佣", orderNo);
                                } else if (brokerageOrderType == BrokerageOrderTypeEnum.REGION_CHANNEL.getValue()) {
                                    log.info("订单号：{}，分销订单类型为：区域渠道分销，区域渠道（满的）、部门，分佣", orderNo);
                                } else if (brokerageOrderType == BrokerageOrderTypeEnum.DEPARTMENT_MEMBER.getValue()) {
                                    log.info("订单号：{}，分销订单类型为：部门成员分销，区域渠道（满的）、部门、部门成员，分佣", orderNo);
                                }

                                // Running sum of the uncapped first- and second-level fees; it is
                                // stored only on the second-level row, as its brokerage total.
                                BigDecimal brokeragePriceTotal = new BigDecimal(0);
                                // One snapshot object serves the whole item: the list form of
                                // createReport updates its current configuration and remaining
                                // cap, and each row stores the JSON as it stood when that row was
                                // built.
                                BrokerageConfigSnapshotDto brokerageConfigSnapshotDto = new BrokerageConfigSnapshotDto(order, orderDetail, product);
                                // 普通分销 一级分销
                                if (isCalcBrokerage && brokerageOrderType == BrokerageOrderTypeEnum.NORMAL.getValue() && maxBrokeragePrice.compareTo(BigDecimal.ZERO) > 0) {
                                    BigDecimal fxyRatioBigDecimal = new BigDecimal(fxyRatio);
                                    // Rounded down to cents: 199.99 at 10 percent is 19.999,
                                    // stored as 19.99.
                                    BigDecimal firstBrokerageFee = orderDetail.getCanBrokeragePrice().multiply(fxyRatioBigDecimal).divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
                                    brokeragePriceTotal = brokeragePriceTotal.add(firstBrokerageFee);
                                    log.info("一级分销员分佣：{}", firstBrokerageFee.toPlainString());
                                    if (firstBrokerageFee.compareTo(BigDecimal.ZERO) > 0) {
                                        // User rows get calculate ratio 100, so their discounted
                                        // pay price equals the full commissionable price.
                                        BcxPerformanceReport report = createReport(Long.valueOf(first.getId().longValue()), BcxPerformanceReportBelongTypeEnum.USER_FXY, order, orderDetail, product.getIsSub(), JSONObject.toJSONString(brokerageConfigSnapshotDto), BrokerageConfigTypeEnum.RATIO.getValue(), fxyRatioBigDecimal, new BigDecimal(100), firstBrokerageFee, now, unFreezeTime, false);
                                        // If the fee exceeds what is left, the row is cut to the
                                        // remainder: with 15.00 left and a fee of 20.00 the cap
                                        // becomes -5.00 and the row keeps 15.00. The cap stays
                                        // negative, so every later share check fails.
                                        maxBrokeragePrice = maxBrokeragePrice.subtract(report.getBrokeragePrice());
                                        log.info("计算出可分佣金额：{}", report.getBrokeragePrice().toPlainString());
                                        log.info("当前剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
                                        if (maxBrokeragePrice.compareTo(BigDecimal.ZERO) < 0) {
                                            report.setBrokeragePrice(maxBrokeragePrice.add(report.getBrokeragePrice()));
                                            log.info("计算出可分佣金额 > 当前剩余可分佣金额，重置可分佣金额：{}", report.getBrokeragePrice().toPlainString());
                                        }
                                        reportList.add(report);
                                        log.info("剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
                                    }
                                }
                                // 普通分销 二级分销
                                if (isCalcBrokerage && brokerageOrderType == BrokerageOrderTypeEnum.NORMAL.getValue() && second != null && maxBrokeragePrice.compareTo(BigDecimal.ZERO) > 0) {
                                    // Reached only for normal distribution with a granted product,
                                    // a second level and some cap left after the first share.
                                    BigDecimal fxsRatioBigDecimal = new BigDecimal(fxsRatio);
                                    BigDecimal secondBrokerageFee = orderDetail.getCanBrokeragePrice().multiply(fxsRatioBigDecimal).divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
                                    brokeragePriceTotal = brokeragePriceTotal.add(secondBrokerageFee);
                                    log.info("二级分销员分佣：{}", secondBrokerageFee.toPlainString());
                                    if (secondBrokerageFee.compareTo(BigDecimal.ZERO) > 0) {
                                        BcxPerformanceReport report = createReport(Long.valueOf(second.getId().longValue()), BcxPerformanceReportBelongTypeEnum.USER_FXS, order, orderDetail, product.getIsSub(), JSONObject.toJSONString(brokerageConfigSnapshotDto), BrokerageConfigTypeEnum.RATIO.getValue(), fxsRatioBigDecimal, new BigDecimal(100), secondBrokerageFee, now, unFreezeTime, false);
                                        report.setBrokeragePriceTotal(brokeragePriceTotal);
                                        maxBrokeragePrice = maxBrokeragePrice.subtract(report.getBrokeragePrice());
                                        log.info("计算出可分佣金额：{}", report.getBrokeragePrice().toPlainString());
                                        log.info("当前剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
                                        if (maxBrokeragePrice.compareTo(BigDecimal.ZERO) < 0) {
                                            report.setBrokeragePrice(maxBrokeragePrice.add(report.getBrokeragePrice()));
                                            log.info("计算出可分佣金额 > 当前剩余可分佣金额，重置可分佣金额：{}", report.getBrokeragePrice().toPlainString());
                                        }
                                        reportList.add(report);
                                        log.info("剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
                                    }
                                }
                                // Must come before the list form of createReport, which starts
                                // from the snapshot's cap, not from this local variable.
                                brokerageConfigSnapshotDto.setMaxBrokeragePrice(maxBrokeragePrice);

                                // 业务渠道
                                if (brokerageOrderType == BrokerageOrderTypeEnum.BUSINESS_CHANNEL.getValue() && CollectionUtil.isNotEmpty(businessChannelConfigList)) {
                                    // Configurations are scanned in list order, and each one is
                                    // compared with the first level and then with the second. The
                                    // first configuration that matches either wins, so a
                                    // second-level configuration earlier in the list is used even
                                    // when the first level also has one.
                                    BcxBrokerageConfigResponse configResponse = null;
                                    for (BcxBrokerageConfigResponse response : businessChannelConfigList) {
                                        if (first != null && response.getBelongId().longValue() == first.getId().longValue()) {
                                            configResponse = response;
                                            break;
                                        } else if (second != null && response.getBelongId().longValue() == second.getId().longValue()) {
                                            configResponse = response;
                                            break;
                                        }
                                    }
                                    if (configResponse != null) {
                                        reportList.addAll(createReport(
                                                Collections.singletonList(configResponse), BcxPerformanceReportBelongTypeEnum.CHANNEL,
                                                order, orderDetail, product.getIsSub(), false, brokerageConfigSnapshotDto, now, unFreezeTime, false
                                        ));
                                    }
                                }
                                // 区域渠道
                                if (CollectionUtil.isNotEmpty(regionChannelConfigList)) {
                                    // Region channels get their full share when no spreader or
                                    // business channel competes. For normal and business-channel
                                    // orders, each share is scaled by its configuration's
                                    // calculate ratio.
                                    boolean isDiscount = brokerageOrderType == BrokerageOrderTypeEnum.NORMAL.getValue() || brokerageOrderType == BrokerageOrderTypeEnum.BUSINESS_CHANNEL.getValue();
                                    List<BcxPerformanceReport> regionChannelReportList = createReport(regionChannelConfigList, BcxPerformanceReportBelongTypeEnum.CHANNEL, order, orderDetail, product.getIsSub(), isDiscount, brokerageConfigSnapshotDto, now, unFreezeTime, false);
                                    // For risk-type orders whose offline payment has status 3,
                                    // each region channel row is settled through the purse at
                                    // once. It is flagged when the settlement reports success, and
                                    // frozenByOrder later reads that flag to make the row payable
                                    // at once.
                                    if (CollectionUtil.isNotEmpty(regionChannelReportList) && order.getBizType().intValue() == ProductConstants.BIZ_TYPE_RISK.intValue()) {
                                        for (BcxPerformanceReport report : regionChannelReportList) {
                                            // The same order number is queried for each row, so
                                            // every row sees the same offline status.
                                            BcxPayOffline offline = bcxPayOfflineService.queryByOrderNo(order.getOrderNo());
                                            if (offline.getStatus() == 3) {
                                                boolean result = bcxSettleService.settleReportWithPurse(report);
                                                if (result) {
                                                    report.setSeparateAccountStatus(1);
                                                }
                                            }
                                        }
                                    }
                                    // Settled or not, all region channel rows join the batch saved
                                    // at the end.
                                    reportList.addAll(regionChannelReportList);
                                }
                                // 部门
                                if (CollectionUtil.isNotEmpty(departmentConfigList)) {
                                    // Every department configuration in the region gets an
                                    // undiscounted share while cap remains.
                                    reportList.addAll(createReport(
                                            departmentConfigList, BcxPerformanceReportBelongTypeEnum.DEPARTMENT, order,
                                            orderDetail, product.getIsSub(), false, brokerageConfigSnapshotDto, now, unFreezeTime, false
                                    ));
                                }
                                // 部门成员
                                if (CollectionUtil.isNotEmpty(departmentMemberConfigList)) {
                                    // 获取订单用户或关联用户的bcx_id
                                    List<String> orgIdList = new ArrayList<>();
                                    // 订单用户
                                    if (buyer != null && buyer.getAccount().startsWith("org_")) {
                                        // Accounts prefixed org_ contribute the text after the
                                        // prefix, so org_123 yields 123; the buyer, first level
                                        // and second level are all collected.
                                        orgIdList.add(buyer.getAccount().substring(4));
                                    }
                                    // 一级用户
                                    if (first != null && first.getAccount().startsWith("org_")) {
                                        orgIdList.add(first.getAccount().substring(4));
                                    }
                                    // 二级用户
                                    if (second != null && second.getAccount().startsWith("org_")) {
                                        orgIdList.add(second.getAccount().substring(4));
                                    }
                                    // Each member whose served organizations include any collected
                                    // id gets a service share, computed from its service ratio and
                                    // flagged as a service row; members without a positive service
                                    // ratio are skipped.
                                    for(BcxBrokerageConfigResponse configResponse : departmentMemberConfigList) {
                                        // 是否为部门成员关联服务的下级
                                        if (bcxDepartmentMemberServeService.isDepartmentMemberServe(configResponse.getBcxId(), orgIdList)) {
                                            if (configResponse.getServiceRatio() != null && configResponse.getServiceRatio().compareTo(BigDecimal.ZERO) > 0) {
                                                reportList.addAll(createReport(
                                                        Collections.singletonList(configResponse), BcxPerformanceReportBelongTypeEnum.DEPARTMENT_MEMBER, order,
                                                        orderDetail, product.getIsSub(), false, brokerageConfigSnapshotDto, now, unFreezeTime, true
                                                ));
                                            }
                                        }
                                    }
                                }
                                // Besides any service share, a member who is the first-level
                                // spreader also earns the ordinary member share, computed from the
                                // ordinary ratio.
                                if (brokerageOrderType == BrokerageOrderTypeEnum.DEPARTMENT_MEMBER.getValue() && CollectionUtil.isNotEmpty(departmentMemberConfigList)) {
                                    // -1 remains when no member's emp_ account equals the first
                                    // level's account.
                                    Long memberId = -1L;
                                    List<Long> departmentMemberIdList = departmentMemberConfigList.stream().map(BcxBrokerageConfigResponse::getBelongId).collect(Collectors.toList());
                                    List<BcxDepartmentMember> departmentMemberList = bcxDepartmentMemberService.listByIds(departmentMemberIdList);
                                    for (BcxDepartmentMember departmentMember : departmentMemberList) {
                                        String account = "emp_" + departmentMember.getBcxId();
                                        if (first != null && account.equals(first.getAccount())) {
                                            memberId = departmentMember.getId();
                                            break;
                                        }
                                    }
                                    final Long finalMemberId = memberId;
                                    // Picks the first member configuration that belongs to the
                                    // matched member.
                                    Optional<BcxBrokerageConfigResponse> configResponseOptional = departmentMemberConfigList.stream().filter(config -> config.getBelongId().longValue() == finalMemberId.longValue()).findFirst();
                                    if (configResponseOptional.isPresent()) {
                                        reportList.addAll(createReport(
                                                Collections.singletonList(configResponseOptional.get()), BcxPerformanceReportBelongTypeEnum.DEPARTMENT_MEMBER, order,
                                                orderDetail, product.getIsSub(), false, brokerageConfigSnapshotDto, now, unFreezeTime, false
                                        ));
                                    }
                                }

                                // 更新订单明细分销状态，已生成业绩
                                orderDetail.setBrokerageStatus(1);
                                // The detail is marked even when no row was made, for example with
                                // a zero cap, so later calls skip it; the flags are written per
                                // detail while the rows are saved together below, in one
                                // transaction.
                                orderDetailService.updateById(orderDetail);
                            }
                        }
                        log.info("保存入库");
                        if (CollectionUtil.isNotEmpty(reportList)) {
                            log.info("保存入库数量：{}", reportList.size());
                            // Rows for all details of the order are inserted in one batch after
                            // every detail is processed.
                            saveBatch(reportList);
                        }
                    } else {
                        log.info("订单号：{}，区域为空，不纳入计算分销", orderNo);
                    }
                }
            }
        } catch (Exception e) {
            // Unchecked, as the method declares no throws, so the transaction rolls back the
            // detail flags written so far and no row is saved.
            e.printStackTrace();
            log.error("生成业绩报表异常，{}", e.getMessage(), e);
            throw new CrmebException(CommonResultCode.ERROR.setMessage("生成业绩报表异常:" + e.getMessage()));
        } finally {
            RedisUtil.unlockAfterTransaction(lock);
            log.info("生成业绩报表，lockKey：{}，解锁", lockKey);
        }
        log.info("==================生成业绩报表完成==================");
    }

    /**
     * 获取分销员的分销订单类型
     * @param first 一级用户
     * @param second 二级用户
     * @param businessChannelConfigList 业务渠道配置
     * @param regionChannelConfigList 区域渠道配置
     * @param departmentMemberConfigList 部门成员配置
     * @return 分销订单类型
     */
    private int getBrokerageOrderType(
            User first,
            User second,
            List<BcxBrokerageConfigResponse> businessChannelConfigList,
            List<BcxBrokerageConfigResponse> regionChannelConfigList,
            List<BcxBrokerageConfigResponse> departmentMemberConfigList
    ) {
        // 业务渠道id列表
        List<Long> businessChannelIdList = CollectionUtil.isEmpty(businessChannelConfigList) ? Collections.singletonList(-1L) : businessChannelConfigList.stream().map(BcxBrokerageConfigResponse::getBelongId).collect(Collectors.toList());
        // 区域渠道id列表
        List<Long> regionChannelIdList = CollectionUtil.isEmpty(regionChannelConfigList) ? Collections.singletonList(-1L) : regionChannelConfigList.stream().map(BcxBrokerageConfigResponse::getBelongId).collect(Collectors.toList());
        // 部门成员列表
        List<Long> departmentMemberIdList = CollectionUtil.isEmpty(departmentMemberConfigList) ? Collections.singletonList(-1L) : departmentMemberConfigList.stream().map(BcxBrokerageConfigResponse::getBelongId).collect(Collectors.toList());
        // Members are loaded by the configurations' belong ids and turned into emp_ accounts,
        // because spreaders are matched to members by account while channels are matched by user
        // id.
        List<BcxDepartmentMember> departmentMemberList = bcxDepartmentMemberService.listByIds(departmentMemberIdList);
        // An empty member lookup falls back to the single entry "-1", as the id lists above fall
        // back to -1, so every list checked below has at least one element.
        List<String> departmentMemberBcxIdList = CollectionUtil.isEmpty(departmentMemberList) ? Collections.singletonList("-1") : departmentMemberList.stream().map(member -> "emp_" + member.getBcxId()).collect(Collectors.toList());
        log.info("业务渠道id列表：{}", businessChannelIdList);
        log.info("区域渠道id列表：{}", regionChannelIdList);
        log.info("部门成员account列表，brokerageOrderType：{}", departmentMemberBcxIdList);
        // 分销订单类型
        int brokerageOrderType = BrokerageOrderTypeEnum.NOTHING.getValue();
        // 一级二级分销员都为空，或任一在【业务渠道】、【区域渠道】、【部门成员】的范围内，需要进一步判断；否则为普通分销
        if ((first == null && second == null) // 一级二级分销员是空的
                || (first != null && (businessChannelIdList.contains(first.getId().longValue()) || regionChannelIdList.contains(first.getId().longValue()) || departmentMemberBcxIdList.contains(first.getAccount()))) // 一级不是空的，判断分销员是否在渠道、成员列表中
                || (second != null && (businessChannelIdList.contains(second.getId().longValue()) || regionChannelIdList.contains(second.getId().longValue()) || departmentMemberBcxIdList.contains(second.getAccount())))) { // 二级不是空的，判断分销员是否在渠道、成员列表中
            // 一级
            if (first != null) {
                // Reached when there is no spreader or at least one spreader is listed. The first
                // level is checked first: business channel, then region channel, then department
                // member. With no spreaders the type stays NOTHING.
                if (businessChannelIdList.contains(first.getId().longValue())) {
                    log.info("一级，在：业务渠道  里面，则是：业务渠道分销，brokerageOrderType：{}", brokerageOrderType);
                    brokerageOrderType = BrokerageOrderTypeEnum.BUSINESS_CHANNEL.getValue();
                } else if (regionChannelIdList.contains(first.getId().longValue())) {
                    log.info("一级，在：区域渠道  里面，则是：区域渠道分销，brokerageOrderType：{}", brokerageOrderType);
                    brokerageOrderType = BrokerageOrderTypeEnum.REGION_CHANNEL.getValue();
                } else if (departmentMemberBcxIdList.contains(first.getAccount())) {
                    log.info("一级，在：部门成员  里面，则是：部门成员分销，brokerageOrderType：{}", brokerageOrderType);
                    brokerageOrderType = BrokerageOrderTypeEnum.DEPARTMENT_MEMBER.getValue();
                }
            }
            // 二级，一级未确定类型时才判断
            if (second != null) {
                // The second level decides only if the first level set nothing, and only for
                // business or region channels. A second level that is only a department member
                // leaves NOTHING although it led here. For example, a first level in no list and a
                // second-level region channel give REGION_CHANNEL; a first-level region channel
                // with a second-level business channel also gives REGION_CHANNEL.
                if (brokerageOrderType == BrokerageOrderTypeEnum.NOTHING.getValue()) {
                    if (businessChannelIdList.contains(second.getId().longValue())) {
                        log.info("二级，在：业务渠道  里面，则是：业务渠道分销，brokerageOrderType：{}", brokerageOrderType);
                        brokerageOrderType = BrokerageOrderTypeEnum.BUSINESS_CHANNEL.getValue();
                    } else if (regionChannelIdList.contains(second.getId().longValue())) {
                        log.info("二级，在：区域渠道  里面，则是：区域渠道分销，brokerageOrderType：{}", brokerageOrderType);
                        brokerageOrderType = BrokerageOrderTypeEnum.REGION_CHANNEL.getValue();
                    }
                }
            }
        } else {
            // Normal distribution needs a spreader, and since the second level is loaded through
            // the first, that means a first level.
            log.info("一级、二级，都不在：业务渠道、区域渠道、部门成员  里面，则是：普通分销，brokerageOrderType：{}", brokerageOrderType);
            brokerageOrderType = BrokerageOrderTypeEnum.NORMAL.getValue();
        }
        return brokerageOrderType;
    }

    /**
     * 创建业绩报表
     * @param configList
     * @param belongTypeEnum
     * @param order
     * @param orderDetail
     * @param isDiscount 是否需要打折，渠道打折，生成业绩报表前需要打折
     * @param brokerageConfigSnapshotDto
     * @param now
     * @param unFreezeTime
     * @param isServe
     * @return
     */
    private List<BcxPerformanceReport> createReport(List<BcxBrokerageConfigResponse> configList,
                                                    BcxPerformanceReportBelongTypeEnum belongTypeEnum,
                                                    Order order,
                                                    OrderDetail orderDetail,
                                                    boolean isSub,
                                                    boolean isDiscount,
                                                    BrokerageConfigSnapshotDto brokerageConfigSnapshotDto,
                                                    Date now,
                                                    Date unFreezeTime,
                                                    boolean isServe) {
        List<BcxPerformanceReport> list = new ArrayList<>();
        // Starts from the snapshot's remaining cap, which earlier shares of the same item have
        // already reduced.
        BigDecimal maxBrokeragePrice = brokerageConfigSnapshotDto.getMaxBrokeragePrice();
        for (BcxBrokerageConfigResponse configResponse : configList) {
            // Once the cap is used up, the remaining configurations are skipped without a row.
            if (maxBrokeragePrice.compareTo(BigDecimal.ZERO) > 0) {
                // The snapshot is pointed at this configuration before it is serialized into the
                // row.
                brokerageConfigSnapshotDto.setBcxBrokerageConfig(configResponse);
                BigDecimal brokeragePrice = BigDecimal.ZERO;
                // Service rows use the member's service ratio, all others the ordinary ratio; the
                // chosen value is also stored on the row.
                BigDecimal ratio = isServe ? configResponse.getServiceRatio() : configResponse.getRatio();
                BigDecimal payNum = new BigDecimal(orderDetail.getPayNum());
                if (configResponse.getType().intValue() == BrokerageConfigTypeEnum.RATIO.getValue().intValue()) {
                    // Percentage of the commissionable price, rounded down to cents: 80.00 at 12.5
                    // gives 10.00.
                    brokeragePrice = orderDetail.getCanBrokeragePrice().multiply(ratio).divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
                } else if (configResponse.getType().intValue() == BrokerageConfigTypeEnum.FIXATION.getValue().intValue()) {
                    // Fixed amount per unit times the quantity, without rounding: 3.50 for 4 units
                    // gives 14.00.
                    brokeragePrice = ratio.multiply(payNum);
                } else if (configResponse.getType().intValue() == BrokerageConfigTypeEnum.RETENTION.getValue().intValue()) {
                    // 留存：单价减去留存金额后乘以数量
                    BigDecimal price = orderDetail.getCanBrokeragePrice().divide(payNum, 2, RoundingMode.DOWN);
                    // Per-unit retention: 100.00 over 3 units is 33.33 a unit, and a retention of
                    // 30 leaves 3.33 times 3, which is 9.99. A retention at or above the unit
                    // price leaves zero and no row. A quantity of zero fails the division and
                    // aborts generation. Unknown types also leave zero.
                    if (ratio.compareTo(price) < 0) {
                        brokeragePrice = price.subtract(ratio).multiply(payNum);
                    }
                }
                // 计算系数
                BigDecimal brokerageCalculateRatio = new BigDecimal("100");
                // Discounting scales the share by the configuration's calculate ratio, rounded
                // down: 20.00 at 80 gives 16.00. Without it the recorded ratio stays 100, which
                // createReport treats as no discount of the pay price.
                if (isDiscount) {
                    log.info("有产生分佣冲突，打折，按照计算系数进行计算");
                    brokerageCalculateRatio = configResponse.getCalculateRatio();
                    brokeragePrice = brokeragePrice.multiply(brokerageCalculateRatio).divide(new BigDecimal("100"), 2, RoundingMode.DOWN);
                }
                log.info("计算出可分佣金额：{}", brokeragePrice.toPlainString());
                log.info("当前剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
                // Same capping as for the spreader shares: the row is cut to what was left, and
                // the cap may go negative, which stops every later configuration.
                maxBrokeragePrice = maxBrokeragePrice.subtract(brokeragePrice);
                if (maxBrokeragePrice.compareTo(BigDecimal.ZERO) < 0) {
                    brokeragePrice = maxBrokeragePrice.add(brokeragePrice);
                    log.info("计算出可分佣金额 > 当前剩余可分佣金额，重置可分佣金额：{}", brokeragePrice.toPlainString());
                }
                log.info("分销类型：{}，名称：{}，佣金类型：{}, 计算系数：{}, 分佣金额：{}", belongTypeEnum.getName(), configResponse.getName(), BrokerageConfigTypeEnum.getInstance(configResponse.getType()).getValue(), configResponse.getCalculateRatio().toPlainString(), brokeragePrice.toPlainString());
                // Zero shares, from a zero ratio or a retention at or above the unit price,
                // produce no row.
                if (brokeragePrice.compareTo(BigDecimal.ZERO) > 0) {
                    list.add(createReport(configResponse.getBelongId(),
                            belongTypeEnum,
                            order,
                            orderDetail,
                            isSub,
                            JSONObject.toJSONString(brokerageConfigSnapshotDto),
                            configResponse.getType(),
                            ratio,
                            brokerageCalculateRatio,
                            brokeragePrice,
                            now,
                            unFreezeTime, isServe));
                }
                log.info("剩余可分佣金额：{}", maxBrokeragePrice.toPlainString());
            }
        }
        // The remaining cap is written back so the next call for this item continues from it. Rows
        // made here carry the cap as it stood when this call began, since the snapshot is only
        // updated now.
        brokerageConfigSnapshotDto.setMaxBrokeragePrice(maxBrokeragePrice);
        return list;
    }
    /**
     * Builds one unsaved row for one recipient of one order item, copying order and item details
     * and setting its first settle state; the caller adds it to the batch.
     */
    private BcxPerformanceReport createReport(Long belongId,
                                              BcxPerformanceReportBelongTypeEnum belongType,
                                              Order order,
                                              OrderDetail orderDetail,
                                              boolean isSub,
                                              String brokerageConfigSnapshot,
                                              Integer brokerageType,
                                              BigDecimal brokerageRatio,
                                              BigDecimal brokerageCalculateRatio,
                                              BigDecimal brokeragePrice,
                                              Date now,
                                              Date unFreezeTime,
                                              boolean isServe) {
        BcxPerformanceReport report = new BcxPerformanceReport();
        report.setId(snowflake.snowflakeId());
        report.setBelongId(belongId);
        report.setBelongType(belongType.getValue());
        report.setOrderId(order.getId());
        report.setOrderNo(order.getOrderNo());
        report.setOrderUserId(orderDetail.getUid());
        report.setOrderTime(orderDetail.getCreateTime());
        report.setOrderDetailId(orderDetail.getId());
        report.setProductId(orderDetail.getProductId());
        report.setProductName(orderDetail.getProductName());
        report.setAttrValueId(orderDetail.getAttrValueId());
        report.setSku(orderDetail.getSku());
        // The pay price is the item's commissionable price, and refunds later divide by it.
        report.setPayPrice(orderDetail.getCanBrokeragePrice());
        // The discounted pay price applies the share discount to the price: at 80, 200.00 becomes
        // 160.00; at 100 the price is copied unchanged.
        if (brokerageCalculateRatio.compareTo(new BigDecimal(100)) == 0) {
            report.setPayPriceCalculate(orderDetail.getCanBrokeragePrice());
        } else {
            report.setPayPriceCalculate(orderDetail.getCanBrokeragePrice().multiply(brokerageCalculateRatio).divide(new BigDecimal("100"), 2, RoundingMode.DOWN));
        }
        // 2 marks a product-specific brokerage configuration, 1 the general one.
        report.setBrokerageConfigType(isSub ? 2 : 1);
        report.setBrokerageConfigSnapshot(brokerageConfigSnapshot);
        report.setIsServe(isServe ? 1 : 0);
        report.setBrokerageType(brokerageType);
        report.setBrokerageRatio(brokerageRatio);
        report.setBrokerageCalculateRatio(brokerageCalculateRatio);
        report.setBrokeragePrice(brokeragePrice);
        // 生成时的分佣金额即为可退佣金额
        report.setCanRefundPrice(brokeragePrice);
        // 已完成的订单才需解冻
        if (order.getStatus() == OrderConstants.ORDER_STATUS_COMPLETE.intValue()) {
            // Rows of complete orders start frozen until the unfreeze time, or until now when none
            // was given; rows of other orders wait for frozenByOrder.
            report.setSettleStatus(BcxReportSettleStatusEnum.FROZEN.getValue());
            report.setUnFreezeTime(unFreezeTime == null ? now : unFreezeTime);
        } else {
            report.setSettleStatus(BcxReportSettleStatusEnum.WAIT_EFFECTIVE.getValue());
        }
        // Starts unsettled through the purse; generateReport may set it to 1 afterwards for region
        // channel rows.
        report.setSeparateAccountStatus(0);
        report.setCreateTime(now);
        report.setUpdateTime(now);
        return report;
    }

    /**
     * 根据退款订单生成退款单业绩报表
     * @param refundOrderNo
     */
    @Async
    @Override
    @Transactional
    public void generateRefundReport(String refundOrderNo) {
        log.info("==================生成退款单业绩报表==================");
        log.info("参数refundOrderNo：{}", refundOrderNo);
        // Keyed per refund order, so refunds from different refund orders on the same order item
        // are not serialized against each other by this lock.
        String lockKey = "GENERATE_REFUND_REPORT_" + refundOrderNo;
        log.info("生成退款单业绩报表， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        lock.lock();
        log.info("取到锁");
        try {
            // 获取退款订单信息
            RefundOrder refundOrder = refundOrderService.getByRefundOrderNo(refundOrderNo);
            // An unknown refund number, or one without items, does nothing.
            if (refundOrder != null) {
                // 获取退款单明细
                List<RefundOrderInfo> refundOrderInfoList = refundOrderInfoService.getListByRefundOrderNo(refundOrderNo);
                if (CollectionUtil.isNotEmpty(refundOrderInfoList)) {
                    log.info("退款订单号：{}，退款订单明细数量：{}", refundOrderNo, refundOrderInfoList.size());
                    List<BcxPerformanceReport> reportList = new ArrayList<>();
                    for (RefundOrderInfo refundOrderInfo : refundOrderInfoList) {
                        // 防止重复生成
                        if (refundOrderInfo.getBrokerageStatus() != 0) {
                            // A non-zero brokerage status means rows were already made for this
                            // refund item, so running the same refund again adds nothing.
                            log.info("退款订单明细id：{}，已生成退款订单业绩报表，不能重复生成", refundOrderInfo.getId());
                            continue;
                        }
                        // All rows of the item are loaded, including refund rows from earlier
                        // refunds; createRefundReport passes over those.
                        List<BcxPerformanceReport> originalReportList = listByOrderDetailId(refundOrderInfo.getOrderDetailId());
                        if (CollectionUtil.isEmpty(originalReportList)) {
                            // Items that never earned commission are skipped and keep status 0.
                            log.info("退款订单明细id：{}，无已产生的业绩报表，不需要生成退款订单业绩报表", refundOrderInfo.getId());
                            continue;
                        }
                        log.info("退款订单明细id：{}，已产生的业绩报表数量：{}", refundOrderInfo.getId(), originalReportList.size());
                        Date now = new Date();
                        // Each refund item gets its own unfreeze time, now plus the configured
                        // freezing days.
                        Date unFreezeTime = getUnFreezeTime(now);
                        reportList.addAll(createRefundReport(originalReportList, refundOrder, refundOrderInfo, now, unFreezeTime));
                        // The item is marked even if every share was skipped for lack of
                        // refundable balance, so it is not retried.
                        refundOrderInfo.setBrokerageStatus(1);
                        refundOrderInfoService.updateById(refundOrderInfo);
                    }
                    log.info("保存入库");
                    if (CollectionUtil.isNotEmpty(reportList)) {
                        log.info("保存入库数量：{}", reportList.size());
                        // New refund rows are inserted together after all items; the reduced
                        // balances of the originals were already written one by one.
                        saveBatch(reportList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成退款单业绩报表异常，{}", e.getMessage(), e);
            throw new CrmebException(CommonResultCode.ERROR.setMessage("生成退款单业绩报表异常:" + e.getMessage()));
        } finally {
            RedisUtil.unlockAfterTransaction(lock);
            log.info("生成退款单业绩报表，lockKey：{}，解锁", lockKey);
        }
        log.info("==================生成退款单业绩报表完成==================");
    }

    /**
     * 创建退款单业绩报表
     * @param performanceReportList 原业绩报表列表
     * @param refundOrder 退款订单
     * @param refundOrderInfo 退款单明细
     * @param now 现在
     * @param unFreezeTime 解冻时间
     * @return
     */
    private List<BcxPerformanceReport> createRefundReport(List<BcxPerformanceReport> performanceReportList,
                                                          RefundOrder refundOrder,
                                                          RefundOrderInfo refundOrderInfo, Date now, Date unFreezeTime) {
        List<BcxPerformanceReport> list = new ArrayList<>();
        for (BcxPerformanceReport originalReport : performanceReportList) {
            // 待生效变为已冻结中
            if (originalReport.getSettleStatus().intValue() == BcxReportSettleStatusEnum.WAIT_EFFECTIVE.getValue()) {
                originalReport.setSettleStatus(BcxReportSettleStatusEnum.FROZEN.getValue());
                originalReport.setUnFreezeTime(unFreezeTime);
                originalReport.setUpdateTime(now);
            }
            // 需要退的金额，为负数：佣金按退款金额占支付金额的比例退，例如支付 200.00 退 5.00，佣金 20.00 退 0.50
            BigDecimal brokeragePrice = originalReport.getBrokeragePrice().multiply(refundOrderInfo.getRefundPrice())
                    .divide(originalReport.getPayPrice(), 2, RoundingMode.DOWN).negate();
            // Earlier refund rows share the orderDetailId but have a negative brokerage, so their
            // share is not negative and they are skipped.
            BigDecimal canRefundPrice = originalReport.getCanRefundPrice().add(brokeragePrice);
            // 判断退款后可退金额是否足够
            if (brokeragePrice.signum() >= 0 || canRefundPrice.compareTo(BigDecimal.ZERO) < 0) {
                // Rounding toward zero happens before negation, so a 20.00 share on a 3.33 refund
                // of 200.00 is 0.333, kept as -0.33. A share that rounds to zero, or that would
                // push the refundable balance below zero, skips the whole row instead of refunding
                // part of it: with 0.20 left and -0.33 due, nothing is refunded. A pay price of
                // zero fails the division and aborts the refund.
                log.info("分销belongType：{}，belongId：{}，能退款的佣金余额不足，不能产生退款业绩报表", originalReport.getBelongType(), originalReport.getBelongId());
                continue;
            }
            // 重新设置可退金额
            originalReport.setCanRefundPrice(canRefundPrice);
            // The original's lowered balance is saved now, before its refund row is inserted, so a
            // later refund of the same item sees the reduced amount.
            updateById(originalReport);
            log.info("分销belongType：{}，belongId：{}，退款佣金：{}", originalReport.getBelongType(), originalReport.getBelongId(), brokeragePrice.toPlainString());
            list.add(createRefundReport(originalReport, refundOrder, refundOrderInfo, brokeragePrice, now, unFreezeTime));
        }
        return list;
    }
    /**
     * Builds an unsaved negative row that mirrors the original's owner, order item and
     * configuration, and links it to the refund order and item. For spreader rows it also creates
     * the user's refund brokerage record at once, before the batch save.
     */
    private BcxPerformanceReport createRefundReport(BcxPerformanceReport originalReport, RefundOrder refundOrder, RefundOrderInfo refundOrderInfo, BigDecimal brokeragePrice, Date now, Date unFreezeTime) {
        BcxPerformanceReport report = new BcxPerformanceReport();
        report.setId(snowflake.snowflakeId());
        // 拷贝原始数据
        report.setBelongId(originalReport.getBelongId());
        report.setBelongType(originalReport.getBelongType());
        report.setOrderId(originalReport.getOrderId());
        report.setOrderNo(originalReport.getOrderNo());
        report.setOrderUserId(originalReport.getOrderUserId());
        report.setOrderTime(originalReport.getOrderTime());
        report.setOrderDetailId(originalReport.getOrderDetailId());
        report.setProductId(originalReport.getProductId());
        report.setProductName(originalReport.getProductName());
        report.setAttrValueId(originalReport.getAttrValueId());
        report.setSku(originalReport.getSku());
        // 退款订单信息
        report.setRefundOrderId(refundOrder.getId());
        report.setRefundOrderNo(refundOrder.getRefundOrderNo());
        report.setRefundOrderInfoId(refundOrderInfo.getId());
        // 业绩数据
        report.setPayPrice(originalReport.getPayPrice());
        report.setBrokerageConfigType(originalReport.getBrokerageConfigType());
        report.setBrokerageConfigSnapshot(originalReport.getBrokerageConfigSnapshot());
        report.setIsServe(originalReport.getIsServe());
        report.setBrokerageType(originalReport.getBrokerageType());
        report.setBrokerageRatio(originalReport.getBrokerageRatio());
        report.setBrokerageCalculateRatio(originalReport.getBrokerageCalculateRatio());
        report.setBrokeragePrice(brokeragePrice);
        // 分销商的佣金合计（含分销员佣金）按同一比例退，结算时分销商按合计结算
        if (originalReport.getBrokeragePriceTotal() != null) {
            // Scaled the same way as the share: a total of 30.00 on a 5.00 refund of 200.00
            // becomes -0.75.
            report.setBrokeragePriceTotal(originalReport.getBrokeragePriceTotal().multiply(refundOrderInfo.getRefundPrice())
                    .divide(originalReport.getPayPrice(), 2, RoundingMode.DOWN).negate());
        }
        // 退款单业绩报表不能再退款
        report.setCanRefundPrice(BigDecimal.ZERO);
        // Refund rows always start frozen, whatever the original's state, and waitSettledByFrozen
        // releases them like any other row.
        report.setSettleStatus(BcxReportSettleStatusEnum.FROZEN.getValue());
        report.setUnFreezeTime(unFreezeTime == null ? now : unFreezeTime);
        report.setSeparateAccountStatus(0);
        report.setCreateTime(now);
        report.setUpdateTime(now);

        // 创建退款佣金明细
        if (report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()
                || report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue()) {
            // The record gets the negative share amount.
            userBrokerageRecordService.createRefundBrokerageRecord(report.getBelongId().intValue(), report.getOrderNo(), report.getBrokeragePrice());
        }

        return report;
    }

    /**
     * 获取解冻日期
     * @param now 当前日期
     * @return
     */
    private Date getUnFreezeTime(Date now) {
        // 获取冻结天数
        int frozenDay = Integer.parseInt(systemConfigService.getValueByKey("retail_store_brokerage_freezing_time"));
        // Adds the configured number of days to now and keeps the time of day, so a Monday at
        // 18:00 plus 7 days is the next Monday at 18:00; Calendar rolls over month and year ends.
        // A non-numeric setting throws.
        Calendar unFreezeTimeCalendar = Calendar.getInstance();
        unFreezeTimeCalendar.setTime(now);
        unFreezeTimeCalendar.add(Calendar.DAY_OF_YEAR, frozenDay);
        return unFreezeTimeCalendar.getTime();
    }

    /**
     * 条件分页列表
     * @param request
     * @param pageParamRequest
     * @return
     */
    @Override
    public PageInfo<BcxPerformanceReportResponse> getPage(BcxPerformanceReportSearchRequest request, PageParamRequest pageParamRequest) {
        List<BcxPerformanceReportResponse> list = new ArrayList<>();
        // startPage only applies to the first query run on this thread after it, so it follows the
        // search map, whose lookups are not paged. A null or unknown searchType starts no page and
        // returns an empty list.
        Page<BcxPerformanceReport> page = new Page<>(pageParamRequest.getPage(), pageParamRequest.getLimit());
        // Search types 1 to 6 each select one DAO list query, in the same order that statistics
        // uses for its counts.
        if (request.getSearchType() != null && request.getSearchType() >= 1 && request.getSearchType() <= 6) {
            HashMap<String, Object> map = getSearchParamMap(request);
            page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
            if (request.getSearchType() == 1) {
                list = dao.selectChannelList(map);
            } else if (request.getSearchType() == 2) {
                list = dao.selectDepartmentList(map);
            } else if (request.getSearchType() == 3) {
                list = dao.selectDepartmentMemberList(map);
            } else if (request.getSearchType() == 4) {
                list = dao.selectFxsList(map);
            } else if (request.getSearchType() == 5) {
                list = dao.selectFxyList(map);
            } else if (request.getSearchType() == 6) {
                list = dao.selectUserList(map);
            }
        }
        // When the type is out of range, the locally built page, with no query run, is returned
        // with an empty list.
        return CommonPage.copyPageInfo(page, list);
    }

    /**
     * 根据结束时间查询未结算单的待结算列表
     * @param endTime
     * @return
     */
    @Override
    public List<BcxPerformanceReport> listWaitSettledByEndTime(Date endTime) {
        // Rows ready for a settlement bill: payable, unfrozen by endTime inclusive, and not yet
        // tied to a bill. Column names are given as strings, so they must match the table.
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.le("un_freeze_time", endTime);
        queryWrapper.eq("settle_status", BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
        queryWrapper.isNull("settle_bill_id");
        return list(queryWrapper);
    }

    /**
     * 根据订单明细id获取列表
     * @param orderDetailId
     * @return
     */
    private List<BcxPerformanceReport> listByOrderDetailId(Integer orderDetailId) {
        // Returns original and refund rows alike for the item, since refund rows copy the order
        // detail id.
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.eq("order_detail_id", orderDetailId);
        return list(queryWrapper);
    }

    /**
     * 获取当前用户的分佣统计信息
     * @return
     */
    @Override
    public BcxBrokerageStatisticsResponse brokerageStatistics() {
        BcxBrokerageStatisticsResponse response = new BcxBrokerageStatisticsResponse();
        // The logged-in user's id is compared with belong_id for channel rows and both spreader
        // types, so a channel row counts when its belong id equals the user's id.
        Integer userId = userService.getUserId();
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.eq("belong_id", userId);
        // Rows waiting to take effect are left out. Refund rows are included, so their negative
        // shares lower the bucket they fall in and the total, while each still adds one to the
        // count.
        queryWrapper.in("settle_status", Arrays.asList(BcxReportSettleStatusEnum.FROZEN.getValue(), BcxReportSettleStatusEnum.WAIT_SETTLED.getValue(), BcxReportSettleStatusEnum.SETTLED.getValue()));
        queryWrapper.in("belong_type", Arrays.asList(BcxPerformanceReportBelongTypeEnum.CHANNEL.getValue(), BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue(), BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue()));
        List<BcxPerformanceReport> performanceReportList = list(queryWrapper);
        if (CollectionUtil.isNotEmpty(performanceReportList)) {
            for (BcxPerformanceReport report : performanceReportList) {
                if (report.getSettleStatus().intValue() == BcxReportSettleStatusEnum.FROZEN.getValue()) {
                    response.setFrozenBrokeragePrice(response.getFrozenBrokeragePrice().add(report.getBrokeragePrice()));
                } else if (report.getSettleStatus().intValue() == BcxReportSettleStatusEnum.WAIT_SETTLED.getValue()) {
                    response.setWaitSettledBrokeragePrice(response.getWaitSettledBrokeragePrice().add(report.getBrokeragePrice()));
                } else if (report.getSettleStatus().intValue() == BcxReportSettleStatusEnum.SETTLED.getValue()) {
                    response.setSettledBrokeragePrice(response.getSettledBrokeragePrice().add(report.getBrokeragePrice()));
                }
                // Every selected row counts toward the total, whichever of the three statuses it
                // has.
                response.setTotalBrokeragePrice(response.getTotalBrokeragePrice().add(report.getBrokeragePrice()));
                response.setTotalCount(response.getTotalCount() + 1);
            }
        }
        return response;
    }

    /**
     * 业绩报表条件统计
     * @param request
     * @return
     */
    @Override
    public BcxPerformanceReportStatisticsResponse statistics(BcxPerformanceReportSearchRequest request) {
        BcxPerformanceReportStatisticsResponse response = new BcxPerformanceReportStatisticsResponse();
        // A null or unmatched search type returns the empty response; for types 1 to 6 the DAO's
        // result replaces it.
        if (request.getSearchType() != null) {
            HashMap<String, Object> map = getSearchParamMap(request);
            if (request.getSearchType() == 1) {
                response = dao.selectChannelCount(map);
            } else if (request.getSearchType() == 2) {
                response = dao.selectDepartmentCount(map);
            } else if (request.getSearchType() == 3) {
                response = dao.selectDepartmentMemberCount(map);
            } else if (request.getSearchType() == 4) {
                response = dao.selectFxsCount(map);
            } else if (request.getSearchType() == 5) {
                response = dao.selectFxyCount(map);
            } else if (request.getSearchType() == 6) {
                response = dao.selectUserCount(map);
            }
        }
        return response;
    }

    /**
     * Builds the filter map shared by getPage and statistics; only filled-in request fields become
     * keys, so a missing key means no filter on that field.
     */
    private HashMap<String, Object> getSearchParamMap(BcxPerformanceReportSearchRequest request) {
        HashMap<String, Object> map = CollUtil.newHashMap();
        if (StrUtil.isNotBlank(request.getDateLimit())) {
            // A date limit becomes the orderStartTime and orderEndTime pair.
            DateLimitUtilVo dateLimitUtilVo = CrmebDateUtil.getDateLimit(request.getDateLimit());
            map.put("orderStartTime", dateLimitUtilVo.getStartTime());
            map.put("orderEndTime", dateLimitUtilVo.getEndTime());
        }
        if (ObjectUtil.isNotNull(request.getUserId())) {
            map.put("userId", request.getUserId());
        }
        if (ObjectUtil.isNotNull(request.getSpreadUid())) {
            map.put("spreadUid", request.getSpreadUid());
        }
        if (request.getSettleBillId() != null) {
            map.put("settleBillId", request.getSettleBillId());
        }
        if (request.getSettleId() != null) {
            map.put("settleId", request.getSettleId());
        }
        if (CollectionUtil.isNotEmpty(request.getSettleBillIdList())) {
            map.put("settleBillIdList", request.getSettleBillIdList());
        }
        if (StrUtil.isNotBlank(request.getSettleStatus())) {
            // Comma-separated statuses are split without trimming or parsing: "1,2" gives ["1",
            // "2"].
            List<String> settleStatusList = Arrays.stream(request.getSettleStatus().split(",")).collect(Collectors.toList());
            map.put("settleStatusList", settleStatusList);
        }
        if (StrUtil.isNotBlank(request.getName())) {
            map.put("name", request.getName());
        }
        if (StrUtil.isNotBlank(request.getBrokerageUserPhone())) {
            map.put("brokerageUserPhone", request.getBrokerageUserPhone());
        }
        if (StrUtil.isNotBlank(request.getOrderNo())) {
            map.put("orderNo", request.getOrderNo());
        }
        if (StrUtil.isNotBlank(request.getOrderRegionCode())) {
            // Only the first two characters of the region code are passed, so 123456 filters on
            // 12; a one-character code throws.
            map.put("orderRegionCode", request.getOrderRegionCode().substring(0, 2));
        }
        if (StrUtil.isNotBlank(request.getOrderUserName())) {
            map.put("orderUserName", request.getOrderUserName());
        }

        // Unboxes the search type, so it must not be null here; both callers check it first.
        if (request.getSearchType() == 2) {
            if (StringUtils.isNotBlank(request.getBcxId())) {
                BcxDepartment department = bcxDepartmentService.findByBcxId(request.getBcxId());
                if (department != null) {
                    map.put("departmentId", department.getId());
                } else {
                    // -1 keeps the department filter in place when the bcxId matches no
                    // department, instead of dropping it.
                    map.put("departmentId", -1);
                }
            }
        } else if (request.getSearchType() == 3) {
            // For member searches the bcxId is tried as a department first and then as a single
            // member; if neither matches, -1 keeps the member filter in place.
            if (StringUtils.isNotBlank(request.getBcxId())) {
                BcxDepartment department = bcxDepartmentService.findByBcxId(request.getBcxId());
                if (department != null) {
                    map.put("departmentId", department.getId());
                } else {
                    BcxDepartmentMember departmentMember = bcxDepartmentMemberService.findByBcxId(request.getBcxId());
                    if (departmentMember != null) {
                        map.put("departmentMemberId", departmentMember.getId());
                    } else {
                        map.put("departmentMemberId", -1);
                    }
                }
            }
        }
        return map;
    }

}
