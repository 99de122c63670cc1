/*
 * Turns waiting performance reports into monthly settle bills, and later turns chosen bills or
 * reports into settle records; it also serves bill details, paged listings and statistics.
 * generateSettleBill groups reports by owner and writes one bill per owner and period. It nests
 * USER_FXY bills under the USER_FXS bill that shares their order numbers. generateSettle follows
 * the same nesting: a parent settle for each non-USER_FXY bill, then child settles for the linked
 * USER_FXY bills. Both writers hold a Redisson lock for the whole run and stamp snowflake ids on
 * reports before saving, so report rows and new records point at each other.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.enums.BcxBillSettleStatusEnum;
import com.alneza.common.enums.BcxPerformanceReportBelongTypeEnum;
import com.alneza.common.enums.BcxReportSettleStatusEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxBillGenerateSettleRequest;
import com.alneza.common.request.BcxSettleBillSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxSettleBillDetailResponse;
import com.alneza.common.response.BcxSettleBillInfoResponse;
import com.alneza.common.response.BcxSettleBillResponse;
import com.alneza.common.response.BcxSettleBillStatisticsResponse;
import com.alneza.common.result.CommonResultCode;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.IdGeneratorSnowflake;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.dao.BcxSettleBillDao;
import com.alneza.service.service.BcxDepartmentMemberService;
import com.alneza.service.service.BcxDepartmentService;
import com.alneza.service.service.BcxPerformanceReportService;
import com.alneza.service.service.BcxSettleBillService;
import com.alneza.service.service.BcxSettleService;
import com.alneza.service.service.UserService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业绩账单 service接口实现类
 */
@Service
public class BcxSettleBillServiceImpl extends ServiceImpl<BcxSettleBillDao, BcxSettleBill> implements BcxSettleBillService {

    private static final Logger log = LoggerFactory.getLogger(BcxSettleBillServiceImpl.class);
    /**
     * Used directly for the custom list and count queries chosen by searchType; plain single-table
     * reads and writes go through the inherited ServiceImpl methods.
     */
    @Resource
    private BcxSettleBillDao dao;
    @Autowired
    private BcxPerformanceReportService bcxPerformanceReportService;
    @Autowired
    private BcxDepartmentService bcxDepartmentService;
    @Autowired
    private BcxDepartmentMemberService bcxDepartmentMemberService;
    @Autowired
    private UserService userService;
    @Autowired
    private BcxSettleService bcxSettleService;
    /**
     * Supplies ids for bills and settles before they are saved, so reports can be bound to them in
     * the same pass.
     */
    @Autowired
    private IdGeneratorSnowflake snowflake;
    /**
     * Provides the distributed locks that let only one caller at a time generate bills, and one at
     * a time generate settles.
     */
    @Autowired
    private RedissonClient redissonClient;


    /**
     * 生成业绩账单
     * @param endTime 账单期结束时间
     */
    @Override
    @Transactional
    public void generateSettleBill(Date endTime) {
        log.info("==================生成业绩账单==================");
        log.info("账单结束时间：{}", endTime);
        // The yyyy-MM period is stored on every bill of the run and drives the duplicate check.
        // Two endTime values in the same month map to the same period, so a second run skips
        // owners already billed.
        String billPeriod = DateUtils.formatDate(endTime, "yyyy-MM");
        log.info("账期：{}", billPeriod);
        // The key is fixed rather than built from the period, so runs for different months also
        // wait for each other.
        String lockKey = "GENERATE_SETTLE_BILL";
        log.info("生成业绩账单， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        // Redisson's watchdog keeps the lock while generation runs, and it is released once the
        // transaction has finished. Only one caller at a time can generate bills under this key.
        lock.lock();
        log.info("取到锁");
        try {
            // All later steps work on this one in-memory list. Bill ids set on its elements,
            // including USER_FXY reports reached through the USER_FXS branch, are stored by the
            // single batch update at the end.
            List<BcxPerformanceReport> performanceReportList = bcxPerformanceReportService.listWaitSettledByEndTime(endTime);
            if (CollectionUtil.isNotEmpty(performanceReportList)) {
                // One timestamp is shared by every bill created in this run.
                Date now = new Date();
                List<BcxSettleBill> bcxSettleBillList = new ArrayList<>();
                log.info("账期：{}，业绩报表条数为：{}", billPeriod, performanceReportList.size());
                // The key joins belongId and belongType with an underscore, because the same id
                // can appear under different owner types. For example, belongId 17 with belongType
                // 3 gives "17_3", which is split back into its two numbers below.
                Map<String, List<BcxPerformanceReport>> belongReportListMap = performanceReportList.stream().collect(Collectors.groupingBy(bcxPerformanceReport ->
                        bcxPerformanceReport.getBelongId().toString().concat("_").concat(bcxPerformanceReport.getBelongType().toString())));
                // Order numbers that carry a USER_FXS report. A USER_FXY report on one of these
                // orders is billed only as a sub-bill of that USER_FXS bill.
                Set<String> fxsOrderNoSet = performanceReportList.stream()
                        .filter(report -> report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue())
                        .map(BcxPerformanceReport::getOrderNo).collect(Collectors.toSet());
                for (Map.Entry<String, List<BcxPerformanceReport>> belongReportListEntry : belongReportListMap.entrySet()) {
                    String[] key = belongReportListEntry.getKey().split("_");
                    long belongId = Long.parseLong(key[0]);
                    int belongType = Integer.parseInt(key[1]);
                    List<BcxPerformanceReport> reportList = belongReportListEntry.getValue();
                    // 订单有分销商业绩的分销员业绩只在所属分销商的账单下生成子账单，其余单独生成账单
                    if (belongType == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue()) {
                        reportList = reportList.stream().filter(report -> !fxsOrderNoSet.contains(report.getOrderNo())).collect(Collectors.toList());
                        // If every report of this USER_FXY owner sits on such an order, no
                        // standalone bill is made for it.
                        if (reportList.isEmpty()) {
                            continue;
                        }
                    }
                    // 检查账期账单是否已存在，如果存在则跳过，不重复生成
                    BcxSettleBill exist = this.findByBelongIdAndBillPeriod(belongId, belongType, billPeriod);
                    if (exist != null) {
                        log.info("belongId：{}，belongType：{}，账期：{}，的账单已存在，不能重复生成", belongId, belongType, billPeriod);
                        continue;
                    }
                    log.info("生成belongId：{}，belongType：{}，的账单，账期：{}，业绩报表条数为：{}",
                            belongId, belongType, billPeriod, reportList.size());
                    // The id is taken before the insert so each report in the group can be bound
                    // to it in the loop below.
                    Long billId = snowflake.snowflakeId();
                    // Distinct order ids: three reports on orders 5, 5 and 8 give an orderCount of
                    // 2, while orderTotalPrice still adds all three payPrice values.
                    Set<Integer> orderIdSet = new HashSet<>();
                    BigDecimal orderTotalPrice = BigDecimal.ZERO;
                    BigDecimal brokerageTotalPrice = BigDecimal.ZERO;
                    for (BcxPerformanceReport report : reportList) {
                        orderIdSet.add(report.getOrderId());
                        orderTotalPrice = orderTotalPrice.add(report.getPayPrice());
                        // Brokerage of reports whose separateAccountStatus is non-zero is left out
                        // of the bill total. Reports with brokerage 10 (status 0), 4 (null) and 6
                        // (status 1) give a total of 14.
                        if (report.getSeparateAccountStatus() == null  || report.getSeparateAccountStatus() == 0) {
                            brokerageTotalPrice = brokerageTotalPrice.add(report.getBrokeragePrice());
                        }
                        // 绑定业绩报表和账单
                        report.setSettleBillId(billId);
                    }
                    // 创建账单
                    bcxSettleBillList.add(this.createBcxSettleBill(billId, belongId, belongType, null, billPeriod,
                            orderIdSet.size(), orderTotalPrice, brokerageTotalPrice, now));

                    // A group holds one belongType by construction, so its first report decides
                    // whether this is a USER_FXS bill that needs USER_FXY sub-bills.
                    if (CollectionUtil.isNotEmpty(reportList) && reportList.get(0).getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()) {
                        // 为分销商订单关联的分销员业绩生成账单
                        List<String> orderNoList = reportList.stream().map(BcxPerformanceReport::getOrderNo).collect(Collectors.toList());
                        // Distributor reports are taken from the reports of this run by the reseller's
                        // order numbers, so the bill id set on them is saved below. They are grouped
                        // by distributor, and each distributor gets one bill.
                        List<BcxPerformanceReport> fxyReportList = performanceReportList.stream()
                                .filter(report -> report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue() && orderNoList.contains(report.getOrderNo()))
                                .collect(Collectors.toList());
                        // Each USER_FXY owner on these orders gets one sub-bill under this
                        // USER_FXS bill, however many of its orders it appears on.
                        Map<Long, List<BcxPerformanceReport>> fxyReportListMap = fxyReportList.stream().collect(Collectors.groupingBy(BcxPerformanceReport::getBelongId));
                        // 循环生成每个分销员的账单
                        for (Map.Entry<Long, List<BcxPerformanceReport>> fxyReportListEntry : fxyReportListMap.entrySet()) {
                            List<BcxPerformanceReport> list = fxyReportListEntry.getValue();
                            Long fxyId = fxyReportListEntry.getKey();
                            log.info("生成belongId：{}，belongType：{}，的账单，账期：{}，业绩报表条数为：{}",
                                    fxyId, BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue(), billPeriod, list.size());
                            // The parent's billId is passed as fxsSettleBillId when this bill is
                            // created, which keeps sub-bills out of the duplicate lookup.
                            Long fxyBillId = snowflake.snowflakeId();
                            Set<Integer> fxyOrderIdSet = new HashSet<>();
                            BigDecimal fxyOrderTotalPrice = BigDecimal.ZERO;
                            BigDecimal fxyBrokerageTotalPrice = BigDecimal.ZERO;
                            for (BcxPerformanceReport report : list) {
                                fxyOrderIdSet.add(report.getOrderId());
                                fxyOrderTotalPrice = fxyOrderTotalPrice.add(report.getPayPrice());
                                // Unlike the standalone total above, a sub-bill adds
                                // brokeragePrice from every report, whatever its
                                // separateAccountStatus.
                                fxyBrokerageTotalPrice = fxyBrokerageTotalPrice.add(report.getBrokeragePrice());
                                // 绑定业绩报表和账单
                                report.setSettleBillId(fxyBillId);
                            }
                            // 创建账单
                            bcxSettleBillList.add(this.createBcxSettleBill(fxyBillId, fxyId, BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue(), billId,
                                    billPeriod, fxyOrderIdSet.size(), fxyOrderTotalPrice, fxyBrokerageTotalPrice, now));
                        }
                    }
                }
                log.info("保存数据");
                // The whole fetched list is written back, so bill ids set on standalone and
                // sub-bill reports are stored in one batch. Reports in skipped groups are written
                // with their values unchanged.
                bcxPerformanceReportService.updateBatchById(performanceReportList);
                // Parent bills and sub-bills are inserted together in one batch, after all ids
                // have been assigned.
                this.saveBatch(bcxSettleBillList);
            } else {
                log.info("账期：{}，业绩报表为空，不需要生成业绩账单", billPeriod);
            }
            log.info("生成业绩账单完成，账单结束时间：{}", endTime);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成业绩账单异常，{}", e.getMessage(), e);
            // Any failure, including lookup or parse errors, is rethrown as CrmebException with
            // the original message appended, so callers see one exception type.
            throw new CrmebException(CommonResultCode.ERROR.setMessage("生成业绩账单异常:" + e.getMessage()));
        } finally {
            // Runs on success and failure alike once the lock is held, so the lock is always
            // handed to RedisUtil for release.
            RedisUtil.unlockAfterTransaction(lock);
            log.info("生成业绩账单，lockKey：{}，解锁", lockKey);
        }
        log.info("==================生成业绩账单完成==================");
    }

    /**
     * Builds a bill in WAIT_SETTLED state with a zero settled total. fxsSettleBillId is null for
     * standalone bills and holds the parent bill id for USER_FXY sub-bills.
     */
    private BcxSettleBill createBcxSettleBill(Long id, Long belongId, Integer belongType, Long fxsSettleBillId, String billPeriod, int orderCount, BigDecimal orderTotalPrice, BigDecimal brokerageTotalPrice, Date now) {
        BcxSettleBill bill = new BcxSettleBill();
        bill.setId(id);
        bill.setBelongId(belongId);
        bill.setBelongType(belongType);
        bill.setFxsSettleBillId(fxsSettleBillId);
        bill.setBillPeriod(billPeriod);
        bill.setOrderCount(orderCount);
        bill.setOrderTotalPrice(orderTotalPrice);
        bill.setBrokerageTotalPrice(brokerageTotalPrice);
        bill.setBrokerageSettleTotalPrice(BigDecimal.ZERO);
        bill.setSettleStatus(BcxBillSettleStatusEnum.WAIT_SETTLED.getValue());
        bill.setCreateTime(now);
        bill.setUpdateTime(now);
        return bill;
    }

    /**
     * Looks up the standalone bill for one owner and period, returning null when none exists.
     */
    private BcxSettleBill findByBelongIdAndBillPeriod(Long belongId, Integer belongType, String billPeriod) {
        QueryWrapper<BcxSettleBill> queryWrapper = Wrappers.query();
        queryWrapper.eq("belong_id", belongId);
        queryWrapper.eq("belong_type", belongType);
        queryWrapper.eq("bill_period", billPeriod);
        // 分销员在分销商账单下的子账单不算，分销员可另有一张单独的账单
        queryWrapper.isNull("fxs_settle_bill_id");

        return this.getOne(queryWrapper);
    }

    /**
     * Copies the bill's fields onto the response, then fills settleName from the owner record
     * picked by belongType. CHANNEL, USER_FXS and USER_FXY use the user's real name; the two
     * department types use the department or member name.
     */
    @Override
    public BcxSettleBillDetailResponse findId(Long id) {
        BcxSettleBillDetailResponse result = new BcxSettleBillDetailResponse();
        BcxSettleBill bcxSettleBill = this.getById(id);
        // A missing id is treated as an error rather than returning an empty response.
        if (bcxSettleBill == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("账单不存在"));
        }
        BeanUtil.copyProperties(bcxSettleBill, result);
        int belongType = bcxSettleBill.getBelongType();
        Long belongId = bcxSettleBill.getBelongId();
        if (belongType == BcxPerformanceReportBelongTypeEnum.CHANNEL.getValue()
                || belongType == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue()
                || belongType == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue()
        ) {
            User user = userService.getById(belongId);
            // An unknown owner, or a belongType outside these branches, leaves settleName
            // untouched instead of failing.
            if (user != null) {
                result.setSettleName(user.getRealName());
            }
        } else if (belongType == BcxPerformanceReportBelongTypeEnum.DEPARTMENT.getValue()) {
            BcxDepartment department = bcxDepartmentService.getById(belongId);
            if (department != null) {
                result.setSettleName(department.getName());
            }
        } else if (belongType == BcxPerformanceReportBelongTypeEnum.DEPARTMENT_MEMBER.getValue()) {
            BcxDepartmentMember departmentMember = bcxDepartmentMemberService.getById(belongId);
            if (departmentMember != null) {
                result.setSettleName(departmentMember.getName());
            }
        }

        return result;
    }

    /**
     * 业绩账单分页列表
     *
     * @param request          查询参数
     * @param pageParamRequest 分页参数
     */
    @Override
    public PageInfo<BcxSettleBillResponse> getPage(BcxSettleBillSearchRequest request, PageParamRequest pageParamRequest) throws ParseException {
        // This empty page is returned as is when searchType is null or outside 1 to 6.
        Page<BcxSettleBill> page = new Page<>(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxSettleBillResponse> list = new ArrayList<>();
        if (request.getSearchType() != null && request.getSearchType() >= 1 && request.getSearchType() <= 6) {
            HashMap<String, Object> map = this.getSearchParamMap(request);
            // startPage pages only the next query, so it follows the search map's lookups.
            page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
            // Each searchType picks a separate DAO query with the same filter map: 1 channel, 2
            // department, 3 department member, 4 USER_FXS, 5 USER_FXY and 6 user listings.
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
        return CommonPage.copyPageInfo(page, list);
    }

    /**
     * 获取账单统计数据
     */
    @Override
    public BcxSettleBillStatisticsResponse statistics(BcxSettleBillSearchRequest request) throws ParseException {
        BcxSettleBillStatisticsResponse response = new BcxSettleBillStatisticsResponse();
        // Unlike getPage there is no range check. A searchType outside 1 to 6 still builds the
        // filter map but returns the empty response created above.
        if (request.getSearchType() != null) {
            HashMap<String, Object> map = this.getSearchParamMap(request);
            if (request.getSearchType() == 1) {
                // Each count query gets the same map that the matching list query in getPage
                // receives.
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
     * Builds the shared filter map. Only non-null or non-blank inputs become keys, so absent
     * criteria leave no entry in the map.
     */
    private HashMap<String, Object> getSearchParamMap(BcxSettleBillSearchRequest request) throws ParseException {
        HashMap<String, Object> map = CollUtil.newHashMap();
        if (ObjectUtil.isNotNull(request.getBillPeriodStart())) {
            // A yyyy-MM period becomes the first instant of that month by appending "-01 00:00:00"
            // and parsing. Any other input format raises ParseException to the caller.
            map.put("billPeriodStart", DateUtils.parseDate(request.getBillPeriodStart().concat("-01 00:00:00"), "yyyy-MM-dd HH:mm:ss"));
        }
        if (ObjectUtil.isNotNull(request.getBillPeriodEnd())) {
            map.put("billPeriodEnd", DateUtils.parseDate(request.getBillPeriodEnd().concat("-01 00:00:00"), "yyyy-MM-dd HH:mm:ss"));
        }
        if (ObjectUtil.isNotNull(request.getUserId())) {
            map.put("userId", request.getUserId());
        }
        if (ObjectUtil.isNotNull(request.getSpreadUid())) {
            map.put("spreadUid", request.getSpreadUid());
        }
        if (ObjectUtil.isNotNull(request.getSettleStatus())) {
            map.put("settleStatus", request.getSettleStatus());
        }

        if (StrUtil.isNotBlank(request.getName())) {
            map.put("name", request.getName());
        }
        // Only searchType 2 and 3 resolve bcxId; for other types it is ignored.
        if (request.getSearchType() == 2) {
            if (StringUtils.isNotBlank(request.getBcxId())) {
                BcxDepartment department = bcxDepartmentService.findByBcxId(request.getBcxId());
                if (department != null) {
                    map.put("departmentId", department.getId());
                } else {
                    // When bcxId matches no department, -1 is put instead of leaving the key out,
                    // so the filter stays in the map rather than being dropped.
                    map.put("departmentId", -1);
                }
            }
        } else if (request.getSearchType() == 3) {
            // For searchType 3, bcxId is tried as a department first and only then as a member. A
            // department match sets departmentId and never departmentMemberId.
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

    /**
     * 获取结算信息
     * @param request 参数
     */
    @Override
    public BcxSettleBillInfoResponse getSettleInfo(BcxBillGenerateSettleRequest request) {
        // Without this check, the else branch of getSettleReportList would select every waiting
        // non-USER_FXY report.
        if (CollectionUtil.isEmpty(request.getSettleBillIdList()) && request.getSettleBillId() == null && CollectionUtil.isEmpty(request.getPerformanceReportIdList())) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("请选择要结算的账单或业绩报表"));
        }
        // 查询要结算的业绩报表
        List<BcxPerformanceReport> performanceReportList = this.getSettleReportList(request);
        // 获取结算信息
        BcxSettleBillInfoResponse response = this.getBcxBillSettleInfoResponse(performanceReportList);

        return response;
    }

    /**
     * 根据账单或业绩报表生成结算单
     */
    @Override
    @Transactional
    public Boolean generateSettle(BcxBillGenerateSettleRequest request) {
        log.info("==================生成结算单==================");
        log.info("生成结算单,参数：{}", JSONObject.toJSONString(request));
        // This key differs from the bill-generation key, so settle creation and bill generation
        // can run at the same time, but two settle runs cannot.
        String lockKey = "BCX_SETTLE_BILL_GENERATE_SETTLE";
        log.info("生成结算单， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        lock.lock();
        log.info("取到锁");
        try {
            // Same guard as getSettleInfo. Because it is thrown inside the try, the catch below
            // rewraps it with the prefix added.
            if (CollectionUtil.isEmpty(request.getSettleBillIdList()) && request.getSettleBillId() == null && CollectionUtil.isEmpty(request.getPerformanceReportIdList())) {
                throw new CrmebException(CommonResultCode.ERROR.setMessage("请选择要生成结算单的账单或业绩报表"));
            }
            Date now = new Date();
            // 查询要结算的业绩报表
            List<BcxPerformanceReport> performanceReportList = this.getSettleReportList(request);
            if (CollectionUtil.isNotEmpty(performanceReportList)) {
                // USER_FXY reports are settled only as children of a USER_FXS settle below, so a
                // selection that contains one is rejected as a whole.
                if (performanceReportList.stream().anyMatch(report -> report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue())) {
                    throw new CrmebException(CommonResultCode.ERROR.setMessage("选择要生成结算单包含分销员的账单或业绩报表，请重新选择"));
                }

                log.info("要生成结算单的业绩报表数量：{}", performanceReportList.size());
                // 根据账单id分组
                Map<Long, List<BcxPerformanceReport>> reportListMap = performanceReportList.stream().collect(Collectors.groupingBy(BcxPerformanceReport::getSettleBillId));
                log.info("要生成结算单的账单数量：{}", reportListMap.size());
                // 获取最后一个结算单，用于计算下一个结算单号序号
                BcxSettle lastNoSettle = bcxSettleService.getLastNoSettle();
                int settleNoNum = 1;
                if (lastNoSettle != null) {
                    int length = lastNoSettle.getSettleNo().length();
                    // The last five characters of the latest settle number are its sequence. A
                    // number ending in 00041 gives 42 here, which is formatted as 00042 below;
                    // with no earlier settle the sequence starts at 1.
                    settleNoNum = Integer.parseInt(lastNoSettle.getSettleNo().substring(length - 5, length)) + 1;
                }
                // Pads to at least five digits, matching the five characters read back above.
                DecimalFormat settleNoFormat = new DecimalFormat("00000");
                // 循环生成每个账单的结算单
                for (Map.Entry<Long, List<BcxPerformanceReport>> reportListEntry : reportListMap.entrySet()) {
                    // Each number joins the service's prefix with the running counter. The counter
                    // advances only after a settle is created, so numbers follow loop order.
                    String settleNo = bcxSettleService.getSettleNoPrefix().concat(settleNoFormat.format(settleNoNum));
                    Long settleId = snowflake.snowflakeId();
                    Long settleBillId = reportListEntry.getKey();
                    List<BcxPerformanceReport> reportList = reportListEntry.getValue();
                    log.info("========================");
                    log.info("要生成结算单的账单id：{}，业绩报表数量：{}", settleBillId, reportList.size());
                    // 设置业绩报表状态
                    for (BcxPerformanceReport report : reportList) {
                        // Reports move to SETTLING and carry the new settleId; the settle row with
                        // that id is created just below.
                        report.setSettleStatus(BcxReportSettleStatusEnum.SETTLING.getValue());
                        report.setSettleId(settleId);
                        report.setUpdateTime(now);
                        log.info("修改业绩报表id：{}，结算状态：{}", report.getId().toString(), BcxReportSettleStatusEnum.SETTLING.getName());
                    }
                    // Totals cover only this bill's reports, so each settle carries its own counts
                    // and amounts.
                    BcxSettleBillInfoResponse response = this.getBcxBillSettleInfoResponse(reportList);

                    // 结算金额如果小于0，直接抛出异常
                    if (response.getSettleTotalPrice().compareTo(BigDecimal.ZERO) < 0) {
                        // A negative total aborts the whole run: the catch below rewraps the
                        // exception and no later bill is processed.
                        throw new CrmebException(CommonResultCode.ERROR.setMessage("结算金额必须大于等于0"));
                    }

                    // The bill is reloaded by id because reports carry only its id. The settle is
                    // then created with a null parent, whereas the child settles below receive the
                    // parent settleId in that position.
                    BcxSettleBill settleBill = this.getById(settleBillId);
                    // 创建结算单
                    bcxSettleService.generateSettle(settleBill, settleId, null, settleNo, response, now);
                    // 保存业绩报表
                    bcxPerformanceReportService.updateBatchById(reportList);
                    // Reports are saved only after their settle exists; the counter then moves on
                    // for the next number.
                    settleNoNum++;
                    log.info("========================");
                    // Only a USER_FXS bill has linked USER_FXY sub-bills, so only it leads to
                    // child settles.
                    if (CollectionUtil.isNotEmpty(reportList) && reportList.get(0).getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()) {
                        // 为分销商订单关联的分销员业绩生成结算单
                        List<String> orderNoList = reportList.stream().map(BcxPerformanceReport::getOrderNo).collect(Collectors.toList());
                        // These USER_FXY reports are loaded fresh by order number, because
                        // getSettleReportList excludes that owner type. Only those still
                        // WAIT_SETTLED come back.
                        List<BcxPerformanceReport> fxyReportList = this.getFxyReportListByOrderNo(orderNoList);
                        // Grouping by settleBillId gives one child settle per USER_FXY bill these
                        // reports are bound to.
                        Map<Long, List<BcxPerformanceReport>> fxyReportListMap = fxyReportList.stream().collect(Collectors.groupingBy(BcxPerformanceReport::getSettleBillId));
                        // 循环生成每个分销员账单的结算单
                        for (Map.Entry<Long, List<BcxPerformanceReport>> fxyReportListEntry : fxyReportListMap.entrySet()) {
                            String fxySettleNo = bcxSettleService.getSettleNoPrefix().concat(settleNoFormat.format(settleNoNum));
                            Long fxySettleId = snowflake.snowflakeId();
                            Long fxySettleBillId = fxyReportListEntry.getKey();
                            List<BcxPerformanceReport> list = fxyReportListEntry.getValue();
                            log.info("========================");
                            log.info("要生成结算单的账单id：{}，业绩报表数量：{}", fxySettleBillId, list.size());
                            // 设置业绩报表状态
                            for (BcxPerformanceReport report : list) {
                                report.setSettleStatus(BcxReportSettleStatusEnum.SETTLING.getValue());
                                report.setSettleId(fxySettleId);
                                report.setUpdateTime(now);
                                log.info("修改业绩报表id：{}，结算状态：{}", report.getId().toString(), BcxReportSettleStatusEnum.SETTLING.getName());
                            }
                            BcxSettleBillInfoResponse billInfoResponse = this.getBcxBillSettleInfoResponse(list);
                            // 结算金额如果小于0，直接抛出异常
                            if (billInfoResponse.getSettleTotalPrice().compareTo(BigDecimal.ZERO) < 0) {
                                throw new CrmebException(CommonResultCode.ERROR.setMessage("结算金额必须大于等于0"));
                            }
                            // 创建分销员结算单
                            BcxSettleBill fxySettleBill = this.getById(fxySettleBillId);
                            // settleId links this child to the parent settle created above.
                            bcxSettleService.generateSettle(fxySettleBill, fxySettleId, settleId, fxySettleNo, billInfoResponse, now);
                            // 保存业绩报表
                            bcxPerformanceReportService.updateBatchById(list);
                            // The counter is shared: a parent numbered 00042 with two children
                            // gives them 00043 and 00044, and the next parent gets 00045.
                            settleNoNum++;
                            log.info("========================");
                        }
                    }
                }
            } else {
                log.info("无结算的业绩报表");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成结算单异常，{}", e.getMessage(), e);
            throw new CrmebException(CommonResultCode.ERROR.setMessage("生成结算单异常:" + e.getMessage()));
        } finally {
            RedisUtil.unlockAfterTransaction(lock);
            log.info("生成结算单，lockKey：{}，解锁", lockKey);
        }
        log.info("==================生成结算单完成==================");
        // Returns true only on success; every failure surfaces as an exception from the catch
        // above.
        return true;
    }

    /**
     * 获取结算的业绩报表
     */
    private List<BcxPerformanceReport> getSettleReportList(BcxBillGenerateSettleRequest request) {
        // Builds the report query from the request. settleBillIdList wins when present, and the
        // other two selectors are then ignored.
        List<BcxPerformanceReport> performanceReportList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(request.getSettleBillIdList())) {
            QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
            queryWrapper.in("settle_bill_id", request.getSettleBillIdList());
            queryWrapper.eq("settle_status", BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
            queryWrapper.ne("belong_type", BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue());
            performanceReportList = bcxPerformanceReportService.list(queryWrapper);
        } else {
            // Here the id list and the single bill id are combined with AND, so a report must
            // match both when both are given.
            QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
            if (CollectionUtil.isNotEmpty(request.getPerformanceReportIdList())) {
                queryWrapper.in("id", request.getPerformanceReportIdList());
            }
            if (request.getSettleBillId() != null) {
                queryWrapper.eq("settle_bill_id", request.getSettleBillId());
            }
            // Both branches keep only WAIT_SETTLED reports and drop USER_FXY ones, which are
            // reached only through their USER_FXS orders.
            queryWrapper.eq("settle_status", BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
            queryWrapper.ne("belong_type", BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue());
            performanceReportList = bcxPerformanceReportService.list(queryWrapper);
        }

        return performanceReportList;
    }

    /**
     * 统计业绩报表的结算信息
     */
    private BcxSettleBillInfoResponse getBcxBillSettleInfoResponse(List<BcxPerformanceReport> performanceReportList) {
        // Summarises a report list. An empty or null list yields all-zero counts and amounts
        // rather than nulls.
        BcxSettleBillInfoResponse response = new BcxSettleBillInfoResponse();
        if (CollectionUtil.isNotEmpty(performanceReportList)) {
            Set<Long> settleBillIdSet = new HashSet<>();
            int settleReportCount = 0; // 业绩报表数量
            Set<Integer> settleOrderIdSet = new HashSet<>();
            BigDecimal payTotalPrice = BigDecimal.ZERO; // 订单支付金额
            BigDecimal settleTotalPrice = BigDecimal.ZERO; // 本次结算佣金金额
            BigDecimal settledPrice = BigDecimal.ZERO; // 已经分账佣金金额

            for (BcxPerformanceReport report : performanceReportList) {
                // settleCount is the number of distinct bills the reports belong to, not the
                // number of reports.
                settleBillIdSet.add(report.getSettleBillId());
                settleReportCount++;
                settleOrderIdSet.add(report.getOrderId());
                payTotalPrice = payTotalPrice.add(report.getPayPrice());
                // USER_FXS reports add brokeragePriceTotal and others add brokeragePrice, while
                // the split part always uses brokeragePrice. A USER_FXS report with total 10 and
                // brokeragePrice 6 at status 1, plus another report of 4 at status 0, gives 14
                // settled in all, 6 split and 8 not split.
                if (report.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue().intValue()) {
                    settleTotalPrice = settleTotalPrice.add(report.getBrokeragePriceTotal());
                } else {
                    settleTotalPrice = settleTotalPrice.add(report.getBrokeragePrice());
                }
                if (report.getSeparateAccountStatus() != null && report.getSeparateAccountStatus() == 1) {
                    settledPrice = settledPrice.add(report.getBrokeragePrice());
                }
            }
            response.setSettleCount(settleBillIdSet.size());
            response.setSettleReportCount(settleReportCount);
            response.setSettleOrderCount(settleOrderIdSet.size());
            response.setPayTotalPrice(payTotalPrice);
            response.setSettleTotalPrice(settleTotalPrice);
            response.setSettledPrice(settledPrice);
            response.setNotSettledPrice(settleTotalPrice.subtract(settledPrice));
        } else {
            response.setSettleCount(0);
            response.setSettleReportCount(0);
            response.setSettleOrderCount(0);
            response.setPayTotalPrice(BigDecimal.ZERO);
            response.setSettleTotalPrice(BigDecimal.ZERO);
            response.setSettledPrice(BigDecimal.ZERO);
            response.setNotSettledPrice(BigDecimal.ZERO);
        }

        return response;
    }

    /**
     * 根据订单号获取分销员的待结算的业绩报表
     * @param orderNoList 订单号
     */
    private List<BcxPerformanceReport> getFxyReportListByOrderNo(List<String> orderNoList) {
        // The caller passes the order numbers of a non-empty USER_FXS report group, so the IN list
        // is never empty.
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.in("order_no", orderNoList);
        queryWrapper.eq("settle_status", BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
        queryWrapper.eq("belong_type", BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue());

        return bcxPerformanceReportService.list(queryWrapper);
    }
}
