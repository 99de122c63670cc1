/*
 * Spring Boot tests of the fapiao services, run as signed-in users. signIn binds a mock request
 * holding a user id to RequestContextHolder, which is where UserServiceImpl reads the current
 * user, and signOut clears it after each test. Random ids from rnd keep writers, receivers and
 * merchants apart from rows of earlier runs. The tests cover applications merged from sources; the
 * reject, reapply and write steps; listing and sums for writers and receivers; sources built from
 * orders and settlements; and per-order fapiao.
 */
package com.alneza.service;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxFapiaoApply;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.model.bcx.BcxOrderFapiao;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.user.User;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyCreateRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRejectRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRequest;
import com.alneza.common.request.bcx.BcxFapiaoSourceRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoQueryRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoRequest;
import com.alneza.common.request.bcx.BcxWriteFapiaoRequest;
import com.alneza.common.response.bcx.BcxFapiaoSourceResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;
import com.alneza.service.service.bcx.BcxFapiaoApplyService;
import com.alneza.service.service.bcx.BcxFapiaoSourceService;
import com.alneza.service.service.bcx.BcxOrderFapiaoService;
import com.alneza.service.service.impl.UserServiceImpl;
import com.github.pagehelper.PageInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
class FapiaoServicesTest {

    @Autowired
    private BcxFapiaoApplyService applyService;
    @Autowired
    private BcxFapiaoSourceService sourceService;
    @Autowired
    private BcxOrderFapiaoService orderFapiaoService;
    @Autowired
    private UserService userService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderDetailService orderDetailService;
    @Autowired
    private ProductService productService;

    /**
     * Replaces any earlier binding, so calling it again mid-test switches the current user. The
     * Integer attribute is read back through toString by getUserId.
     */
    static void signIn(Integer uid) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute(UserServiceImpl.USER_ID_ATTRIBUTE, uid);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    /**
     * Returns a value from 1,000,000 up to just under 2,000,000,000, which stays within int and
     * away from small ids. Collisions are possible but unlikely.
     */
    static int rnd() {
        return RandomUtil.randomInt(1_000_000, 2_000_000_000);
    }

    /**
     * Runs after every test, so a test that ends signed in does not pass its user on to the next
     * test on the same thread.
     */
    @AfterEach
    void signOut() {
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Saves a source with a fresh UUID source number and with writer and receiver names built from
     * their ids. The amount is parsed from text so its decimals are exact.
     */
    private BcxFapiaoSource source(int writerId, int receiverId, int categoryId, int sourceType, String amount) {
        BcxFapiaoSource source = new BcxFapiaoSource().setSourceNo(IdUtil.simpleUUID()).setWriterId(writerId).setWriter("开票方" + writerId)
                .setReceiverId(receiverId).setReceiver("收票方" + receiverId).setCategoryId(categoryId).setSourceType(sourceType).setAmount(new BigDecimal(amount));
        sourceService.save(source);
        return source;
    }

    /**
     * Joins source ids with commas, so ids 11 and 12 give "11,12". With no sources it gives an
     * empty string, which the reapply step relies on. The defaults are titleType 1 and fapiaoType
     * 0 with a title and tax number, which pass create's checks.
     */
    private BcxFapiaoApplyCreateRequest applyRequest(BcxFapiaoSource... sources) {
        BcxFapiaoApplyCreateRequest request = new BcxFapiaoApplyCreateRequest();
        StringBuilder ids = new StringBuilder();
        for (BcxFapiaoSource s : sources) {
            ids.append(ids.length() == 0 ? "" : ",").append(s.getId());
        }
        request.setSourceIds(ids.toString());
        request.setTitleType(1);
        request.setFapiaoType(0);
        request.setTitle("公司抬头");
        request.setTaxNo("91310000TAX");
        return request;
    }

    @Test
    void applyMergesSourcesAndReappliesAfterReject() {
        int writer = rnd(), receiver = rnd();
        // Two sources with the same writer, receiver, category 5 and type 1 are merged: 10.50 +
        // 4.50 must give 15.00. compareTo is used so that scale does not matter.
        BcxFapiaoSource s1 = source(writer, receiver, 5, 1, "10.50"), s2 = source(writer, receiver, 5, 1, "4.50");
        // create acts for the signed-in user, who must be the sources' receiver.
        signIn(receiver);
        BcxFapiaoApply apply = applyService.create(applyRequest(s1, s2));
        assertEquals(0, new BigDecimal("15.00").compareTo(apply.getFapiaoAmount()));
        // A new application is expected at status 2, and every merged source receives its
        // application number.
        assertEquals(2, apply.getFapiaoStatus());
        assertEquals(writer, apply.getWriterId());
        assertEquals(apply.getApplyNo(), sourceService.getById(s2.getId()).getApplyNo());
        // A source already tied to an application cannot be applied for again, and the message
        // must contain 已申请.
        CrmebException twice = assertThrows(CrmebException.class, () -> applyService.create(applyRequest(s1)));
        assertTrue(twice.getMessage().contains("已申请"));

        BcxFapiaoApplyRejectRequest reject = new BcxFapiaoApplyRejectRequest();
        reject.setId(apply.getId());
        reject.setRejectReason("税号错误");
        // Rejection moves the application to status 3.
        assertTrue(applyService.rejectById(reject));
        assertEquals(3, applyService.queryById(apply.getId()).getFapiaoStatus());

        // Reapplying passes the existing applyId and no source ids. The same row returns to status
        // 2 with the new tax number, and no new row is created.
        BcxFapiaoApplyCreateRequest again = applyRequest();
        again.setApplyId(apply.getId());
        again.setTaxNo("91310000NEW");
        applyService.create(again);
        BcxFapiaoApply reapplied = applyService.getById(apply.getId());
        assertEquals(2, reapplied.getFapiaoStatus());
        assertEquals("91310000NEW", reapplied.getTaxNo());
        // Signed in as the writer, create is refused for this application. writeFapiao then sets
        // status 1, and after that the receiver cannot reapply either.
        signIn(writer);
        assertThrows(CrmebException.class, () -> applyService.create(again));
        BcxWriteFapiaoRequest write = new BcxWriteFapiaoRequest();
        write.setApplyNo(apply.getApplyNo());
        write.setWriteTime("2024-01-02");
        assertTrue(applyService.writeFapiao(write));
        signIn(receiver);
        assertThrows(CrmebException.class, () -> applyService.create(again));
        assertEquals(1, applyService.getById(apply.getId()).getFapiaoStatus());
    }

    @Test
    void sourcesMergeOnlyWithOneWriterReceiverCategoryAndType() {
        int writer = rnd(), receiver = rnd();
        BcxFapiaoSource base = source(writer, receiver, 5, 1, "1.00");
        signIn(receiver);
        // Each call pairs the base source with one that differs only in writer, category or source
        // type, and every call must be refused.
        assertThrows(CrmebException.class, () -> applyService.create(applyRequest(base, source(rnd(), receiver, 5, 1, "1.00"))));
        assertThrows(CrmebException.class, () -> applyService.create(applyRequest(base, source(writer, receiver, 6, 1, "1.00"))));
        assertThrows(CrmebException.class, () -> applyService.create(applyRequest(base, source(writer, receiver, 5, 2, "1.00"))));
        // A source whose receiver is not the signed-in user is refused.
        assertThrows(CrmebException.class, () -> applyService.create(applyRequest(source(writer, rnd(), 5, 1, "1.00"))));
        BcxFapiaoApplyCreateRequest missing = applyRequest(base);
        // An id of -1 matches no source, and it makes the whole request fail.
        missing.setSourceIds(base.getId() + ",-1");
        assertThrows(CrmebException.class, () -> applyService.create(missing));
        BcxFapiaoApplyCreateRequest personalSpecial = applyRequest(base);
        // titleType 0 with fapiaoType 1 is refused, and so is a request under titleType 1 that has
        // no tax number.
        personalSpecial.setTitleType(0);
        personalSpecial.setFapiaoType(1);
        assertThrows(CrmebException.class, () -> applyService.create(personalSpecial));
        BcxFapiaoApplyCreateRequest noTaxNo = applyRequest(base);
        noTaxNo.setTaxNo(null);
        assertThrows(CrmebException.class, () -> applyService.create(noTaxNo));
        // A refused create must leave no application number on the source.
        assertNull(sourceService.getById(base.getId()).getApplyNo());
        // Called directly to sign out mid-test; with no user signed in, create is refused.
        signOut();
        assertThrows(CrmebException.class, () -> applyService.create(applyRequest(base)));
    }

    @Test
    void writerListsSumsAndWritesOnlyOwnUnwrittenApplications() {
        int writer = rnd(), receiver = rnd();
        // Two applications are created as the receiver and then read as the writer.
        signIn(receiver);
        BcxFapiaoApply a1 = applyService.create(applyRequest(source(writer, receiver, 5, 1, "10.00")));
        BcxFapiaoApply a2 = applyService.create(applyRequest(source(writer, receiver, 5, 1, "20.00")));
        signIn(writer);
        BcxFapiaoApplyRequest all = new BcxFapiaoApplyRequest();
        // The writer's list and summary cover only this writer's rows: 2 applications totalling
        // 10.00 + 20.00 = 30.00.
        PageInfo<?> page = applyService.queryWriterPagedList(all, new PageParamRequest());
        assertEquals(2, page.getTotal());
        BcxSummaryInfo summary = applyService.getWriterSummaryInfo(all);
        assertEquals(2, summary.getTotalCount());
        assertEquals(0, new BigDecimal("30.00").compareTo(summary.getTotalPrice()));

        BcxWriteFapiaoRequest write = new BcxWriteFapiaoRequest();
        write.setApplyNo(a1.getApplyNo());
        // Writing stores the fapiao number and write time and sets status 1. Writing the same
        // application again is refused.
        write.setFapiaoNo("NO" + a1.getId());
        write.setWriteTime("2024-01-02");
        assertTrue(applyService.writeFapiao(write));
        BcxFapiaoApply written = applyService.getById(a1.getId());
        assertEquals(1, written.getFapiaoStatus());
        assertEquals("NO" + a1.getId(), written.getFapiaoNo());
        assertNotNull(written.getWriteTime());
        assertThrows(CrmebException.class, () -> applyService.writeFapiao(write));

        BcxFapiaoApplyRequest writtenOnly = new BcxFapiaoApplyRequest();
        writtenOnly.setFapiaoStatus(1);
        // The time filter is a comma-separated start,end pair. Status 1 with a range around the
        // write date leaves only a1, so the count falls to 1 and the total to 10.00.
        writtenOnly.setFapiaoTime("2024-01-01,2024-01-03");
        assertEquals(1, applyService.queryWriterPagedList(writtenOnly, new PageParamRequest()).getTotal());
        assertEquals(0, new BigDecimal("10.00").compareTo(applyService.getWriterSummaryInfo(writtenOnly).getTotalPrice()));

        // The request is reused for a2 while signed in as the receiver, and the receiver may not
        // write it.
        write.setApplyNo(a2.getApplyNo());
        signIn(receiver);
        assertThrows(CrmebException.class, () -> applyService.writeFapiao(write));
    }

    @Test
    void receiverSeesOwnApplicationsDetailsAndLastSendTo() {
        int writer = rnd(), receiver = rnd();
        signIn(receiver);
        BcxFapiaoApplyCreateRequest request = applyRequest(source(writer, receiver, 5, 1, "8.00"), source(writer, receiver, 5, 1, "2.00"));
        // The email given on create is what lastSendTo later returns for this receiver.
        request.setEmail("a@example.com");
        BcxFapiaoApply apply = applyService.create(request);
        BcxFapiaoApplyRequest byNo = new BcxFapiaoApplyRequest();
        byNo.setApplyNo(apply.getApplyNo());
        // Lookup by applyNo finds the one application. With no filter, the receiver summary adds
        // 8.00 + 2.00 = 10.00, because this receiver from rnd has no other rows.
        assertEquals(1, applyService.queryReceiverPagedList(byNo, new PageParamRequest()).getTotal());
        assertEquals(0, new BigDecimal("10.00").compareTo(applyService.getReceiverSummaryInfo(new BcxFapiaoApplyRequest()).getTotalPrice()));
        // The details looked up by number list both merged sources.
        assertEquals(2, applyService.queryByApplyNo(apply.getApplyNo()).getSources().size());
        assertEquals(apply.getApplyNo(), applyService.queryById(apply.getId()).getApplyNo());
        assertEquals("a@example.com", applyService.lastSendTo().getEmail());
        // Signed in as the writer, the receiver list is empty, and lastSendTo returns an object
        // with no title instead of null.
        signIn(writer);
        assertEquals(0, applyService.queryReceiverPagedList(byNo, new PageParamRequest()).getTotal());
        assertNull(applyService.lastSendTo().getTitle());
    }

    @Test
    void sourcesFromOrderAndBrokerageSettlement() {
        User buyer = new User().setNickname("买家");
        // The buyer and product are saved first so that the order and its detail can refer to
        // their generated ids.
        userService.save(buyer);
        Product product = new Product().setName("杯子").setCategoryId(7);
        productService.save(product);
        String orderNo = IdUtil.simpleUUID();
        int merId = rnd();
        // An order at status 6 for merchant merId with pay price 99.00; saveSourceFromOrder turns
        // it into exactly one source.
        orderService.save(new Order().setOrderNo(orderNo).setUid(buyer.getId()).setMerId(merId).setPayPrice(new BigDecimal("99.00")).setStatus(6).setFapiaoStatus(0));
        orderDetailService.save(new OrderDetail().setOrderNo(orderNo).setProductId(product.getId()).setProductName("杯子").setPrice(new BigDecimal("99.00")).setPayNum(1));
        sourceService.saveSourceFromOrder(orderNo);

        signIn(buyer.getId());
        // The buyer's unapplied sources must be exactly one row, with the merchant as writer, the
        // product's category 7, and the buyer's nickname as receiver, totalling 99.00.
        BcxFapiaoSourceRequest open = new BcxFapiaoSourceRequest();
        open.setApplied(false);
        List<BcxFapiaoSourceResponse> rows = sourceService.queryPagedList(open, new PageParamRequest()).getList();
        assertEquals(1, rows.size());
        BcxFapiaoSourceResponse row = rows.get(0);
        assertEquals(merId, row.getWriterId());
        assertEquals(7, row.getCategoryId());
        assertEquals("买家", row.getReceiver());
        assertEquals(0, new BigDecimal("99.00").compareTo(sourceService.getSummaryInfo(open).getTotalPrice()));

        // Applying moves the source into the applied list at status 2, and the unapplied count
        // drops to 0.
        BcxFapiaoApply apply = applyService.create(applyRequest(sourceService.getById(row.getId())));
        BcxFapiaoSourceRequest applied = new BcxFapiaoSourceRequest();
        applied.setApplied(true);
        rows = sourceService.queryPagedList(applied, new PageParamRequest()).getList();
        assertEquals(2, rows.get(0).getFapiaoStatus());
        assertEquals(apply.getApplyNo(), sourceService.queryByApplyNo(apply.getApplyNo()).get(0).getApplyNo());
        assertEquals(0, sourceService.getSummaryInfo(open).getTotalCount());

        User payee = new User().setRealName("分销商甲");
        userService.save(payee);
        // A 12.34 settlement becomes a source keyed by the settlement number, with the payee as
        // writer under its real name and a receiver id of 0. Deleting by the same number removes
        // it.
        BcxSettle settle = new BcxSettle().setBelongId(payee.getId().longValue()).setSettleNo(IdUtil.simpleUUID()).setBrokerageTotalPrice(new BigDecimal("12.34"));
        sourceService.saveSourceFromBrokerage(settle);
        BcxFapiaoSource brokerage = sourceService.lambdaQuery().eq(BcxFapiaoSource::getSourceNo, settle.getSettleNo()).one();
        assertEquals(payee.getId(), brokerage.getWriterId());
        assertEquals("分销商甲", brokerage.getWriter());
        assertEquals(0, brokerage.getReceiverId());
        assertEquals(0, new BigDecimal("12.34").compareTo(brokerage.getAmount()));
        sourceService.deleteSourceFromBrokerage(settle.getSettleNo());
        assertNull(sourceService.getById(brokerage.getId()));
    }

    /**
     * Saves a product of the given category, an order at status 6 with fapiaoStatus 0 and bizType
     * 0, and one detail line of quantity 1 at the pay price.
     */
    private Order order(int uid, int merId, int categoryId, String payPrice) {
        Product product = new Product().setName("商品" + categoryId).setCategoryId(categoryId);
        productService.save(product);
        Order order = new Order().setOrderNo(IdUtil.simpleUUID()).setUid(uid).setMerId(merId).setStatus(6).setFapiaoStatus(0).setBizType(0).setPayPrice(new BigDecimal(payPrice));
        orderService.save(order);
        orderDetailService.save(new OrderDetail().setOrderNo(order.getOrderNo()).setProductId(product.getId()).setProductName(product.getName()).setPrice(new BigDecimal(payPrice)).setPayNum(1));
        return order;
    }

    /**
     * Joins order numbers with commas. The defaults are titleType 0, fapiaoType 0 and the title
     * 个人, with no tax number.
     */
    private BcxOrderFapiaoRequest orderRequest(Order... orders) {
        BcxOrderFapiaoRequest request = new BcxOrderFapiaoRequest();
        StringBuilder nos = new StringBuilder();
        for (Order o : orders) {
            nos.append(nos.length() == 0 ? "" : ",").append(o.getOrderNo());
        }
        request.setOrderNo(nos.toString());
        request.setTitleType(0);
        request.setFapiaoType(0);
        request.setTitle("个人");
        return request;
    }

    @Test
    void orderFapiaoAppliedListedWrittenAndLookedUp() {
        User buyer = new User().setNickname("订单买家");
        userService.save(buyer);
        int merId = rnd();
        Order o1 = order(buyer.getId(), merId, 3, "100.00"), o2 = order(buyer.getId(), merId, 3, "25.50");
        signIn(buyer.getId());
        // Orders of 100.00 and 25.50 give 125.50. The product info lists each line as
        // name:price(元)*quantity份, and both orders move to fapiaoStatus 2.
        BcxOrderFapiao fapiao = orderFapiaoService.create(orderRequest(o1, o2));
        assertEquals(0, new BigDecimal("125.50").compareTo(fapiao.getAmount()));
        assertEquals(merId, fapiao.getMerId());
        assertTrue(fapiao.getProductInfo().contains("商品3:25.50(元)*1份"));
        assertEquals(2, orderService.getById(o1.getId()).getFapiaoStatus());
        // The list by order number shows the buyer's nickname as the user name.
        assertEquals("订单买家", orderFapiaoService.queryPagedList(o2.getOrderNo(), new PageParamRequest()).getList().get(0).getUserName());

        BcxOrderFapiaoRequest update = orderRequest(o1, o2);
        // An update with the same orders changes only the title; changing the order set to just o1
        // is refused.
        update.setId(fapiao.getId());
        update.setTitle("新抬头");
        assertTrue(orderFapiaoService.update(update));
        assertEquals("新抬头", orderFapiaoService.queryById(fapiao.getId()).getTitle());
        update.setOrderNo(o1.getOrderNo());
        assertThrows(CrmebException.class, () -> orderFapiaoService.update(update));

        BcxOrderFapiaoQueryRequest query = new BcxOrderFapiaoQueryRequest();
        // A keyword search by applyNo finds the row only under its own merchant. The platform list
        // filters by the id list and by fapiao status 0, which matches before writing.
        query.setKeyword(fapiao.getApplyNo());
        assertEquals(1, orderFapiaoService.queryMerchantFapiaoPagedList(merId, query, new PageParamRequest()).getTotal());
        assertEquals(0, orderFapiaoService.queryMerchantFapiaoPagedList(merId + 1, query, new PageParamRequest()).getTotal());
        query.setFapiaoIds(Collections.singletonList(fapiao.getId()));
        query.setFapiaoStatus(0);
        assertEquals(1, orderFapiaoService.queryPlatformFapiaoPagedList(query, new PageParamRequest()).getTotal());

        BcxWriteFapiaoRequest write = new BcxWriteFapiaoRequest();
        write.setApplyNo(fapiao.getApplyNo());
        write.setFapiaoNo("ORD" + fapiao.getId());
        // Another merchant cannot write it, while the owner can, and this sets status 1 on the
        // fapiao and its orders. After that, writing again and deleting are both refused.
        assertThrows(CrmebException.class, () -> orderFapiaoService.writeFapiao(write, merId + 1));
        assertTrue(orderFapiaoService.writeFapiao(write, merId));
        assertEquals(1, orderFapiaoService.getById(fapiao.getId()).getFapiaoStatus());
        assertEquals(1, orderService.getById(o2.getId()).getFapiaoStatus());
        assertThrows(CrmebException.class, () -> orderFapiaoService.writeFapiao(write, merId));
        assertThrows(CrmebException.class, () -> orderFapiaoService.delete(fapiao.getId()));
        // Lookup by either order number finds the fapiao, and an empty order number gives null.
        assertEquals(fapiao.getId(), orderFapiaoService.getFapiaoByOrderNo(o2.getOrderNo()).getId());
        assertNull(orderFapiaoService.getFapiaoByOrderNo(""));
    }

    @Test
    void orderFapiaoOnlyOnOwnCompletedUninvoicedOrdersOfOneMerchantAndCategory() {
        int buyer = rnd(), merId = rnd();
        signIn(buyer);
        Order open = order(buyer, merId, 3, "1.00");
        // An order moved to status 5 is refused, and so is an order that belongs to another buyer.
        orderService.updateById(open.setStatus(5));
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(open)));
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(order(rnd(), merId, 3, "1.00"))));
        Order done = order(buyer, merId, 3, "1.00");
        // Mixing merchants, mixing categories, repeating an order, or using titleType 1 without
        // further fields is refused, and none of these change the order's fapiaoStatus.
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(done, order(buyer, merId + 1, 3, "1.00"))));
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(done, order(buyer, merId, 4, "1.00"))));
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(done, done)));
        BcxOrderFapiaoRequest company = orderRequest(done);
        company.setTitleType(1);
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(company));
        assertEquals(0, orderService.getById(done.getId()).getFapiaoStatus());

        BcxOrderFapiao fapiao = orderFapiaoService.create(orderRequest(done));
        // A second fapiao for an order that already has one is refused.
        assertThrows(CrmebException.class, () -> orderFapiaoService.create(orderRequest(done)));
        // Another user can neither view nor delete it. The buyer's delete removes the row, returns
        // the order to fapiaoStatus 0 and allows a new create.
        signIn(rnd());
        assertThrows(CrmebException.class, () -> orderFapiaoService.queryById(fapiao.getId()));
        assertThrows(CrmebException.class, () -> orderFapiaoService.delete(fapiao.getId()));
        signIn(buyer);
        assertTrue(orderFapiaoService.delete(fapiao.getId()));
        assertNull(orderFapiaoService.getById(fapiao.getId()));
        assertEquals(0, orderService.getById(done.getId()).getFapiaoStatus());
        assertNotNull(orderFapiaoService.create(orderRequest(done)));
    }
}
