package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPerformanceReport;
import com.alneza.common.request.BcxPerformanceReportSearchRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.BcxBrokerageStatisticsResponse;
import com.alneza.common.response.BcxPerformanceReportResponse;
import com.alneza.common.response.BcxPerformanceReportStatisticsResponse;

import java.util.Date;
import java.util.List;

/**
 * 品做佣业绩上报
 */
public interface BcxPerformanceReportService extends IService<BcxPerformanceReport> {

    /**
     * 根据订单冻结业绩上报
     *
     * @param orderNo 订单编号
     */
    void frozenByOrder(String orderNo);

    /**
     * 根据冻结时间放入待结算状态
     */
    void waitSettledByFrozen();

    /**
     * 生成上报信息
     *
     * @param orderNo 订单编号
     */
    void generateReport(String orderNo);
    
    /**
     * 生成退款上报信息
     *
     * @param refundOrderNo 退款单编号
     */
    void generateRefundReport(String refundOrderNo);

    /**
     * 分页显示收益列表
     * @param request 请求参数
     * @param pageParamRequest 分页类参数
     * @return PageInfo
     */
    PageInfo<BcxPerformanceReportResponse> getPage(BcxPerformanceReportSearchRequest request, PageParamRequest pageParamRequest);
    
    /**
     * 根据冻结时间获取数据
     * @param endTime 冻结时间
     * @return 数据
     */
    List<BcxPerformanceReport> listWaitSettledByEndTime(Date endTime);
    
    
    /**
     * 收益统计
     * @return 收益统计
     */
    BcxBrokerageStatisticsResponse brokerageStatistics();

    /**
     * 上报信息统计
     *
     * @return {@link BcxPerformanceReportStatisticsResponse }
     */
    BcxPerformanceReportStatisticsResponse statistics(BcxPerformanceReportSearchRequest request);
}
