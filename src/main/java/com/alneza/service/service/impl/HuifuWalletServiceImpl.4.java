package com.alneza.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.utils.DateUtils;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.TransactionLogService;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
*汇付钱包 服务实现类
*/
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {
    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);
    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;
    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    TransactionLogService transactionLogService;

    @Autowired
    private RedissonClient redisson;

    /**
     * Formats amounts with exactly two decimals, for example 8 as "8.00" and 92.5 as "92.50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Runs asynchronously. It queries one payment by hfSeqId and writes debit and credit detail
     * rows for the wallets involved.
     */
    @Override
    @Async //设置异步执行
    public void getPayTradeDetailTask(String uniId, String accountNo, String hfSeqId, String tradeDate) {
        // The lock key is tied to the payment sequence, so different payments do not block each
        // other.
        String lockId = "SchTask:"+hfSeqId;
        RLock lock = redisson.getLock(lockId);
        try{
            // Waits up to 3 seconds for the lock, and the lease ends on its own after 10 seconds.
            // A call that cannot get the lock returns without doing anything, so only one worker
            // at a time handles a given hfSeqId.
            boolean getLock = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if(!getLock) return;
            logger.debug(lockId + ":getLock: "+Thread.currentThread().getId());

            HuifuWalletAccountDto aDto = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(accountNo);
            // If this sequence already has a detail row under the account's uniId, the task stops
            // before calling the API. This makes repeated calls with the same hfSeqId harmless.
            int cf = huifuWalletAccountDetailDao.checkFlowNo(hfSeqId,aDto.getUniId());
            if(cf>0){
                return;
            }

            Map<String,Object> p = new HashMap<>();
            p.put("huifuId",accountNo);
            p.put("hfSeqId",hfSeqId);
            p.put("OrgReqDate",tradeDate);

            HFBusiCode hFBusiCode;
            Map<String,Object> response ;
            try {
                hFBusiCode = HFBusiCode.APQUERY;
                response = V2ApiRequest.api(hFBusiCode,p);
            }catch (Exception e){
                transactionLogService.save( "payTradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                throw new CrmebException(e.getMessage());
            }

            // Detail rows are built only when the success code is returned. Any other code is
            // logged with its message and nothing is stored.
            if("00000000".equals(RET(response, 1))){
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());

                //生成明细
                HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(hfSeqId);
                List<HuifuWalletAccountDetailDto> detailList = Lists.newArrayList();
                HuifuWalletAccountDetailDto detail = new HuifuWalletAccountDetailDto();

                detail.setUniId(huifuWalletTrade.getUniId());
                detail.setWalletAccountNo(accountNo);

                // Every key read from the response must be present, because toString on a missing
                // key throws.
                String splitType = response.get("delay_acct_flag").toString();
                detail.setTradeDate(response.get("org_req_date").toString());//交易日期
                detail.setTradeFlowNo(response.get("org_hf_seq_id").toString());//交易流水号
                detail.setFlowNo(huifuWalletTrade.getBusinessPartnerSeq());//交易序列号
                detail.setAccountsDealType("内部户处理");//账务处理方式
                detail.setAccountsDealDate(response.get("trans_finish_time").toString());//账务处理时间
                detail.setAmount(response.get("ord_amt").toString());//交易金额
                detail.setDirection("出账");//借贷
                String transStat = response.get("trans_stat").toString();
                // "S" maps to success and "F" to failure. Any other status, including an unknown
                // one, is recorded as in progress.
                transStat = transStat.equals("S")?"成功":(transStat.equals("F")?"失败":"处理中");
                detail.setHandStatus(transStat);//交易状态
                String tradeType = StringUtils.isNotEmpty(huifuWalletTrade.getRemark()) && huifuWalletTrade.getRemark().contains("退款")?
                        "反向交易":"正向交易";
                detail.setTradeType(tradeType);//交易类型
                detail.setCreateDate(DateUtils.formatDate(huifuWalletTrade.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));//交易录入时间
                // Only "N" means real-time; every other flag value is recorded as delayed.
                detail.setServiceType("N".equals(splitType)?"实时":"延时");//交易服务种类
                detail.setAccountIn(huifuWalletTrade.getIncomeAccountNo());
                detail.setAccountOut(response.get("out_huifu_id").toString());
                detail.setMemo(response.get("remark").toString());
                detail.setPayChannel(aDto.getPayChannel());

                // accountIn and accountOut stay null only when the matching account number is
                // empty. A non-empty number is always looked up.
                HuifuWalletAccountDto accountIn = null;
                HuifuWalletAccountDto accountOut = null;
                if(StringUtil.isEmpty(detail.getAccountIn())){
                    detail.setAccountInName("无");
                }else{
                    accountIn = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(detail.getAccountIn());
                    detail.setAccountInName(StringUtils.isEmpty(accountIn.getComName())?"无":accountIn.getComName());
                }
                if(StringUtil.isEmpty(detail.getAccountOut())){
                    detail.setAccountOutName("无");
                }else{
                    accountOut = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(detail.getAccountOut());
                    detail.setAccountOutName(StringUtils.isEmpty(accountOut.getComName())?"无":accountOut.getComName());
                }
                // When both parties resolve to accounts, two rows are written. The debit row stays
                // under the trade's uniId. The credit copy takes the in-account's uniId and wallet
                // number. Each row is checked on its own against (tradeFlowNo, uniId), so a rerun
                // adds only the row that is missing.
                if(accountOut!=null && accountIn!=null){
                    //生成出账和入账两条明细
                    int count = huifuWalletAccountDetailDao.checkFlowNo(detail.getTradeFlowNo(),detail.getUniId());
                    if(count == 0) detailList.add(detail);

                    HuifuWalletAccountDetailDto detail21 = new HuifuWalletAccountDetailDto();
                    BeanUtils.copyProperties(detail, detail21);
                    detail21.setUniId(accountIn.getUniId());
                    detail21.setWalletAccountNo(accountIn.getWalletAccountNo());
                    detail21.setDirection("入账");
                    count = huifuWalletAccountDetailDao.checkFlowNo(detail21.getTradeFlowNo(),detail21.getUniId());
                    if(count == 0) detailList.add(detail21);

                }else if(accountOut!=null && accountIn==null){
                    //仅生成出账明细
                    int count = huifuWalletAccountDetailDao.checkFlowNo(detail.getTradeFlowNo(),detail.getUniId());
                    if(count == 0) detailList.add(detail);

                }else if (accountIn!=null && accountOut == null){
                    //仅生成入账明细
                    detail.setDirection("入账");
                    int count = huifuWalletAccountDetailDao.checkFlowNo(detail.getTradeFlowNo(),detail.getUniId());
                    if(count == 0) detailList.add(detail);
                }

                if(detailList.size()>0){
                    huifuWalletAccountDetailDao.insertBatch(detailList);
                }
            }else{
                transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                logger.error(RET(response, 2));
            }

        } catch (InterruptedException e) {
            logger.error("huifuWalletRechargeCallback error",e);
        }finally {
            // The 10-second lease may run out before this point. Unlocking a lock that is no
            // longer held raises an exception, so unlock happens only while this thread still
            // holds it.
            if(lock.isHeldByCurrentThread()){
                logger.debug(lockId + ":unLock: "+Thread.currentThread().getId());
                lock.unlock();
            }
        }
    }

    /**
     * Queries the split transactions of one trade and stores one detail row per split record that
     * is not yet recorded. ordType 1 queries consume; any other value queries refund.
     */
    @Override
    public void tradeDetailTask(String accountNo, String hfSeqId, int ordType) throws CrmebWalletException {
        try {
            Map<String,Object> p = new HashMap<>();
            p.put("huifuId",accountNo);
            p.put("hfSeqId",hfSeqId);
            p.put("ordType",ordType==1?"consume":"refund");

            HFBusiCode hFBusiCode;
            Map<String,Object> response;
            try {
                hFBusiCode = HFBusiCode.JYFZQUERY;//查询拆分交易
                response = V2ApiRequest.api(hFBusiCode,p);
            }catch (Exception e){
                transactionLogService.save("tradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                throw new CrmebWalletException(e.getMessage());
            }

            //生成账户明细
            if("00000000".equals(RET(response,1))){
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                // An empty or zero total_size ends the call with nothing stored. A non-numeric
                // value throws and reaches the outer catch.
                if(StringUtils.isEmpty(response.get("total_size").toString())
                        || Integer.parseInt(response.get("total_size").toString())==0){
                    return;
                }
                ArrayList<Map> recordlist =
                        JSON.parseObject(response.get("split_trans_responses").toString(),
                                new TypeReference<ArrayList<Map>>(){});

                //生成明细
                HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(hfSeqId);
                List<HuifuWalletAccountDetailDto> detailList = Lists.newArrayList();
                for( Map<String, Object> record:recordlist){
                    HuifuWalletAccountDetailDto detail = new HuifuWalletAccountDetailDto();

                    detail.setUniId(huifuWalletTrade.getUniId());
                    detail.setWalletAccountNo(accountNo);

                    String direction = record.get("ord_type").toString();
                    String splitType = record.get("split_type").toString();
                    detail.setTradeDate(record.get("req_date").toString());//交易日期
                    detail.setTradeFlowNo(record.get("hf_seq_id").toString());//交易流水号
                    detail.setFlowNo(record.get("trans_ord_id").toString());//交易序列号
                    detail.setAccountsDealType("内部户处理");//账务处理方式
                    detail.setAccountsDealDate(record.get("trans_finish_time").toString());//账务处理时间
                    detail.setAmount(record.get("split_amt").toString());//交易金额
                    // A "consume" record is a debit and a forward trade. Any other ord_type is a
                    // credit and a reverse trade.
                    detail.setDirection("consume".equals(direction)?"出账":"入账");//借贷
                    detail.setHandStatus("成功");//交易状态
                    detail.setTradeType("consume".equals(direction)?"正向交易":"反向交易");//交易类型
                    detail.setCreateDate(DateUtils.formatDate(huifuWalletTrade.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));//交易录入时间
                    // Only "realTime" counts as real-time; every other split_type is recorded as
                    // delayed.
                    detail.setServiceType("realTime".equals(splitType)?"实时":"延时");//交易服务种类
                    detail.setAccountIn(record.get("in_huifu_id").toString());
                    detail.setAccountOut(record.get("huifu_id").toString());
                    detail.setPayChannel(huifuWalletTrade.getPayChannel());


                    if(StringUtil.isEmpty(detail.getAccountIn())){
                        detail.setAccountInName("无");
                    }else{
                        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(detail.getAccountIn());
                        detail.setAccountInName(StringUtils.isEmpty(account.getComName())?"无":account.getComName());
                    }
                    if(StringUtil.isEmpty(detail.getAccountOut())){
                        detail.setAccountOutName("无");
                    }else{
                        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(detail.getAccountOut());
                        detail.setAccountOutName(StringUtils.isEmpty(account.getComName())?"无":account.getComName());
                    }

                    detail.setMemo(huifuWalletTrade.getRemark());

                    // The duplicate check looks only at rows already stored under (hf_seq_id,
                    // trade uniId).
                    int count = huifuWalletAccountDetailDao.checkFlowNo(detail.getTradeFlowNo(),detail.getUniId());
                    if(count == 0){
                        detailList.add(detail);
                    }
                }

                if(detailList.size()>0){
                    huifuWalletAccountDetailDao.insertBatch(detailList);
                }

            }else{
                transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                logger.error(RET(response,2));
            }
        } catch (Exception e) {
            throw new CrmebWalletException(e.getMessage());
        }
    }

    /**
     * Builds a detail row from an account-log record. debit_type "D" means a debit, and any other
     * value means a credit. The balance comes from the record.
     */
    private HuifuWalletAccountDetailDto packHuifuWalletAccountDetail(Map<String, Object> record,  Map<String, String> kvMap) {
        String direction = record.get("debit_type").toString();
        HuifuWalletAccountDetailDto detail = new HuifuWalletAccountDetailDto();

        detail.setTradeDate(record.get("trans_date_time").toString());//交易日期
        detail.setTradeFlowNo(record.get("hf_seq_id").toString());//交易流水号
        detail.setFlowNo(record.get("acct_log_id").toString());//交易序列号
        detail.setAccountsDealType("内部户处理");//账务处理方式
        detail.setAccountsDealDate(record.get("acct_date").toString());//账务处理时间
        detail.setAmount(record.get("trans_amt").toString());//交易金额
        detail.setBalance(record.get("balance_amt").toString());
        detail.setDirection("D".equals(direction)?"出账":"入账");//借贷
        detail.setHandStatus("成功");//交易状态
        detail.setTradeType(record.get("acct_trans_type").toString());//交易类型
        return detail;
    }

    /**
     * Creates a web recharge order and returns the payment form URL. A local trade row is stored
     * only after the gateway accepts the order.
     */
    @Override
    public String getWalletRechargeToken(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException {
        if(StringUtils.isEmpty(huifuWalletAccountDto.getUniId())) throw new CrmebWalletException("ID不能为空");
        if(StringUtil.isEmpty(huifuWalletAccountDto.getWalletAccountNo())) throw new CrmebWalletException("企业钱包账户号不能为空");
        if(huifuWalletAccountDto.getAmount()==null) throw new CrmebWalletException("金额不能为空");
        // compareTo below 1 also rejects exactly 8.00, so the amount must be strictly greater than
        // the fee. For example, 8.00 is refused and 8.01 is accepted.
        if(huifuWalletAccountDto.getAmount().compareTo(new BigDecimal("8.00"))<1){
            throw new CrmebWalletException("金额必须大于8.00元");
        }
        //设置充值手续费
        BigDecimal fzAmt = new BigDecimal("8.00");
        // The account is loaded before the API call. Its uniId and wallet number are written into
        // the trade row once the order succeeds.
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(huifuWalletAccountDto.getWalletAccountNo());
        Map<String,Object> p = new HashMap<>();
        p.put("acctId",huifuWalletAccountDto.getWalletAccountNo());
        // Every call gets a new request sequence id, so repeating the call creates a new order
        // instead of reusing an old one.
        p.put("reqSeqId",SequenceTools.getReqSeqId32());
        p.put("transAmt",decimalFormat.format(huifuWalletAccountDto.getAmount()));
        // The split amount is the total minus the fixed 8.00 fee. For example, 100 becomes
        // transAmt "100.00" and divAmt "92.00", and 8.01 leaves a divAmt of "0.01".
        p.put("divAmt",decimalFormat.format(huifuWalletAccountDto.getAmount().subtract(fzAmt)));//分账金额
        p.put("bankId","");
        p.put("goodsDesc","账户余额充值");//充值
        p.put("orderType","P");
        p.put("frontUrl", systemConfigService.getValueByKey("front_pay_callback_url") + "/payWallet/success");//返回前端成功界面
        p.put("notifyUrl", systemConfigService.getValueByKey("hf_api_url")+"/api/front/wallet/huifuWalletRechargeCallback");//充值后回调

        HFBusiCode hFBusiCode;
        Map<String,Object> response;
        try {
            hFBusiCode = HFBusiCode.WYPAY;
            response = V2ApiRequest.api(hFBusiCode,p);
        }catch (Exception e){
            transactionLogService.save("getWalletRechargeToken", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        if("00000000".equals(RET(response,1))){
            transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            //数据库保存一条未完成的充值交易
            HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
            huifuWalletTrade.setUniId(account.getUniId());
            huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());
            huifuWalletTrade.setIncomeAccountNo(account.getWalletAccountNo());
            huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());
            huifuWalletTrade.setAmount(new BigDecimal(response.get("trans_amt").toString()));
            huifuWalletTrade.setGoodDesc("余额+"+response.get("trans_amt")+"元");
            huifuWalletTrade.setRemark("账户余额充值（手续费"+decimalFormat.format(fzAmt)+"元）");
            huifuWalletTrade.setErrorMsg(RET(response,2));
            huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
            // The status comes from the gateway's trans_stat. Recharge trades are stored with type
            // "01".
            huifuWalletTrade.setTradeType("01");
            huifuWalletTrade.setCreateTime(new Date());
            huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());

            huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);

            return response.get("form_url").toString();
        }else{
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response,2));
        }
    }

}
