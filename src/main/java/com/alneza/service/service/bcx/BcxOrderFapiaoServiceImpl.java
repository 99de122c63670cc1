/*
 * Manages invoice applications that each cover one or more orders, stored with their order numbers
 * as one comma-separated string. The buyer-side calls resolve the current user through
 * userService.getUserIdException and reach existing rows only through getFapiaoById or a uid
 * filter. create and delete change order fapiao_status and the application together inside a
 * transactionTemplate block: 2 when an application is created, back to 0 when it is deleted.
 * Merchant and platform listing share queryFapiaoList and concatQueryParam. writeFapiao closes
 * every application with a given apply number and passes the covered order numbers to
 * orderService.
 */
package com.alneza.service.service.bcx;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.constants.OrderConstants;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxOrderFapiao;
import com.alneza.common.model.order.Order;
import com.alneza.common.model.order.OrderDetail;
import com.alneza.common.model.user.User;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoTitleRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoQueryRequest;
import com.alneza.common.request.bcx.BcxOrderFapiaoRequest;
import com.alneza.common.request.bcx.BcxWriteFapiaoRequest;
import com.alneza.common.response.bcx.BcxOrderFapiaoResponse;
import com.alneza.common.utils.CrmebUtil;
import com.alneza.service.dao.bcx.BcxOrderFapiaoDao;
import com.alneza.service.service.OrderDetailService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.ProductService;
import com.alneza.service.service.UserService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * (BcxOrderFapiao)表服务实现类
 */
@Service
public class BcxOrderFapiaoServiceImpl extends ServiceImpl<BcxOrderFapiaoDao, BcxOrderFapiao> implements BcxOrderFapiaoService {

    @Resource
    private BcxOrderFapiaoDao dao;
    @Resource
    private UserService userService;
    @Resource
    private OrderService orderService;
    @Resource
    private OrderDetailService orderDetailService;
    /**
     * Bean Validation validator that validateParam uses to check company title fields against a
     * validation group.
     */
    @Resource
    private Validator validator;
    /**
     * Programmatic transactions for create and delete, where order rows and the application row
     * must change together.
     */
    @Resource
    private TransactionTemplate transactionTemplate;
    @Resource
    private ProductService productService;

    @Override
    public BcxOrderFapiaoResponse queryById(Integer id) {
        // Unlike the list methods, this does not look up the buyer's nickname.
        BcxOrderFapiao fapiao = getFapiaoById(id);
        BcxOrderFapiaoResponse response = new BcxOrderFapiaoResponse();
        BeanUtils.copyProperties(fapiao, response);
        return response;
    }

    /**
     * Throws the same not-found error whether the row is missing or belongs to another user, so a
     * caller cannot tell the two cases apart.
     */
    public BcxOrderFapiao getFapiaoById(Integer id) {
        Integer userId = userService.getUserIdException();
        BcxOrderFapiao fapiao = dao.selectById(id);
        if (fapiao == null || !userId.equals(fapiao.getUid())) {
            throw new CrmebException("找不到发票");
        }
        return fapiao;
    }

    /**
     * 分页查询，仅能看到当前用户自己的发票
     *
     * @param orderNo          订单号
     * @param pageParamRequest 分页类参数
     * @return the list
     */
    @Override
    public PageInfo<BcxOrderFapiaoResponse> queryPagedList(String orderNo, PageParamRequest pageParamRequest) {
        Integer userId = userService.getUserIdException();
        LambdaQueryWrapper<BcxOrderFapiao> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxOrderFapiao::getUid, userId);
        lqw.orderByDesc(BcxOrderFapiao::getId);

        if (StrUtil.isNotBlank(orderNo)) {
            // FIND_IN_SET matches orderNo as one whole element of the comma-separated order_no
            // column, so 'A1' finds a row holding 'A1,B2' but not one holding 'A12'; {0} binds the
            // value as a parameter.
            lqw.apply(" FIND_IN_SET ({0},order_no)", orderNo);
        }
        // startPage must come right before selectList, because PageHelper pages only the next
        // query on this thread; page keeps the total that copyPageInfo carries over to the
        // converted list.
        Page<BcxOrderFapiao> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxOrderFapiao> sources = dao.selectList(lqw);

        // An empty page returns early and skips the user lookup in transform2target.
        if (CollUtil.isEmpty(sources)) {
            return CommonPage.copyPageInfo(page, CollUtil.newArrayList());
        }
        List<BcxOrderFapiaoResponse> result = transform2target(sources);

        return CommonPage.copyPageInfo(page, result);
    }


    @Override
    public PageInfo<BcxOrderFapiaoResponse> queryMerchantFapiaoPagedList(Integer merId, BcxOrderFapiaoQueryRequest request, PageParamRequest pageParamRequest) {
        LambdaQueryWrapper<BcxOrderFapiao> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxOrderFapiao::getMerId, merId);
        return queryFapiaoList(request, pageParamRequest, lqw);
    }

    @Override
    public PageInfo<BcxOrderFapiaoResponse> queryPlatformFapiaoPagedList(BcxOrderFapiaoQueryRequest request, PageParamRequest pageParamRequest) {
        // There is no base condition, so the platform sees applications from every merchant,
        // narrowed only by the request filters.
        LambdaQueryWrapper<BcxOrderFapiao> lqw = new LambdaQueryWrapper<>();
        return queryFapiaoList(request, pageParamRequest, lqw);
    }

    private PageInfo<BcxOrderFapiaoResponse> queryFapiaoList(BcxOrderFapiaoQueryRequest request, PageParamRequest pageParamRequest, LambdaQueryWrapper<BcxOrderFapiao> lqw) {
        // Ordering and filters are added to the wrapper the caller passes in, so merchant and
        // platform lists share the newest-first order and the paging.
        lqw.orderByDesc(BcxOrderFapiao::getId);
        concatQueryParam(lqw, request);
        Page<BcxOrderFapiao> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxOrderFapiao> sources = dao.selectList(lqw);

        if (CollUtil.isEmpty(sources)) {
            return CommonPage.copyPageInfo(page, CollUtil.newArrayList());
        }
        List<BcxOrderFapiaoResponse> result = transform2target(sources);
        return CommonPage.copyPageInfo(page, result);
    }

    /**
     * Adds only the filters the request sets; timeFrom and timeTo bound applyTime inclusively, and
     * either may be given alone.
     */
    private void concatQueryParam(LambdaQueryWrapper<BcxOrderFapiao> lqw, BcxOrderFapiaoQueryRequest request) {
        if (request.getFapiaoStatus() != null) {
            lqw.eq(BcxOrderFapiao::getFapiaoStatus, request.getFapiaoStatus());
        }
        if (request.getTimeFrom() != null) {
            lqw.ge(BcxOrderFapiao::getApplyTime, request.getTimeFrom());
        }
        if (request.getTimeTo() != null) {
            lqw.le(BcxOrderFapiao::getApplyTime, request.getTimeTo());
        }
        String keyword = request.getKeyword();
        if (StrUtil.isNotBlank(keyword)) {
            // The OR across order number, apply number and invoice number sits in its own AND
            // group, so it cannot loosen the merchant or status conditions. Matches are exact: a
            // keyword equal to one order of a merged 'A1,A2' application does not match orderNo.
            lqw.and((qw) -> {
                qw
                        .eq(BcxOrderFapiao::getOrderNo, keyword)
                        .or().eq(BcxOrderFapiao::getApplyNo, keyword)
                        .or().eq(BcxOrderFapiao::getFapiaoNo, keyword)
                ;
            });
        }
        if (CollUtil.isNotEmpty(request.getFapiaoIds())) {
            lqw.in(BcxOrderFapiao::getId, request.getFapiaoIds());
        }

    }

    /**
     * Fetches all buyers of the page in one getUidMapList call and uses an empty userName when a
     * uid has no user entry.
     */
    private List<BcxOrderFapiaoResponse> transform2target(List<BcxOrderFapiao> sources) {
        List<BcxOrderFapiaoResponse> result = new ArrayList<>();

        List<Integer> uidList = sources.stream().map(BcxOrderFapiao::getUid).collect(Collectors.toList());
        Map<Integer, User> userMap = userService.getUidMapList(uidList);
        for (BcxOrderFapiao source : sources) {
            BcxOrderFapiaoResponse target = new BcxOrderFapiaoResponse();
            BeanUtils.copyProperties(source, target);
            target.setUserName(userMap.get(source.getUid()) == null ? "" : userMap.get(source.getUid()).getNickname());
            result.add(target);
        }
        return result;
    }

    @Override
    public BcxOrderFapiao create(BcxOrderFapiaoRequest request) {
        Integer userId = userService.getUserIdException();
        String orderNo = request.getOrderNo();
        // The request may merge orders: 'A1,A2' yields two order numbers, and both must resolve to
        // an order.
        List<String> orderNos = Arrays.asList(orderNo.split(","));
        Map<String, Order> orderMap = orderService.getMapByOrderNoList(orderNos);
        // The map must hold one entry per requested number; otherwise the request is refused with
        // the raw input in the message.
        if (orderMap.size() != orderNos.size()) {
            throw new CrmebException("订单不存在" + orderNo);
        }
        Collection<Order> orders = orderMap.values();

        // All orders must share one merchant, because the application is stored with a single
        // merId taken from the first order.
        if (orders.stream().map(Order::getMerId).distinct().count() > 1) {
            throw new CrmebException("订单不属于同一个商户，不能合并");
        }

        List<OrderDetail> details = orderDetailService.query().in("order_no", orderNos).list();
        List<Integer> productIds = details.stream().map(OrderDetail::getProductId).collect(Collectors.toList());
        // Product ids of every order line are grouped by category_id, and more than one group
        // refuses the merge; for example, products 5 and 9 that are both in category 3 give one
        // group and pass.
        int categoryCount = productService.query().select("category_id").in("id", productIds).groupBy("category_id").list().size();
        if (categoryCount > 1) {
            throw new CrmebException("订单不属于同一个商品分类，不能合并");
        }

        // Each order line becomes name:price(元)*quantity份, and the lines are joined with ';', e.g.
        // 'Pen:2.50(元)*4份;Ink:1.00(元)*1份'.
        String productInfo = details.stream().map(detail -> detail.getProductName() + ":" + detail.getPrice() + "(元)*" + detail.getPayNum() + "份").collect(Collectors.joining(";"));

        // Each order must belong to the caller, be complete and have fapiao_status 0. Setting 2
        // changes only the in-memory order objects, which are written later inside the
        // transaction, so a throw part-way through persists nothing.
        orders.forEach(order -> {
            if (!userId.equals(order.getUid())) {
                throw new CrmebException("非法请求");
            }
            if (order.getStatus() != OrderConstants.ORDER_STATUS_COMPLETE.intValue()) {
                throw new CrmebException("订单未完成，不能申请" + order.getOrderNo());
            }
            if (order.getFapiaoStatus() != 0) {
                throw new CrmebException("未开发票的订单才能申请" + order.getOrderNo());
            }
            order.setFapiaoStatus(2);
        });
        // Title checks run after the order checks, so order errors are reported first.
        validateParam(request);

        BcxOrderFapiao fapiao = new BcxOrderFapiao();
        // Request fields are copied first; the setters below then overwrite uid, merchant, status,
        // amount and the other server-derived fields, whatever the client sent.
        BeanUtils.copyProperties(request, fapiao);
        fapiao.setUid(userId);
        fapiao.setMerId(orders.iterator().next().getMerId());
        fapiao.setApplyTime(new Date());
        fapiao.setFapiaoStatus(0);
        // The generated apply number carries the prefix FP; writeFapiao later finds applications
        // by it.
        fapiao.setApplyNo(CrmebUtil.getOrderNo("FP"));
        // The amount sums payPrice over the orders, starting from zero; for example, 30.00 and
        // 12.50 give 42.50.
        fapiao.setAmount(orders.stream().map(Order::getPayPrice).reduce(BigDecimal.ZERO, BigDecimal::add));
        // bizType is taken from the first order of the set.
        fapiao.setBizType(orders.iterator().next().getBizType());
        fapiao.setProductInfo(productInfo);
        fapiao.setOrderNo(orderNo);

        // Order updates and the insert run in one transaction. execute yields save's result, and a
        // false result makes the method return null instead of the entity.
        Boolean execute = transactionTemplate.execute(transactionStatus -> {
            orderService.updateBatchById(orders);
            return save(fapiao);
        });
        if (execute) {
            return fapiao;
        }
        return null;
    }

    /**
     * 参数校验
     *
     * @param request 发票申请参数
     */
    public void validateParam(BcxOrderFapiaoRequest request) {
        // titleType 0 with fapiaoType 1 is refused; every other personal combination passes
        // without field checks.
        if (request.getTitleType() == 0 && request.getFapiaoType() == 1) {
            throw new CrmebException("个人只能开增值税普通发票");
        }
        // For company titles, the validation group depends on invoice type: 0 selects the plain
        // group, any other value the dedicated group. A missing company field is refused.
        if (request.getTitleType() == 1) {
            Set<ConstraintViolation<BcxOrderFapiaoRequest>> violations;
            if (request.getFapiaoType() == 0) {
                violations = validator.validate(request, BcxFapiaoTitleRequest.CompanyPlainGroup.class);
            } else {
                violations = validator.validate(request, BcxFapiaoTitleRequest.CompanyDedicatedGroup.class);
            }
            if (!violations.isEmpty()) {
                // Only the first violation's property path is reported.
                throw new CrmebException("企业抬头信息不完整：" + violations.iterator().next().getPropertyPath());
            }
        }
    }

    @Override
    public Boolean update(BcxOrderFapiaoRequest request) {
        // Only the owner can edit, and only while the status is 0. orderNo must equal the stored
        // string exactly, so the covered orders and their statuses stay untouched; reordering
        // 'A1,A2' to 'A2,A1' is refused.
        BcxOrderFapiao fapiao = getFapiaoById(request.getId());
        if (fapiao.getFapiaoStatus() != 0) {
            throw new CrmebException("发票申请已处理，不能修改");
        }
        if (!fapiao.getOrderNo().equals(request.getOrderNo())) {
            throw new CrmebException("订单号不能修改");
        }
        validateParam(request);
        // Spring's copyProperties copies every property the request shares with the entity, null
        // values included.
        BeanUtils.copyProperties(request, fapiao);
        return updateById(fapiao);
    }

    @Override
    public Boolean delete(Integer id) {
        BcxOrderFapiao fapiao = getFapiaoById(id);
        // Only pending applications can be removed; their orders can then be applied for again.
        if (fapiao.getFapiaoStatus() != 0) {
            throw new CrmebException("发票申请已处理，不能删除");
        }
        return transactionTemplate.execute(transactionStatus -> {
            // The stored comma-separated string is split so that every order the application
            // covered is reset to 0 in the same transaction as the removal.
            orderService.update().set("fapiao_status", 0).in("order_no", Arrays.asList(fapiao.getOrderNo().split(","))).update();
            return removeById(id);
        });
    }

    @Override
    public BcxOrderFapiao getFapiaoByOrderNo(String orderNo) {
        LambdaQueryWrapper<BcxOrderFapiao> lqw = new LambdaQueryWrapper<>();
        lqw.orderByDesc(BcxOrderFapiao::getId);

        // A blank number returns null without querying; otherwise the newest-first query returns
        // the application whose order list contains the number.
        if (StrUtil.isNotBlank(orderNo)) {
            lqw.apply(" FIND_IN_SET ({0},order_no)", orderNo);
            return dao.selectOne(lqw);
        }
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean writeFapiao(BcxWriteFapiaoRequest request, Integer merId) {
        String applyNo = request.getApplyNo();
        // 校验
        LambdaQueryWrapper<BcxOrderFapiao> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxOrderFapiao::getApplyNo, applyNo);

        List<BcxOrderFapiao> fapiaoList = dao.selectList(lqw);

        // An apply number with no row is refused. When several rows match, none may already have
        // status 1 and all must belong to merId before any row is changed.
        if (fapiaoList.size() < 1) {
            throw new CrmebException("流水号不对，系统找不到相应的记录");
        }
        if (fapiaoList.stream().anyMatch(f -> f.getFapiaoStatus() == 1)) {
            throw new CrmebException("流水号重复或已开完票，请核对");
        }
        if (fapiaoList.stream().anyMatch(f -> !Objects.equals(f.getMerId(), merId))) {
            throw new CrmebException("流水号不属于商户" + merId + "无法开票");
        }
        // Gathers the order numbers of all matched applications by splitting each comma-separated
        // list: 'A1,A2' and 'B1' give [A1, A2, B1].
        List<String> orderNoList = fapiaoList.stream().flatMap(f -> Arrays.stream(f.getOrderNo().split(","))).collect(Collectors.toList());

        fapiaoList.forEach(f -> {
            f.setFapiaoNo(request.getFapiaoNo());
            f.setFapiaoStatus(1);
            // The request's rejectReason is stored as the remark.
            f.setRemark(request.getRejectReason());
            // writeTime is parsed with Hutool's DateUtil.parse; a blank value, or one that fails
            // to parse, falls back to the current time, and a parse failure is logged.
            if (StrUtil.isNotBlank(request.getWriteTime())) {
                try {
                    f.setWriteTime(DateUtil.parse(request.getWriteTime()));
                } catch (Exception e) {
                    log.error("导入开票日期格式错误", e);
                    f.setWriteTime(new Date());
                }
            } else {
                f.setWriteTime(new Date());
            }

        });
        // Applications are written before orderService is told which orders were invoiced; both
        // writes sit in the method's transaction.
        updateBatchById(fapiaoList);
        orderService.writeFapiaoSuccess(orderNoList);
        return true;
    }

}
