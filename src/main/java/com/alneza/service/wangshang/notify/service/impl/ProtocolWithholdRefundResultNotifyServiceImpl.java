/*
 * Handles the refund result notification for protocol withholding. It parses the XML body into a
 * request, reads the head and the refund model, and calls saveNotify inside a try. An exception
 * there is logged and leaves the flag false. The signed reply is then built from the flag and
 * head, saved to the transaction log with the raw request, and returned.
 */
package com.alneza.service.wangshang.notify.service.impl;

import com.alneza.service.config.PaymentChannel;
import com.alneza.service.service.TransactionLogService;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.ProtocolWithholdRefundResultNotifyModel;
import com.alneza.service.wangshang.api.internal.parser.xml.XmlConverter;
import com.alneza.service.wangshang.api.service.notify.ProtocolWithholdRefundResultNotifyRequest;
import com.alneza.service.wangshang.handle.CommomRequstHandle;
import com.alneza.service.wangshang.notify.service.MybankNotifyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "ProtocolWithholdRefundResultNotify")
public class ProtocolWithholdRefundResultNotifyServiceImpl implements MybankNotifyService  {
	  private static final Logger logger= LoggerFactory.getLogger(ProtocolWithholdRefundResultNotifyServiceImpl.class);
		 
	    @Autowired
	    private CommomRequstHandle commomRequstHandle;

	    @Autowired
    	TransactionLogService transactionLogService;
		 
		@Override
		public String notifyHandle(String context, String function) throws Exception {  
			logger.info("========= > 协议代扣退款结果通知：ant.mybank.bkcloudfunds.protocol.withhold.refund.result.notify");
			logger.info("========= > 请求报文："+context);
			// Parsing runs outside the try, so invalid XML throws out of notifyHandle and skips
			// both the reply and the log entry.
			ProtocolWithholdRefundResultNotifyRequest request =XmlConverter.getInstance().toResponse(context, ProtocolWithholdRefundResultNotifyRequest.class);
			RequestHead head =request.getRefundResultNotify().getRequestHead();
			// Stays false if saveNotify throws, so the signed reply reports failure for that
			// notification.
			boolean flag=false;
			try {
				flag = this.saveNotify(request.getRefundResultNotify().getModel());
			} catch (Exception e) {
				logger.error("========= > 协议授权代扣通知结果：ant.mybank.bkcloudfunds.protocol.withhold.result.notify:"+e.getMessage());
			}
			String result=commomRequstHandle.getSignResult(flag,head);

			// The raw request and the reply are logged together under the WANGSHANG channel once
			// the reply exists.
			transactionLogService.save("协议代扣退款结果通知：ant.mybank.bkcloudfunds.protocol.withhold.refund.result.notify", "1", context, result, PaymentChannel.WANGSHANG.toString());

		    return result; 
		}
		/**
		 * A null model throws at the first getter; notifyHandle catches this and keeps the flag
		 * false.
		 */
		private boolean saveNotify(ProtocolWithholdRefundResultNotifyModel model) {
			model.getRefundOrderNo();
			model.getRefundAmount();
			model.getRefundFinishDate();
			model.getRelateOrderNo();
			model.getChannelRefundOrderNo();
			model.getStatus();
			model.getParticipantActualRefundAmount();
			model.getOutRefundNo();
			model.getRelateTransNo();
			model.getErrorDesc();
			return true;
		}
 
}
