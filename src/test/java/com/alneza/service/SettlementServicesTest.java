/*
 * Runs the brokerage services in a Spring context against the database. Scene builds a
 * self-contained order with its users, product, department and region-scoped brokerage configs.
 * Each test drives the reports through generation, freezing, refund, billing, settlement and
 * payment, and checks amounts and statuses. The calls run in this order: generateReport makes the
 * reports, waitSettledByFrozen releases them to waiting for settlement, generateSettleBill groups
 * them into monthly bills, generateSettle makes settlements from bills or reports, and doSettle or
 * cancel ends them. Settings are saved before each test, and a user id set in the request
 * attributes is cleared after it; overlapping runs a second call while the first one's transaction
 * is still open.
 */
package com.alneza.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.RandomUtil;
import com.alneza.common.enums.BcxBrokerageConfigBelongTypeEnum;
import com.alneza.common.enums.BrokerageConfigTypeEnum;
import com.alneza.common.enums.ChannelTypeEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxDepartment;
import com.alneza.common.model.bcx.BcxDepartmentMember;
import com.alneza.common.model.bcx.BcxDepartmentMemberServe;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxProductBenefits;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.order.RefundOrder;
import com.alneza.common.model.order.RefundOrderInfo;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.system.SystemConfig;
import com.alneza.common.model.user.User;
import com.alneza.common.model.user.UserBrokerageRecord;
import com.alneza.common.request.BcxBillGenerateSettleRequest;
import com.alneza.common.request.BcxBrokerageConfigRequest;
import com.alneza.common.request.BcxDoSettleRequest;
import com.alneza.common.request.BcxPerformanceReportSearchRequest;
import com.alneza.common.request.BcxSettleBillSearchRequest;
import com.alneza.common.request.BcxSettleSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.UserProductBenefitsRequest;
import com.alneza.common.response.BcxBrokerageStatisticsResponse;
import com.alneza.common.response.BcxPerformanceReportResponse;
import com.alneza.common.response.BcxSettleBillInfoResponse;
import com.alneza.common.response.BcxSettleBillResponse;
import com.alneza.common.response.BcxSettleResponse;
import com.alneza.service.service.BcxBrokerageConfigService;
import com.alneza.service.service.BcxDepartmentMemberServeService;
import com.alneza.service.service.BcxDepartmentMemberService;
import com.alneza.service.service.BcxDepartmentService;
import com.alneza.service.service.BcxPerformanceReportService;
import com.alneza.service.service.BcxProductBenefitsService;
import com.alneza.service.service.BcxSettleBillService;
import com.alneza.service.service.BcxSettleService;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.RefundOrderInfoService;
import com.alneza.service.service.RefundOrderService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.UserBrokerageRecordService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxFapiaoSourceService;
import com.alneza.service.service.impl.UserServiceImpl;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.PageInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Brokerage: reports of an order, the freezing cycle, refunds, monthly bills, settlements and their payment.
 * Belong types: 1 channel, 2 department, 3 member, 4 reseller (FXS), 5 distributor (FXY). Report status: 1 waiting
 * for effect, 2 frozen, 3 waiting for settlement, 4 settling, 5 settled.
 */
@SpringBootTest
public class SettlementServicesTest {

    @Autowired
    private BcxPerformanceReportService reportService;
    @Autowired
    private BcxSettleBillService billService;
    @Autowired
    private BcxSettleService settleService;
    @Autowired
    private BcxBrokerageConfigService configService;
    @Autowired
    private BcxDepartmentService departmentService;
    @Autowired
    private BcxDepartmentMemberService memberService;
    @Autowired
    private BcxDepartmentMemberServeService serveService;
    @Autowired
    private UserService userService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderDetailService orderDetailService;
    @Autowired
    private ProductService productService;
    @Autowired
    private BcxProductBenefitsService benefitsService;
    @Autowired
    private SystemConfigService systemConfigService;
    @Autowired
    private UserBrokerageRecordService recordService;
    @Autowired
    private RefundOrderService refundOrderService;
    @Autowired
    private RefundOrderInfoService refundOrderInfoService;
    @Autowired
    private BcxFapiaoSourceService sourceService;
    @Autowired
    private TransactionTemplate transactionTemplate;

    @BeforeEach
    void settings() {
        // Each test starts with a first-level ratio of 10, a second-level ratio of 5 and 0
        // freezing days. The Scene amounts depend on these: 10 % and 5 % of 200.00 give 20.00 and
        // 10.00.
        setting("retail_store_brokerage_first_ratio", "10");
        setting("retail_store_brokerage_second_ratio", "5");
        setting("retail_store_brokerage_freezing_time", "0");
    }

    @AfterEach
    void signOut() {
        // The user id that a test puts in the thread-bound request attributes is cleared, so it
        // does not reach the next test on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Order lines of 200.00 (2 units, cap 30 % = 60.00) in a region of their own: buyer, distributor (FXY) and reseller
     * (FXS, an enterprise whose company holds the product); a region channel at 10 % (50 when discounted), a
     * department, and a department member at 2 % who serves the reseller at 3 %.
     */
    class Scene {
        /**
         * Random suffix on accounts, order number and bcx ids, so that the rows of different
         * scenes stay apart.
         */
        final String tag = RandomUtil.randomString(10);
        /**
         * A region code of its own, so the region-scoped configs below match only this scene's
         * order.
         */
        final String region = "9" + RandomUtil.randomNumbers(5);
        /**
         * User type 1 with account org_<tag>. That account is the company id of the product
         * benefits below, which ties this user to the product as the reseller.
         */
        final User fxs = user("org_" + tag, 1, 0);
        final User fxy;
        final User buyer;
        final User channel = user("u_c" + tag, 0, 0);
        final Order order;
        final BcxDepartment department = new BcxDepartment().setBcxId("d" + tag).setName("部门" + tag);
        final BcxDepartmentMember member = new BcxDepartmentMember().setBcxId("m" + tag).setName("成员" + tag);

        Scene(int orderStatus, int lines, boolean fxyIsMember, BrokerageConfigTypeEnum departmentType, String departmentRatio) {
            // Spread uids chain buyer → distributor → reseller. With fxyIsMember the distributor's
            // account is emp_m<tag>, which matches the member's bcx id m<tag>.
            fxy = user(fxyIsMember ? "emp_m" + tag : "u_f" + tag, 0, fxs.getId());
            buyer = user("u_b" + tag, 0, fxy.getId());
            // Brokerage is on with a cap of 30 %, which on a 200.00 line gives the 60.00 that the
            // reports of one line share.
            Product product = new Product().setName("商品" + tag).setIsBrokerage(1).setIsSub(false).setMaxBrokerage(new BigDecimal("30"));
            productService.save(product);
            benefitsService.save(new BcxProductBenefits().setProductId(product.getId()).setProductName(product.getName())
                    .setCompanyId(fxs.getAccount()).setIsEnableConfig(0));
            order = new Order().setOrderNo("SO" + tag).setStatus(orderStatus).setRegionCode(region).setBizType(1);
            orderService.save(order);
            // Each line is 2 units worth 200.00 for brokerage, so each line gets its own set of
            // reports.
            for (int i = 0; i < lines; i++) {
                orderDetailService.save(new OrderDetail().setOrderNo(order.getOrderNo()).setUid(buyer.getId()).setProductId(product.getId())
                        .setProductName(product.getName()).setPayNum(2).setCanBrokeragePrice(new BigDecimal("200.00")).setCreateTime(new Date()));
            }
            departmentService.save(department);
            memberService.save(member.setDepartmentId(department.getId()));
            // Serve link from the member to bcx id <tag>; it is what gives the member a serve row
            // at the 3 % serve ratio.
            serveService.save(new BcxDepartmentMemberServe().setBcxId(member.getBcxId()).setDepartmentBcxId(tag));
            // Region channel at 10 % with calculate ratio 50, the department at the given type and
            // ratio, and the member at 2 % with a 3 % serve ratio.
            config(BcxBrokerageConfigBelongTypeEnum.CHANNEL, channel.getId(), ChannelTypeEnum.REGION, BrokerageConfigTypeEnum.RATIO, "10", null, "50");
            config(BcxBrokerageConfigBelongTypeEnum.DEPARTMENT, department.getId(), null, departmentType, departmentRatio, null, null);
            config(BcxBrokerageConfigBelongTypeEnum.DEPARTMENT_MEMBER, member.getId(), null, BrokerageConfigTypeEnum.RATIO, "2", "3", null);
        }

        /**
         * Saves one config through the service, scoped to the scene's region. Amounts are
         * converted from strings to BigDecimal, and a null channelType, serviceRatio or
         * calculateRatio stays null.
         */
        void config(BcxBrokerageConfigBelongTypeEnum belongType, long belongId, ChannelTypeEnum channelType, BrokerageConfigTypeEnum type,
                    String ratio, String serviceRatio, String calculateRatio) {
            BcxBrokerageConfigRequest request = new BcxBrokerageConfigRequest();
            request.setBelongType(belongType.getValue());
            request.setBelongId(belongId);
            request.setChannelType(channelType == null ? null : channelType.getValue());
            request.setType(type.getValue());
            request.setRatio(new BigDecimal(ratio));
            request.setServiceRatio(serviceRatio == null ? null : new BigDecimal(serviceRatio));
            request.setCalculateRatio(calculateRatio == null ? null : new BigDecimal(calculateRatio));
            request.setRegionCodeList(Collections.singletonList(region));
            configService.saveBcxBrokerageConfig(request);
        }

        /**
         * Sorted by id, so the reports come back in the order in which they were made.
         */
        List<BcxPerformanceReport> reports() {
            return reportService.list(Wrappers.<BcxPerformanceReport>lambdaQuery().eq(BcxPerformanceReport::getOrderNo, order.getOrderNo())
                    .orderByAsc(BcxPerformanceReport::getId));
        }

        /** belongType:owner:price, with "s" for a serve row, in the order they were made */
        List<String> summary() {
            // For example, a serve row of the member with 4.00 reads 3:<member id>:4.00s.
            return reports().stream().map(r -> r.getBelongType() + ":" + r.getBelongId() + ":" + r.getBrokeragePrice()
                    + (r.getIsServe() == 1 ? "s" : "")).collect(Collectors.toList());
        }

        BcxPerformanceReport report(int belongType) {
            // First report of the given belong type, or null when there is none; with several
            // lines it is the one with the lowest id.
            return reports().stream().filter(r -> r.getBelongType() == belongType).findFirst().orElse(null);
        }

        BcxSettleBill bill(int belongType, long belongId) {
            // Bill of one owner, matched by belong type and id.
            return billService.getOne(Wrappers.<BcxSettleBill>lambdaQuery().eq(BcxSettleBill::getBelongType, belongType).eq(BcxSettleBill::getBelongId, belongId));
        }

        BcxSettle settle(int belongType, long belongId) {
            // Latest settlement of an owner, by highest id, since an owner can have several.
            return settleService.getOne(Wrappers.<BcxSettle>lambdaQuery().eq(BcxSettle::getBelongType, belongType).eq(BcxSettle::getBelongId, belongId)
                    .orderByDesc(BcxSettle::getId).last("limit 1"));
        }

        /** the order is complete and the freezing time is 0 days, so the reports wait for settlement at once */
        Scene waiting() {
            reportService.generateReport(order.getOrderNo());
            reportService.waitSettledByFrozen();
            return this;
        }

        Scene billed() {
            // Bills are made for the current date only after the reports have been released by
            // waiting().
            waiting();
            billService.generateSettleBill(new Date());
            return this;
        }
    }

    private Scene scene() {
        // Complete order (status 6) with one line and the department at 8 %; the tests that bill
        // start from it.
        return new Scene(6, 1, false, BrokerageConfigTypeEnum.RATIO, "8");
    }

    private User user(String account, int userType, int spreadUid) {
        // Saves a user who is not logged off; spreadUid is the user above it in the chain.
        User user = new User().setAccount(account).setRealName("名" + account).setUserType(userType).setSpreadUid(spreadUid)
                .setIdentityNo("ID" + account).setIsLogoff(false);
        userService.save(user);
        return user;
    }

    private void setting(String name, String value) {
        // save inserts a new setting row on every call; it does not update an existing one.
        systemConfigService.save(new SystemConfig().setName(name).setValue(value));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 seconds), for work the services finish on
     * another thread. The final assertion makes a timeout fail the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Two requests that overlap: second starts on another thread while the transaction of first is still open. */
    public static void overlapping(TransactionTemplate transactionTemplate, Runnable first, Runnable second) throws Exception {
        // first runs inside the transaction and second is submitted to another thread. The 500 ms
        // sleep keeps the transaction open while second starts, so second meets uncommitted work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> started = transactionTemplate.execute(status -> {
            first.run();
            Future<?> other = executor.submit(second);
            ThreadUtil.sleep(500);
            return other;
        });
        // The wait starts after the commit, so a blocked second can go on. get rethrows any
        // failure of second, an assertion included, wrapped in ExecutionException, so it fails the
        // test.
        started.get(60, TimeUnit.SECONDS);
        executor.shutdown();
    }

    private static BigDecimal money(String value) {
        // Built from a string so that the scale is kept. BigDecimal.equals compares scale, so
        // money("20.00") matches only two-decimal results.
        return new BigDecimal(value);
    }

    @Test
    void reportsOfAnOrderShareTheCapInPoolOrder() {
        // Order status 1, not yet complete.
        Scene s = new Scene(1, 1, false, BrokerageConfigTypeEnum.RATIO, "8");
        reportService.generateReport(s.order.getOrderNo());

        // distributor 10 %, reseller 5 %, region channel 10 % at 50 (a normal order), department 8 %; the member's
        // serve share of 6.00 only gets the 4.00 left of the 60.00 cap
        assertEquals(Arrays.asList("5:" + s.fxy.getId() + ":20.00", "4:" + s.fxs.getId() + ":10.00", "1:" + s.channel.getId() + ":10.00",
                "2:" + s.department.getId() + ":16.00", "3:" + s.member.getId() + ":4.00s"), s.summary());
        // The reseller's total counts both levels: its own 10.00 plus the distributor's 20.00.
        assertEquals(money("30.00"), s.report(4).getBrokeragePriceTotal());
        BcxPerformanceReport channel = s.report(1);
        // The channel's 10 % is taken of 50 % of the line: 200.00 × 50 % = 100.00, and 10 % of
        // that is 10.00.
        assertEquals(money("50.00"), channel.getBrokerageCalculateRatio());
        assertEquals(money("100.00"), channel.getPayPriceCalculate());
        // An incomplete order leaves every report at status 1 with no unfreeze time, and marks the
        // order line with brokerage status 1.
        assertTrue(s.reports().stream().allMatch(r -> r.getSettleStatus() == 1 && r.getUnFreezeTime() == null));
        assertEquals(1, orderDetailService.getByOrderNo(s.order.getOrderNo()).get(0).getBrokerageStatus());

        // Generating again for the same order adds no report.
        reportService.generateReport(s.order.getOrderNo());
        assertEquals(5, s.reports().size());
    }

    @Test
    void theOrderTypeDecidesWhichPoolsArePaid() {
        // the distributor is a business channel paid 2.50 a unit: no distributor or reseller rows, the region channel
        // is discounted
        Scene business = new Scene(1, 1, false, BrokerageConfigTypeEnum.RATIO, "8");
        // Fixation of 2.50 per unit on 2 units gives 5.00, and the region channel is discounted to
        // 10.00. The total of 37.00 stays under the 60.00 cap, so the serve row gets its full
        // 6.00.
        business.config(BcxBrokerageConfigBelongTypeEnum.CHANNEL, business.fxy.getId(), ChannelTypeEnum.BUSINESS, BrokerageConfigTypeEnum.FIXATION, "2.50", null, "100");
        reportService.generateReport(business.order.getOrderNo());
        assertEquals(Arrays.asList("1:" + business.fxy.getId() + ":5.00", "1:" + business.channel.getId() + ":10.00",
                "2:" + business.department.getId() + ":16.00", "3:" + business.member.getId() + ":6.00s"), business.summary());

        // the distributor is the department member: the region channel gets its full share, the member its own 2 %
        // besides the serve share; the department keeps 92.00 of each 100.00 unit
        Scene member = new Scene(1, 1, true, BrokerageConfigTypeEnum.RETENTION, "92");
        reportService.generateReport(member.order.getOrderNo());
        assertEquals(Arrays.asList("1:" + member.channel.getId() + ":20.00", "2:" + member.department.getId() + ":16.00",
                "3:" + member.member.getId() + ":6.00s", "3:" + member.member.getId() + ":4.00"), member.summary());
    }

    @Test
    void reportsFreezeWhenTheOrderCompletesAndWaitForSettlementAfterwards() throws InterruptedException {
        Scene s = new Scene(1, 1, false, BrokerageConfigTypeEnum.RATIO, "8");
        reportService.generateReport(s.order.getOrderNo());
        // Seven freezing days are set after the reports exist, so they apply when the order
        // completes.
        setting("retail_store_brokerage_freezing_time", "7");
        // A pending brokerage record of the distributor for this order; its status follows the
        // reports, 2 when frozen and 3 when waiting for settlement.
        UserBrokerageRecord record = new UserBrokerageRecord().setUid(s.fxy.getId()).setLinkId(s.order.getOrderNo()).setLinkType("order")
                .setType(1).setPrice(money("20.00")).setStatus(1);
        recordService.save(record);

        orderService.updateById(s.order.setStatus(6));
        // Freezing runs on another thread, hence the polling; the unfreeze time lands about seven
        // days out.
        reportService.frozenByOrder(s.order.getOrderNo());
        await(() -> s.reports().stream().allMatch(r -> r.getSettleStatus() == 2));
        assertTrue(s.report(5).getUnFreezeTime().after(DateUtil.offsetDay(new Date(), 6)));
        assertEquals(2, recordService.getById(record.getId()).getStatus());

        // Before the unfreeze time has passed nothing moves. Moving the time back one minute lets
        // the next run release every report.
        reportService.waitSettledByFrozen();
        assertEquals(2, s.report(5).getSettleStatus());
        s.reports().forEach(r -> reportService.updateById(r.setUnFreezeTime(DateUtil.offsetMinute(new Date(), -1))));
        reportService.waitSettledByFrozen();
        assertTrue(s.reports().stream().allMatch(r -> r.getSettleStatus() == 3));
        assertEquals(3, recordService.getById(record.getId()).getStatus());
    }

    @Test
    void aRefundTakesItsShareOfTheLineFromEveryReport() throws InterruptedException {
        Scene s = new Scene(1, 1, false, BrokerageConfigTypeEnum.RATIO, "8");
        reportService.generateReport(s.order.getOrderNo());
        // A refund of 100.00 on the line of the distributor's report; with one line, every report
        // shares that line.
        RefundOrder refund = new RefundOrder().setRefundOrderNo("RF" + s.tag).setOrderNo(s.order.getOrderNo());
        refundOrderService.save(refund);
        Integer detailId = s.report(5).getOrderDetailId();
        RefundOrderInfo line = new RefundOrderInfo().setRefundOrderNo(refund.getRefundOrderNo()).setOrderDetailId(detailId).setRefundPrice(money("100.00"));
        refundOrderInfoService.save(line);

        // Refund reports are made on another thread; brokerage status 1 on the refund line shows
        // they exist.
        reportService.generateRefundReport(refund.getRefundOrderNo());
        await(() -> refundOrderInfoService.getById(line.getId()).getBrokerageStatus() == 1);

        // half of the 200.00 line is refunded: each report gives back half of its brokerage
        List<String> refunds = s.reports().stream().filter(r -> r.getRefundOrderNo() != null)
                .map(r -> r.getBelongType() + ":" + r.getBrokeragePrice() + ":" + r.getSettleStatus()).collect(Collectors.toList());
        // Each report gets one negative row at status 2, half its amount: 20.00 gives -10.00,
        // 10.00 gives -5.00, 10.00 gives -5.00, 16.00 gives -8.00 and 4.00 gives -2.00.
        assertEquals(Arrays.asList("5:-10.00:2", "4:-5.00:2", "1:-5.00:2", "2:-8.00:2", "3:-2.00:2"), refunds);
        BcxPerformanceReport fxy = s.report(5);
        // The distributor's report can still give back 10.00 of its 20.00, and the member's report
        // 2.00 of its 4.00.
        assertEquals(money("10.00"), fxy.getCanRefundPrice());
        assertEquals(2, fxy.getSettleStatus());
        assertEquals(money("2.00"), s.report(3).getCanRefundPrice());
        List<UserBrokerageRecord> records = recordService.list(Wrappers.<UserBrokerageRecord>lambdaQuery().eq(UserBrokerageRecord::getLinkId, s.order.getOrderNo()));
        // Two type 2 records for the order, 10.00 and 5.00, the refunded halves of the first- and
        // second-level brokerage.
        assertEquals(Arrays.asList("2:10.00", "2:5.00"), records.stream().map(r -> r.getType() + ":" + r.getPrice()).collect(Collectors.toList()));

        // the reseller's settlement holds both levels' brokerage, 30.00, less the refund of both
        reportService.waitSettledByFrozen();
        billService.generateSettleBill(new Date());
        BcxBillGenerateSettleRequest request = new BcxBillGenerateSettleRequest();
        request.setSettleBillId(s.bill(4, s.fxs.getId()).getId());
        billService.generateSettle(request);
        assertEquals(money("15.00"), s.settle(4, s.fxs.getId()).getBrokerageTotalPrice());
    }

    @Test
    void listsStatisticsAndDetails() throws Exception {
        Scene s = scene().billed();
        // Acts as the distributor by storing its id under UserServiceImpl.USER_ID_ATTRIBUTE;
        // signOut clears it.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        RequestContextHolder.currentRequestAttributes().setAttribute(UserServiceImpl.USER_ID_ATTRIBUTE, s.fxy.getId(), 0);
        // The distributor's own statistics: one report of 20.00 waiting for settlement.
        BcxBrokerageStatisticsResponse mine = reportService.brokerageStatistics();
        assertEquals(money("20.00"), mine.getWaitSettledBrokeragePrice());
        assertEquals(1, mine.getTotalCount());

        PageParamRequest page = new PageParamRequest();
        // Search types 1 to 6 each find exactly one report of this order at status 3 or 4; type 6
        // is narrowed to the distributor. Each time the statistics total equals that report's
        // price.
        for (int type = 1; type <= 6; type++) {
            BcxPerformanceReportSearchRequest request = new BcxPerformanceReportSearchRequest();
            request.setSearchType(type);
            request.setOrderNo(s.order.getOrderNo());
            request.setUserId(type == 6 ? s.fxy.getId() : null);
            request.setSettleStatus("3,4");
            PageInfo<BcxPerformanceReportResponse> reports = reportService.getPage(request, page);
            assertEquals(1, reports.getTotal(), "search type " + type);
            assertEquals(reports.getList().get(0).getBrokeragePrice(), reportService.statistics(request).getBrokerageTotalPrice());
        }
        // Type 3 by department bcx id and region lists the member's report under the member's
        // name; an unknown bcx id counts no reports.
        BcxPerformanceReportSearchRequest byDepartment = new BcxPerformanceReportSearchRequest();
        byDepartment.setSearchType(3);
        byDepartment.setBcxId(s.department.getBcxId());
        byDepartment.setOrderRegionCode(s.region);
        assertEquals(s.member.getName(), reportService.getPage(byDepartment, page).getList().get(0).getName());
        byDepartment.setBcxId("none" + s.tag);
        assertEquals(0, reportService.statistics(byDepartment).getReportCount());

        // Bill search type 5 with the reseller's id finds the distributor's bill under its real
        // name; type 2 by department bcx id totals 16.00.
        BcxSettleBillSearchRequest bills = new BcxSettleBillSearchRequest();
        bills.setSearchType(5);
        bills.setSpreadUid(s.fxs.getId());
        PageInfo<BcxSettleBillResponse> fxyBills = billService.getPage(bills, page);
        assertEquals(1, fxyBills.getTotal());
        assertEquals(s.fxy.getRealName(), fxyBills.getList().get(0).getName());
        bills.setSearchType(2);
        bills.setSpreadUid(null);
        bills.setBcxId(s.department.getBcxId());
        assertEquals(money("16.00"), billService.statistics(bills).getBrokerageTotalPrice());
        BcxSettleBill departmentBill = s.bill(2, s.department.getId());
        assertEquals(s.department.getName(), billService.findId(departmentBill.getId()).getSettleName());

        // The settlement made from the department bill is found by number, attachment flag 0 and
        // bill period, and is not found with flag 1.
        BcxBillGenerateSettleRequest generate = new BcxBillGenerateSettleRequest();
        generate.setSettleBillIdList(Collections.singletonList(departmentBill.getId()));
        billService.generateSettle(generate);
        BcxSettle settle = s.settle(2, s.department.getId());
        BcxSettleSearchRequest settles = new BcxSettleSearchRequest();
        settles.setSearchType(2);
        settles.setSettleNo(settle.getSettleNo());
        settles.setUploadAttachments(0);
        settles.setBillPeriodStart(departmentBill.getBillPeriod());
        PageInfo<BcxSettleResponse> found = settleService.getPage(settles, page);
        assertEquals(1, found.getTotal());
        assertEquals(s.department.getName(), found.getList().get(0).getName());
        assertEquals(money("16.00"), settleService.statistics(settles).getBrokerageTotalPrice());
        settles.setUploadAttachments(1);
        assertEquals(0, settleService.statistics(settles).getSettleCount());
        assertEquals(s.department.getName(), settleService.findId(settle.getId()).getSettleName());
    }

    @Test
    void monthlyBillsGiveEachDistributorAChildBillOfItsReseller() {
        Scene s = scene().billed();
        BcxSettleBill fxs = s.bill(4, s.fxs.getId());
        BcxSettleBill fxy = s.bill(5, s.fxy.getId());
        // The distributor's bill points to the reseller's bill as its parent; the reseller's bill
        // has no parent.
        assertEquals(fxs.getId(), fxy.getFxsSettleBillId());
        assertNull(fxs.getFxsSettleBillId());
        // The bill period is the yyyy-MM of the date passed to generateSettleBill.
        assertEquals(DateUtil.format(new Date(), "yyyy-MM"), fxs.getBillPeriod());
        assertEquals(money("10.00"), fxs.getBrokerageTotalPrice());
        assertEquals(money("20.00"), fxy.getBrokerageTotalPrice());
        assertEquals(money("200.00"), fxy.getOrderTotalPrice());
        assertEquals(1, fxy.getOrderCount());
        assertEquals(1, fxy.getSettleStatus());
        assertEquals(fxy.getId(), s.report(5).getSettleBillId());
        assertEquals(s.bill(1, s.channel.getId()).getId(), s.report(1).getSettleBillId());

        // a second run in the same period makes no second bill
        billService.generateSettleBill(new Date());
        assertEquals(fxy.getId(), s.bill(5, s.fxy.getId()).getId());
    }

    @Test
    void aDistributorReportWhoseOrderHasNoResellerReportIsBilledOnItsOwn() {
        // A second-level ratio of 0 gives no reseller report, so the distributor's bill has no
        // parent.
        setting("retail_store_brokerage_second_ratio", "0");
        Scene s = scene().billed();
        assertNull(s.report(4));
        BcxSettleBill fxy = s.bill(5, s.fxy.getId());
        assertNull(fxy.getFxsSettleBillId());
        assertEquals(money("20.00"), fxy.getBrokerageTotalPrice());
        assertEquals(fxy.getId(), s.report(5).getSettleBillId());
    }

    @Test
    void pagedListsByDepartmentArePagedAndASearchWithoutListLeavesNoPageBehind() throws Exception {
        // Four lines give four department reports. With a page limit of 3, the page holds 3 of a
        // total of 4, and all four fall into one department bill.
        Scene s = new Scene(6, 4, false, BrokerageConfigTypeEnum.RATIO, "8").billed();
        PageParamRequest page = new PageParamRequest();
        page.setLimit(3);
        BcxPerformanceReportSearchRequest reports = new BcxPerformanceReportSearchRequest();
        reports.setSearchType(2);
        reports.setBcxId(s.department.getBcxId());
        PageInfo<BcxPerformanceReportResponse> found = reportService.getPage(reports, page);
        assertEquals(4, found.getTotal());
        assertEquals(3, found.getList().size());
        BcxSettleBillSearchRequest bills = new BcxSettleBillSearchRequest();
        bills.setSearchType(2);
        bills.setBcxId(s.department.getBcxId());
        assertEquals(1, billService.getPage(bills, page).getTotal());
        List<BcxPerformanceReport> departmentReports = s.reports().stream().filter(r -> r.getBelongType() == 2).collect(Collectors.toList());
        // Two settlements, each from a single department report, are both found by department bcx
        // id.
        for (BcxPerformanceReport report : departmentReports.subList(0, 2)) {
            BcxBillGenerateSettleRequest generate = new BcxBillGenerateSettleRequest();
            generate.setPerformanceReportIdList(Collections.singletonList(report.getId()));
            billService.generateSettle(generate);
        }
        BcxSettleSearchRequest settles = new BcxSettleSearchRequest();
        settles.setSearchType(2);
        settles.setBcxId(s.department.getBcxId());
        assertEquals(2, settleService.getPage(settles, page).getTotal());

        // an unlisted search type, and a user who is no distributor, run no list query: the next query is unpaged
        int all = s.reports().size();
        reports.setSearchType(7);
        reportService.getPage(reports, page);
        assertEquals(all, s.reports().size());
        bills.setSearchType(7);
        billService.getPage(bills, page);
        assertEquals(all, s.reports().size());
        settles.setSearchType(7);
        settleService.getPage(settles, page);
        assertEquals(all, s.reports().size());
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        RequestContextHolder.currentRequestAttributes().setAttribute(UserServiceImpl.USER_ID_ATTRIBUTE, s.buyer.getId(), 0);
        benefitsService.getPage(new UserProductBenefitsRequest(), page);
        assertEquals(all, s.reports().size());
    }

    @Test
    void overlappingRequestsWaitUntilTheFirstHasCommitted() throws Exception {
        Scene s = scene();
        // Two overlapping generateReport calls on one order still leave 5 reports, and two
        // overlapping bill runs make one reseller bill.
        overlapping(transactionTemplate, () -> reportService.generateReport(s.order.getOrderNo()), () -> reportService.generateReport(s.order.getOrderNo()));
        assertEquals(5, s.reports().size());

        reportService.waitSettledByFrozen();
        Date now = new Date();
        overlapping(transactionTemplate, () -> billService.generateSettleBill(now), () -> billService.generateSettleBill(now));
        assertEquals(1, billService.count(Wrappers.<BcxSettleBill>lambdaQuery().eq(BcxSettleBill::getBelongType, 4).eq(BcxSettleBill::getBelongId, s.fxs.getId())));

        BcxBillGenerateSettleRequest department = new BcxBillGenerateSettleRequest();
        department.setSettleBillId(s.bill(2, s.department.getId()).getId());
        BcxBillGenerateSettleRequest channel = new BcxBillGenerateSettleRequest();
        channel.setSettleBillId(s.bill(1, s.channel.getId()).getId());
        // Settlements made from two bills at the same time get different numbers.
        overlapping(transactionTemplate, () -> billService.generateSettle(department), () -> billService.generateSettle(channel));
        BcxSettle settle = s.settle(2, s.department.getId());
        assertNotEquals(settle.getSettleNo(), s.settle(1, s.channel.getId()).getSettleNo());

        // a settlement being paid cannot be cancelled
        BcxDoSettleRequest pay = new BcxDoSettleRequest();
        pay.setSettleIdList(Collections.singletonList(settle.getId()));
        pay.setPayWay(2);
        // cancel on the other thread, while doSettle's transaction is open, must throw, and the
        // settlement ends paid (2).
        overlapping(transactionTemplate, () -> settleService.doSettle(pay), () -> assertThrows(CrmebException.class, () -> settleService.cancel(settle.getId())));
        assertEquals(2, settleService.getById(settle.getId()).getSettleStatus());
    }

    @Test
    void settlementsFromBillsAreNumberedAndBecomeInvoiceSources() {
        Scene s = scene().billed();
        // The last settlement before this test, read to predict the next sequence number.
        BcxSettle last = settleService.getLastNoSettle();
        String prefix = settleService.getSettleNoPrefix();
        // The prefix is FXJS plus today's yyyyMMdd, 12 characters, so substring(12) is the
        // sequence.
        assertEquals("FXJS" + DateUtil.format(new Date(), "yyyyMMdd"), prefix);
        BcxBillGenerateSettleRequest request = new BcxBillGenerateSettleRequest();
        request.setSettleBillIdList(Arrays.asList(s.bill(4, s.fxs.getId()).getId(), s.bill(1, s.channel.getId()).getId()));
        // Preview of the reseller and channel bills: 2 settlements with 30.00 + 10.00 = 40.00 of
        // brokerage on 200.00 + 200.00 of orders.
        BcxSettleBillInfoResponse preview = billService.getSettleInfo(request);
        assertEquals(2, preview.getSettleCount());
        assertEquals(money("40.00"), preview.getSettleTotalPrice());
        assertEquals(money("400.00"), preview.getPayTotalPrice());

        // Settling the reseller's bill also settles the distributor's child bill, whose settlement
        // points to the reseller's. The reseller's settlement holds 30.00, of which 20.00 is the
        // distributor's, and the reseller report moves to settling (4).
        billService.generateSettle(request);
        BcxSettle fxs = s.settle(4, s.fxs.getId());
        BcxSettle fxy = s.settle(5, s.fxy.getId());
        BcxSettle channel = s.settle(1, s.channel.getId());
        assertEquals(money("30.00"), fxs.getBrokerageTotalPrice());
        assertEquals(fxs.getId(), fxy.getFxsSettleId());
        assertEquals(money("20.00"), fxy.getBrokerageTotalPrice());
        assertEquals(money("10.00"), channel.getBrokerageNotSettledPrice());
        assertEquals(fxy.getId(), s.report(5).getSettleId());
        assertEquals(4, s.report(4).getSettleStatus());

        // The sequence continues from the last number that has today's prefix, or starts at 1. The
        // three settlements take consecutive numbers, with the distributor's right after the
        // reseller's.
        int first = last == null || !last.getSettleNo().startsWith(prefix) ? 1 : Integer.parseInt(last.getSettleNo().substring(12)) + 1;
        List<Integer> numbers = Arrays.asList(fxs, fxy, channel).stream().map(settle -> {
            assertTrue(settle.getSettleNo().startsWith(prefix));
            return Integer.parseInt(settle.getSettleNo().substring(12));
        }).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(first, first + 1, first + 2), numbers);
        assertEquals(Integer.parseInt(fxs.getSettleNo().substring(12)) + 1, Integer.parseInt(fxy.getSettleNo().substring(12)));
        // The reseller's settlement becomes an invoice source of 30.00 written by the reseller.
        BcxFapiaoSource source = sourceService.getOne(Wrappers.<BcxFapiaoSource>lambdaQuery().eq(BcxFapiaoSource::getSourceNo, fxs.getSettleNo()));
        assertEquals(money("30.00"), source.getAmount());
        assertEquals(s.fxs.getId(), source.getWriterId());

        // the next settlement goes on counting
        Scene next = scene().billed();
        BcxBillGenerateSettleRequest again = new BcxBillGenerateSettleRequest();
        again.setSettleBillId(next.bill(2, next.department.getId()).getId());
        billService.generateSettle(again);
        assertEquals(prefix + String.format("%05d", first + 3), next.settle(2, next.department.getId()).getSettleNo());
    }

    @Test
    void settlementsArePaidBillByBillAndCancelledUntilPaid() {
        // Two lines give two channel reports of 10.00 each. Settling the first of them with the
        // reseller report makes settlements for the channel, the reseller and the distributor.
        Scene s = new Scene(6, 2, false, BrokerageConfigTypeEnum.RATIO, "8").billed();
        List<BcxPerformanceReport> channelReports = s.reports().stream().filter(r -> r.getBelongType() == 1).collect(Collectors.toList());
        BcxBillGenerateSettleRequest request = new BcxBillGenerateSettleRequest();
        request.setPerformanceReportIdList(Arrays.asList(channelReports.get(0).getId(), s.report(4).getId()));
        billService.generateSettle(request);
        BcxSettle channel = s.settle(1, s.channel.getId());
        BcxSettle fxs = s.settle(4, s.fxs.getId());
        BcxSettle fxy = s.settle(5, s.fxy.getId());

        BcxDoSettleRequest pay = new BcxDoSettleRequest();
        pay.setSettleIdList(Arrays.asList(channel.getId(), fxy.getId()));
        pay.setPayWay(2);
        // Paying the channel's settlement together with the distributor's, which hangs under the
        // reseller's, is refused. The channel's settlement alone counts as one.
        assertThrows(CrmebException.class, () -> settleService.doSettle(pay));
        pay.setSettleIdList(Collections.singletonList(channel.getId()));
        assertEquals(1, settleService.getSettleInfo(pay).getSettleCount());
        // Payment marks the settlement paid (2) with pay way 2, its report settled (5), and the
        // bill part-settled (2) with 10.00 of its 20.00.
        settleService.doSettle(pay);
        BcxSettle paid = settleService.getById(channel.getId());
        assertEquals(2, paid.getSettleStatus());
        assertEquals(2, paid.getPayWay());
        assertEquals(5, reportService.getById(channelReports.get(0).getId()).getSettleStatus());
        BcxSettleBill bill = s.bill(1, s.channel.getId());
        assertEquals(2, bill.getSettleStatus());
        assertEquals(money("10.00"), bill.getBrokerageSettleTotalPrice());

        // Settling and paying the second channel report completes the bill: status 3 with 20.00
        // settled.
        request.setPerformanceReportIdList(Collections.singletonList(channelReports.get(1).getId()));
        billService.generateSettle(request);
        pay.setSettleIdList(Collections.singletonList(s.settle(1, s.channel.getId()).getId()));
        settleService.doSettle(pay);
        bill = s.bill(1, s.channel.getId());
        assertEquals(3, bill.getSettleStatus());
        assertEquals(money("20.00"), bill.getBrokerageSettleTotalPrice());

        // A paid settlement cannot be cancelled. An unpaid one is deleted, its report goes back to
        // waiting (3) with no settlement id, and its invoice source is removed.
        assertThrows(CrmebException.class, () -> settleService.cancel(channel.getId()));
        settleService.cancel(fxs.getId());
        assertNull(settleService.getById(fxs.getId()));
        BcxPerformanceReport back = reportService.getById(s.report(4).getId());
        assertEquals(3, back.getSettleStatus());
        assertNull(back.getSettleId());
        assertEquals(0, sourceService.count(Wrappers.<BcxFapiaoSource>lambdaQuery().eq(BcxFapiaoSource::getSourceNo, fxs.getSettleNo())));
    }
}
