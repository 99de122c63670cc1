/*
 * Declares an abstract base type for request bodies with no members of its own; it extends
 * MybankObject and carries a JAXB @XmlSeeAlso list of request model classes. When JAXB builds a
 * binding context from RequestBody, it also binds every class in that list, so those models can be
 * marshalled and unmarshalled through this base type. Its only state is a fixed serialVersionUID.
 */
package com.alneza.service.wangshang.api.domain;

import com.alneza.service.wangshang.api.MybankObject;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsBalanceQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsElectronicreceiptApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsElectronicreceiptBatchApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsElectronicreceiptQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsMerchantAccountUnfreezeApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsMerchantSceneBalanceQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsProtocolWithholdQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsReconQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsRefundApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsRefundQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsVostroChargeBatchQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsWithdrawApplyConfirmRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsWithdrawApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkcloudfundsWithdrawQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkmbpStmtApplyResultCommonQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.BkmbpStmtFeeFileApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchAppletPreRegisterRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchAppletRegisterQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchAsyncUpdateMerchantQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchAsyncUpdateMerchantRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchRegisterQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchUpdateMerchantRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchantArrangeMentAuditRequestModel;
import com.alneza.service.wangshang.api.domain.model.MerchantprodMerchantArrangementInfoQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.ProtocolWithholdRefundApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.ProtocolWithholdRefundQueryRequestModel;
import com.alneza.service.wangshang.api.domain.model.order.BkcloudfundsOrderWithholdApplyRequestModel;
import com.alneza.service.wangshang.api.domain.model.smscode.MerchantprodSendsmscodeRequestModel;
import com.alneza.service.wangshang.api.domain.model.uploadphoto.MerchantprodMerchantUploadphotoRequestModel;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * JAXB reads this list when it creates the context, not on each call. A model that is marshalled
 * through RequestBody but missing from this list is unknown to a context built from RequestBody
 * alone, and marshalling it fails there. A new request model therefore needs its class added here
 * as well as its import.
 */
@XmlSeeAlso({
    // Entries come from the model package and from its order, smscode and uploadphoto subpackages
    // alike. The list refers to classes, so each entry needs its own import, and moving a class to
    // another package means updating the import rather than this entry.
    MerchantprodSendsmscodeRequestModel.class,
    BkcloudfundsBalanceQueryRequestModel.class,
    BkcloudfundsOrderWithholdApplyRequestModel.class,
    BkcloudfundsProtocolWithholdQueryRequestModel.class,
    BkcloudfundsMerchantAccountUnfreezeApplyRequestModel.class,
    MerchantprodMerchantArrangeMentAuditRequestModel.class,
    MerchantprodMerchantArrangementInfoQueryRequestModel.class,
    BkcloudfundsMerchantSceneBalanceQueryRequestModel.class,
    BkcloudfundsElectronicreceiptBatchApplyRequestModel.class,
    MerchantprodMerchAsyncUpdateMerchantQueryRequestModel.class,
    BkcloudfundsReconQueryRequestModel.class,
    ProtocolWithholdRefundApplyRequestModel.class,
    ProtocolWithholdRefundQueryRequestModel.class,
    MerchantprodMerchQueryRequestModel.class,
    BkcloudfundsWithdrawQueryRequestModel.class,
    BkmbpStmtFeeFileApplyRequestModel.class,
    BkcloudfundsElectronicreceiptApplyRequestModel.class,
    BkcloudfundsElectronicreceiptQueryRequestModel.class,
    BkmbpStmtApplyResultCommonQueryRequestModel.class,
    BkcloudfundsWithdrawApplyRequestModel.class,
    BkcloudfundsWithdrawApplyConfirmRequestModel.class,
    MerchantprodMerchantUploadphotoRequestModel.class,
    MerchantprodMerchAppletPreRegisterRequestModel.class,
    MerchantprodMerchUpdateMerchantRequestModel.class,
    MerchantprodMerchAsyncUpdateMerchantRequestModel.class,
    MerchantprodMerchRegisterQueryRequestModel.class,
    MerchantprodMerchAppletRegisterQueryRequestModel.class,
    BkcloudfundsVostroChargeBatchQueryRequestModel.class,
    BkcloudfundsRefundApplyRequestModel.class,
    BkcloudfundsRefundQueryRequestModel.class
})
public abstract class RequestBody extends MybankObject {
    // Java serialization compares this value between a stream and the loaded class. A fixed value
    // stops the default, which is computed from the class structure, from shifting when members
    // change. Altering it makes instances serialized earlier unreadable.
    private static final long serialVersionUID = 8232658324714372520L;
}
