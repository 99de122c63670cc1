/*
 * Manages applications that merge source records into one fapiao request and carry it through
 * writing and rejection: create and reapply set status 2, writing sets 1 and rejecting sets 3.
 * Both paged lists and both summaries share concatQueryParam for their filters and add only a
 * user-id condition on the writer or receiver column. create reads source records through
 * BcxFapiaoSourceService and stamps them with the new applyNo in one transaction, and
 * queryByApplyNo later finds those sources by that number. The list, summary, create, write and
 * lastSendTo methods take the current user from UserService.
 */
package com.alneza.service.service.bcx;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxFapiaoApply;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyCreateRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRejectRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRequest;
import com.alneza.common.request.bcx.BcxFapiaoTitleRequest;
import com.alneza.common.request.bcx.BcxWriteFapiaoRequest;
import com.alneza.common.response.bcx.BcxFapiaoApplyDetailResponse;
import com.alneza.common.response.bcx.BcxFapiaoApplyResponse;
import com.alneza.common.response.bcx.BcxFapiaoLastSendToResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;
import com.alneza.common.utils.CrmebDateUtil;
import com.alneza.common.utils.CrmebUtil;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.vo.DateLimitUtilVo;
import com.alneza.service.dao.bcx.BcxFapiaoApplyDao;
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

@Service
public class BcxFapiaoApplyServiceImpl extends ServiceImpl<BcxFapiaoApplyDao, BcxFapiaoApply> implements BcxFapiaoApplyService {

    /**
     * Queried directly for lists, aggregates and single rows, while inherited helpers such as
     * getById, save and updateById reach the same table through the base class.
     */
    @Resource
    private BcxFapiaoApplyDao dao;
    @Resource
    private UserService userService;
    @Resource
    private BcxFapiaoSourceService bcxFapiaoSourceService;
    /**
     * Used by validateTitle to check the request against one validation group at a time.
     */
    @Resource
    private Validator validator;
    /**
     * Gives create a programmatic transaction, so the source updates and the new application are
     * saved together or rolled back together.
     */
    @Resource
    private TransactionTemplate transactionTemplate;

    /**
     * 根据ID查询
     */
    @Override
    public BcxFapiaoApplyResponse queryById(Integer id) {
        BcxFapiaoApply source = dao.selectById(id);
        return transform(source);
    }

    @Override
    public PageInfo<BcxFapiaoApplyResponse> queryWriterPagedList(BcxFapiaoApplyRequest request, PageParamRequest pageParamRequest) {
        LambdaQueryWrapper<BcxFapiaoApply> lqw = new LambdaQueryWrapper<>();
        // 开票方只能看自己的申请单
        Integer userId = userService.getUserIdException();
        // The writer restriction is added before the shared filters and is ANDed with them, so no
        // request field can widen the result beyond the caller's rows.
        lqw.eq(BcxFapiaoApply::getWriterId, userId);
        return queryPagedList(request, pageParamRequest, lqw);
    }

    @Override
    public PageInfo<BcxFapiaoApplyResponse> queryReceiverPagedList(BcxFapiaoApplyRequest request, PageParamRequest pageParamRequest) {
        LambdaQueryWrapper<BcxFapiaoApply> lqw = new LambdaQueryWrapper<>();
        // 收票方只能看自己的申请单
        Integer userId = userService.getUserIdException();
        // Same ANDed restriction as the writer list, on the receiver column.
        lqw.eq(BcxFapiaoApply::getReceiverId, userId);
        return queryPagedList(request, pageParamRequest, lqw);
    }

    private PageInfo<BcxFapiaoApplyResponse> queryPagedList(BcxFapiaoApplyRequest request, PageParamRequest pageParamRequest, LambdaQueryWrapper<BcxFapiaoApply> lqw) {
        concatQueryParam(lqw, request);
        //开启分页
        Page<BcxFapiaoApply> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxFapiaoApply> sources = dao.selectList(lqw);
        // An empty result still returns the page metadata with an empty list rather than null.
        if (CollUtil.isEmpty(sources)) {
            return CommonPage.copyPageInfo(page, CollUtil.newArrayList());
        }
        List<BcxFapiaoApplyResponse> result = transform(sources);
        return CommonPage.copyPageInfo(page, result);
    }

    /**
     * Adds the shared filters to the given wrapper and returns it, so the summary methods can
     * chain on the wrapper made by QueryWrapper.lambda(). Text fields use like, which matches
     * substrings: applyNo "123" matches any number containing 123. Status and source type need an
     * exact value, and empty or null request values add no condition.
     */
    private LambdaQueryWrapper<BcxFapiaoApply> concatQueryParam(LambdaQueryWrapper<BcxFapiaoApply> lqw, BcxFapiaoApplyRequest request) {
        // Newest id comes first, and this ordering is also added to the summary aggregate queries.
        lqw.orderByDesc(BcxFapiaoApply::getId);
        if (StrUtil.isNotEmpty(request.getFapiaoNo())) {
            lqw.like(BcxFapiaoApply::getFapiaoNo, request.getFapiaoNo());
        }
        if (StrUtil.isNotEmpty(request.getApplyNo())) {
            lqw.like(BcxFapiaoApply::getApplyNo, request.getApplyNo());
        }
        if (StrUtil.isNotEmpty(request.getReceiver())) {
            lqw.like(BcxFapiaoApply::getReceiver, request.getReceiver());
        }
        if (StrUtil.isNotEmpty(request.getWriter())) {
            lqw.like(BcxFapiaoApply::getWriter, request.getWriter());
        }
        if (ObjectUtil.isNotNull(request.getFapiaoStatus())) {
            lqw.eq(BcxFapiaoApply::getFapiaoStatus, request.getFapiaoStatus());
        }
        if (ObjectUtil.isNotNull(request.getSourceType())) {
            lqw.eq(BcxFapiaoApply::getSourceType, request.getSourceType());
        }
        if (StrUtil.isNotEmpty(request.getFapiaoTime())) {
            // getDateLimit turns the request's time expression into a start and an end, and both
            // bounds are inclusive (ge and le).
            DateLimitUtilVo fapiaoTime = CrmebDateUtil.getDateLimit(request.getFapiaoTime());
            lqw.ge(BcxFapiaoApply::getWriteTime, fapiaoTime.getStartTime());
            lqw.le(BcxFapiaoApply::getWriteTime, fapiaoTime.getEndTime());
        }
        if (StrUtil.isNotEmpty(request.getApplyTime())) {
            DateLimitUtilVo applyTime = CrmebDateUtil.getDateLimit(request.getApplyTime());
            lqw.ge(BcxFapiaoApply::getApplyTime, applyTime.getStartTime());
            lqw.le(BcxFapiaoApply::getApplyTime, applyTime.getEndTime());
        }
        return lqw;
    }

    @Override
    public BcxFapiaoApply create(BcxFapiaoApplyCreateRequest request) {
        Integer userId = userService.getUserIdException();
        // Title rules are checked before either path, so a reapplication must also carry a valid
        // title.
        validateTitle(request);
        // 重新申请
        if (request.getApplyId() != null) {
            // Reapplication reuses the existing row instead of creating one. The row must exist
            // and belong to the caller as receiver, and a missing row and someone else's row give
            // the same error.
            BcxFapiaoApply apply = getById(request.getApplyId());
            if (apply == null || !userId.equals(apply.getReceiverId())) {
                throw new CrmebException("找不到申请单：" + request.getApplyId());
            }
            if (apply.getFapiaoStatus() == 1) {
                throw new CrmebException("申请单已开票，不能重新申请");
            }
            // Request properties with matching names overwrite the stored ones, then status goes
            // back to 2 from any earlier value except 1, for example from 3 after a rejection.
            BeanUtils.copyProperties(request, apply);
            apply.setFapiaoStatus(2);
            updateById(apply);
            return apply;
        }
        // 合并申请
        String sourceIds = request.getSourceIds();
        if (StrUtil.isBlank(sourceIds)) {
            throw new CrmebException("源单id不能为空");
        }
        // sourceIds is a comma list such as "3,7,9", giving [3, 7, 9]. parseInt throws
        // NumberFormatException on any piece that is not a plain integer, including one with a
        // space such as " 7".
        List<String> ids = Arrays.asList(sourceIds.split(","));
        List<Integer> idList = ids.stream().map(Integer::parseInt).collect(Collectors.toList());
        Map<Integer, BcxFapiaoSource> sourceMap = bcxFapiaoSourceService.getMapBySourceIdList(idList);
        // 检查源单存在
        if (sourceMap.size() != ids.size()) {
            throw new CrmebException("源单不存在" + sourceIds);
        }
        Collection<BcxFapiaoSource> sources = sourceMap.values();
        // 检查源单合并
        List<Integer> writers = sources.stream().map(BcxFapiaoSource::getWriterId).distinct().collect(Collectors.toList());
        if (writers.size() > 1) {
            throw new CrmebException("开票方不同，不能合并");
        }
        List<Integer> receiverIds = sources.stream().map(BcxFapiaoSource::getReceiverId).distinct().collect(Collectors.toList());
        if (receiverIds.size() > 1) {
            throw new CrmebException("收票方不同，不能合并");
        }
        // Only the shared receiver may apply, so the caller must be the receiver of every source.
        if (!userId.equals(receiverIds.get(0))) {
            throw new CrmebException("非法请求");
        }
        List<Integer> categoryIds = sources.stream().map(BcxFapiaoSource::getCategoryId).distinct().collect(Collectors.toList());
        if (categoryIds.size() > 1) {
            throw new CrmebException("商品分类不同，不能合并");
        }
        // 一张开票申请单只对应一种费用类型
        List<Integer> sourceTypes = sources.stream().map(BcxFapiaoSource::getSourceType).distinct().collect(Collectors.toList());
        if (sourceTypes.size() > 1) {
            throw new CrmebException("费用类型不同，不能合并");
        }
        // 申请单中的源单不能重复开票
        if (sources.stream().anyMatch(s -> StrUtil.isNotBlank(s.getApplyNo()))) {
            throw new CrmebException("有单据已申请，不能重复申请开票");
        }
        BcxFapiaoApply apply = new BcxFapiaoApply();
        BeanUtils.copyProperties(request, apply);
        // getOrderNo builds the new applyNo with the "FP" prefix. The sources are stamped with it
        // below, and queryByApplyNo later looks them up by it.
        apply.setApplyNo(CrmebUtil.getOrderNo("FP"));
        apply.setApplyTime(new Date());
        // The amount is the sum of the source amounts starting from zero, so 100.00 + 50.50 gives
        // 150.50.
        apply.setFapiaoAmount(sources.stream().map(BcxFapiaoSource::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
        apply.setFapiaoStatus(2);
        apply.setWriterId(writers.get(0));
        // All sources share one writer id and one receiver id at this point, so the names taken
        // from the first source stand for the whole group.
        apply.setWriter(sources.stream().findFirst().get().getWriter());
        apply.setReceiverId(receiverIds.get(0));
        apply.setReceiver(sources.stream().findFirst().get().getReceiver());
        apply.setSourceType(sourceTypes.get(0));
        // 源单中记录申请单号
        sources.forEach(s -> {
            s.setApplyNo(apply.getApplyNo());
        });
        // The source updates and the insert run in one transaction, so an exception in either
        // rolls back both and reaches the caller.
        Boolean execute = transactionTemplate.execute(transactionStatus -> {
            bcxFapiaoSourceService.updateBatchById(sources);
            return save(apply);
        });
        // Returns the saved apply, or null when save reports false.
        if (execute) {
            return apply;
        }
        return null;
    }

    /**
     * Loads every row with the applyNo and writes only when all of them are unwritten and belong
     * to the caller as writer, so one bad row blocks the whole number. The batch update runs in a
     * transaction that rolls back on any exception, and the method returns true or throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean writeFapiao(BcxWriteFapiaoRequest request) {
        Integer userId = userService.getUserIdException();
        // 查询申请记录, 校验有效性
        String applyNo = request.getApplyNo();
        LambdaQueryWrapper<BcxFapiaoApply> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxFapiaoApply::getApplyNo, applyNo);
        List<BcxFapiaoApply> fapiaoList = dao.selectList(lqw);
        if (fapiaoList.size() < 1) {
            throw new CrmebException("不是有效的开票申请单" + applyNo);
        }
        // Objects.equals keeps a null writerId from throwing and treats that row as not the
        // caller's.
        if (fapiaoList.stream().anyMatch(f -> f.getFapiaoStatus() == 1 || !Objects.equals(f.getWriterId(), userId))) {
            throw new CrmebException("必须是都未开票的本开票方的申请单才能开票");
        }
        // 更新开票记录
        fapiaoList.forEach(f -> {
            f.setFapiaoNo(request.getFapiaoNo());
            f.setFapiaoStatus(1);
            // parseDate converts the request's text time into the stored write time.
            f.setWriteTime(DateUtils.parseDate(request.getWriteTime()));
            f.setVendorId(request.getVendorId());
            f.setVendorName(request.getVendorName());
            f.setFapiaoOrg(request.getFapiaoOrg());
            // An empty reason leaves any reason saved by an earlier rejection in place.
            if (StrUtil.isNotEmpty(request.getRejectReason())) {
                f.setRejectReason(request.getRejectReason());
            }
        });
        updateBatchById(fapiaoList);
        return true;
    }

    /**
     * Builds the detail from the first row with this number, then attaches the sources that create
     * stamped with it. An unknown number throws instead of returning null.
     */
    @Override
    public BcxFapiaoApplyDetailResponse queryByApplyNo(String applyNo) {
        // 查询开票记录
        LambdaQueryWrapper<BcxFapiaoApply> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxFapiaoApply::getApplyNo, applyNo);
        List<BcxFapiaoApply> fapiaoList = dao.selectList(lqw);
        if (fapiaoList.size() < 1) {
            throw new CrmebException("不是有效的开票申请单" + applyNo);
        }
        // 查询源单
        BcxFapiaoApplyDetailResponse response = new BcxFapiaoApplyDetailResponse();
        BeanUtils.copyProperties(fapiaoList.get(0), response);
        List<BcxFapiaoSource> sources = bcxFapiaoSourceService.queryByApplyNo(applyNo);
        response.setSources(sources);
        return response;
    }

    @Override
    public boolean rejectById(BcxFapiaoApplyRejectRequest request) {
        // Sets status 3 and the reason on the row with the request id in a single UPDATE, and
        // returns false when no row matched.
        LambdaUpdateWrapper<BcxFapiaoApply> lqw = new LambdaUpdateWrapper<>();
        lqw.set(BcxFapiaoApply::getFapiaoStatus, 3);
        lqw.set(BcxFapiaoApply::getRejectReason, request.getRejectReason());
        lqw.eq(BcxFapiaoApply::getId, request.getId());
        return update(lqw);
    }

    /**
     * Builds one aggregate query: lambda() carries the count and sum select into the lambda
     * wrapper, then the shared filters and the writer restriction are added and the single result
     * row is read. Three matching rows of 10, 20 and 30.5 give totalCount 3 and totalPrice 60.5.
     * With no match, the sum comes back null and becomes 0.
     */
    @Override
    public BcxSummaryInfo getWriterSummaryInfo(BcxFapiaoApplyRequest request) {
        QueryWrapper<BcxFapiaoApply> qw = new QueryWrapper<>();
        qw.select("count(1) as totalCount, sum(fapiao_amount) as totalPrice");
        LambdaQueryWrapper<BcxFapiaoApply> lqw = concatQueryParam(qw.lambda(), request);
        // 开票方只能看自己的记录
        Integer userId = userService.getUserIdException();
        lqw.eq(BcxFapiaoApply::getWriterId, userId);
        List<Map<String, Object>> maps = dao.selectMaps(lqw);
        Map<String, Object> map = maps.get(0);
        // A null row gives a zero count and a zero total.
        if (map == null) {
            return new BcxSummaryInfo(0, BigDecimal.ZERO);
        }
        Object totalCount = map.get("totalCount");
        Object totalPrice = map.get("totalPrice");
        // Both values go through toString, so whichever numeric type the driver returns for the
        // count or the sum can be parsed.
        return new BcxSummaryInfo(totalCount == null ? 0 : Integer.valueOf(totalCount.toString()),
                new BigDecimal(totalPrice == null ? "0" : totalPrice.toString()));
    }

    /**
     * Same aggregate as getWriterSummaryInfo, restricted to rows where the caller is the receiver.
     */
    @Override
    public BcxSummaryInfo getReceiverSummaryInfo(BcxFapiaoApplyRequest request) {
        QueryWrapper<BcxFapiaoApply> qw = new QueryWrapper<>();
        qw.select("count(1) as totalCount, sum(fapiao_amount) as totalPrice");
        LambdaQueryWrapper<BcxFapiaoApply> lqw = concatQueryParam(qw.lambda(), request);
        // 收票方只能看自己的记录
        Integer userId = userService.getUserIdException();
        lqw.eq(BcxFapiaoApply::getReceiverId, userId);
        List<Map<String, Object>> maps = dao.selectMaps(lqw);
        Map<String, Object> map = maps.get(0);
        if (map == null) {
            return new BcxSummaryInfo(0, BigDecimal.ZERO);
        }
        Object totalCount = map.get("totalCount");
        Object totalPrice = map.get("totalPrice");
        return new BcxSummaryInfo(totalCount == null ? 0 : Integer.valueOf(totalCount.toString()),
                new BigDecimal(totalPrice == null ? "0" : totalPrice.toString()));
    }

    /**
     * Returns the caller's most recently updated application as receiver, or an empty response
     * when there is none. "limit 1" is appended to the SQL text so that selectOne never receives
     * more than one row.
     */
    @Override
    public BcxFapiaoLastSendToResponse lastSendTo() {
        Integer userId = userService.getUserIdException();
        LambdaQueryWrapper<BcxFapiaoApply> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxFapiaoApply::getReceiverId, userId);
        lqw.orderByDesc(BcxFapiaoApply::getUpdateTime);
        lqw.last("limit 1");
        BcxFapiaoApply last = dao.selectOne(lqw);
        BcxFapiaoLastSendToResponse response = new BcxFapiaoLastSendToResponse();
        if (last != null) {
            BeanUtils.copyProperties(last, response);
        }
        return response;
    }

    /**
     * 检查抬头是否合法
     */
    public void validateTitle(BcxFapiaoApplyCreateRequest request) {
        // A titleType of 0 is rejected only with fapiaoType 1. titleType values other than 1 skip
        // the company checks entirely.
        if (request.getTitleType() == 0 && request.getFapiaoType() == 1) {
            throw new CrmebException("个人只能开增值税普通发票");
        }
        if (request.getTitleType() == 1) {
            // 企业
            Set<ConstraintViolation<BcxFapiaoApplyCreateRequest>> violations;
            // fapiaoType 0 selects CompanyPlainGroup and every other value selects
            // CompanyDedicatedGroup, so each type is checked only against the constraints declared
            // for its group.
            if (request.getFapiaoType() == 0) {
                violations = validator.validate(request, BcxFapiaoTitleRequest.CompanyPlainGroup.class);
            } else {
                violations = validator.validate(request, BcxFapiaoTitleRequest.CompanyDedicatedGroup.class);
            }
            if (!violations.isEmpty()) {
                // Only the first violation's property path is reported. The set has no fixed
                // order, so when several fields are missing, which one appears may vary.
                throw new CrmebException("企业抬头信息不完整：" + violations.iterator().next().getPropertyPath());
            }
        }
    }

    /**
     * Keeps the input order, so the page order from queryPagedList is unchanged.
     */
    private List<BcxFapiaoApplyResponse> transform(List<BcxFapiaoApply> sources) {
        List<BcxFapiaoApplyResponse> result = new ArrayList<>();
        for (BcxFapiaoApply source : sources) {
            result.add(transform(source));
        }
        return result;
    }

    private BcxFapiaoApplyResponse transform(BcxFapiaoApply source) {
        BcxFapiaoApplyResponse target = new BcxFapiaoApplyResponse();
        // Copies only properties with matching names; response fields without a match keep their
        // defaults.
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
