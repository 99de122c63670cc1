package com.alneza.service.service.impl;
import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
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

    /**
     * Logs under the HuifuWalletService interface name.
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

    /**
     * At least one integer digit and always two decimals. Example: 95 formats as "95.00" and 0.5
     * as "0.50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * 企业转账接口
     */
    @Override
    public String huifuWalletAccountTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Captured at entry and used as the trade row's createTime. updateTime is taken at insert.
        Date date = new Date();
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",开始");
        //日志中不输出短信验证码
        SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
        logFilter.getExcludes().add("activeCode");
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer.param：" + JSONObject.toJSONString(dto, logFilter));
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getAmount())) {
            throw new CrmebWalletException("订单金额不能为空");
        }
        if (dto.getSellFeePriority() == null) {
            throw new CrmebWalletException("销售分账优先级不能为空");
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
        // The duplicate checks run before the SMS check and before any lock. A false result is
        // treated as a repeat submission.
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!redisRepetition) {
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        // Also rejects a sequence that already has a trade row for the same trade type.
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), dto.getTradeType());
        if (countTrade > 0) {
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",交易已完成，请勿重复操作");
            throw new CrmebWalletException("交易已完成，请勿重复操作");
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
        if (StringUtil.isEmpty(dto.getNeedActiveCode())) {
            throw new CrmebWalletException("是否需要验证码不能为空");
        }
        // The SMS code is checked only for the value "1". Any other non-empty value skips the
        // check.
        if ("1".equals(dto.getNeedActiveCode())) {
            if (StringUtil.isEmpty(dto.getContactPhone())) {
                throw new CrmebWalletException("手机号不能为空");
            }
            if (StringUtil.isEmpty(dto.getActiveCode())) {
                throw new CrmebWalletException("短信验证码不能为空");
            }
            checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }
        //标识记录锁定需要
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "04" : dto.getTradeType();
        //业务类型04锁定专用
        if ("04".equals(tradeType)) {
            extractedLock(dto.getOutId(), "03", dto.getAmount());
        }
        //判断查询余额的账户号
        String objId = dto.getInId();
        if ("03".equals(tradeType)) {
            objId = dto.getOutId();
        }
        Map<String, Object> response = null;
        Map<String, Object> params = new HashMap<>();
        // The payer must have a HUIFU wallet account before any transfer is attempted.
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
        if (null == outAccount) {
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        HuifuWalletAccountDto inAccount;
        HuifuWalletAccountDto platAccount;
        String lockAmount;
        // Unboxing is safe here because null was rejected at line 81.
        if (dto.getSellFeePriority() == 0) {
            lockAmount = dto.getPlatAmount();
            // Order matters: lockAmount keeps the original platAmount before the DTO is
            // overwritten, and lines 228 and 235 read the new value. Example: amount 100.00,
            // platAmount 5.00 gives lockAmount "5.00" and a second leg of 95.00.
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            // Here the second leg stays at platAmount and the frozen share is the remainder.
            // Example: 100.00 minus 5.00 gives lockAmount "95.00".
            lockAmount = decimalFormat.format(new BigDecimal(dto.getAmount())
                    .subtract(new BigDecimal(dto.getPlatAmount())));
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if (null == inAccount) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",冻结金额：" + lockAmount);
        //设置基础参数
        params.put("outHuifuId", outAccount.getWalletAccountNo());
        // A fresh request id is made for each call. The caller's business sequence is not sent in
        // params.
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("ordAmt", dto.getAmount());
        // The whole amount goes to inAccount. The platform share moves only through the second
        // transfer below.
        params.put("isPlatAcct", "0");
        params.put("platAmount", "0.00");
        params.put("inAmount", dto.getAmount());
        params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        params.put("comment", dto.getComment());
        // For example name "笔", number "3" and unit "支" give "笔×3支".
        params.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：参数设置完成");
        BigDecimal useAmount;
        // 03 and 04 take the amount as spent from the payer, 05 takes it negated, and any other
        // type uses zero.
        if ("0304".contains(dto.getTradeType())) {
            useAmount = new BigDecimal(dto.getAmount());
        } else if ("05".equals(dto.getTradeType())) {
            useAmount = new BigDecimal("-" + dto.getAmount());
        } else {
            useAmount = BigDecimal.ZERO;
        }
        decimalFormat.format(findBalance(outAccount.getWalletAccountNo())
                .subtract(useAmount));
        decimalFormat.format(findBalance(inAccount.getWalletAccountNo())
                .add(useAmount));
        HFBusiCode hFBusiCode;
        try {
            hFBusiCode = HFBusiCode.YEPAY;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("huifuWalletAccountTransfer", "0", JSONObject.toJSONString(params), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求3：" + response.toString());
        // Only this result code counts as success. Any other code is logged with status "0", and
        // its message is thrown.
        if ("00000000".equals(RET(response, 1))) {
            Boolean execute;
            Map<String, Object> finalResponse = response;
            HFBusiCode finalHFBusiCode = hFBusiCode;
            // The trade log, the trade row and the frozen-amount update are written through one
            // transaction template call.
            execute = transactionTemplate.execute(status -> {
                transactionLogService.save(finalHFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(finalResponse), PaymentChannel.HUIFU.toString());
                //记录交易流水
                HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                huifuWalletTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                huifuWalletTrade.setReqSeqId(finalResponse.get("req_seq_id").toString());
                huifuWalletTrade.setHfSeqId(finalResponse.get("hf_seq_id").toString());
                huifuWalletTrade.setCreateTime(date);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
                huifuWalletTrade.setTransFinishTime(finalResponse.get("trans_finish_time").toString());
                huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark(dto.getComment());
                huifuWalletTrade.setUniId(outAccount.getUniId());
                huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));
                huifuWalletTrade.setTradeType(dto.getTradeType());
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(finalResponse.get("trans_stat").toString()));
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                if ("04".equals(tradeType)) {
                    // Reached only when tradeType is 04. It passes lockAmount when the caller sent
                    // 04 explicitly, and zero when 04 came from the empty-type default. A 05 value
                    // cannot reach this branch.
                    syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(dto.getTradeType()) ? new BigDecimal(lockAmount) :
                            "05".equals(dto.getTradeType()) ? new BigDecimal("-" + lockAmount) : BigDecimal.ZERO);
                }
                return true;

            });
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求5");
            if (!execute) {
                throw new CrmebWalletException("企业钱包-交易支付-操作失败");
            }
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求6");
            // Runs only after the first leg has committed, so an exception in the second leg
            // leaves the first transfer and its trade row in place. Skipped when the remaining
            // share is zero or negative.
            if (Double.parseDouble(dto.getPlatAmount()) > 0) {
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求7");
                HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
                BeanUtils.copyProperties(dto, dtoP);
                dtoP.setAmount(dto.getPlatAmount());
                // With priority 0 this moves the share from the fixed wallet to the inId account.
                // Otherwise it moves platAmount from the inId account to the fixed wallet.
                dtoP.setOutId(inAccount.getUniId());
                dtoP.setInId(platAccount.getUniId());
                String comment = dto.getSellFeePriority() == 0 ? "订单【" + dtoP.getBusinessPartnerSeq() + "】支付商品费：" + dto.getPlatAmount() + "元"
                        : "订单【" + dtoP.getBusinessPartnerSeq() + "】支付平台服务费：" + dto.getPlatAmount() + "元";
                dtoP.setComment(comment);
                // The second leg gets its own sequence, for example "ORD1" becomes "ORD1-P0", so
                // the duplicate checks never treat it as its parent.
                dtoP.setBusinessPartnerSeq(dtoP.getBusinessPartnerSeq() + "-P" + dto.getSellFeePriority());
                // The defaulted type is passed on, so a child of an empty-type call carries "04".
                dtoP.setTradeType(tradeType);
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求8");
                syncTransferToPlat(dtoP);
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求9");
            }
            // Reduces the finish time to an eight-digit yyyyMMdd day for the detail lookup.
            String trans_finish_time = DateUtil.format(DateUtil.parse(finalResponse.get("trans_finish_time").toString()), "yyyyMMdd");
            getPayTradeDetailTask(outAccount.getUniId(), outAccount.getWalletAccountNo(), finalResponse.get("hf_seq_id").toString(), trans_finish_time);
            // Integer division truncates, so 1999 ms logs as 1 second.
            logger.info("===>huifuWalletAccountTransfer.本次转账耗时：" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",支付确认：succ");
            // Returns the request id of the first leg, not the second.
            return response.get("req_seq_id").toString();
        } else {
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求10");
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
    }

    @Override
    public String refundQuery(HuifuWalletAccountDto dto) throws CrmebWalletException {
        return null;
    }

    @Override
    public String batchQuery(HuifuWalletAccountDto dto) throws CrmebWalletException {
        return null;
    }

    @Override
    public String refundApply(HuifuWalletAccountDto dto) throws CrmebWalletException {
        return null;
    }

    @Override
    public String huifuWalletAccountRefundApply(HuifuWalletAccountDto dto) throws CrmebWalletException {
        return null;
    }

    @Override
    public Map<String, Object> huifuWalletAccountRefundQuery(HuifuWalletAccountDto dto) throws CrmebWalletException {
        return null;
    }


}
