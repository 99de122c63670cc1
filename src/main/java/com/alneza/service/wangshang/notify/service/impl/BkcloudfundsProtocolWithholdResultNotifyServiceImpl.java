/*
 * Handles the withhold result notification. It parses the XML body, updates the matching wallet
 * trade, then builds a signed reply from the request head and writes a transaction log entry. The
 * update in saveNotify is skipped when account detail flows already exist for the trade, so a
 * repeated notification changes nothing. Any exception from saveNotify is logged and leaves the
 * result flag false, and the reply and log are still produced.
 */
package com.alneza.service.wangshang.notify.service.impl;

import cn.hutool.core.date.DateUtil;

import com.github.pagehelper.util.StringUtil;
import com.alneza.common.constants.Constants;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.service.TransactionLogService;
import com.alneza.service.wangshang.api.domain.RequestHead;
import com.alneza.service.wangshang.api.domain.model.notify.BkcloudfundsProtocolWithholdResultNotifyModel;
import com.alneza.service.wangshang.api.internal.parser.xml.XmlConverter;
import com.alneza.service.wangshang.api.service.notify.BkcloudfundsProtocolWithholdResultNotifyRequest;
import com.alneza.service.wangshang.handle.CommomRequstHandle;
import com.alneza.service.wangshang.notify.service.MybankNotifyService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 协议授权代扣结果通知
 *
 */
@Service(value = "bkcloudfundsProtocolWithholdResultNotifyService")
public class BkcloudfundsProtocolWithholdResultNotifyServiceImpl implements MybankNotifyService {
    private static final Logger logger = LoggerFactory.getLogger(BkcloudfundsProtocolWithholdResultNotifyServiceImpl.class);

    @Autowired
    private CommomRequstHandle commomRequstHandle;
    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;
    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;
    @Autowired
    TransactionLogService transactionLogService;


    @Override
    public String notifyHandle(String context, String function) throws Exception {

        System.out.println("========= > 协议授权代扣通知结果：ant.mybank.bkcloudfunds.protocol.withhold.result.notify");
        System.out.println("========= > 请求报文：" + context);

        logger.info("========= > 协议授权代扣通知结果：ant.mybank.bkcloudfunds.protocol.withhold.result.notify");
        logger.info("========= > 请求报文：" + context);

        // Parsing happens outside the try, so malformed XML throws out of notifyHandle before any
        // reply or log entry is made.
        BkcloudfundsProtocolWithholdResultNotifyRequest request = XmlConverter.getInstance()
                .toResponse(context, BkcloudfundsProtocolWithholdResultNotifyRequest.class);

        RequestHead head = request.getBkcloudfundsProtocolWithholdResultNotify().getRequestHead();
        // Starts false, so a failure inside saveNotify yields a negative flag when the signed
        // reply is built.
        boolean flag = false;
        try {
            flag = this.saveNotify(request.getBkcloudfundsProtocolWithholdResultNotify().getBkcloudfundsProtocolWithholdResultNotifyModel());
        } catch (Exception e) {
            logger.error("========= > 协议授权代扣通知结果：ant.mybank.bkcloudfunds.protocol.withhold.result.notify:" + e.getMessage());
        }
        String result = commomRequstHandle.getSignResult(flag, head);
        // The log keeps both the raw request body and the reply that is sent back, under the
        // WANGSHANG channel.
        transactionLogService.save("协议授权代扣通知结果：ant.mybank.bkcloudfunds.protocol.withhold.result.notify", "1", context, result, PaymentChannel.WANGSHANG.toString());
        return result;
    }

    /**
     * Returns true both when the trade was already settled and when it was updated; a failure
     * shows up only as an exception.
     */
    private boolean saveNotify(BkcloudfundsProtocolWithholdResultNotifyModel model) {

        // 改变转账记录
        HuifuWalletTrade trade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(model.getOperateNo());
        // A count above zero means detail rows exist for this request sequence id and unique id,
        // so the trade is left untouched and the notification is acknowledged.
        int cf = huifuWalletAccountDetailDao.checkFlowNo(trade.getReqSeqId(), trade.getUniId());
        if (cf > 0) {
            return true;
        }
        // Only the exact string "SUCCESS" counts as success; any other status, including null,
        // takes the failure branch.
        if ("SUCCESS".equals(model.getStatus())) {
            trade.setTradeStatus(Constants.tradeStatus("S"));
            trade.setOrderNo(model.getOrderNo());
        } else {
            trade.setTradeStatus(Constants.tradeStatus("F"));
            trade.setErrorMsg(model.getErrorDesc());
        }
        // A null or empty finish date leaves the stored finish time as it was.
        if (StringUtil.isNotEmpty(model.getFinishDate())) {
            // The compact yyyyMMddHHmmss value is parsed and re-formatted by Hutool's
            // formatDateTime into yyyy-MM-dd HH:mm:ss form before it is stored.
            trade.setTransFinishTime(DateUtil.formatDateTime(DateUtil.parse(model.getFinishDate(), "yyyyMMddHHmmss")));
        }
        trade.setUpdateTime(new Date());
        huifuWalletTradeDao.updateById(trade);

        return true;
    }
}
