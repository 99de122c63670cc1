/*
 * Manages commission settlement records: it creates them from settlement bills, looks them up and
 * pages them by owner kind, totals a selection, pays them out and cancels them. generateSettle
 * saves a record in the wait-settled state and registers it as an invoice source. doSettle then
 * marks the record and its performance reports settled, adds the amount to the parent bill, sets
 * the bill to fully or partly settled and, for the wallet pay way, transfers the money. cancel
 * reverts an unsettled record's reports, removes its invoice source and deletes it. doSettle and
 * cancel lock the same per-settlement Redisson key. Every wallet call reads the "pay_channel"
 * system config to pick the payment channel.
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
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.enums.BcxBillSettleStatusEnum;
import com.alneza.common.enums.BcxPerformanceReportBelongTypeEnum;
import com.alneza.common.enums.BcxPerformanceReportPayWayEnum;
import com.alneza.common.enums.BcxReportSettleStatusEnum;
import com.alneza.common.enums.BcxSettleStatusEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxDoSettleRequest;
import com.alneza.common.request.BcxSettleSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxSettleBillInfoResponse;
import com.alneza.common.response.BcxSettleDetailResponse;
import com.alneza.common.response.BcxSettleInfoResponse;
import com.alneza.common.response.BcxSettleResponse;
import com.alneza.common.response.BcxSettleStatisticsResponse;
import com.alneza.common.result.CommonResultCode;
import com.alneza.common.utils.CrmebDateUtil;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.common.vo.DateLimitUtilVo;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.BcxSettleDao;
import com.alneza.service.factory.PaymentFactory;
import com.alneza.service.service.BcxDepartmentMemberService;
import com.alneza.service.service.BcxDepartmentService;
import com.alneza.service.service.BcxPerformanceReportService;
import com.alneza.service.service.BcxSettleBillService;
import com.alneza.service.service.BcxSettleService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxFapiaoSourceService;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * MyBatis-Plus ServiceImpl supplies getById, save, list, getOne, updateById and removeById on
 * BcxSettle rows through BcxSettleDao. The injected dao field is used only for the custom list and
 * count queries.
 */
@Service
public class BcxSettleServiceImpl extends ServiceImpl<BcxSettleDao, BcxSettle> implements BcxSettleService {

    private static final Logger log = LoggerFactory.getLogger(BcxSettleServiceImpl.class);

    @Resource
    private BcxSettleDao dao;

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    @Lazy
    private BcxSettleBillService bcxSettleBillService;

    @Autowired
    @Lazy
    private BcxPerformanceReportService bcxPerformanceReportService;

    @Autowired
    private BcxDepartmentService bcxDepartmentService;

    @Autowired
    private BcxDepartmentMemberService bcxDepartmentMemberService;

    @Autowired
    private UserService userService;

    @Autowired
    private BcxFapiaoSourceService bcxFapiaoSourceService;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private PaymentFactory paymentFactory;

    /**
     * getSettleNoPrefix appends today's date as eight digits of year, month and day to this
     * constant, so settlement numbers created on the same day share one prefix.
     */
    private static final String SETTLE_NO_PREFIX = "FXJS";

    /**
     * Copies the stored record into the response and then fills settleName according to
     * belongType. Channel, FXS and FXY owners are users, so their real name is used. Departments
     * and department members use their own name. For any other type, or when the owner row is
     * missing, settleName is left as the copy produced it.
     */
    @Override
    public BcxSettleDetailResponse findId(Long id) {
        BcxSettleDetailResponse result = new BcxSettleDetailResponse();
        BcxSettle bcxSettle = this.getById(id);
        if (bcxSettle == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("结算单不存在"));
        }
        BeanUtil.copyProperties(bcxSettle, result);
        int belongType = bcxSettle.getBelongType();
        Long belongId = bcxSettle.getBelongId();
        // Channel, FXS and FXY settlements all store a user id in belongId, so these three types
        // share one user lookup.
        if (belongType == BcxPerformanceReportBelongTypeEnum.CHANNEL.getValue()
                || belongType == BcxPerformanceReportBelongTypeEnum.USER_FXS.getValue()
                || belongType == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue()) {
            User user = userService.getById(belongId);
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

    @Override
    public PageInfo<BcxSettleResponse> getPage(BcxSettleSearchRequest request, PageParamRequest pageParamRequest) throws ParseException {
        // startPage applies to the next query the dao runs, so it must stay directly before the
        // selects below. A missing or unlisted search type starts no page and returns an empty page.
        Page<BcxSettle> page = new Page<>(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxSettleResponse> list = new ArrayList<>();
        // Only search types 1 to 6 are valid. The range is checked before getSearchParamMap runs,
        // and that method unboxes searchType, so a null value must never reach it.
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
        // The page object from PageHelper carries the paging data from the intercepted query, and
        // CommonPage.copyPageInfo pairs it with the mapped response list.
        return CommonPage.copyPageInfo(page, list);
    }

    @Override
    public BcxSettleStatisticsResponse statistics(BcxSettleSearchRequest request) throws ParseException {
        BcxSettleStatisticsResponse response = new BcxSettleStatisticsResponse();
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
     * Builds the named parameters for the dao's list and count queries. A key is added only when
     * its filter is present, so an absent filter simply leaves the key out of the map.
     * getSearchParamMap throws ParseException when a bill period does not match the expected
     * year-month form.
     */
    private HashMap<String, Object> getSearchParamMap(BcxSettleSearchRequest request) throws ParseException {
        HashMap<String, Object> map = CollUtil.newHashMap();
        if (ObjectUtil.isNotNull(request.getBillPeriodStart())) {
            // The bill period arrives as a year-month string such as "YYYY-MM". Appending "-01
            // 00:00:00" turns it into midnight on the first day of that month, which is then
            // parsed with the full pattern.
            map.put("billPeriodStart", DateUtils.parseDate(request.getBillPeriodStart().concat("-01 00:00:00"), "yyyy-MM-dd HH:mm:ss"));
        }
        if (ObjectUtil.isNotNull(request.getBillPeriodEnd())) {
            map.put("billPeriodEnd", DateUtils.parseDate(request.getBillPeriodEnd().concat("-01 00:00:00"), "yyyy-MM-dd HH:mm:ss"));
        }
        if (ObjectUtil.isNotNull(request.getSettleStatus())) {
            map.put("settleStatus", request.getSettleStatus());
        }
        if (ObjectUtil.isNotNull(request.getUploadAttachments())) {
            map.put("uploadAttachments", request.getUploadAttachments());
        }
        if (StrUtil.isNotBlank(request.getName())) {
            map.put("name", request.getName());
        }
        if (StrUtil.isNotBlank(request.getDateLimit())) {
            // CrmebDateUtil turns the dateLimit text into a start and end time, and these bound
            // the settle time.
            DateLimitUtilVo dateLimitUtilVo = CrmebDateUtil.getDateLimit(request.getDateLimit());
            map.put("settleTimeStart", dateLimitUtilVo.getStartTime());
            map.put("settleTimeEnd", dateLimitUtilVo.getEndTime());
        }
        if (StrUtil.isNotBlank(request.getSettleNo())) {
            map.put("settleNo", request.getSettleNo());
        }

        if (ObjectUtil.isNotNull(request.getUserId())) {
            map.put("userId", request.getUserId());
        }

        if (ObjectUtil.isNotNull(request.getSpreadUid())) {
            map.put("spreadUid", request.getSpreadUid());
        }

        // searchType is unboxed here. Both callers check that it is non-null before calling this
        // method.
        if (request.getSearchType() == 2) {
            if (StringUtils.isNotBlank(request.getBcxId())) {
                BcxDepartment department = bcxDepartmentService.findByBcxId(request.getBcxId());
                if (department != null) {
                    map.put("departmentId", department.getId());
                } else {
                    // When bcxId matches no department, -1 is sent instead of leaving the key out,
                    // so the department filter stays in place rather than being dropped.
                    map.put("departmentId", -1);
                }
            }
        } else if (request.getSearchType() == 3) {
            // For member searches, bcxId is tried first as a department id, which filters by that
            // department. Only if that fails is it tried as a member id. If neither matches, -1 is
            // set as the member filter.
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
     * The caller supplies the record id, the settlement number and the FXS settlement id, and the
     * amounts come from the bill info response. payTotalPrice becomes totalPrice, settleTotalPrice
     * becomes brokerageTotalPrice, and settledPrice and notSettledPrice fill the matching
     * brokerage fields. New records always start as WAIT_SETTLED.
     */
    @Override
    public void generateSettle(BcxSettleBill settleBill, Long settleId, Long fxsSettleId, String settleNo, BcxSettleBillInfoResponse bcxSettleBillInfoResponse, Date now) {

        BcxSettle bcxSettle = new BcxSettle();
        bcxSettle.setId(settleId);
        bcxSettle.setSettleBillId(settleBill.getId());
        bcxSettle.setBelongId(settleBill.getBelongId());
        bcxSettle.setFxsSettleId(fxsSettleId);
        bcxSettle.setBelongType(settleBill.getBelongType());
        bcxSettle.setBillPeriod(settleBill.getBillPeriod());
        bcxSettle.setSettleNo(settleNo);
        bcxSettle.setReportCount(bcxSettleBillInfoResponse.getSettleReportCount());
        bcxSettle.setTotalPrice(bcxSettleBillInfoResponse.getPayTotalPrice());
        bcxSettle.setBrokerageTotalPrice(bcxSettleBillInfoResponse.getSettleTotalPrice());
        bcxSettle.setBrokerageSettledPrice(bcxSettleBillInfoResponse.getSettledPrice());
        bcxSettle.setBrokerageNotSettledPrice(bcxSettleBillInfoResponse.getNotSettledPrice());
        bcxSettle.setSettleStatus(BcxSettleStatusEnum.WAIT_SETTLED.getValue());
        bcxSettle.setCreateTime(now);
        bcxSettle.setUpdateTime(now);

        // The record is saved before the invoice source is registered, so saveSourceFromBrokerage
        // receives the same object with all its fields set.
        this.save(bcxSettle);

        //更新代开发票的结算来源
        bcxFapiaoSourceService.saveSourceFromBrokerage(bcxSettle);
    }

    /**
     * 获取当天最后的结算单
     */
    @Override
    public BcxSettle getLastNoSettle() {
        // This matches settlement numbers carrying today's prefix and returns the newest by create
        // time, or null when none exist today. Settlements made in one call share their create time,
        // so the highest number decides among them. With false, getOne does not throw when several
        // rows match.
        QueryWrapper<BcxSettle> queryWrapper = Wrappers.query();
        queryWrapper.likeRight("settle_no", getSettleNoPrefix());
        queryWrapper.orderByDesc("create_time");
        queryWrapper.orderByDesc("settle_no");
        BcxSettle bcxSettle = getOne(queryWrapper, false);
        return bcxSettle;
    }

    /**
     * 获取结算单编号前缀
     */
    @Override
    public String getSettleNoPrefix() {
        // The date comes from the server clock when the call is made. A call just after midnight
        // therefore gets the next day's prefix.
        return SETTLE_NO_PREFIX.concat(DateUtils.getDate("yyyyMMdd"));
    }

    /**
     * Loads the requested settlements and sums them for display. It changes nothing and takes no
     * lock.
     */
    @Override
    public BcxSettleInfoResponse getSettleInfo(BcxDoSettleRequest request) {
        List<BcxSettle> settleList = getByBcxDoSettleRequest(request);
        BcxSettleInfoResponse response = getBcxSettleInfoResponse(settleList);
        return response;
    }

    private List<BcxSettle> getByBcxDoSettleRequest(BcxDoSettleRequest request) {
        QueryWrapper<BcxSettle> queryWrapper = Wrappers.query();
        // Matches the ids in settleIdList. Ids that match no row are simply missing from the
        // result.
        queryWrapper.in("id", request.getSettleIdList());
        return this.list(queryWrapper);
    }

    /**
     * Sums report counts, pay totals and brokerage totals over the list. For example, settlements
     * with 3 and 2 reports, totals 100.00 and 50.00, and brokerage 10.00 and 5.00 give settleCount
     * 2, settleReportCount 5, payTotalPrice 150.00 and settleTotalPrice 15.00. An empty or null
     * list returns a response with no fields set.
     */
    private BcxSettleInfoResponse getBcxSettleInfoResponse(List<BcxSettle> settleList) {
        BcxSettleInfoResponse response = new BcxSettleInfoResponse();
        if (CollectionUtil.isNotEmpty(settleList)) {
            int settleReportCount = 0;
            Set<String> billNoSet = new HashSet<>();
            BigDecimal payTotalPrice = BigDecimal.ZERO;
            BigDecimal settleTotalPrice = BigDecimal.ZERO;
            for (BcxSettle bcxSettle : settleList) {
                settleReportCount += bcxSettle.getReportCount();
                payTotalPrice = payTotalPrice.add(bcxSettle.getTotalPrice());
                settleTotalPrice = settleTotalPrice.add(bcxSettle.getBrokerageTotalPrice());
            }
            response.setSettleCount(settleList.size());
            response.setSettleReportCount(settleReportCount);
            response.setPayTotalPrice(payTotalPrice);
            response.setSettleTotalPrice(settleTotalPrice);
        }

        return response;
    }

    @Override
    @Transactional
    public Boolean doSettle(BcxDoSettleRequest request) {
        log.info("==================结算==================");
        log.info("结算参数：{}", JSONObject.toJSONString(request));
        // The pay way is required even when no settlement id matches, because it is checked before
        // anything is loaded.
        if (request.getPayWay() == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("支付方式不能为空"));
        }
        Date now = new Date();
        List<BcxSettle> settleList = getByBcxDoSettleRequest(request);
        if (CollectionUtil.isNotEmpty(settleList)) {
            // The whole batch is checked for FXY settlements before any lock is taken. A single
            // FXY settlement therefore rejects the entire request, and nothing is changed.
            for (BcxSettle bcxSettle : settleList) {
                if (bcxSettle.getBelongType().intValue() == BcxPerformanceReportBelongTypeEnum.USER_FXY.getValue().intValue()) {
                    throw new CrmebException(CommonResultCode.ERROR.setMessage("要结算的结算单中，包含分销员的结算，请重新选择"));
                }
            }
            log.info("要结算的结算单数量：{}", settleList.size());
            // Settlements are handled one at a time inside one transaction. Any failure is
            // rethrown as an unchecked CrmebException, so the changes to settlements handled
            // earlier in the same batch are rolled back too.
            for (BcxSettle bcxSettle : settleList) {
                String lockKey = "BCX_SETTLE_SETTLE_" + bcxSettle.getId().toString();
                log.info("结算， lockKey：{}，取锁中.....", lockKey);
                RLock lock = redissonClient.getLock(lockKey);
                // The lock key is the same one cancel uses, so settling and cancelling the same
                // settlement never overlap. It is held until the transaction has finished; the
                // watchdog's 30-second timeout frees it if this node stops first.
                lock.lock();
                log.info("取到锁");
                try {
                    log.info("========================");
                    // The settlement is re-read under the lock because the batch list was loaded
                    // before locking; the locking read sees the latest committed row, not this
                    // transaction's earlier snapshot. A settlement cancelled (deleted) or settled
                    // by another request in the meantime is skipped rather than paid twice.
                    BcxSettle latestSettle = this.getOne(Wrappers.<BcxSettle>query().eq("id", bcxSettle.getId()).last("for update"));
                    if (latestSettle == null
                            || latestSettle.getSettleStatus().intValue() == BcxSettleStatusEnum.SETTLED.getValue().intValue()) {
                        log.info("结算单的id：{}，不存在或已结算，跳过", bcxSettle.getId());
                        // continue still runs the finally block, so a skipped settlement's lock is
                        // released after the transaction in the same way.
                        continue;
                    }
                    // Reports are linked to a settlement through settle_id. Each one is stamped
                    // with the same time, the SETTLED status and the requested pay way.
                    List<BcxPerformanceReport> reportList = getSettleReportList(bcxSettle.getId());
                    log.info("结算单的id：{}，业绩报表数量：{}", bcxSettle.getId(), reportList.size());
                    log.info("结算金额：{}", bcxSettle.getBrokerageTotalPrice().toPlainString());
                    for (BcxPerformanceReport report : reportList) {
                        //修改业绩报表的结算状态
                        report.setSettleTime(now);
                        report.setSettleStatus(BcxReportSettleStatusEnum.SETTLED.getValue());
                        report.setPayWay(request.getPayWay());
                        report.setUpdateTime(now);
                        log.info("修改业绩报表id：{}，结算状态：{}", report.getId().toString(), BcxReportSettleStatusEnum.SETTLED.getName());
                    }
                    bcxPerformanceReportService.updateBatchById(reportList);
                    //修改账单的结算总额
                    BcxSettleBill settleBill = bcxSettleBillService.getById(bcxSettle.getSettleBillId());
                    // The bill's settled total grows by this settlement's full brokerage total.
                    // For example, a bill with 30.00 already settled and a settlement of 12.50
                    // ends with 42.50.
                    settleBill.setBrokerageSettleTotalPrice(settleBill.getBrokerageSettleTotalPrice().add(bcxSettle.getBrokerageTotalPrice()));
                    // The bill's reports are read after the batch update in the same transaction,
                    // so this settlement's reports already count as settled. Any other report on
                    // the bill that is not settled makes the bill PART_SETTLED. If the bill has no
                    // reports, allMatch returns true and the bill becomes SETTLED.
                    List<BcxPerformanceReport> billReportList = getSettleBillReportList(settleBill.getId());
                    boolean allSettled = billReportList.stream().allMatch(billReport -> billReport.getSettleStatus().intValue() == BcxReportSettleStatusEnum.SETTLED.getValue().intValue());
                    if (allSettled) {
                        //修改账单结算状态：已结算
                        settleBill.setSettleStatus(BcxBillSettleStatusEnum.SETTLED.getValue());
                    } else {
                        //修改账单结算状态：部分结算
                        settleBill.setSettleStatus(BcxBillSettleStatusEnum.PART_SETTLED.getValue());
                    }
                    settleBill.setUpdateTime(now);
                    bcxSettleBillService.updateById(settleBill);

                    //修改当前结算单结算状态和支付方式
                    bcxSettle.setSettleStatus(BcxSettleStatusEnum.SETTLED.getValue());
                    bcxSettle.setPayWay(request.getPayWay());
                    bcxSettle.setSettleTime(now);
                    bcxSettle.setUpdateTime(now);
                    this.updateById(bcxSettle);

                    //执行支付
                    if (request.getPayWay().intValue() == BcxPerformanceReportPayWayEnum.PURSE.getValue().intValue()) {
                        try {
                            log.info("企业钱包支付");
                            settlePayWithPurse(bcxSettle);
                        } catch (Exception e) {
                            log.error("企业钱包支付失败：{}", e.getMessage(), e);
                            throw e;
                        }
                    } else if (request.getPayWay().intValue() == BcxPerformanceReportPayWayEnum.THIRD_PARTY.getValue().intValue()) {
                        //第三方支付
                    }
                    log.info("========================");

                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("结算异常，{}", e.getMessage(), e);
                    throw new CrmebException(CommonResultCode.ERROR.setMessage("结算异常:" + e.getMessage()));
                } finally {
                    RedisUtil.unlockAfterTransaction(lock);
                    log.info("结算，lockKey：{}，解锁", lockKey);
                }
            }
        } else {
            log.info("无结算的结算单");
        }
        log.info("==================结算完成==================");
        return true;
    }

    /**
     * 企业钱包支付
     */
    private void settlePayWithPurse(BcxSettle bcxSettle) {
        User user = userService.getById(bcxSettle.getBelongId());
        // There is no transfer for a missing or logged-off user. A wallet error below is rethrown,
        // so the settlement is not marked settled.
        if (user != null && !user.getIsLogoff()) {

            String settleDetail = String.format("结算单，id：%s，结算金额：%s",
                    bcxSettle.getId().toString(), bcxSettle.getBrokerageTotalPrice().toPlainString());
            HuifuWalletTransferDto transferDto = new HuifuWalletTransferDto();
            // The transferred amount is brokerageNotSettledPrice, while the comment and goods text
            // show brokerageTotalPrice.
            transferDto.setAmount(bcxSettle.getBrokerageNotSettledPrice().toPlainString())
                    .setBusinessCode("99")
                    .setBusinessPartnerSeq(bcxSettle.getSettleNo())
                    .setComment(settleDetail)
                    .setGoodsName(settleDetail)
                    .setGoodsUnit("元")
                    .setGoodsNumber("1")
                    .setInId(user.getIdentityNo())
                    .setSellFeePriority(1)
                    .setNeedActiveCode("0")
                    .setPlatAmount("0")
                    .setTradeType("03");

            try {
                // The channel service comes from the "pay_channel" config value through
                // PaymentChannel.getByName, and PaymentFactory returns the matching implementation
                // for each call.
                paymentFactory.getPaymentChannel(PaymentChannel.getByName(systemConfigService.getValueByKey("pay_channel")).getService())
                        .platAccountRetailTransfer(transferDto);
            } catch (Exception e) {
                log.error("结算支付-企业钱包-调用钱包解冻出错，{}", e.getMessage(), e);
                throw new CrmebException(CommonResultCode.ERROR.setMessage("企业钱包支付失败:" + e.getMessage()));
            }
        }
    }

    /**
     * 业绩报表直接转账
     *
     * @param report 业绩报表
     */
    @Override
    public boolean settleReportWithPurse(BcxPerformanceReport report) {
        log.info("业绩报表直接转账，业绩报表id：{}，转账金额：{}", report.getId().toString(), report.getBrokeragePrice().toPlainString());
        User user = userService.getById(report.getBelongId());
        if (user != null && !user.getIsLogoff()) {

            String settleDetail = String.format("业绩报表直接转账，业绩报表id：%s，转账金额：%s",
                    report.getId().toString(), report.getBrokeragePrice().toPlainString());
            HuifuWalletTransferDto transferDto = new HuifuWalletTransferDto();
            transferDto.setAmount(report.getBrokeragePrice().toPlainString())
                    .setBusinessCode("99")
                    .setBusinessPartnerSeq(report.getId().toString())
                    .setComment(settleDetail)
                    .setGoodsName(settleDetail)
                    .setGoodsUnit("元")
                    .setGoodsNumber("1")
                    .setInId(user.getIdentityNo())
                    .setSellFeePriority(1)
                    .setNeedActiveCode("0")
                    .setPlatAmount("0")
                    .setTradeType("04");

            try {
                paymentFactory.getPaymentChannel(PaymentChannel.getByName(systemConfigService.getValueByKey("pay_channel")).getService())
                        .platAccountRetailTransfer(transferDto);
                return true;
            } catch (Exception e) {
                log.error("业绩报表直接转账-调用钱包解冻出错，{}", e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * 业绩报表解冻
     *
     * @param report 业绩报表
     */
    @Override
    public void unFrozenReportWithPurse(BcxPerformanceReport report) {
        log.info("业绩报表解冻，业绩报表id：{}，解冻金额：{}", report.getId().toString(), report.getBrokeragePrice().toPlainString());
        User user = userService.getById(report.getBelongId());
        if (user != null && !user.getIsLogoff()) {

            String unFrozenDetail = String.format("业绩报表解冻，业绩报表id：%s，解冻金额：%s",
                    report.getId().toString(), report.getBrokeragePrice().toPlainString());
            HuifuWalletTransferDto transferDto = new HuifuWalletTransferDto();
            transferDto.setAmount(report.getBrokeragePrice().toPlainString())
                    .setBusinessCode("99")
                    .setBusinessPartnerSeq(report.getId().toString())
                    .setComment(unFrozenDetail)
                    .setGoodsName(unFrozenDetail)
                    .setGoodsUnit("元")
                    .setGoodsNumber("1")
                    .setInId(user.getIdentityNo())
                    .setSellFeePriority(1)
                    .setNeedActiveCode("0")
                    .setPlatAmount("0")
                    .setTradeType("05");

            try {
                paymentFactory.getPaymentChannel(PaymentChannel.getByName(systemConfigService.getValueByKey("pay_channel")).getService())
                        .huifuWalletAccountLock(transferDto);
            } catch (Exception e) {
                log.error("业绩报表佣金解冻-调用钱包解冻出错，{}", e.getMessage(), e);
            }
        }
    }

    /**
     * 查询结算单下所有业绩报表
     */
    private List<BcxPerformanceReport> getSettleReportList(Long settleId) {
        // Finds reports through settle_id, which links a report to a settlement. cancel clears
        // this link, so reverted reports are no longer found here.
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.eq("settle_id", settleId);
        return bcxPerformanceReportService.list(queryWrapper);
    }

    /**
     * 查询账单下所有业绩报表
     */
    private List<BcxPerformanceReport> getSettleBillReportList(Long settleBillId) {
        // Finds every report on the bill, whether settled or not, so doSettle can decide between
        // SETTLED and PART_SETTLED.
        QueryWrapper<BcxPerformanceReport> queryWrapper = Wrappers.query();
        queryWrapper.eq("settle_bill_id", settleBillId);
        return bcxPerformanceReportService.list(queryWrapper);
    }

    @Override
    @Transactional
    public Boolean cancel(Long id) {
        log.info("==================撤销结算单==================");
        String lockKey = "BCX_SETTLE_SETTLE_" + id.toString();
        //对该记录加锁，防止多人同时操作出错
        log.info("结算， lockKey：{}，取锁中.....", lockKey);
        RLock lock = redissonClient.getLock(lockKey);
        // This is the same key as doSettle, so a settlement cannot be cancelled while it is being
        // settled.
        lock.lock();
        log.info("取到锁");
        try {
            BcxSettle bcxSettle = this.getById(id);
            if (bcxSettle.getSettleStatus().intValue() == BcxSettleStatusEnum.SETTLED.getValue().intValue()) {
                throw new CrmebException(CommonResultCode.ERROR.setMessage("已结算的结算单不能撤销"));
            }

            //删除来源
            bcxFapiaoSourceService.deleteSourceFromBrokerage(bcxSettle.getSettleNo());

            //修改业绩报表状态
            List<BcxPerformanceReport> reportList = getSettleReportList(bcxSettle.getId());
            // Each report returns to WAIT_SETTLED and loses its settleId, which makes it free to
            // be picked up by a later settlement.
            if (CollectionUtil.isNotEmpty(reportList)) {
                Date now = new Date();
                for (BcxPerformanceReport report : reportList) {
                    report.setSettleStatus(BcxReportSettleStatusEnum.WAIT_SETTLED.getValue());
                    report.setSettleId(null);
                    report.setUpdateTime(now);
                    log.info("修改业绩报表id：{}，结算状态：{}", report.getId().toString(), BcxReportSettleStatusEnum.WAIT_SETTLED.getName());
                }
                bcxPerformanceReportService.updateBatchById(reportList);
            }

            //删除结算单
            this.removeById(id);

        } catch (Exception e) {
            e.printStackTrace();
            log.error("撤销结算单异常，{}", e.getMessage(), e);
            throw new CrmebException(CommonResultCode.ERROR.setMessage("撤销结算单异常:" + e.getMessage()));
        } finally {
            RedisUtil.unlockAfterTransaction(lock);
            log.info("撤销结算单，lockKey：{}，解锁", lockKey);
        }

        log.info("==================撤销结算单完成==================");
        return true;
    }

}
