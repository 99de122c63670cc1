package com.alneza.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.RsaUtils;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.TransactionLogService;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 *  HuifuWalletServiceImpl 实现类
 */
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet>  implements HuifuWalletService {
    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);

    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;
    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    TransactionLogService transactionLogService;
    @Autowired
    private RedissonClient redisson;

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    /**
     * 企业钱包充值，异步回调
     * @param dto
     * @return
     */
    @Override
    public String huifuWalletRechargeCallback(HuifuRequestDataDto dto) {
        transactionLogService.save("huifuWalletRechargeCallback","1",JSON.toJSONString(dto),"ok",PaymentChannel.HUIFU.toString());
        if (!"00000000".equals(dto.getResp_code())) {
            return "";
        }
        // The signature is checked over the raw data string before anything is parsed. Only signed
        // content reaches the status update.
        if (!RsaUtils.verify(dto.getData(),"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsfgsLgysfEWahRJsczK4pox8qno3VIg9kBq7OBJcU/LBaGB+zaP3IU48tUH0ByE/7hO8VVtDy7EUJi0sMQgV57i0aU0FE6hXNnYw8mkkch08KkFhBD/UNxgTlr9fFScGkoB4uree3UbraZHPeeGc5ZB5nqlrcT64RT6Q19zP3zGAsTfR4YSRSV3zwg5eiJXfnwvRxKfjVUwg8TdhAZg5D+q1LrrAyKr7OcDHQ5z6uICBudp8E/mTvZEeUwB31qcY5viWQjtLnJ10qCPrhpf4N9MCYdVBpKh9Y1NklBHvb5Cui9bGzdnayOpDgGJ0SyIQvQGdNeJMlsQO3BNId4JzTwIDAQAB",dto.getSign())) {  //验签
            logger.info("企业钱包充值回调，异步回调开始，fail=验签失败");
            return "";
        }
        Map<String, Object> response = JSON.parseObject(dto.getData(), Map.class);
        String status = Constants.tradeStatus(response.get("trans_stat").toString());
        String reqSeqId = response.get("req_seq_id").toString();
        // The recharge and extract callbacks share the "Callback:" prefix, so both handlers
        // serialize on the same req_seq_id.
        String lockId = "Callback:" + reqSeqId;
        RLock lock = redisson.getLock(lockId);
        try {
            // Waits up to 3 seconds for the lock. The lease ends by itself after 10 seconds, so a
            // holder that dies cannot block later callbacks for the same sequence number. If the
            // lock is not acquired, the reply is empty, as on every other failure path.
            boolean flag = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if (!flag) {
                return "";
            }
            logger.debug(lockId+":getLock: "+Thread.currentThread().getId());
            HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(response.get("hf_seq_id").toString());
            // A repeated notification with a status already stored is acknowledged without
            // touching the row, which keeps duplicates idempotent. The row is looked up by
            // hf_seq_id, while the lock is keyed on req_seq_id.
            if (status.equals(huifuWalletTrade.getTradeStatus())) {
                return "RECV_ORD_ID_"+huifuWalletTrade.getHfSeqId();
            }
            // TransactionTemplate rolls back and rethrows if the callback throws. Otherwise the
            // callback always returns TRUE.
            Boolean execute = transactionTemplate.execute(e -> {
                // Date and time are joined with no separator. A missing field is appended as the
                // text "null".
                huifuWalletTrade.setTransFinishTime(response.get("trans_date")+""+response.get("trans_time"));
                huifuWalletTrade.setErrorMsg(RET(response,2));
                huifuWalletTrade.setTradeStatus(status);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTradeDao.updateHuifuWalletTrade(huifuWalletTrade);
                logger.info("企业钱包充值回调，异步回调开始，succ2={},errorMsg={}",reqSeqId,huifuWalletTrade.getErrorMsg());
                return Boolean.TRUE;
            });
            if (!execute) {
                logger.error("企业钱包充值回调，异步回调入库失败，request={}",response.get("resp_data").toString());
                return "";
            }
            return "RECV_ORD_ID_"+reqSeqId;
        } catch (InterruptedException e) {
            logger.error("huifuWalletRechargeCallback error", e);
            return "";
        }finally {
            // The lock may never have been taken (tryLock timed out or was interrupted), or its 10
            // second lease may have run out. Redisson throws on unlock by a thread that does not
            // hold the lock, so the check comes first.
            if (lock.isHeldByCurrentThread()) {
                logger.debug(lockId+":unLock: "+Thread.currentThread().getId());
                lock.unlock();
            }
        }
    }

    /**
     * 企业钱包提现，异步回调
     * @param messageBody
     * @return
     */
    @Override
    public String huifuWalletExtractCallback(String messageBody) {
        Map<String, Object> response  = pathToJson(messageBody);
        logger.info("企业钱包提现回调，异步回调开始，参数，response={}",response.toString());
        transactionLogService.save("huifuWalletExtractCallback","1",response.toString(),"ok",PaymentChannel.HUIFU.toString());
        // A non-success code is answered with "ok" and nothing is stored. The recharge callback
        // answers the same case with an empty string.
        if (!"00000000".equals(response.get("resp_code").toString())) {
            return "ok";
        }
        String sign = response.get("sign").toString();
        // Here the signed string is resp_data from the form body, not the whole body.
        if (!RsaUtils.verify(response.get("resp_data").toString(),"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsfgsLgysfEWahRJsczK4pox8qno3VIg9kBq7OBJcU/LBaGB+zaP3IU48tUH0ByE/7hO8VVtDy7EUJi0sMQgV57i0aU0FE6hXNnYw8mkkch08KkFhBD/UNxgTlr9fFScGkoB4uree3UbraZHPeeGc5ZB5nqlrcT64RT6Q19zP3zGAsTfR4YSRSV3zwg5eiJXfnwvRxKfjVUwg8TdhAZg5D+q1LrrAyKr7OcDHQ5z6uICBudp8E/mTvZEeUwB31qcY5viWQjtLnJ10qCPrhpf4N9MCYdVBpKh9Y1NklBHvb5Cui9bGzdnayOpDgGJ0SyIQvQGdNeJMlsQO3BNId4JzTwIDAQAB",sign)) {
            logger.info("企业钱包提现回调，异步回调开始，fail=验签失败");
            return "";
        }
        JSONObject dataObj = JSON.parseObject(response.get("resp_data").toString());
        String reqSeqId = dataObj.getString("req_seq_id");
        String lockId = "Callback:" + reqSeqId;
        RLock lock = redisson.getLock(lockId);
        try {
            boolean flag = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if (!flag) {
                return "";
            }
            logger.debug(lockId+":getLock: "+Thread.currentThread().getId());
            HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(dataObj.get("hf_seq_id").toString());
            // Only a stored status of "1" short-circuits here. A row in any other status is
            // overwritten by each incoming callback.
            if ("1".equals(huifuWalletTrade.getTradeStatus())) {
                logger.info("企业钱包提现回调，异步回调开始，succ1={}",reqSeqId);
                return "RECV_ORD_ID_"+reqSeqId;
            }
            Boolean execute = transactionTemplate.execute(e -> {
                huifuWalletTrade.setTransFinishTime(dataObj.get("req_date").toString());
                huifuWalletTrade.setErrorMsg(RET(response,2));
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(dataObj.get("trans_stat").toString()));
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTradeDao.updateHuifuWalletTrade(huifuWalletTrade);
                logger.info("企业钱包提现回调，异步回调开始，succ2={},errorMsg={}",reqSeqId,huifuWalletTrade.getErrorMsg());
                return Boolean.TRUE;
            });
            if (!execute) {
                logger.error("企业钱包提现回调，异步回调入库失败，request={}",response.get("resp_data").toString());
                return "";
            }
            return "RECV_ORD_ID_"+reqSeqId;
        } catch (InterruptedException e) {
            logger.error("huifuWalletExtractCallback error", e);
            return "";
        }finally {
            if (lock.isHeldByCurrentThread()) {
                logger.debug(lockId+":unLock: "+Thread.currentThread().getId());
                lock.unlock();
            }
        }
    }


    /**
     * 解析汇付回调的URL编码参数
     * @param urlData
     * @return
     */
    private Map<String, Object> pathToJson(String urlData){
        String data = null;
        try {
            data = URLDecoder.decode(urlData,"UTF-8");
        } catch (Exception e) {
            logger.error("解码失败：{}",e);
        }
        // Pairs are split on '&', then on '='. A pair with no value, or with more than one '=',
        // maps to an empty string. A repeated key throws IllegalStateException. Example:
        // "a=1&b=&c" gives {a=1, b=, c=}, in input order.
        Map<String, Object> collect = Arrays.stream(data.split("&"))
                .map(str -> str.split("="))
                .collect(Collectors.toMap(x -> x[0], x -> x.length == 2? x[1]: "", (u,v) -> {
                    throw new IllegalStateException(String.format("Duplicate key %s", u));
                }, LinkedHashMap::new));
        return collect;
    }

    /**
     * 获取 企业钱包，充值/提现/账户余额转账，的单笔交易信息
     * @param huifuWalletTrade
     * @return
     * @throws CrmebWalletException
     */
    @Override
    public HuifuWalletTrade getWalletTradeInfo(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException {
        // An id is required. The trade is then reloaded from the database, and the argument's
        // other fields are ignored.
        if (huifuWalletTrade.getId() == null) {
            throw new CrmebWalletException("企业钱包交易流水号不能为空");
        }
        huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeById(huifuWalletTrade.getId());
        return huifuWalletTrade;
    }

    /**
     * 自己数据库交易流水，多笔交易信息（手续费，退费需根据原流水号查询出金额）
     * @param huifuWalletTrade
     * @return
     * @throws CrmebWalletException
     */
    @Override
    public List<HuifuWalletTrade> getHuifuWalletTradeBySeqAndCode(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException {
        // A business code is required before the trade table is queried.
        if (huifuWalletTrade.getBusinessCode() == null) {
            throw new CrmebWalletException("业务编码不能为空");
        }
        List<HuifuWalletTrade> list = huifuWalletTradeDao.getHuifuWalletTradeBySeqAndCode(huifuWalletTrade);
        return list;
    }

    /**
     * 企业钱包账户提现
     * @param huifuWalletAccountDto
     * @return
     */
    @Override
    public String huifuWalletAccountExtract(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException {
        Date date = new Date();
        if(StringUtil.isEmpty(huifuWalletAccountDto.getWalletAccountNo())) {
            throw new CrmebWalletException("企业钱包账户号不能为空");
        }
        if(StringUtil.isEmpty(huifuWalletAccountDto.getIntoAcctDateType())) {
            throw new CrmebWalletException("到账日期类型不能为空");
        }
        if(huifuWalletAccountDto.getAmount() == null) {
            throw new CrmebWalletException("金额不能为空");
        }
        if ("D0".equals(huifuWalletAccountDto.getIntoAcctDateType())) {
            // compareTo(...) < 1 means "not greater". A D0 withdrawal of exactly 0.01 is rejected.
            // Other types only need an amount above zero.
            if (huifuWalletAccountDto.getAmount().compareTo(new BigDecimal("0.01")) < 1) {
                throw new CrmebWalletException("金额必须大于0.01元");
            }
        }else {
            if (huifuWalletAccountDto.getAmount().compareTo(BigDecimal.ZERO) < 1) {
                throw new CrmebWalletException("金额必须大于0元");
            }
        }
        if(StringUtil.isEmpty(huifuWalletAccountDto.getContactPhone())) {
            throw new CrmebWalletException("手机号不能为空");
        }
        if(StringUtil.isEmpty(huifuWalletAccountDto.getActiveCode())) {
            throw new CrmebWalletException("短信验证码不能为空");
        }
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByUniId(huifuWalletAccountDto.getUniId(), PaymentChannel.HUIFU.toString());
        if (account == null) {
            throw new CrmebWalletException("企业钱包账户不存在");
        }
        // The phone number must equal the one stored on the account before the SMS code is checked
        // against that stored number.
        if (!huifuWalletAccountDto.getContactPhone().equals(account.getContactPhone())) {
            throw new CrmebWalletException("手机号与企业钱包账户不一致");
        }
        checkValidateCode(account.getContactPhone(),huifuWalletAccountDto.getActiveCode());//校验验证码
        Map<String, String> map = getHuifuWalletAccountAmount(account);
        if(map==null|| null == map.get("availableAmount")){
            throw new CrmebWalletException("未读取到账户余额相关信息");
        }
        BigDecimal availableAmount = new BigDecimal(String.valueOf(map.get("availableAmount")));//可用余额
        // The balance check uses the unrounded request amount. The amount actually sent is the
        // two-decimal cashAmt.
        if(availableAmount.compareTo(huifuWalletAccountDto.getAmount()) < 0){
            throw new CrmebWalletException("提现金额不能大于可用余额");
        }

        /**************************************提现****************************************/
        String cashAmt = decimalFormat.format(huifuWalletAccountDto.getAmount());
        Map<String, Object> p = new HashMap<>();
        p.put("huifuId", account.getWalletAccountNo());
        p.put("reqSeqId", SequenceTools.getReqSeqId32());//请求流水号
        p.put("cashAmt", cashAmt);
        p.put("intoAcctDateType", huifuWalletAccountDto.getIntoAcctDateType());//账期类型
        p.put("tokenNo", account.getTokenNo());//Token码
        // The notify address is the configured hf_api_url plus the extract callback path.
        p.put("notifyUrl", systemConfigService.getValueByKey("hf_api_url")+"/api/front/wallet/huifuWalletExtractCallback");//异步通知地址

        HFBusiCode hFBusiCode = HFBusiCode.ENCHASHMENT;
        Map<String, Object> response;
        try {
            response = V2ApiRequest.api(hFBusiCode, p);
        } catch (Exception e) {
            // A failed remote call is logged with status "0" before its message is rethrown as
            // CrmebWalletException.
            transactionLogService.save("huifuWalletAccountExtract","0", JSONObject.toJSONString(p),e.getMessage(),PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        // Only 00000000 counts as accepted. Any other result is logged with status "0" and thrown
        // with the RET(response,2) text, and no trade row is written.
        if("00000000".equals(RET(response,1))){ //交易已受理
            Boolean execute = transactionTemplate.execute(e -> {
                // The success log and the trade insert share one transaction, so a failed insert
                // also rolls back the log entry.
                transactionLogService.save(hFBusiCode.toString(),"1",JSONObject.toJSONString(p),JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
                HuifuWalletTrade walletTrade = new HuifuWalletTrade();
                walletTrade.setReqSeqId(response.get("req_seq_id").toString());
                walletTrade.setHfSeqId(response.get("hf_seq_id").toString());
                // The creation time is taken at method entry, before validation and the remote
                // call. The update time is taken at insert.
                walletTrade.setCreateTime(date);
                walletTrade.setUpdateTime(new Date());
                walletTrade.setUniId(account.getUniId());
                walletTrade.setExpendAccountNo(account.getWalletAccountNo());
                walletTrade.setTransFinishTime(response.get("req_date").toString());
                // The stored amount is the same formatted cashAmt that was sent. DecimalFormat
                // "#0.00" rounds half-even, so 12.345 is sent and stored as 12.34, and 0.5 as
                // 0.50.
                walletTrade.setAmount(new BigDecimal(cashAmt));
                walletTrade.setGoodDesc("余额-"+cashAmt+"元");  //交易对象描述
                // The fee appears only as text in the remark. The amount itself is not changed by
                // it.
                String sxf = "D0".equals(huifuWalletAccountDto.getIntoAcctDateType()) ? "0.02%" : "0.00元";
                walletTrade.setRemark("账户余额提现（手续费"+sxf+"）");
                walletTrade.setErrorMsg(RET(response,2));
                // Trade type "02" marks this withdrawal. freeze and thaw set "04" and "05".
                walletTrade.setTradeType("02");
                walletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                walletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(walletTrade);
                return Boolean.TRUE;
            });
            if (!execute) {
                throw new CrmebWalletException("企业钱包-提现-操作失败");
            }
            return "1";
        }else{
            transactionLogService.save(hFBusiCode.toString(),"0", JSONObject.toJSONString(p),JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response,2));
        }
    }

    /**
     * 企业钱包账户提现确认
     * @param huifuWalletAccountDto
     * @return
     */
    @Override
    public String huifuWalletAccountExtractConfirm(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException {
        return null;
    }

    /**
     * 获取 企业钱包，充值/提现/账户余额转账，的单日交易信息
     * @param tradeDate yyyyMMdd
     * @throws CrmebWalletException
     */
    @Override
    public Map<String, Object> executeReconcile(String tradeDate) throws CrmebWalletException {

        return null;
    }

    /**
     * 冻结
     * @param walletTransferDto
     * @return
     */
    @Override
    public String freeze(HuifuWalletTransferDto walletTransferDto) throws CrmebWalletException {
        // The trade type is written onto the caller's dto before delegating, so the caller sees
        // the change.
        walletTransferDto.setTradeType("04");
        return huifuWalletAccountLock(walletTransferDto);
    }

    /**
     * 解冻
     * @param walletTransferDto
     * @return
     */
    @Override
    public String thaw(HuifuWalletTransferDto walletTransferDto) throws CrmebWalletException {
        walletTransferDto.setTradeType("05");
        return huifuWalletAccountLock(walletTransferDto);
    }
}
