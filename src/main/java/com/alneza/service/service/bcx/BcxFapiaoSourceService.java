/*
 * Declares the source-record operations the application service relies on. getMapBySourceIdList
 * resolves ids for merging, updateBatchById saves the applyNo stamped on sources, and
 * queryByApplyNo fetches those sources back for the detail view. The other methods page and
 * summarise sources, or save and delete them from an order number, a BcxSettle or a brokerage
 * number.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxFapiaoSource;
import com.alneza.common.model.bcx.BcxSettle;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoSourceRequest;
import com.alneza.common.response.bcx.BcxFapiaoSourceResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;

import java.util.List;
import java.util.Map;

public interface BcxFapiaoSourceService extends IService<BcxFapiaoSource> {
    PageInfo<BcxFapiaoSourceResponse> queryPagedList(BcxFapiaoSourceRequest request, PageParamRequest pageParamRequest);

    Map<Integer, BcxFapiaoSource> getMapBySourceIdList(List<Integer> sourceIds);

    List<BcxFapiaoSource> queryByApplyNo(String applyNo);

    BcxSummaryInfo getSummaryInfo(BcxFapiaoSourceRequest request);

    void saveSourceFromOrder(String orderNo);

    void saveSourceFromBrokerage(BcxSettle settle);

    void deleteSourceFromBrokerage(String brokerageNo);
}
