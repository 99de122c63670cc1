package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bill.Bill;
import com.alneza.common.request.FundsFlowRequest;
import com.alneza.common.request.PageParamRequest;

/**
 * BillService 接口
 */
public interface BillService extends IService<Bill> {


    /**
     * 资金流水
     * @param request 搜索请求参数
     * @param pageParamRequest 分页类参数
     * @return PageInfo<Bill>
     */
    PageInfo<Bill> getFundsFlow(FundsFlowRequest request, PageParamRequest pageParamRequest);
}
