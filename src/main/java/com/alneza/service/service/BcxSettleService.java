package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.request.BcxDoSettleRequest;
import com.alneza.common.request.BcxSettleSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxSettleBillInfoResponse;
import com.alneza.common.response.BcxSettleDetailResponse;
import com.alneza.common.response.BcxSettleInfoResponse;
import com.alneza.common.response.BcxSettleResponse;
import com.alneza.common.response.BcxSettleStatisticsResponse;

import java.text.ParseException;
import java.util.Date;

/**
 * 结算服务类
 */
public interface BcxSettleService extends IService<BcxSettle> {
    
    
    /**
     * 根据id查找结算信息
     *
     * @param id id
     * @return {@link BcxSettleDetailResponse }
     */
    BcxSettleDetailResponse findId(Long id);

    /**
     * 结算分页数据
     *
     * @param request          请求
     * @param pageParamRequest 页面参数请求
     * @return {@link PageInfo }<{@link BcxSettleResponse }>
     * @throws ParseException
     */
    PageInfo<BcxSettleResponse> getPage(BcxSettleSearchRequest request, PageParamRequest pageParamRequest) throws ParseException;


    /**
     * @param request 请求
     * @return {@link BcxSettleStatisticsResponse }
     * @throws ParseException
     */
    BcxSettleStatisticsResponse statistics(BcxSettleSearchRequest request) throws ParseException;

    /**
     * 生成和结算流程
     *
     * @param settleBill  结算账单
     * @param settleId    结算单id
     * @param fxsSettleId 所属分销商结算单id
     * @param settleNo    结算单号
     * @param settleInfo  结算信息
     * @param settleTime  结算时间
     */
    void generateSettle(BcxSettleBill settleBill, Long settleId, Long fxsSettleId, String settleNo, BcxSettleBillInfoResponse settleInfo, Date settleTime);

    /**
     * 获取最后一笔未结算记录
     *
     * @return {@link BcxSettle }
     */
    BcxSettle getLastNoSettle();

    /**
     * 得到结算编号前缀
     *
     * @return {@link String }
     */
    String getSettleNoPrefix();

    /**
     * 获取结算信息
     *
     * @param request 请求
     * @return {@link BcxSettleInfoResponse }
     */
    BcxSettleInfoResponse getSettleInfo(BcxDoSettleRequest request);

    /**
     * 执行结算
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean doSettle(BcxDoSettleRequest request);

    /**
     * 从账户结算上报
     *
     * @param perorm 业绩报告
     * @return boolean
     */
    boolean settleReportWithPurse(BcxPerformanceReport perorm);

    /**
     * 从账户退回上报
     *
     * @param perorm 业绩报告
     */
    void unFrozenReportWithPurse(BcxPerformanceReport perorm);

    /**
     * 取消结算
     *
     * @param id id
     * @return {@link Boolean }
     */
    Boolean cancel(Long id);
}
