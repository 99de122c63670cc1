/*
 * Declares the BcxSettleAttachments service, inheriting MyBatis-Plus CRUD and adding an upload
 * operation and a lookup by settlement.
 */
package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.bcx.BcxSettleAttachments;
import com.alneza.common.request.BcxSettleUploadAttachmentsRequest;

import java.util.List;

/**
 * 结算附件 service接口
 */
public interface BcxSettleAttachmentsService extends IService<BcxSettleAttachments> {

    /**
     * 上传附件
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean uploadAttachments(BcxSettleUploadAttachmentsRequest request);

    /**
     * Takes a Long settlement id and returns a list, so one settlement can hold several
     * attachments.
     */
    List<BcxSettleAttachments> findBySettleId(Long id);
}
