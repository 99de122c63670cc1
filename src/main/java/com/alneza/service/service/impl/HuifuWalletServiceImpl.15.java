package com.alneza.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.dto.JsPayTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.JsPayTrade;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.dao.JsPayTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.SystemConfigService;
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

    @Resource
    private JsPayTradeDao jsPayTradeDao;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    TransactionLogService transactionLogService;

    // 通用价格类型，保留两位小数
    private final static DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    @Override
    public String huifuJspayRefund(JsPayTransferDto dto) throws CrmebWalletException {
        Date date = new Date();
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getAmount())) {
            throw new CrmebWalletException("订单金额不能为空");
        }
        if (StringUtil.isEmpty(dto.getOldBusinessPartnerSeq())) {
            throw new CrmebWalletException("原业务交易流水号不能为空");
        }
        // 查询原交易记录
        JsPayTrade jpt = jsPayTradeDao.getHfReqIdByReq(dto.getOldBusinessPartnerSeq());
        if (jpt == null) {
            throw new CrmebWalletException("原业务交易记录无效或不存在");
        }
        if (StringUtil.isEmpty(dto.getBusinessCode())) {
            throw new CrmebWalletException("业务编码不能为空");
        }
        if (StringUtil.isEmpty(dto.getBusinessPartnerSeq())) {
            throw new CrmebWalletException("业务交易流水号不能为空");
        }
        // 退款金额与分账金额不能超过原交易金额
        BigDecimal refundAmount = parseAmount(dto.getAmount(), "退款金额无效");
        if (refundAmount.signum() <= 0 || refundAmount.compareTo(jpt.getAmount()) > 0) {
            throw new CrmebWalletException("退款金额无效或超过原交易金额");
        }
        BigDecimal splitAmount = parseAmount(dto.getPlatAmount(), "分账金额无效");
        if (splitAmount.signum() < 0 || splitAmount.compareTo(jpt.getAmount()) > 0) {
            throw new CrmebWalletException("分账金额无效或超过原交易金额");
        }
        if (dto.getSellFeePriority() == null
                || (dto.getSellFeePriority().intValue() == 0 && splitAmount.compareTo(refundAmount) > 0)) {
            throw new CrmebWalletException("分账金额无效");
        }
        // 退款流水号拼接
        dto.setBusinessPartnerSeq(dto.getBusinessPartnerSeq() + "CT");
        logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：" + dto.getBusinessPartnerSeq() + ",开始");
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!redisRepetition) {
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：" + dto.getBusinessPartnerSeq() + "," + "交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), dto.getTradeType());
        if (countTrade > 0) {
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：" + dto.getBusinessPartnerSeq() + "," + "交易已完成，请勿重复操作");
            throw new CrmebWalletException("交易已完成，请勿重复操作");
        }
        Map<String, Object> params = new HashMap<>();
        // 平台从商家账户退款 系统
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(jpt.getIncomeAccountNo());
        if (outAccount == null) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        // 锁定金额
        String platAmount = dto.getPlatAmount();
        String lockAmount = decimalFormat.format(jpt.getAmount().subtract(new BigDecimal(platAmount)));
        // 商品金额
        if (dto.getSellFeePriority().intValue() == 0) {
            lockAmount = decimalFormat.format(new BigDecimal(platAmount));
        }
        // 默认服务费
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();
        // 扣除原交易佣金
        lockAmount = decimalFormat.format(new BigDecimal(lockAmount).subtract(jpt.getCommissionAmount()));
        params.put("huifuId", "HUIFU_ID_PLACEHOLDER");
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("ordAmt", dto.getAmount());
        params.put("orgHfSeqId", jpt.getHfSeqId());
        params.put("orgReqDate", DateUtils.formatDate(jpt.getCreateTime(), "yyyyMMdd"));
        params.put("notifyUrl", systemConfigService.getValueByKey("hf_api_url") + "/api/front/wallet/huifuJspayRefundCallback");
        params.put("remark", dto.getComment());
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.SCANPAYREFUND;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("huifuJspayRefund", "0", JSONObject.toJSONString(params),
                    e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        String finalLockAmount = lockAmount;
        if (!"00000000".equals(RET(response, 1)) && !"00000100".equals(RET(response, 1))) {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params),
                    JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
        Boolean execute = transactionTemplate.execute(e -> {
            // 锁定商户账户金额直到返回退款处理完，
            // 锁定 = 实际支付金额(订单金额 - 平台需要分账费用) 或 订单金额(选择商品费用由商户承担)
            // 更新汇付钱包账户冻结金额 退款改冻结原金额
            syncUpdateSumFrozenAmount(outAccount.getUniId(),
                    "04".equals(dto.getTradeType()) ? new BigDecimal(finalLockAmount) :
                            "05".equals(dto.getTradeType()) ? new BigDecimal("-" + finalLockAmount) :
                                    BigDecimal.ZERO);
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund response：" + "11133333");
            transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params),
                    JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            JsPayTrade jsPayTrade = new JsPayTrade();
            jsPayTrade.setBusinessCode(dto.getBusinessCode());
            jsPayTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
            jsPayTrade.setOldBusinessPartnerSeq(jpt.getBusinessPartnerSeq());
            jsPayTrade.setReqSeqId(response.get("req_seq_id").toString());
            jsPayTrade.setHfSeqId(response.get("hf_seq_id").toString());
            jsPayTrade.setCreateTime(date);
            jsPayTrade.setUpdateTime(new Date());
            jsPayTrade.setGoodDesc("（退款）" + jpt.getGoodDesc());
            jsPayTrade.setTransFinishTime(response.get("trans_date") + "" + response.get("trans_time"));
            jsPayTrade.setPayInfo(response.get("acct_split_bunch").toString());
            jsPayTrade.setOutcomeAccountNo(outAccount.getWalletAccountNo());
            jsPayTrade.setInUniId(jpt.getUniId());
            jsPayTrade.setRemark(dto.getComment());
            jsPayTrade.setUniId(outAccount.getUniId());
            jsPayTrade.setAmount(new BigDecimal(dto.getAmount()));
            jsPayTrade.setTradeType(dto.getTradeType());
            jsPayTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
            jsPayTradeDao.insert(jsPayTrade);
            return Boolean.TRUE;
        });
        if (!execute) {
            throw new CrmebWalletException("企业钱包-交易支付-操作失败");
        }
        logger.info(">>>>>>>>> C端退款接口huifuJspayRefund response：" + "222222");
        // 分账平台退款 - 支持全额退分账
        if (Double.parseDouble(dto.getPlatAmount()) > 0d) {
            HuifuWalletAccountDto platAccount;
            /**
             * 退款分账到平台
             *  0 商品费
             *  1 平台服务费
             */
            if (dto.getSellFeePriority().intValue() == 0) {
                // 扣除实际分账货款给到平台商品费用
                dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(jpt.getInUniId(), PaymentChannel.HUIFU.toString());
            } else {
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("PLAT_WALLET_NO_PLACEHOLDER");
            }
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：二级分账退款开始");
            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            dtoP.setAmount(dto.getPlatAmount());
            dtoP.setOutId(platAccount.getUniId());
            dtoP.setInId(outAccount.getUniId());
            String comment = dto.getSellFeePriority().intValue() == 0 ? "订单【" + dto.getBusinessPartnerSeq() + "】支付商品费退款：" + dto.getPlatAmount() + "元" :
                    "订单【" + dto.getBusinessPartnerSeq() + "】支付平台服务费退款：" + dto.getPlatAmount() + "元";
            dtoP.setComment(comment);
            dtoP.setBusinessPartnerSeq(dto.getBusinessPartnerSeq() + "-PT");
            dtoP.setTradeType(tradeType);
            dtoP.setBusinessCode(jpt.getBusinessCode());
            dtoP.setGoodsName(jpt.getGoodDesc());
            // 退款标记
            dtoP.setGoodsNumber("-");
            dtoP.setGoodsUnit("-");
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：二级分账退款报文内容：" + JSON.toJSONString(dtoP));
            syncRefundToPlat(dtoP);
            logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：二级分账退款任务生成");
        }
        logger.info("===>C端退款接口huifuJspayRefund." + "本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
        logger.info(">>>>>>>>> C端退款接口huifuJspayRefund：" + dto.getBusinessPartnerSeq() + "," + "支付确认：" + "succ");
        return response.get("hf_seq_id").toString();
    }

    @Override
    public String huifuJspayRefundQuery(JsPayTransferDto dto) throws CrmebWalletException {
        Date date = new Date();
        logger.info(">>>>>>>>> C端交易退款查询接口huifuJspayRefundQuery：" + dto.getBusinessPartnerSeq() + "," + "开始");
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getOldBusinessPartnerSeq())) {
            throw new CrmebWalletException("原业务交易流水号不能为空");
        }
        // 查询原交易记录
        JsPayTrade jpt = jsPayTradeDao.getHfReqIdByReq(dto.getOldBusinessPartnerSeq());
        if (jpt == null) {
            throw new CrmebWalletException("原业务交易记录无效或不存在");
        }
        Map<String, Object> params = new HashMap<>();
        // 平台从商家账户退款 系统
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(jpt.getIncomeAccountNo());
        if (outAccount == null) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        params.put("huifuId", jpt.getOutcomeAccountNo());
        params.put("orgHfSeqId", jpt.getHfSeqId());
        params.put("orgReqDate", DateUtils.formatDate(jpt.getCreateTime(), "yyyyMMdd"));
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.REFUNDQUERY;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("huifuJspayRefundQuery", "0", JSONObject.toJSONString(params),
                    e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        if (!"00000000".equals(RET(response, 1))) {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params),
                    JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
        transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params),
                JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
        logger.info("===>C端交易退款查询接口huifuJspayRefundQuery." + "本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
        logger.info(">>>>>>>>> C端交易退款查询接口huifuJspayRefundQuery：" + dto.getBusinessPartnerSeq() + "," + "支付确认：" + "succ");
        return response.toString();
    }

    private static BigDecimal parseAmount(String value, String message) throws CrmebWalletException {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new CrmebWalletException(message);
        }
    }

    @Override
    public void testLock(String uniId, String tradeType, String amount) {
        syncUpdateSumFrozenAmount(uniId,
                "04".equals(tradeType) ? new BigDecimal(amount) :
                        "05".equals(tradeType) ? new BigDecimal("-" + amount) :
                                BigDecimal.ZERO);
    }
}
