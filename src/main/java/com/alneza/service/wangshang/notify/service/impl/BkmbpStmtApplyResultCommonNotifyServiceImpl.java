/*
 * Handles the notification for the result of a statement download request. It parses the XML body,
 * takes the request head, and passes the model to saveNotify. saveNotify returns true for any
 * model, so every parsed notification is answered with a positive flag. Nothing here catches
 * exceptions, so a parsing failure propagates out of notifyHandle with no reply or log entry.
 */
package com.alneza.service.wangshang.notify.service.impl;

import com.alneza.service.config.PaymentChannel;
import com.alneza.service.service.TransactionLogService;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.BkmbpStmtApplyResultCommonNotifyModel;
import com.alneza.service.wangshang.api.internal.parser.xml.XmlConverter;
import com.alneza.service.wangshang.api.service.notify.BkmbpStmtApplyResultCommonNotifyRequest;
import com.alneza.service.wangshang.handle.CommomRequstHandle;
import com.alneza.service.wangshang.notify.service.MybankNotifyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "bkmbpStmtApplyResultCommonNotifyService")
public class BkmbpStmtApplyResultCommonNotifyServiceImpl implements MybankNotifyService {
	
	 private static final Logger logger= LoggerFactory.getLogger(BkmbpStmtApplyResultCommonNotifyServiceImpl.class);

	 @Autowired
	 private CommomRequstHandle commomRequstHandle;
	 @Autowired
	 TransactionLogService transactionLogService;

	@Override
	public String notifyHandle(String context, String function) throws Exception {
 		logger.info("========= > 通用下载申请结果通知（异步场景）:ant.mybank.bkmbp.stmt.apply.result.common.notify");
		logger.info("========= > 请求报文："+context);
		BkmbpStmtApplyResultCommonNotifyRequest request=XmlConverter.getInstance()
				.toResponse(context, BkmbpStmtApplyResultCommonNotifyRequest.class);
		// The head is needed by getSignResult to build the signed reply that matches this request.
		RequestHead head = request.getBkmbpStmtApplyResultCommonNotify().getRequestHead();
		boolean flag = this.saveNotify(request.getBkmbpStmtApplyResultCommonNotify().getBkmbpStmtApplyResultCommonNotifyModel());
		String result=commomRequstHandle.getSignResult(flag,head);

		// The log entry is written after the reply is built, so it records both the raw request
		// and the exact reply text.
		transactionLogService.save("通用下载申请结果通知（异步场景）:ant.mybank.bkmbp.stmt.apply.result.common.notify", "1", context, result, PaymentChannel.WANGSHANG.toString());

		return result;
	}

	private boolean saveNotify(BkmbpStmtApplyResultCommonNotifyModel model) {
		return true;
	}
}
