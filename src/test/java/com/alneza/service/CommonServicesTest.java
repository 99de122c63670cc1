/*
 * Spring Boot tests of several simple service beans in a full application context. They cover the
 * newest payment record by out trade number, callback storage, daily pageview counts, channel
 * paging by cooperation window, region brokerage rows and virtual order operations. Each test
 * makes its keys unique with a fresh UUID, so rows left by earlier runs do not change the counts.
 */
package com.alneza.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import com.alneza.common.model.alipay.AliPayCallback;
import com.alneza.common.model.alipay.AliPayInfo;
import com.alneza.common.model.bcx.BcxBrokerageConfigRegion;
import com.alneza.common.model.bcx.BcxChannel;
import com.alneza.common.model.order.VirtualOrderOperate;
import com.alneza.common.model.record.UserVisitRecord;
import com.alneza.common.request.BcxChannelSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.service.service.AliPayCallbackService;
import com.alneza.service.service.AliPayInfoService;
import com.alneza.service.service.BcxBrokerageConfigRegionService;
import com.alneza.service.service.BcxChannelService;
import com.alneza.service.service.UserVisitRecordService;
import com.alneza.service.service.VirtualOrderOperateService;
import com.github.pagehelper.PageInfo;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest
class CommonServicesTest {

    @Autowired
    private AliPayInfoService aliPayInfoService;
    @Autowired
    private AliPayCallbackService aliPayCallbackService;
    @Autowired
    private UserVisitRecordService userVisitRecordService;
    @Autowired
    private BcxChannelService bcxChannelService;
    @Autowired
    private BcxBrokerageConfigRegionService bcxBrokerageConfigRegionService;
    @Autowired
    private VirtualOrderOperateService virtualOrderOperateService;

    @Test
    void newestPaymentRecordOfAnOrderNumber() {
        // Two rows share one out trade number, and the row saved second must be the one returned,
        // so getByOutTradeNo has to choose the newest. An unknown number gives null.
        String outTradeNo = IdUtil.simpleUUID();
        aliPayInfoService.save(new AliPayInfo().setOutTradeNo(outTradeNo));
        AliPayInfo newest = new AliPayInfo().setOutTradeNo(outTradeNo);
        aliPayInfoService.save(newest);
        assertEquals(newest.getId(), aliPayInfoService.getByOutTradeNo(outTradeNo).getId());
        assertNull(aliPayInfoService.getByOutTradeNo(IdUtil.simpleUUID()));
    }

    @Test
    void callbackRowsAreStoredAndRead() {
        AliPayCallback callback = new AliPayCallback().setOutTradeNo(IdUtil.simpleUUID()).setContent("trade_status=TRADE_SUCCESS").setCreateTime(new Date());
        aliPayCallbackService.save(callback);
        assertEquals("trade_status=TRADE_SUCCESS", aliPayCallbackService.getById(callback.getId()).getContent());
    }

    @Test
    void pageviewsCountOnlyTheGivenDay() {
        // Builds a year, a month from 1 to 12 and six hex characters of a UUID, giving unique text
        // in place of a day. The third row's date has an extra x, so only the first two rows match
        // and the count is 2, which shows the count uses the exact date.
        String day = "2031-" + (int) (Math.random() * 12 + 1) + "-" + IdUtil.simpleUUID().substring(0, 6);
        userVisitRecordService.saveBatch(Arrays.asList(new UserVisitRecord().setUid(1).setDate(day),
                new UserVisitRecord().setUid(2).setDate(day), new UserVisitRecord().setUid(3).setDate(day + "x")));
        assertEquals(2, userVisitRecordService.getPageviewsByDate(day));
    }

    @Test
    void channelsListedOnlyWithinTheirCooperationWindow() {
        // Three channels share a unique name: one is open around now, one ended yesterday, and one
        // has no end time. No name equals the search text exactly, so the search is not an exact
        // match, and only the first channel is expected, so a missing end time also falls outside
        // the window.
        String name = "渠道" + IdUtil.simpleUUID();
        Date now = new Date();
        bcxChannelService.saveBatch(Arrays.asList(
                new BcxChannel().setBcxId("c1").setName(name + "-open").setCooperationStartTime(DateUtil.offsetDay(now, -1)).setCooperationEndTime(DateUtil.offsetDay(now, 1)),
                new BcxChannel().setBcxId("c2").setName(name + "-ended").setCooperationStartTime(DateUtil.offsetDay(now, -9)).setCooperationEndTime(DateUtil.offsetDay(now, -1)),
                new BcxChannel().setBcxId("c3").setName(name + "-open-no-end").setCooperationStartTime(DateUtil.offsetDay(now, -1))));
        BcxChannelSearchRequest request = new BcxChannelSearchRequest();
        request.setChannelName(name);
        PageInfo<BcxChannel> page = bcxChannelService.getPage(request, new PageParamRequest());
        assertEquals(1, page.getTotal());
        assertEquals(name + "-open", page.getList().get(0).getName());
        assertEquals("c1", page.getList().get(0).getBcxId());
    }

    @Test
    void regionBrokerageRowsAreStoredAndRead() {
        // Checks only that the row can be saved and read back by id.
        BcxBrokerageConfigRegion region = new BcxBrokerageConfigRegion().setConfigId(7).setRegionCode("310000");
        bcxBrokerageConfigRegionService.save(region);
        assertEquals("310000", bcxBrokerageConfigRegionService.getById(region.getId()).getRegionCode());
    }

    @Test
    void virtualOrderOperationsAreStoredAndRead() {
        // Two operation rows are saved under one fresh order number, and the count for that number
        // must be exactly 2.
        String orderNo = IdUtil.simpleUUID();
        virtualOrderOperateService.saveBatch(Arrays.asList(
                new VirtualOrderOperate().setVirtualOrderNo(orderNo).setOperateNum(2).setPrice(new BigDecimal("5.00")).setTotalPrice(new BigDecimal("10.00")).setOperateType("交易"),
                new VirtualOrderOperate().setVirtualOrderNo(orderNo).setOperateNum(1).setPrice(new BigDecimal("5.00")).setTotalPrice(new BigDecimal("5.00")).setOperateType("退款")));
        assertEquals(2, virtualOrderOperateService.lambdaQuery().eq(VirtualOrderOperate::getVirtualOrderNo, orderNo).count());
    }
}
