package com.alneza.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.JsPayTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.JsPayTrade;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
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
import lombok.extern.slf4j.Slf4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@Slf4j
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

    /**
     * This logger is named after the interface. The Lombok log used in jspayAddAccountDetail is
     * named after this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);
    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;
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

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * C端JS支付下单，成功后记录交易
     *
     * @return 支付返回的pay_info
     */
    @Override
    public String huifuJspayTransfer(JsPayTransferDto dto) throws CrmebWalletException {
        Date date = new Date();
        logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",开始");
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getAmount())) {
            throw new CrmebWalletException("订单金额不能为空");
        }
        if (StringUtil.isEmpty(dto.getBusinessCode())) {
            throw new CrmebWalletException("业务编码不能为空");
        }
        // A false result is treated as a duplicate submission of the same businessPartnerSeq, and
        // nothing is sent upstream.
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!redisRepetition) {
            logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        // This second guard rejects a seq that already has a recorded trade of the same trade
        // type.
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), dto.getTradeType());
        if (countTrade > 0) {
            logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",交易已完成，请勿重复操作");
            throw new CrmebWalletException("交易已完成，请勿重复操作");
        }
        if (StringUtil.isEmpty(dto.getGoodsDesc())) {
            throw new CrmebWalletException("商品描述不能为空");
        }
        Map<String, Object> p = new HashMap<>();

        HuifuWalletAccountDto inAccount;
        // With sellFeePriority 0, income goes to the fixed wallet number. Otherwise it goes to the
        // payee's HUIFU account found by inId.
        if (dto.getSellFeePriority() == 0) {
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("HUIFU_WALLET_NO_PLACEHOLDER");
        } else {
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        }
        if (inAccount == null) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }

        p.put("huifuId", "HUIFU_ID_PLACEHOLDER");
        p.put("reqSeqId", SequenceTools.getReqSeqId32());
        p.put("transAmt", dto.getAmount());
        p.put("isPlatAcct", "0");
        p.put("platAmount", "0.00");
        p.put("tradeType", dto.getTradeType());
        String inAmount = dto.getAmount();
        //0.63%通道费，不足0.01按0.01计
        BigDecimal commissionAmount = new BigDecimal(inAmount).multiply(new BigDecimal("0.0063"));
        if (commissionAmount.compareTo(new BigDecimal("0.01")) < 0) {
            commissionAmount = new BigDecimal("0.01");
        }
        // The fee and the net amount are each formatted on their own with DecimalFormat's default
        // HALF_EVEN rounding. For 10.00 the fee becomes "0.06" and the net 9.937 becomes "9.94".
        String cAmount = decimalFormat.format(commissionAmount);
        // The net amount is taken from the unrounded fee, not from cAmount.
        BigDecimal fee = new BigDecimal(inAmount).subtract(commissionAmount);
        inAmount = decimalFormat.format(fee);
        p.put("inAmount", inAmount);

        p.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        p.put("commissionAmount", cAmount);

        // An absent channel payload becomes an empty string, so both keys are always present in
        // the request.
        String wxData = dto.getWxData() != null ? JSONObject.toJSONString(dto.getWxData()) : "";
        String alipayData = dto.getAlipayData() != null ? JSONObject.toJSONString(dto.getAlipayData()) : "";
        p.put("wxData", wxData);
        p.put("alipayData", alipayData);
        p.put("notifyUrl", systemConfigService.getValueByKey("hf_api_url") + "/api/front/wallet/huifuJspayCallback");
        p.put("remark", dto.getComment());
        p.put("goodDesc", dto.getGoodsDesc());

        logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer，请求参数：" + p.toString());
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.JSPAY;
            response = V2ApiRequest.api(hFBusiCode, p);
        } catch (Exception e) {
            transactionLogService.save("huifuJspayTransfer", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        // Both codes count as accepted. The sample in main pairs 00000100 with trans_stat "P", so
        // a trade still being processed is also stored, and its status comes from trans_stat.
        if ("00000000".equals(RET(response, 1)) || "00000100".equals(RET(response, 1))) {
            String orderAmount = dto.getAmount();
            // The success log and the trade row are written in one transaction, so a failed insert
            // also rolls back the log entry. The upstream order has already been created by this
            // point.
            Boolean execute = transactionTemplate.execute(i -> {
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                JsPayTrade jsPayTrade = new JsPayTrade();
                jsPayTrade.setBusinessCode(dto.getBusinessCode());
                jsPayTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                jsPayTrade.setReqSeqId(response.get("req_seq_id").toString());
                jsPayTrade.setHfSeqId(response.get("hf_seq_id").toString());
                // createTime is the moment the request began. jspayAddAccountDetail later formats
                // it as orgReqDate, so it must stay the submission date.
                jsPayTrade.setCreateTime(date);
                jsPayTrade.setUpdateTime(new Date());
                jsPayTrade.setGoodDesc(dto.getGoodsDesc());
                if (dto.getWxData() != null) {
                    jsPayTrade.setWxData(JSON.toJSONString(dto.getWxData()));
                }
                if (dto.getAlipayData() != null) {
                    jsPayTrade.setAlipayData(JSON.toJSONString(dto.getAlipayData()));
                }

                // jsapi支付返回的信息
                logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer，pay_info转义：" + response.get("pay_info").toString().replace("\"", "\\\""));
                jsPayTrade.setPayInfo(response.get("pay_info").toString());
                jsPayTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                jsPayTrade.setInUniId(inAccount.getUniId());
                jsPayTrade.setRemark(dto.getComment());
                jsPayTrade.setUniId(dto.getUniId());
                // The stored amount is the gross order amount, not the net inAmount sent upstream.
                jsPayTrade.setAmount(new BigDecimal(orderAmount));
                jsPayTrade.setCommissionAmount(new BigDecimal(cAmount));
                jsPayTrade.setTradeType(dto.getTradeType());
                String trades = response.get("trans_stat").toString();
                jsPayTrade.setTradeStatus(Constants.tradeStatus(trades));
                jsPayTradeDao.insert(jsPayTrade);
                return Boolean.TRUE;
            });
            // A false result from the transaction callback is surfaced to the caller as a failure.
            if (!execute) {
                throw new CrmebWalletException("企业钱包-交易支付-操作失败");
            }
        } else {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            // The message at index 2 of the response is passed to the caller as the error text.
            throw new CrmebWalletException(RET(response, 2));
        }
        // Integer division truncates to whole seconds, so 1999 ms is logged as 1.
        logger.info("===>C端转账接口huifuJspayTransfer.本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
        logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",支付确认：succ");
        return response.get("pay_info").toString();
    }

    /**
     * 本地解析一条示例响应
     */
    public static void main(String[] args) {
        // Parses a fixed sample response and reads the same fields the transfer path reads. It
        // prints 1 when the code is accepted, then always prints 2.
        String ret = "{\"bank_code\":\"\",\"org_req_date\":\"20231124\",\"trans_date\":\"20231124\",\"ord_amt\":\"0.02\",\"resp_desc\":\"交易处理中\",\"trans_stat\":\"P\",\"bank_accepted_flag\":\"Y\",\"org_hf_seq_id\":\"002900TOP1B231124132456P751ac139c0100000\",\"bank_message\":\"\",\"hf_seq_id\":\"003100TOP2B231124132638P979ac139cab00000\",\"remark\":\"风评商品微信退款\",\"trans_time\":\"132638\",\"org_req_seq_id\":\"20231124132456248hagarjtj92ewb5\",\"req_seq_id\":\"20231124132638632tz375otbxea5uq\",\"product_id\":\"KAZX\",\"req_date\":\"20231124\",\"resp_code\":\"00000100\",\"huifu_id\":\"HUIFU_ID_PLACEHOLDER\",\"acct_split_bunch\":\"{\\\"acct_infos\\\":[{\\\"div_amt\\\":\\\"0.01\\\",\\\"huifu_id\\\":\\\"HUIFU_ID_PLACEHOLDER\\\"},{\\\"div_amt\\\":\\\"0.01\\\",\\\"huifu_id\\\":\\\"HUIFU_WALLET_NO_PLACEHOLDER\\\"}],\\\"fee_amt\\\":\\\"0.00\\\"}\"}";
        Map<String, Object> response = JSON.parseObject(ret, Map.class);
        if ("00000000".equals(RET(response, 1)) || "00000100".equals(RET(response, 1))) {
            response.get("req_seq_id").toString();
            response.get("hf_seq_id").toString();
            response.get("acct_split_bunch").toString();
            Constants.tradeStatus(response.get("trans_stat").toString());
            System.out.println(1);
        }
        System.out.println(2);
    }

    /**
     * 查询JS支付交易结果，并记录入账明细
     *
     * @param jsPayTrade JS支付交易
     * @throws CrmebWalletException
     */
    @Override
    public void jspayAddAccountDetail(JsPayTrade jsPayTrade) throws CrmebWalletException {
        //账户明细表已存在该交易流水号时直接返回
        HuifuWalletAccountDto dto = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(jsPayTrade.getIncomeAccountNo());
        // A detail row keyed by hfSeqId and the income account's uniId makes repeat calls return
        // without querying upstream.
        HuifuWalletAccountDetail detail = huifuWalletAccountDetailDao.geAccountDetailByTradeFlowNo(jsPayTrade.getHfSeqId(), dto.getUniId());
        if (detail != null) {
            return;
        }
        Map<String, Object> p = new HashMap<>();
        p.put("huifuId", "HUIFU_ID_PLACEHOLDER");
        p.put("orgHfSeqId", jsPayTrade.getHfSeqId());
        // The query identifies the original order by its seq id and its yyyyMMdd order date, both
        // taken from the stored trade.
        p.put("orgReqDate", DateUtils.formatDate(jsPayTrade.getCreateTime(), "yyyyMMdd"));
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.SCANPAYQUERY;
            response = V2ApiRequest.api(hFBusiCode, p);
        } catch (Exception e) {
            transactionLogService.save("jspayAddAccountDetail", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        // Only 00000000 is accepted here, unlike the payment path, which also accepts 00000100.
        // Any other code is logged without throwing and writes no detail row.
        if ("00000000".equals(RET(response, 1))) {
            transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            detail = new HuifuWalletAccountDetail();
            detail.setTradeDate(response.get("trans_time").toString());
            detail.setTradeFlowNo(jsPayTrade.getHfSeqId());
            detail.setFlowNo(response.get("out_trans_id").toString());
            detail.setAccountsDealType("内部户处理");
            detail.setAccountsDealDate(response.get("acct_date").toString());
            detail.setAmount(response.get("trans_amt").toString());
            // No balance is known from this query, so it is stored as blank.
            detail.setBalance("");
            //入账
            detail.setDirection("入账");
            //账务状态：'I'初始; 'P'处理中; 'S'成功; 其余为失败
            String acctStat = response.get("acct_stat").toString();
            // Any acct_stat other than I, P or S, including an empty one, is recorded as a
            // failure.
            String tradeStatus = "I".equals(acctStat) ? "初始" : "P".equals(acctStat) ? "处理中" : "S".equals(acctStat) ? "成功" : "失败";
            detail.setHandStatus(tradeStatus);
            detail.setTradeType(response.get("acct_trans_type").toString());
            detail.setUniId(dto.getUniId());
            detail.setAccountIn(dto.getWalletAccountNo());
            detail.setPayChannel(PaymentChannel.HUIFU.toString());
            huifuWalletAccountDetailDao.insert(detail);
        } else {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            log.error(RET(response, 2));
        }
    }

}
