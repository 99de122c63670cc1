/*
 * Declares the application operations on top of the MyBatis-Plus CRUD base, grouped by the
 * caller's role. In BcxFapiaoApplyServiceImpl the receiver creates or reapplies and lists its own
 * rows, and the writer lists its own rows and writes the fapiao. Both sides get summaries built
 * from the same filters. queryByApplyNo and rejectById work from an identifier, not from the
 * current user.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxFapiaoApply;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyCreateRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRejectRequest;
import com.alneza.common.request.bcx.BcxFapiaoApplyRequest;
import com.alneza.common.request.bcx.BcxWriteFapiaoRequest;
import com.alneza.common.response.bcx.BcxFapiaoApplyDetailResponse;
import com.alneza.common.response.bcx.BcxFapiaoApplyResponse;
import com.alneza.common.response.bcx.BcxFapiaoLastSendToResponse;
import com.alneza.common.response.bcx.BcxSummaryInfo;

public interface BcxFapiaoApplyService extends IService<BcxFapiaoApply> {
    /**
     * 根据ID查询
     */
    BcxFapiaoApplyResponse queryById(Integer id);

    PageInfo<BcxFapiaoApplyResponse> queryWriterPagedList(BcxFapiaoApplyRequest request, PageParamRequest pageParamRequest);

    BcxFapiaoApply create(BcxFapiaoApplyCreateRequest request);

    /**
     * In the shown implementation this returns true or throws, so failure is never reported as
     * false.
     */
    boolean writeFapiao(BcxWriteFapiaoRequest request);

    BcxFapiaoApplyDetailResponse queryByApplyNo(String applyNo);

    /**
     * Returns whether a row with the request id was updated.
     */
    boolean rejectById(BcxFapiaoApplyRejectRequest request);

    BcxSummaryInfo getWriterSummaryInfo(BcxFapiaoApplyRequest request);

    BcxSummaryInfo getReceiverSummaryInfo(BcxFapiaoApplyRequest request);

    BcxFapiaoLastSendToResponse lastSendTo();

    PageInfo<BcxFapiaoApplyResponse> queryReceiverPagedList(BcxFapiaoApplyRequest request, PageParamRequest pageParamRequest);
}
