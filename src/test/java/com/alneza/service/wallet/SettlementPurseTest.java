/*
 * Runs brokerage settlement end to end, using the wallet helpers and the system config service
 * inherited from WalletTestSupport. Before each test, config is stored. Each test sets up a region
 * channel whose brokerage goes to a wallet identity, then places orders whose single detail line
 * yields 10 % of 200.00 = 20.00 brokerage. Reports are generated per order, thawed or waited on,
 * gathered into settle bills, turned into settlements and paid through doSettle. Wallet totals,
 * frozen amounts, trade types and statuses are checked along the way.
 */
package com.alneza.service.wallet;

import cn.hutool.core.util.RandomUtil;
import com.alneza.common.enums.BcxBrokerageConfigBelongTypeEnum;
import com.alneza.common.enums.BrokerageConfigTypeEnum;
import com.alneza.common.enums.ChannelTypeEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxPayOffline;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.system.SystemConfig;
import com.alneza.common.model.user.User;
import com.alneza.common.request.BcxBillGenerateSettleRequest;
import com.alneza.common.request.BcxBrokerageConfigRequest;
import com.alneza.common.request.BcxDoSettleRequest;
import com.alneza.service.SettlementServicesTest;
import com.alneza.service.service.BcxBrokerageConfigService;
import com.alneza.service.service.BcxPerformanceReportService;
import com.alneza.service.service.BcxSettleBillService;
import com.alneza.service.service.BcxSettleService;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxPayOfflineService;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Brokerage paid through the enterprise wallet: the region channel's share of a confirmed offline-paid (risk) order
 * goes to its wallet at once and frozen, and a settlement paid by purse transfers what is left.
 */
class SettlementPurseTest extends WalletTestSupport {

    @Autowired
    private BcxPerformanceReportService reportService;
    @Autowired
    private BcxSettleBillService billService;
    @Autowired
    private BcxSettleService settleService;
    @Autowired
    private BcxBrokerageConfigService configService;
    @Autowired
    private BcxPayOfflineService payOfflineService;
    @Autowired
    private UserService userService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderDetailService orderDetailService;
    @Autowired
    private ProductService productService;
    @Autowired
    private TransactionTemplate transactionTemplate;

    @BeforeEach
    void settings() {
        // Stored before each test: HUIFU as pay channel, retail store ratios of 10 and 5, and a
        // freezing time of 0.
        systemConfigService.save(new SystemConfig().setName("pay_channel").setValue("HUIFU"));
        systemConfigService.save(new SystemConfig().setName("retail_store_brokerage_first_ratio").setValue("10"));
        systemConfigService.save(new SystemConfig().setName("retail_store_brokerage_second_ratio").setValue("5"));
        systemConfigService.save(new SystemConfig().setName("retail_store_brokerage_freezing_time").setValue("0"));
    }

    /** A region channel at 10 % in a region of its own, paid to the wallet identityNo: answers the region. */
    private String regionChannel(String identityNo) {
        // The channel user's identity number is the wallet its brokerage is paid to. The second
        // test passes one with no wallet opened behind it.
        User channel = new User().setAccount("u_c" + uid()).setRealName("渠道").setIdentityNo(identityNo).setIsLogoff(false);
        userService.save(channel);
        // A region code of 8 followed by five random digits gives the channel a region of its own,
        // and the returned code is what the orders carry.
        String region = "8" + RandomUtil.randomNumbers(5);
        BcxBrokerageConfigRequest config = new BcxBrokerageConfigRequest();
        config.setBelongType(BcxBrokerageConfigBelongTypeEnum.CHANNEL.getValue());
        config.setBelongId(channel.getId().longValue());
        config.setChannelType(ChannelTypeEnum.REGION.getValue());
        config.setType(BrokerageConfigTypeEnum.RATIO.getValue());
        config.setRatio(new BigDecimal("10"));
        config.setRegionCodeList(Collections.singletonList(region));
        configService.saveBcxBrokerageConfig(config);
        return region;
    }

    private Order order(String region, Product product, int bizType, int status, int buyer) {
        // Status and bizType come from the caller. The tests use bizType 2 with status 1 for the
        // offline-paid risk order, and bizType 1 with status 6 for a completed normal order.
        Order order = new Order().setOrderNo("SP" + uid()).setStatus(status).setRegionCode(region).setBizType(bizType);
        orderService.save(order);
        // One line of 2 units with a brokerable price of 200.00. At 10 % the channel earns 20.00,
        // so the 200.00 counts for the line as a whole, not per unit.
        orderDetailService.save(new OrderDetail().setOrderNo(order.getOrderNo()).setUid(buyer).setProductId(product.getId())
                .setProductName(product.getName()).setPayNum(2).setCanBrokeragePrice(new BigDecimal("200.00")).setCreateTime(new Date()));
        return order;
    }

    private BcxPerformanceReport report(Order order) {
        // MyBatis-Plus getOne fails when more than one row matches, so each order is expected to
        // have a single report.
        return reportService.getOne(Wrappers.<BcxPerformanceReport>lambdaQuery().eq(BcxPerformanceReport::getOrderNo, order.getOrderNo()));
    }

    @Test
    void aRiskOrderPaysTheRegionChannelAtOnceAndASettlementPaysTheRest() throws InterruptedException {
        recharge(platform(RETAIL_WALLET), "108");
        String wallet = openWallet(uid()).getUniId();
        User buyer = new User().setAccount("u_b" + uid()).setRealName("买家");
        userService.save(buyer);
        String region = regionChannel(wallet);
        Product product = new Product().setName("商品").setIsBrokerage(1).setIsSub(false);
        productService.save(product);
        // The wallet total before any brokerage; later checks add 20.00 for each order to it.
        BigDecimal before = total(wallet);

        Order risk = order(region, product, 2, 1, buyer.getId());
        // An offline payment record with status 3 on the bizType 2 order is what makes generation
        // treat it as a risk order.
        payOfflineService.save(new BcxPayOffline().setOrderNo(risk.getOrderNo()).setStatus(3));
        reportService.generateReport(risk.getOrderNo());
        BcxPerformanceReport paid = report(risk);
        // Generation pays the 20.00 at once, as trade type 04 under the report id, and keeps it
        // all frozen, so the total and the frozen amount both rise by 20.00.
        assertEquals(1, paid.getSeparateAccountStatus());
        assertEquals("04", trade(paid.getId().toString()).getTradeType());
        assertEquals(before.add(new BigDecimal("20.00")), total(wallet));
        assertEquals(new BigDecimal("20.00"), frozen(wallet));

        // paid rows skip the freezing time when the order completes
        orderService.updateById(risk.setStatus(6));
        reportService.frozenByOrder(risk.getOrderNo());
        // the report's thaw reaches the frozen amount asynchronously
        for (int i = 0; i < 100 && (report(risk).getSettleStatus() != 3 || frozen(wallet).signum() != 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(3, report(risk).getSettleStatus());
        assertEquals(0, frozen(wallet).signum());

        // A completed normal order in the same region adds another 20.00, which is not paid at
        // generation.
        Order normal = order(region, product, 1, 6, buyer.getId());
        reportService.generateReport(normal.getOrderNo());
        reportService.waitSettledByFrozen();
        billService.generateSettleBill(new Date());
        BcxSettleBill bill = billService.getById(report(normal).getSettleBillId());
        // Both reports fall into the one bill, yet the bill's brokerage total is 20.00, not 40.00.
        assertEquals(bill.getId(), report(risk).getSettleBillId());
        assertEquals(new BigDecimal("20.00"), bill.getBrokerageTotalPrice());
        BcxBillGenerateSettleRequest generate = new BcxBillGenerateSettleRequest();
        generate.setSettleBillId(bill.getId());
        billService.generateSettle(generate);
        // The settlement counts 40.00 for both orders, with the risk order's 20.00 already
        // settled, so 20.00 is left to transfer.
        BcxSettle settle = settleService.getById(report(normal).getSettleId());
        assertEquals(new BigDecimal("40.00"), settle.getBrokerageTotalPrice());
        assertEquals(new BigDecimal("20.00"), settle.getBrokerageSettledPrice());

        BcxDoSettleRequest pay = new BcxDoSettleRequest();
        pay.setSettleIdList(Collections.singletonList(settle.getId()));
        // Pay way 1 is the purse. The remaining 20.00 goes out as trade type 03 under the settle
        // number, bringing the wallet to before + 40.00, and the settlement reaches status 2.
        pay.setPayWay(1);
        assertTrue(settleService.doSettle(pay));
        assertEquals("03", trade(settle.getSettleNo()).getTradeType());
        assertEquals(before.add(new BigDecimal("40.00")), total(wallet));
        assertEquals(2, settleService.getById(settle.getId()).getSettleStatus());
    }

    @Test
    void aSettlementByPurseIsSettledOnlyWhenItsTransferGoesThroughAndIsPaidOnce() throws Exception {
        recharge(platform(RETAIL_WALLET), "40");
        Product product = new Product().setName("商品").setIsBrokerage(1).setIsSub(false);
        productService.save(product);
        User buyer = new User().setAccount("u_b" + uid()).setRealName("买家");
        userService.save(buyer);
        // the wallet rejects the transfer to a channel that has no wallet
        Order rejected = order(regionChannel("none" + uid()), product, 1, 6, buyer.getId());
        String wallet = openWallet(uid()).getUniId();
        Order paid = order(regionChannel(wallet), product, 1, 6, buyer.getId());
        // Each order has its own region channel, so each one gets its own report, bill and
        // settlement; the second loop generates a settlement from each report's bill.
        for (Order order : Arrays.asList(rejected, paid)) {
            reportService.generateReport(order.getOrderNo());
        }
        reportService.waitSettledByFrozen();
        billService.generateSettleBill(new Date());
        for (Order order : Arrays.asList(rejected, paid)) {
            BcxBillGenerateSettleRequest generate = new BcxBillGenerateSettleRequest();
            generate.setSettleBillId(report(order).getSettleBillId());
            billService.generateSettle(generate);
        }
        BcxDoSettleRequest purse = new BcxDoSettleRequest();
        purse.setSettleIdList(Collections.singletonList(report(rejected).getSettleId()));
        purse.setPayWay(1);
        // The refused transfer throws and leaves the settlement at status 1, not settled.
        assertThrows(CrmebException.class, () -> settleService.doSettle(purse));
        assertEquals(1, settleService.getById(report(rejected).getSettleId()).getSettleStatus());

        // a purse payment that overlaps a third-party payment of the same settlement pays nothing
        BcxSettle settle = settleService.getById(report(paid).getSettleId());
        // The wallet total taken just before the competing payments, so any purse transfer would
        // show against it.
        BigDecimal before = total(wallet);
        purse.setSettleIdList(Collections.singletonList(settle.getId()));
        BcxDoSettleRequest thirdParty = new BcxDoSettleRequest();
        thirdParty.setSettleIdList(purse.getSettleIdList());
        thirdParty.setPayWay(2);
        SettlementServicesTest.overlapping(transactionTemplate, () -> settleService.doSettle(thirdParty),
                () -> assertTrue(settleService.doSettle(purse)));
        // The purse call still returned true, but the wallet total has not moved and the
        // settlement records pay way 2, so only the third-party payment took effect.
        assertEquals(before, total(wallet));
        assertEquals(2, settleService.getById(settle.getId()).getPayWay());
    }
}
