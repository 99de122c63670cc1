/*
 * Creates, pays for and draws down virtual orders, each a prepaid quantity of one product SKU that
 * the user later uses up or refunds in parts. createOrder deducts stock and saves a
 * waiting-for-payment order in one transaction. virtualOrderPay moves an order to
 * waiting-for-shipping and changes a wallet by the order total. The two map-driven methods check
 * each order's available number and raise dealNum or refundNum. They write one operation record
 * per order through VirtualOrderOperateService and change the wallet by the negated summed price.
 * All of this runs inside TransactionTemplate, so a failure rolls back every database change made
 * in that call.
 */
package com.alneza.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.constants.OrderConstants;
import com.alneza.common.constants.ProductConstants;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.order.VirtualOrder;
import com.alneza.common.model.order.VirtualOrderOperate;
import com.alneza.common.model.user.User;
import com.alneza.common.request.CreateOrderRequest;
import com.alneza.common.response.OrderNoResponse;
import com.alneza.common.response.VirtualOrderResponse;
import com.alneza.common.utils.CrmebUtil;
import com.alneza.common.vo.MyRecord;
import com.alneza.common.vo.PreMerchantOrderVo;
import com.alneza.common.vo.PreOrderInfoDetailVo;
import com.alneza.common.vo.PreOrderInfoVo;
import com.alneza.service.dao.VirtualOrderDao;
import com.alneza.service.factory.PaymentFactory;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.ProductAttrValueService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.VirtualOrderOperateService;
import com.alneza.service.service.VirtualOrderService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class VirtualOrderServiceImpl extends ServiceImpl<VirtualOrderDao, VirtualOrder> implements VirtualOrderService {
    private final Logger logger = LoggerFactory.getLogger(VirtualOrderServiceImpl.class);
    /**
     * This mapper serves both the wrapper queries and the custom queries that return
     * VirtualOrderResponse rows carrying an available number.
     */
    @Resource
    private VirtualOrderDao dao;
    @Resource
    private VirtualOrderOperateService virtualOrderOperateService;
    @Autowired
    private SystemConfigService systemConfigService;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private ProductService productService;
    @Autowired
    private ProductAttrValueService productAttrValueService;
    @Autowired
    private PaymentFactory paymentFactory;

    /**
     * The wallet service is keyed by a string identity: the uniId passed to virtualOrderPay, or
     * the user's identity number in the two quantity methods.
     */
    @Autowired
    CommonWalletService commonWalletService;


    @Override
    public VirtualOrder getByVirtualOrderNo(String virtualOrderNo) {
        LambdaQueryWrapper<VirtualOrder> lqw = Wrappers.lambdaQuery();
        lqw.eq(VirtualOrder::getVirtualOrderNo, virtualOrderNo);
        // limit 1 keeps selectOne from failing when more than one row shares the order number; the
        // method returns null when no row matches.
        lqw.last(" limit 1");
        return dao.selectOne(lqw);
    }

    /**
     * This is the response form that carries availableNum, which the refund and consumption
     * methods read to validate and update each order.
     */
    @Override
    public VirtualOrderResponse getVirtualOrderByVirtualOrderNo(String virtualOrderNo) {
        return dao.getVirtualOrderByVirtualOrderNo(virtualOrderNo);
    }

    @Override
    public List<VirtualOrderResponse> queryVirtualOrderList(Map<String, Object> queryParam) {
        return dao.queryVirtualOrderList(queryParam);
    }

    @Override
    public List<VirtualOrderResponse> queryExistAvailableNumByUid(Integer uid) {
        return dao.queryExistAvailableNumByUid(uid);
    }

    @Override
    public int countAvailableNumByUid(Integer uid) {
        return dao.countAvailableNumByUid(uid);
    }

    /**
     * Builds a virtual order from the first merchant's first order line only. It deducts stock for
     * normal-type orders, saves the order, and returns the order number and payable total. It
     * throws CrmebException when a stock deduction fails.
     */
    @Override
    public OrderNoResponse createOrder(CreateOrderRequest orderRequest, PreOrderInfoVo orderInfoVo,
                                       List<MyRecord> skuRecordList, User user) {
        // get(0) throws if either list is empty, and any further merchants or lines are ignored.
        PreMerchantOrderVo merchantOrderVo = orderInfoVo.getMerchantOrderVoList().get(0);
        PreOrderInfoDetailVo detailVo = merchantOrderVo.getOrderInfoList().get(0);
        VirtualOrder virtualOrder = new VirtualOrder();
        virtualOrder.setVirtualOrderNo(CrmebUtil.getOrderNo("VIR"));
        virtualOrder.setMerId(orderInfoVo.getMerId());
        virtualOrder.setUid(user.getId());
        virtualOrder.setProductId(detailVo.getProductId());
        virtualOrder.setProductName(detailVo.getProductName());
        virtualOrder.setAttrValueId(detailVo.getAttrValueId());
        virtualOrder.setSku(detailVo.getSku());
        virtualOrder.setPrice(detailVo.getPrice());
        virtualOrder.setPayNum(detailVo.getPayNum());
        // The total is unit price times quantity, e.g. a price of 9.90 with payNum 3 gives 29.70.
        virtualOrder.setTotalPrice(detailVo.getPrice().multiply(new BigDecimal(detailVo.getPayNum())));
        // Both counters start at zero and are raised later by dealNumByVirtualOrderMap and
        // changeNumByVirtualOrderMap.
        virtualOrder.setDealNum(0);
        virtualOrder.setRefundNum(0);
        // The request and the pre-order info are kept on the order as JSON snapshots.
        virtualOrder.setCreateOrderRequest(JSON.toJSONString(orderRequest));
        virtualOrder.setPreOrderInfoVo(JSON.toJSONString(orderInfoVo));
        virtualOrder.setCreateTime(new Date());
        virtualOrder.setUpdateTime(new Date());
        virtualOrder.setStatus(OrderConstants.ORDER_STATUS_WAIT_PAY);
        virtualOrder.setSourceId(detailVo.getSourceId());

        // The stock deductions and the insert share one transaction, so a failed deduction undoes
        // the earlier ones and no order row is saved.
        Boolean execute = transactionTemplate.execute(e -> {
            Boolean result = Boolean.TRUE;
            logger.info("虚拟订单-开始扣件商品库存:virtualOrder:{}", JSON.toJSONString(virtualOrder));
            // Only normal-type orders touch stock; any other type is saved with no deduction.
            if (orderInfoVo.getType().equals(OrderConstants.ORDER_TYPE_NORMAL)) {
                logger.info("虚拟订单-开始扣件商品库存 --> 普通商品:{}", JSON.toJSONString(skuRecordList));
                for (MyRecord skuRecord : skuRecordList) {
                    // Product-level stock is reduced first. On false, the transaction is marked
                    // rollback-only and false is returned, which leads to the exception below.
                    result = productService.operationStock(skuRecord.getInt("productId"), skuRecord.getInt("num"), "sub");
                    if (!result) {
                        e.setRollbackOnly();
                        logger.error("虚拟订单-生成订单扣减商品库存失败,预下单号：{},商品ID：{}", orderRequest.getPreOrderNo(), skuRecord.getInt("productId"));
                        return result;
                    }
                    // Next the SKU stock is reduced, passing the normal product type and the
                    // attrValueVersion held in the record.
                    result = productAttrValueService.operationStock(skuRecord.getInt("attrValueId"), skuRecord.getInt("num"),
                            "sub", ProductConstants.PRODUCT_TYPE_NORMAL, skuRecord.getInt("attrValueVersion"));
                    if (!result) {
                        e.setRollbackOnly();
                        logger.error("虚拟订单-生成订单扣减商品sku库存失败,预下单号：{},商品skuID：{}", orderRequest.getPreOrderNo(),
                                skuRecord.getInt("attrValueId"));
                        return result;
                    }
                }
            }
            // The order is saved last, so its row exists only if every deduction succeeded.
            save(virtualOrder);
            return Boolean.TRUE;
        });
        // false comes only from a failed deduction; runtime exceptions inside the callback
        // propagate out of execute after the rollback.
        if (!execute)
            throw new CrmebException("虚拟订单生成失败");
        OrderNoResponse response = new OrderNoResponse();
        response.setOrderNo(virtualOrder.getVirtualOrderNo());
        response.setPayPrice(virtualOrder.getTotalPrice());
        return response;
    }

    /**
     * Moves the order to waiting-for-shipping. For a non-zero total it also changes the uniId
     * wallet by the total on the configured pay_channel, and the wallet result becomes the return
     * value; a failed wallet change leaves the order unpaid.
     */
    @Override
    public boolean virtualOrderPay(VirtualOrder virtualOrder, String uniId) {
        return transactionTemplate.execute(e -> {
            try {
                virtualOrder.setStatus(OrderConstants.ORDER_STATUS_WAIT_SHIPPING);
                virtualOrder.setUpdateTime(new Date());
                updateById(virtualOrder);
                // A zero total skips the wallet call, and the callback returns TRUE once the
                // status update is done.
                if (!(virtualOrder.getTotalPrice().compareTo(BigDecimal.ZERO) == 0)){
                    // pay_channel is read from system config on every call.
                    boolean result = commonWalletService.modifyBalance(uniId, virtualOrder.getTotalPrice(), systemConfigService.getValueByKey("pay_channel"));
                    if (!result)
                        e.setRollbackOnly();
                    return result;
                }
            } catch (Exception ex){
                // An exception from the update or the wallet call is logged and turned into false
                // rather than rethrown; the status change is rolled back.
                e.setRollbackOnly();
                logger.error("virtualOrderPay.modifyBalance | msg : "+ex.getMessage());
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        });
    }

    /**
     * Refunds part of each listed order; the keys are order numbers and the values are counts.
     * Each order is checked, its refundNum is raised, and a refund record is added. Then the
     * wallet for the user's identity number changes by minus the summed price. The method returns
     * true or throws CrmebException.
     */
    @Override
    public boolean changeNumByVirtualOrderMap(Map<String, Long> virtualOrderMap, User user) {
        Boolean execute = transactionTemplate.execute(e -> {
            List<VirtualOrderOperate> olist = new ArrayList<>();
            // The holder keeps the running sum, because the forEach lambda cannot reassign a local
            // variable.
            AtomicReference<BigDecimal> amount = new AtomicReference<>(BigDecimal.ZERO);
            virtualOrderMap.forEach((key, value) -> {
                // toIntExact throws ArithmeticException for a count outside the int range.
                Integer num = Math.toIntExact(value);
                VirtualOrderResponse orderResponse = getVirtualOrderByVirtualOrderNo(key);
                // A CrmebException thrown here leaves both forEach and execute, which rolls back
                // the updates already made for earlier entries.
                if (null == orderResponse)
                    throw new CrmebException("订单不存在退款失败");
                // The count must not exceed what the order still has available; a count equal to
                // availableNum is allowed.
                if (orderResponse.getAvailableNum() < num)
                    throw new CrmebException("用户剩余可用数量不足");
                // An order owned by another user is rejected with the same message as a missing
                // order.
                if (!user.getId().equals(orderResponse.getUid()))
                    throw new CrmebException("订单不存在退款失败");
                if (num < 0)
                    throw new CrmebException("退款数量不正确");
                // The refund count accumulates, e.g. refundNum 1 plus 2 gives 3, and
                // updateNumByType then writes the changed response.
                orderResponse.setRefundNum(orderResponse.getRefundNum() + num);
                dao.updateNumByType(orderResponse);
                olist.add(buildOperate(orderResponse, 2, num));
                // Adds price times count to the sum, e.g. 5.00 × 2 adds 10.00.
                amount.set(amount.get().add(orderResponse.getPrice().multiply(new BigDecimal(num))));
            });
            // All operation records are inserted in one batch, after every order has passed the
            // checks.
            virtualOrderOperateService.saveBatch(olist);
            try {
                BigDecimal price = amount.get();
                // A zero sum skips the wallet call, for example when every count is 0 or the map
                // is empty.
                if (!(price.compareTo(BigDecimal.ZERO) == 0)){
                    // The wallet changes by the negated sum, e.g. a sum of 10.00 is passed as
                    // -10.00.
                    boolean result = commonWalletService.modifyBalance(user.getIdentityNo(), price.negate(), systemConfigService.getValueByKey("pay_channel"));
                    if (!result)
                        e.setRollbackOnly();
                    return result;
                }
            } catch (Exception ex){
                e.setRollbackOnly();
                logger.error("changeNumByVirtualOrderMap.modifyBalance | msg : "+ex.getMessage());
                return Boolean.FALSE;
            }
            return Boolean.TRUE;        });
        // A false result, from a failed or throwing wallet change, becomes an exception, so
        // callers only ever receive true.
        if (!execute)
            throw new CrmebException("退款失败！");
        return true;
    }

    /**
     * 虚拟订单数量消耗，增加各订单的 dealNum 消耗数量
     *
     * @param virtualOrderMap 虚拟订单编号和数量
     * @return boolean
     */
    @Override
    public boolean dealNumByVirtualOrderMap(Map<String, Long> virtualOrderMap, User user) {
        // Follows the same flow as changeNumByVirtualOrderMap, but raises dealNum and logs trade
        // records of type 1; the wallet is likewise changed by the negated summed price.
        Boolean execute = transactionTemplate.execute(e -> {
            List<VirtualOrderOperate> olist = new ArrayList<>();
            AtomicReference<BigDecimal> amount = new AtomicReference<>(BigDecimal.ZERO);
            virtualOrderMap.forEach((key, value) -> {
                Integer num = Math.toIntExact(value);
                VirtualOrderResponse orderResponse = getVirtualOrderByVirtualOrderNo(key);
                if (null == orderResponse)
                    throw new CrmebException("订单不存在退款失败");
                if (orderResponse.getAvailableNum() < num)
                    throw new CrmebException("用户剩余可用数量不足");
                if (!user.getId().equals(orderResponse.getUid()))
                    throw new CrmebException("订单不存在退款失败");
                if (num < 0)
                    throw new CrmebException("消耗数量不正确");
                // The consumed count accumulates, e.g. dealNum 4 plus 3 gives 7, before
                // updateNumByType writes it.
                orderResponse.setDealNum(orderResponse.getDealNum() + num);
                dao.updateNumByType(orderResponse);
                // Type 1 makes buildOperate label this record as a trade.
                olist.add(buildOperate(orderResponse, 1, num));
                amount.set(amount.get().add(orderResponse.getPrice().multiply(new BigDecimal(num))));
            });
            virtualOrderOperateService.saveBatch(olist);
            try {
                BigDecimal price = amount.get();
                if (!(price.compareTo(BigDecimal.ZERO) == 0)){
                    // This is the same negated-sum wallet change as the refund path, using the
                    // user's identity number and the configured pay_channel.
                    boolean result = commonWalletService.modifyBalance(user.getIdentityNo(), price.negate(), systemConfigService.getValueByKey("pay_channel"));
                    if (!result)
                        e.setRollbackOnly();
                    return result;
                }
            } catch (Exception ex){
                e.setRollbackOnly();
                logger.error("dealNumByVirtualOrderMap.modifyBalance | msg : "+ex.getMessage());
                return Boolean.FALSE;
            }
            return Boolean.TRUE;        });
        if (!execute)
            throw new CrmebException("虚单数量消耗失败！");
        return true;
    }


    /**
     * desc 构建虚拟订单操作记录
     *
     * @param virtualOrder
     * @param type         1 --> 交易, 2 --> 退款
     * @param num
     * @return com.alneza.common.model.order.VirtualOrderOperate
     */
    private VirtualOrderOperate buildOperate(VirtualOrderResponse virtualOrder, Integer type, Integer num) {
        // Copies the order's identity, product and SKU fields, and gives each record a fresh UUID
        // as its operation number.
        VirtualOrderOperate operate = new VirtualOrderOperate();
        operate.setOperateNo(CrmebUtil.getUuid());
        operate.setVirtualOrderNo(virtualOrder.getVirtualOrderNo());
        operate.setMerId(virtualOrder.getMerId());
        operate.setUid(virtualOrder.getUid());
        operate.setProductId(virtualOrder.getProductId());
        operate.setProductName(virtualOrder.getProductName());
        operate.setAttrValueId(virtualOrder.getAttrValueId());
        operate.setSku(virtualOrder.getSku());
        operate.setPrice(virtualOrder.getPrice());
        operate.setOperateNum(num);
        // The record total is unit price times this operation's count, e.g. 5.00 × 2 = 10.00.
        operate.setTotalPrice(virtualOrder.getPrice().multiply(new BigDecimal(num)));
        // Any type other than 1 is labeled as a refund.
        operate.setOperateType(type == 1 ? "交易" : "退款");
        operate.setCreateTime(new Date());
        operate.setUpdateTime(new Date());
        return operate;
    }

}
