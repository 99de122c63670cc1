/*
 * Runs the virtual order service against a live Spring context and its database: orders are
 * created through createOrder, paid from the user's wallet account, then drawn on by deals and
 * refunds and read back. Each test builds its own product and SKU through the order helper, which
 * keeps the last product in a field so the test can check its stock afterwards. Wallet checks read
 * the frozen amount for this test's identity number under the stored pay channel. The failure
 * tests check that a refused step leaves stock, counts, status and operation records as they were.
 */
package com.alneza.service;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.order.VirtualOrder;
import com.alneza.common.model.order.VirtualOrderOperate;
import com.alneza.common.model.product.Product;
import com.alneza.common.model.product.ProductAttrValue;
import com.alneza.common.model.system.SystemConfig;
import com.alneza.common.model.user.User;
import com.alneza.common.request.CreateOrderRequest;
import com.alneza.common.response.OrderNoResponse;
import com.alneza.common.response.VirtualOrderResponse;
import com.alneza.common.vo.MyRecord;
import com.alneza.common.vo.PreMerchantOrderVo;
import com.alneza.common.vo.PreOrderInfoDetailVo;
import com.alneza.common.vo.PreOrderInfoVo;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.service.ProductAttrValueService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.VirtualOrderOperateService;
import com.alneza.service.service.VirtualOrderService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest
class VirtualOrderServiceTest {

    @Autowired
    private VirtualOrderService virtualOrderService;
    @Autowired
    private VirtualOrderOperateService virtualOrderOperateService;
    @Autowired
    private ProductService productService;
    @Autowired
    private ProductAttrValueService productAttrValueService;
    @Autowired
    private SystemConfigService systemConfigService;
    @Autowired
    private HuifuWalletAccountDao huifuWalletAccountDao;

    /**
     * JUnit builds a new instance for each test, so each test gets its own random user. The range
     * 1,000,000 to 2,000,000,000 stays below Integer.MAX_VALUE, so the other user's id + 1 in the
     * refusal test cannot overflow.
     */
    private final User user = new User().setId(RandomUtil.randomInt(1_000_000, 2_000_000_000)).setIdentityNo(IdUtil.simpleUUID());
    /**
     * Set before createOrder runs, so it still names the latest product when that call throws.
     */
    private Product product;

    /** Creates a product with one SKU of the given stocks and orders num of it at 12.50. */
    private OrderNoResponse order(int productStock, int skuStock, int num) {
        // Product stock and SKU stock are set apart so a test can make either one the short one.
        product = new Product().setName("虚拟商品").setStock(productStock);
        productService.save(product);
        // The SKU starts at version 0, the same value sent as attrValueVersion in the records, and
        // the first test expects 1 after a successful order.
        ProductAttrValue sku = new ProductAttrValue().setProductId(product.getId()).setType(0).setStock(skuStock).setVersion(0);
        productAttrValueService.save(sku);
        PreOrderInfoDetailVo detail = new PreOrderInfoDetailVo();
        detail.setProductId(product.getId());
        detail.setProductName(product.getName());
        detail.setAttrValueId(sku.getId());
        detail.setSku("默认");
        // At 12.50 a unit, 3 units come to 37.50 and 4 units to 50.00, the amounts the tests
        // assert.
        detail.setPrice(new BigDecimal("12.50"));
        detail.setPayNum(num);
        PreMerchantOrderVo merchant = new PreMerchantOrderVo();
        merchant.setOrderInfoList(Collections.singletonList(detail));
        PreOrderInfoVo info = new PreOrderInfoVo();
        info.setMerId(7);
        info.setType(0);
        info.setMerchantOrderVoList(Collections.singletonList(merchant));
        CreateOrderRequest request = new CreateOrderRequest();
        // A fresh pre-order number on each call keeps one order from clashing with another.
        request.setPreOrderNo(IdUtil.simpleUUID());
        List<MyRecord> records = Collections.singletonList(new MyRecord().set("productId", product.getId()).set("num", num)
                .set("attrValueId", sku.getId()).set("attrValueVersion", 0));
        // Every call passes the same user, so all orders made in one test share its uid.
        return virtualOrderService.createOrder(request, info, records, user);
    }

    /**
     * When no pay channel is stored, HUIFU is saved and returned, so the wallet row the test
     * inserts and every later frozen lookup use one channel.
     */
    private String payChannel() {
        String channel = systemConfigService.getValueByKey("pay_channel");
        if (channel == null) {
            systemConfigService.save(new SystemConfig().setName("pay_channel").setValue("HUIFU"));
            channel = "HUIFU";
        }
        return channel;
    }

    /**
     * Parsed into BigDecimal so the assertions can use compareTo, where 12.5 and 12.50 count as
     * equal.
     */
    private BigDecimal frozen(String channel) {
        return new BigDecimal(huifuWalletAccountDao.getFrozenAmount(user.getIdentityNo(), channel));
    }

    @Test
    void createOrderDeductsProductAndSkuStock() {
        // Product stock 10, SKU stock 8, 3 units: the pay price is 3 × 12.50 = 37.50, the product
        // is left at 7, and the SKU is left at 5 with its version raised to 1.
        OrderNoResponse response = order(10, 8, 3);
        assertEquals(0, new BigDecimal("37.50").compareTo(response.getPayPrice()));
        VirtualOrder order = virtualOrderService.getByVirtualOrderNo(response.getOrderNo());
        assertEquals(0, order.getStatus());
        assertEquals(user.getId(), order.getUid());
        assertEquals(7, productService.getById(order.getProductId()).getStock());
        ProductAttrValue sku = productAttrValueService.getById(order.getAttrValueId());
        assertEquals(5, sku.getStock());
        assertEquals(1, sku.getVersion());
    }

    @Test
    void stockThatDoesNotSufficeRollsTheOrderBack() {
        // The first call fails on product stock (2 against 3 units). The second fails on SKU stock
        // (2 against 3) with the order-creation failure message.
        assertThrows(CrmebException.class, () -> order(2, 10, 3));
        CrmebException e = assertThrows(CrmebException.class, () -> order(10, 2, 3));
        assertEquals("虚拟订单生成失败", e.getMessage());
        // product now points at the second attempt's product, and its stock is still 10 although
        // the SKU check failed.
        assertEquals(10, productService.getById(product.getId()).getStock());
        // This test's user is fresh, so counting by uid covers both failed attempts.
        assertEquals(0, virtualOrderService.lambdaQuery().eq(VirtualOrder::getUid, user.getId()).count());
    }

    @Test
    void payConsumeRefundAndRead() {
        String channel = payChannel();
        // The wallet row starts with 0 frozen, so each later frozen reading equals what this order
        // moved.
        huifuWalletAccountDao.insert(new HuifuWalletAccount().setUniId(user.getIdentityNo()).setPayChannel(channel).setFrozenAmount("0"));
        String orderNo = order(10, 10, 4).getOrderNo();
        // Before payment the count is 0 even though 4 units were ordered.
        assertEquals(0, virtualOrderService.countAvailableNumByUid(user.getId()));

        // Paying 4 × 12.50 freezes 50.00 and moves the order to status 1.
        assertEquals(true, virtualOrderService.virtualOrderPay(virtualOrderService.getByVirtualOrderNo(orderNo), user.getIdentityNo()));
        assertEquals(1, virtualOrderService.getByVirtualOrderNo(orderNo).getStatus());
        assertEquals(0, new BigDecimal("50.00").compareTo(frozen(channel)));

        // Dealing 1 unit and refunding 2 leaves 50.00 − 12.50 − 25.00 = 12.50 frozen.
        virtualOrderService.dealNumByVirtualOrderMap(Collections.singletonMap(orderNo, 1L), user);
        virtualOrderService.changeNumByVirtualOrderMap(Collections.singletonMap(orderNo, 2L), user);
        assertEquals(0, new BigDecimal("12.50").compareTo(frozen(channel)));
        // Ordered by id, the deal's record comes first and the refund's second, and the refund's
        // total is 2 × 12.50 = 25.00.
        List<VirtualOrderOperate> operates = virtualOrderOperateService.lambdaQuery()
                .eq(VirtualOrderOperate::getVirtualOrderNo, orderNo).orderByAsc(VirtualOrderOperate::getId).list();
        assertEquals("交易", operates.get(0).getOperateType());
        assertEquals("退款", operates.get(1).getOperateType());
        assertEquals(0, new BigDecimal("25.00").compareTo(operates.get(1).getTotalPrice()));

        // Of the 4 units, 1 was dealt and 2 refunded, leaving 4 − 1 − 2 = 1 available.
        VirtualOrderResponse read = virtualOrderService.getVirtualOrderByVirtualOrderNo(orderNo);
        assertEquals(1, read.getAvailableNum());
        assertEquals(1, read.getDealNum());
        assertEquals(2, read.getRefundNum());
        assertEquals(orderNo, virtualOrderService.queryExistAvailableNumByUid(user.getId()).get(0).getVirtualOrderNo());
        assertEquals(1, virtualOrderService.countAvailableNumByUid(user.getId()));
        assertEquals(1, virtualOrderService.queryVirtualOrderList(Collections.singletonMap("uid", user.getId())).size());
    }

    @Test
    void quantitiesThatDoNotSufficeAndOtherUsersOrdersAreRefused() {
        // The order holds 2 units and is unpaid, and asking to deal 3 is refused for lack of
        // available units.
        String orderNo = order(10, 10, 2).getOrderNo();
        CrmebException e = assertThrows(CrmebException.class,
                () -> virtualOrderService.dealNumByVirtualOrderMap(Collections.singletonMap(orderNo, 3L), user));
        assertEquals("用户剩余可用数量不足", e.getMessage());
        // A user whose id differs by one is refused as if the order did not exist.
        User other = new User().setId(user.getId() + 1).setIdentityNo(IdUtil.simpleUUID());
        e = assertThrows(CrmebException.class, () -> virtualOrderService.changeNumByVirtualOrderMap(Collections.singletonMap(orderNo, 1L), other));
        assertEquals("订单不存在退款失败", e.getMessage());
        // Neither refusal touched the order: all 2 units are still available.
        assertEquals(2, virtualOrderService.getVirtualOrderByVirtualOrderNo(orderNo).getAvailableNum());
    }

    @Test
    void aFailedWalletChangeLeavesOrderStatusCountsAndRecordsUnchanged() {
        // No wallet row was inserted for this test's fresh identity number, so payment returns
        // false and the status stays 0.
        String orderNo = order(10, 10, 2).getOrderNo();
        assertEquals(false, virtualOrderService.virtualOrderPay(virtualOrderService.getByVirtualOrderNo(orderNo), user.getIdentityNo()));
        assertEquals(0, virtualOrderService.getByVirtualOrderNo(orderNo).getStatus());
        // Status is forced to 1 without payment, so deal and refund run on an order whose wallet
        // has no row, and both throw.
        virtualOrderService.lambdaUpdate().eq(VirtualOrder::getVirtualOrderNo, orderNo).set(VirtualOrder::getStatus, 1).update();
        assertThrows(CrmebException.class, () -> virtualOrderService.dealNumByVirtualOrderMap(Collections.singletonMap(orderNo, 1L), user));
        assertThrows(CrmebException.class, () -> virtualOrderService.changeNumByVirtualOrderMap(Collections.singletonMap(orderNo, 1L), user));
        VirtualOrderResponse read = virtualOrderService.getVirtualOrderByVirtualOrderNo(orderNo);
        // Neither a dealt nor a refunded unit and no operation record is left behind by the failed
        // calls.
        assertEquals(0, read.getDealNum() + read.getRefundNum());
        assertEquals(0, virtualOrderOperateService.lambdaQuery().eq(VirtualOrderOperate::getVirtualOrderNo, orderNo).count());
    }
}
