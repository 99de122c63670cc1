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
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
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

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    /**
     * 二级分账业务
     */
    @Override
    public Boolean transferToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException {

        if (StringUtils.isNotEmpty(dto.getPayChannel()) && !PaymentChannel.HUIFU.toString().equals(dto.getPayChannel())) {
            return false;
        }

        Date date = new Date();

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：" + dto.getBusinessPartnerSeq() + ",开始");

        logger.info(">>>>>>>>> 二级分账业务transferToPlat.param：" + JSONObject.toJSONString(dto));

        long startTime = System.currentTimeMillis();

        if (StringUtil.isEmpty(dto.getAmount())) {
            return false;
        }

        if (StringUtil.isEmpty(dto.getBusinessCode())) {
            return false;
        }

        if (StringUtil.isEmpty(dto.getBusinessPartnerSeq())) {
            return false;
        }

        boolean repetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!repetition) {
            return false;
        }

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：1");

        int sumCount = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), dto.getTradeType());

        if (sumCount > 0) {
            return true;
        }

        if (StringUtil.isEmpty(dto.getGoodsName())) {
            throw new CrmebWalletException("订单商品名称不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsNumber())) {
            throw new CrmebWalletException("订单商品数量不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsUnit())) {
            throw new CrmebWalletException("订单商品单位不能为空");
        }

        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "04" : dto.getTradeType();

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：2");

        extractedLock(dto.getOutId(), "03", dto.getAmount());

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：3");

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：" + dto.getBusinessPartnerSeq() + ",冻结金额：" + dto.getAmount());

        Map<String, Object> params = new HashMap<>();

        HuifuWalletAccountDto outHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
        if (outHuifuWalletAccount == null) {
            logger.error("===>transferToPlat.二级分账异常：企业未开通钱包功能");
            return false;
        }
        HuifuWalletAccountDto inHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        if (inHuifuWalletAccount == null) {
            logger.error("===>transferToPlat.二级分账异常：商户数据异常，请联系管理员");
            return false;
        }

        params.put("outHuifuId", outHuifuWalletAccount.getWalletAccountNo());
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("ordAmt", dto.getAmount());
        params.put("inAmount", decimalFormat.format(new BigDecimal(dto.getAmount())));
        params.put("inWalletAccountNo", inHuifuWalletAccount.getWalletAccountNo());

        params.put("comment", dto.getComment());
        params.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());

        HFBusiCode hFBusiCode = HFBusiCode.YEPAY;

        Map<String, Object> rspJsonObject = null;
        try {
            rspJsonObject = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("transferToPlat", "0", JSONObject.toJSONString(params), e.getMessage(), PaymentChannel.HUIFU.toString());
            logger.error("===>transferToPlat.二级分账异常：" + e.getMessage());
            return false;
        }

        if ("00000000".equals(HuifuWalletServiceImpl.RET(rspJsonObject, 1))) {

            Map<String, Object> finalRspJsonObject = rspJsonObject;
            Boolean execute = transactionTemplate.execute(e -> {

                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(finalRspJsonObject), PaymentChannel.HUIFU.toString());

                // 流水入库
                HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                huifuWalletTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                huifuWalletTrade.setReqSeqId(finalRspJsonObject.get("req_seq_id").toString());
                huifuWalletTrade.setHfSeqId(finalRspJsonObject.get("hf_seq_id").toString());
                huifuWalletTrade.setCreateTime(date);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
                huifuWalletTrade.setTransFinishTime(finalRspJsonObject.get("trans_finish_time").toString());
                huifuWalletTrade.setExpendAccountNo(outHuifuWalletAccount.getWalletAccountNo());
                huifuWalletTrade.setIncomeAccountNo(inHuifuWalletAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark(dto.getComment());
                huifuWalletTrade.setUniId(outHuifuWalletAccount.getUniId());
                huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));    // 金额
                huifuWalletTrade.setTradeType(dto.getTradeType());
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(finalRspJsonObject.get("trans_stat").toString()));    // 订单状态
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());

                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);

                if ("04".equals(tradeType)) {
                    // 更新收款方冻结金额
                    syncUpdateSumFrozenAmount(inHuifuWalletAccount.getUniId(), "04".equals(dto.getTradeType()) ? new BigDecimal(dto.getAmount()) : "05".equals(dto.getTradeType()) ? new BigDecimal("-" + dto.getAmount()) : BigDecimal.ZERO);
                }

                return Boolean.TRUE;
            });

            if (!execute) {
                logger.error("===>transferToPlat.二级分账异常：企业钱包-交易支付-操作失败");
                return false;
            }

            // 查询交易明细
            String trans_finish_time = DateUtil.format(DateUtil.parse(rspJsonObject.get("trans_finish_time").toString()), "yyyyMMdd");

            getPayTradeDetailTask(outHuifuWalletAccount.getUniId(), outHuifuWalletAccount.getWalletAccountNo(), rspJsonObject.get("hf_seq_id").toString(), trans_finish_time);

            long endTime = System.currentTimeMillis();
            logger.info("===>huifuWalletAccountTransfer.本次转账耗时：" + (endTime - startTime) / 1000 + "秒");

            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + "," + rspJsonObject.get("req_seq_id").toString() + ",支付确认：succ");

            return true;

        } else {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(rspJsonObject), PaymentChannel.HUIFU.toString());

            logger.error("===>transferToPlat.二级分账异常：" + RET(rspJsonObject, 2));
            return false;
        }
    }

    /**
     * 企业退款
     *
     * @param dto
     */
    @Override
    public void offlinePayPlatRefund(HuifuWalletTransferDto dto) throws CrmebWalletException {

        // 日志中不记录短信验证码
        HuifuWalletTransferDto logDto = new HuifuWalletTransferDto();
        BeanUtils.copyProperties(dto, logDto);
        logDto.setActiveCode(null);
        logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund.param：" + JSONObject.toJSONString(logDto));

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

        String oldOrder = dto.getBusinessPartnerSeq();

        dto.setBusinessPartnerSeq(dto.getBusinessPartnerSeq() + "T");

        if (StringUtil.isEmpty(dto.getGoodsName())) {
            throw new CrmebWalletException("订单商品名称不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsNumber())) {
            throw new CrmebWalletException("订单商品数量不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsUnit())) {
            throw new CrmebWalletException("订单商品单位不能为空");
        }

        if (StringUtil.isEmpty(dto.getNeedActiveCode())) {
            throw new CrmebWalletException("是否需要验证码不能为空");
        }

        if ("1".equals(dto.getNeedActiveCode())) {
            if (StringUtil.isEmpty(dto.getContactPhone())) {
                throw new CrmebWalletException("手机号不能为空");
            }
            if (StringUtil.isEmpty(dto.getActiveCode())) {
                throw new CrmebWalletException("短信验证码不能为空");
            }
            checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }

        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();

        HuifuWalletAccountDto outHuifuWalletAccount;
        HuifuWalletAccountDto inHuifuWalletAccount;
        if (dto.getSellFeePriority().intValue() == 0) {
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            outHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            inHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            outHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            inHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if (outHuifuWalletAccount == null) {
            throw new CrmebWalletException("企业未开通钱包功能");
        }

        if (Double.parseDouble(dto.getPlatAmount()) > 0) {   // 大于0才退
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求7");

            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            BeanUtils.copyProperties(dto, dtoP);

            dtoP.setAmount(dto.getPlatAmount());
            dtoP.setOutId(inHuifuWalletAccount.getUniId());
            dtoP.setInId(outHuifuWalletAccount.getUniId());
            dtoP.setComment("订单【" + dtoP.getBusinessPartnerSeq() + "】支付平台服务费退款：" + dto.getPlatAmount() + "元");
            dtoP.setBusinessPartnerSeq(oldOrder + "-PT");
            dtoP.setTradeType(tradeType);

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求8");

            syncRefundToPlat(dtoP);

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求9");
        }
    }
}
