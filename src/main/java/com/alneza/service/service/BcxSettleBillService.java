package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxSettleBill;
import com.alneza.common.request.BcxBillGenerateSettleRequest;
import com.alneza.common.request.BcxSettleBillSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxSettleBillDetailResponse;
import com.alneza.common.response.BcxSettleBillInfoResponse;
import com.alneza.common.response.BcxSettleBillResponse;
import com.alneza.common.response.BcxSettleBillStatisticsResponse;

import java.text.ParseException;
import java.util.Date;

/**
 * BCX结算账单服务接口。
 */
public interface BcxSettleBillService extends IService<BcxSettleBill> {

    /**
     * 生成结算账单
     */
    void generateSettleBill(Date settleDate);
    
    
    /**
     * 根据id查找结算账单信息
     *
     * @param id id
     * @return {@link BcxSettleBillDetailResponse }
     */
    BcxSettleBillDetailResponse findId(Long id);

    /**
     * 结算分页数据
     *
     * @param request          请求
     * @param pageParamRequest 页面参数请求
     * @return {@link PageInfo }<{@link BcxSettleBillResponse }>
     * @throws ParseException
     */
    PageInfo<BcxSettleBillResponse> getPage(BcxSettleBillSearchRequest request, PageParamRequest pageParamRequest) throws ParseException;


    /**
     * 统计
     *
     * @param request 请求
     * @return {@link BcxSettleBillStatisticsResponse }
     * @throws ParseException
     */
    BcxSettleBillStatisticsResponse statistics(BcxSettleBillSearchRequest request) throws ParseException;

    /**
     * 得到结算信息
     *
     * @param request 请求
     * @return {@link BcxSettleBillInfoResponse }
     */
    BcxSettleBillInfoResponse getSettleInfo(BcxBillGenerateSettleRequest request);

    /**
     * 生成结算
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean generateSettle(BcxBillGenerateSettleRequest request);
}
