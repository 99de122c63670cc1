package com.alneza.service.service.impl;

import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.order.Order;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.TransactionLogService;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);

    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;

    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    TransactionLogService transactionLogService;

    @Autowired
    private OrderService orderService;

    /**
     * 平台退款给企业
     *
     * **/
    @Override
    public Boolean refundToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Returns false without side effects when a channel other than HUIFU is given; an empty
        // channel is treated as HUIFU. Missing amount, business code or sequence also return
        // false, while an exceeded thaw limit or a missing goods name throw.
        if(StringUtils.isNotEmpty(dto.getPayChannel()) && !PaymentChannel.HUIFU.toString().equals(dto.getPayChannel())){
            return false;
        }
        Date date= new Date();
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常："+dto.getBusinessPartnerSeq()+",开始");
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat.param："+ JSONObject.toJSONString(dto));
        long startTime = System.currentTimeMillis();
        if(StringUtil.isEmpty(dto.getAmount())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：订单金额不能为空");
            return false;
        }
        if(StringUtil.isEmpty(dto.getBusinessCode())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：业务编码不能为空");
            return false;
        }
        if(StringUtil.isEmpty(dto.getBusinessPartnerSeq())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：业务交易流水号不能为空");
            return false;
        }
        Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
        // Thaw key built from the platform order: platOrderNo "A1" with priority 2 gives "A1-P2";
        // the full key then appends "T" and the order number, giving "A1-P2TB9" for order "B9".
        String businessPartnerSeq = order.getPlatOrderNo()+"-P"+dto.getSellFeePriority();
        String fullBusinessPartnerSeq = businessPartnerSeq+"T"+dto.getBusinessPartnerSeq();

        //防重提交verify
        boolean redisRepetition = redisUtil.getRedisRepetition(fullBusinessPartnerSeq);
        // A false result means this full key was already submitted, so the refund stops here.
        if(!redisRepetition){
            logger.info(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常："+fullBusinessPartnerSeq+",交易已提交，请勿重复操作");
            return false;
        }

        // Checked against the short key, so the remaining thaw limit is shared by every order with
        // the same platform order and priority. A result of 0 aborts.
        int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(businessPartnerSeq,dto.getAmount(),"");
        if(isThaw==0){
            throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq=" + fullBusinessPartnerSeq);
        }
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:1.1");

        if(StringUtil.isEmpty(dto.getGoodsName())){
            throw new CrmebWalletException("订单商品名称不能为空");
        }
        //为空时默认 05
        String tradeType =  StringUtils.isEmpty(dto.getTradeType())?"05":dto.getTradeType();
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat："+fullBusinessPartnerSeq+",冻结金额："+dto.getAmount());
        Map<String, Object> params = new HashMap<>();
        // 账户是否存在校验
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
        if (outAccount == null) {
            logger.error("===>平台退款给企业refundToPlat.平台支付异常：企业未开通钱包功能");
            return false;
        }
        HuifuWalletAccountDto inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        if (inAccount == null) {
            logger.error("===>平台退款给企业refundToPlat.平台支付异常：商户数据异常，请联系管理员");
            return false;
        }
        params.put("outHuifuId", outAccount.getWalletAccountNo());
        // A new request sequence is generated on every call, so repeats are blocked only by the
        // Redis key and the thaw check above.
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        //订单金额
        params.put("ordAmt", dto.getAmount());
        //是否平台账户：否
        params.put("isPlatAcct", "0");
        //平台金额为0.00
        params.put("platAmount", "0.00");
        //入账金额
        params.put("inAmount", dto.getAmount());
        //入账账号
        params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        //交易备注
        params.put("comment", dto.getComment());
        //订单商品描述（格式：商品名称×数量单位）
        params.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
        HFBusiCode hFBusiCode = HFBusiCode.YEPAY;
        Map<String, Object> response;
        try {
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e){
            // Call failures are logged under "refundToPlat", while answered requests are logged
            // under the business code name.
            transactionLogService.save("refundToPlat","0",JSONObject.toJSONString(params),e.getMessage(),PaymentChannel.HUIFU.toString());
            logger.error("===>平台退款给企业refundToPlat."+"平台支付异常："+e.getMessage());
            return false;
        }

        // Only the return code "00000000" counts as success. Any other response is logged with
        // status "0" and returns false.
        if ("00000000".equals(RET(response,1))) {
            // The log, the trade row and the frozen-sum change commit or roll back together. The
            // remote payment has already been made at this point.
            Boolean execute = transactionTemplate.execute(e -> {
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
                // 插入交易流水表
                HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());// 业务编码
                huifuWalletTrade.setBusinessPartnerSeq(fullBusinessPartnerSeq); // 业务交易流水号
                huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());// 请求流水号
                huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());// 汇付流水号
                // Creation time is the moment the method started, not the moment of insert.
                huifuWalletTrade.setCreateTime(date);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName()+"×"+dto.getGoodsNumber()+dto.getGoodsUnit());// 订单商品描述（格式：商品名称×数量单位）
                huifuWalletTrade.setTransFinishTime(response.get("trans_finish_time").toString());// 交易完成时间
                huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark(dto.getComment());
                huifuWalletTrade.setUniId(outAccount.getUniId());
                huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));// 交易金额
                // Stores the raw trade type, which stays empty when none was given, not the "05"
                // default.
                huifuWalletTrade.setTradeType(dto.getTradeType());// 交易类型
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));// 交易状态
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                // 转账类型时更新冻结金额汇总
                if("05".equals(tradeType)){
                    //企业转账，则回退冻结
                    BigDecimal backAmount = "04".equals(dto.getTradeType())?new BigDecimal(dto.getAmount()):"05".equals(dto.getTradeType())?new BigDecimal("-"+dto.getAmount()):BigDecimal.ZERO;
                    syncUpdateSumFrozenAmount(outAccount.getUniId(),backAmount);
                }
                return Boolean.TRUE;
            });
            if(!execute){
                logger.error("===>平台退款给企业refundToPlat."+"平台支付异常：企业钱包-交易支付-操作失败");
                return false;
            }
            //查询交易明细
            String trans_finish_time = DateUtil.format(DateUtil.parse(response.get("trans_finish_time").toString()), "yyyyMMdd");
            getPayTradeDetailTask(outAccount.getUniId(),outAccount.getWalletAccountNo(),response.get("hf_seq_id").toString(),trans_finish_time);
            // Integer division, so 1999 ms is logged as 1 second.
            logger.info("===>平台退款给企业refundToPlat."+"本次转账耗时："+((System.currentTimeMillis()-startTime)/1000)+"秒");
            logger.info(">>>>>>>>> 平台退款给企业refundToPlat："+fullBusinessPartnerSeq+","+response.get("req_seq_id").toString()+",支付确认：succ");
            return true;
        }else {
            transactionLogService.save(hFBusiCode.toString(),"0",JSONObject.toJSONString(params),JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
            logger.error("===>huifuWalletAccountTransfer."+"平台支付异常："+RET(response,2));
        }
        return false;
    }
}
