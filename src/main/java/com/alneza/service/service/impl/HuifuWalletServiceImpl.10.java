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
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 汇付商户钱包 服务实现
 */
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {


    /**
     * 日志
     */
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

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    @Override
    public String huifuWalletAccountRefund(HuifuWalletTransferDto dto) throws CrmebWalletException {

        Date date = new Date();
        logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + dto.getBusinessPartnerSeq() + ",开始");
        logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund.param：" + JSONObject.toJSONString(dto));
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getAmount())) {
            throw new CrmebWalletException("订单金额不能为空");
        }
        if (StringUtil.isEmpty(dto.getPlatAmount())) {
            throw new CrmebWalletException("平台分账金额不能为空");
        }
        if (StringUtil.isEmpty(dto.getBusinessCode())) {
            throw new CrmebWalletException("业务编码不能为空");
        }
        if (StringUtil.isEmpty(dto.getBusinessPartnerSeq())) {
            throw new CrmebWalletException("业务交易流水号不能为空");
        }
        String businessPartnerSeq = dto.getBusinessPartnerSeq();
        /** 仅支持解冻操作*/
        if ("05".equals(dto.getTradeType())) {
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            businessPartnerSeq = order.getPlatOrderNo() + "T" + dto.getBusinessPartnerSeq();
            /** 解冻金额 超过冻结金额错误校验*/
            int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(order.getPlatOrderNo(), dto.getAmount(),"-P");
            if (isThaw == 0){
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq="+businessPartnerSeq);
            }
            boolean redisRepetition = redisUtil.getRedisRepetition(businessPartnerSeq);
            /** 重复交易校验*/
            if (!redisRepetition) {
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",交易已提交，请勿重复操作");
                throw new CrmebWalletException("交易已提交，请勿重复操作");
            }
            /** 重复交易数据库校验*/
            int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq, dto.getTradeType());
            if (countTrade > 0) {
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",交易已完成，请勿重复操作");
                throw new CrmebWalletException("交易已完成，请勿重复操作");
            }

            if (StringUtil.isEmpty(dto.getGoodsName())){
                throw new CrmebWalletException("订单商品名称不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsNumber())){
                throw new CrmebWalletException("订单商品数量不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsUnit())){
                throw new CrmebWalletException("订单商品单位不能为空");
            }
            if (StringUtil.isEmpty(dto.getNeedActiveCode())){
                throw new CrmebWalletException("是否需要验证码不能为空");
            }
            if ("1".equals(dto.getNeedActiveCode())){
                if (StringUtil.isEmpty(dto.getContactPhone())){
                    throw new CrmebWalletException("手机号不能为空");
                }
                if (StringUtil.isEmpty(dto.getActiveCode())){
                    throw new CrmebWalletException("短信验证码不能为空");
                }
                this.checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
            }

            String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();

            Map<String, Object> params = new HashMap<>();
            /** 入账方*/
            HuifuWalletAccountDto inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
            if(inAccount == null){
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：入账方存在");
                throw new CrmebWalletException("商户数据异常，请联系管理员");
            }
            /** 付款方*/
            HuifuWalletAccountDto outAccount;
            /** 平台分账账户*/
            HuifuWalletAccountDto platAccount;

            /** 默认0 退款代扣，1：退款不代扣*/
            String lockAmount;
            if (dto.getSellFeePriority()== 0){
                /** 退款代扣：平台分账金额=订单金额 - 平台服务费*/
                lockAmount = dto.getPlatAmount();
                dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
                /** 平台 - 退款账户*/
                outAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
                /** 企业 - 平台分账账户*/
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            }else{
                /** 退款不代扣：冻结金额=订单金额 - 平台分账金额*/
                lockAmount = decimalFormat.format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));
                /** 企业 - 退款账户*/
                outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
                /** 平台账户 - 平台分账账户*/
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            }
            /** 判定企业钱包是否开通*/
            if (outAccount == null) {
                throw new CrmebWalletException("企业未开通钱包功能");
            }
            extractedLock(outAccount.getUniId(), tradeType, lockAmount);
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",冻结金额：" + lockAmount);

            /** 支付方ID */
            params.put("outHuifuId", outAccount.getWalletAccountNo());
            /** 请求流水号 */
            params.put("reqSeqId", SequenceTools.getReqSeqId32());
            /** 交易总金额 */
            params.put("ordAmt", dto.getAmount());
            /** 是否分账默认值 0*/
            params.put("isPlatAcct", "0");
            /** 企业端 分账给平台*/
            params.put("platAmount", "0.00");
            /** 入账金额 订单金额*/
            params.put("inAmount", dto.getAmount());
            /** 转账账户号-汇付默认账户号 */
            params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
            /** 备注*/
            params.put("comment", dto.getComment()+" 退款");
            /** 商品说明 */
            params.put("goodDesc", dto.getGoodsName()+"×" +dto.getGoodsNumber()+dto.getGoodsUnit());

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：参数设置完成");
            /** 调用业务接口*/
            Map<String, Object> response;
            HFBusiCode hFBusiCode;
            try {
                hFBusiCode = HFBusiCode.YEPAY;
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求1");
                response = V2ApiRequest.api(hFBusiCode, params);
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求2");
            }catch (Exception ex){
                transactionLogService.save("huifuWalletAccountRefund", "0", JSONObject.toJSONString(params), ex.getMessage(), PaymentChannel.HUIFU.toString());
                throw new CrmebWalletException(ex.getMessage());
            }
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求3："+response.toString());
            /** 处理结果：00000000 成功 <-> req_seq_id*/
            if("00000000".equals(RET(response,1))){
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求4");
                String finalBusinessPartnerSeq = businessPartnerSeq;
                Boolean execute = transactionTemplate.execute(status -> {
                    /** 记录成功日志*/
                    transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                    /** 记录交易流水*/
                    HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                    huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                    huifuWalletTrade.setBusinessPartnerSeq(finalBusinessPartnerSeq);
                    /** 交易请求流水号*/
                    huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());
                    /** 汇付流水号*/
                    huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());
                    huifuWalletTrade.setCreateTime(date);
                    huifuWalletTrade.setUpdateTime(new Date());
                    /** 订单商品名称*/
                    huifuWalletTrade.setGoodDesc(dto.getGoodsName()+"×" +dto.getGoodsNumber()+dto.getGoodsUnit());
                    /** 交易完成时间*/
                    huifuWalletTrade.setTransFinishTime(response.get("trans_finish_time").toString());
                    /** 支付方汇付账户*/
                    huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                    /** 转账账户号-汇付默认账户号*/
                    huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                    huifuWalletTrade.setRemark(dto.getComment()+" 退款");
                    huifuWalletTrade.setUniId(outAccount.getUniId());
                    huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));
                    /** 退款交易类型*/
                    huifuWalletTrade.setTradeType(dto.getTradeType());
                    huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                    huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                    huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                    /** 修改企业钱包-冻结金额*/
                    if ("05".equals(tradeType)) {
                        syncUpdateSumFrozenAmount(outAccount.getUniId(), "04".equals(dto.getTradeType()) ? new BigDecimal(lockAmount): ("05".equals(dto.getTradeType()) ? new BigDecimal("-"+lockAmount) : BigDecimal.ZERO));
                    }
                    return Boolean.TRUE;
                });
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求5");
                if (!execute){
                    throw new CrmebWalletException("企业钱包-交易支付-操作失败");
                }

                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求6");
                /** 平台分账余额处理*/
                if (Double.parseDouble(dto.getPlatAmount()) > 0){
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求7");
                    HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
                    BeanUtils.copyProperties(dto, dtoP);
                    dtoP.setAmount(dto.getPlatAmount());
                    // 出账方 平台服务费入账账号
                    dtoP.setOutId(platAccount.getUniId());
                    // 入账方 平台服务费出账账号
                    dtoP.setInId(outAccount.getUniId());
                    /** 关联订单-平台分账退款-100.00元*/
                    dtoP.setComment("订单【"+dtoP.getBusinessPartnerSeq()+"】支付平台服务费退款："+dto.getPlatAmount()+"元");
                    dtoP.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                    dtoP.setTradeType(tradeType);
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求8");
                    syncRefundToPlat(dtoP);
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求9");
                }

                // 读取交易明细同步数据
                // 交易完成时间转为yyyyMMdd格式去查询明细流水
                String trans_finish_time = DateUtil.format(DateUtil.parse(response.get("trans_finish_time").toString()), "yyyyMMdd");

                getPayTradeDetailTask(outAccount.getUniId(), outAccount.getWalletAccountNo(), response.get("hf_seq_id").toString(), trans_finish_time);

                logger.info("===>企业退款接口huifuWalletAccountRefund.本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",支付确认：succ");
                return response.get("req_seq_id").toString();
            }else{
                // 处理失败
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求10");
                transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                throw new CrmebWalletException(RET(response, 2));
            }
        } else {
            throw new CrmebWalletException("当前为退款业务，仅支持解冻操作，BusinessPartnerSeq="+dto.getBusinessPartnerSeq());
        }
    }

}
