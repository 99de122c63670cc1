package com.alneza.service.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Maps;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletReconciliation;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuReconcileService;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.TransactionLogService;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
    private HuifuWalletReconciliationDao huifuWalletReconciliationDao;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    HuifuReconcileService huifuReconcileService;

    @Autowired
    TransactionLogService transactionLogService;

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");


    /**
     * 平台分销转账接口
     */
    @Override
    public String  platAccountRetailTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        Date date = new Date();
        logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",开始");
        logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer.param："+ JSONObject.toJSONString(dto));
        long startTime = System.currentTimeMillis();    //获取开始时间
        //基础参数
        if(StringUtil.isEmpty(dto.getAmount())){
            throw new CrmebWalletException("订单金额不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessCode())){
            throw new CrmebWalletException("业务编码不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessPartnerSeq())){
            throw new CrmebWalletException("业务交易流水号不能为空");
        }
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if(!redisRepetition){
            logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        //判断交易是否已存在
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), dto.getTradeType());
        if (countTrade > 0){
            logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",交易已完成，请勿重复操作");
            throw new CrmebWalletException("交易已完成，请勿重复操作");
        }
        //检查物品参数
        if(StringUtil.isEmpty(dto.getGoodsName())){
            throw new CrmebWalletException("订单商品名称不能为空");
        }
        if(StringUtil.isEmpty(dto.getGoodsNumber())){
            throw new CrmebWalletException("订单商品数量不能为空");
        }
        if(StringUtil.isEmpty(dto.getGoodsUnit())){
            throw new CrmebWalletException("订单商品单位不能为空");
        }
        if(StringUtil.isEmpty(dto.getNeedActiveCode())){
            throw new CrmebWalletException("是否需要验证码不能为空");
        }
        if("1".equals(dto.getNeedActiveCode())){
            if(StringUtil.isEmpty(dto.getContactPhone())){
                throw new CrmebWalletException("手机号不能为空");
            }
            if(StringUtil.isEmpty(dto.getActiveCode())){
                throw new CrmebWalletException("短信验证码不能为空");
            }
            //校验是否通过
            this.checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }
        //获取账户信息
        HuifuWalletAccountDto platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("your-huifu-id");

        //增加uniId
        dto.setOutId(platAccount.getUniId());
        //交易类型
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();

        logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",冻结金额："+dto.getAmount());
        Map<String, Object> params = new HashMap<>();
        //转出账户信息
        HuifuWalletAccountDto outAccount = platAccount;
        if (outAccount == null){
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        //转入账户信息

        HuifuWalletAccountDto inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        if (inAccount == null){
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }

        //转账
        params.put("outHuifuId", outAccount.getWalletAccountNo());
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("ordAmt", dto.getAmount());
        String inAmount = dto.getAmount();
        inAmount = decimalFormat.format(new BigDecimal(inAmount));
        params.put("inAmount", inAmount);
        params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        params.put("comment", dto.getComment());
        params.put("goodDesc", dto.getGoodsName()+"×"+dto.getGoodsNumber()+dto.getGoodsUnit());

        //请求接口
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.YEPAY;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("platAccountRetailTransfer", "0",  JSONObject.toJSONString(params), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        if("00000000".equals(RET(response, 1))){
            String amountText = inAmount;
            Boolean execute = transactionTemplate.execute(e -> {
                //日志
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                //支付记录
                HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                huifuWalletTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());
                huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());
                huifuWalletTrade.setCreateTime(date);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName()+"×"+dto.getGoodsNumber()+dto.getGoodsUnit());
                huifuWalletTrade.setTransFinishTime(response.get("trans_finish_time").toString());
                huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark(dto.getComment());
                huifuWalletTrade.setUniId(outAccount.getUniId());
                huifuWalletTrade.setAmount(new BigDecimal(amountText));
                huifuWalletTrade.setTradeType(dto.getTradeType());
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                //更新转入账户冻结金额
                syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(dto.getTradeType()) ?
                        new BigDecimal(dto.getAmount()) :
                        ("05".equals(dto.getTradeType()) ?
                                new BigDecimal("-"+dto.getAmount()) : BigDecimal.ZERO));
                return Boolean.TRUE;
            });
            if (!execute){
                throw new CrmebWalletException("企业钱包-交易支付-操作失败");
            }
            long endTime = System.currentTimeMillis();    //获取结束时间
            logger.info("===>平台分销转账接口platAccountRetailTransfer.本次转账耗时："+(endTime - startTime)/1000+"秒");
            logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",支付确认：succ");
            return response.get("req_seq_id").toString();
        }else{
            transactionLogService.save(hFBusiCode.toString(), "0",  JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
    }



    /**
     * 获取汇付交易凭证
     */
    @Override
    public String getHuifuAccountTradeVoucher(HuifuWalletTradeDto dto) throws CrmebWalletException {
        if (StringUtils.isEmpty(dto.getUniId())){
            throw new CrmebWalletException("用户ID不能为空");
        }
        if (StringUtil.isEmpty(dto.getTradeFlowNo())){
            throw new CrmebWalletException("全局流水号不能为空");
        }
        //获取账户信息
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getUniId(), PaymentChannel.HUIFU.toString());
        //获取汇付交易流水
        HuifuWalletReconciliation re = huifuWalletReconciliationDao.selectById(dto.getTradeFlowNo());
        String showFeemat = "0";
        String templateType = "1";
        String isDiv = "0";
        String payType = "BALANCE_PAY";
        if ("提现".equals(re.getBankTradeType()) && StringUtils.isNotEmpty(re.getIncomeAccountNo()) && re.getIncomeAccountNo().contains("***")){
            showFeemat = "1";
            templateType = "2";
            payType = "CASHOUT";
        }
        if("消费".equals(re.getBankTradeType())){
            showFeemat = "1";
            payType = "ONLINE_PAY";
            templateType = "2";
            isDiv = "1";
        }

        Map<String, Object> params = Maps.newHashMap();
        params.put("huifuId", account.getWalletAccountNo());
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("orgHfSeqId", re.getTradeSerialNo());
        params.put("showFeemat", showFeemat);
        params.put("payType", payType);
        params.put("templateType", templateType);
        params.put("isDiv", isDiv);        //请求接口
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.HDQUERY;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("getHuifuAccountTradeVoucher", "0",  JSONObject.toJSONString(params), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        if("00000000".equals(RET(response, 1))){
            transactionLogService.save(hFBusiCode.toString(), "1",  JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());

            return response.get("download_url").toString();
        }else{
            transactionLogService.save(hFBusiCode.toString(), "0",  JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
    }

    @Override
    public String getBatchTradeVoucher(HuifuWalletTradeDto dto) throws CrmebWalletException {
        return null;
    }


    @Override
    public String taskTradeVoucher(String tradeDate) {
        return "1";
    }

    @Override
    public String setReconciliationConfig() throws CrmebWalletException {
        Map<String, Object> params = Maps.newHashMap();
        //请求接口
        HFBusiCode hFBusiCode;
        Map<String, Object> response;
        try {
            hFBusiCode = HFBusiCode.ZDCONFIG;
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e) {
            transactionLogService.save("setReconciliationConfig", "0",  JSONObject.toJSONString(params), e.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        if("00000000".equals(RET(response, 1))){
            transactionLogService.save(hFBusiCode.toString(), "1",  JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            return "1";
        }else{
            transactionLogService.save(hFBusiCode.toString(), "0",  JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
    }

    @Override
    public String reconciliationReplay(String tradeDate) {
        huifuReconcileService.reconcileOrder(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileSettle(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileOutcash(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileSplit(tradeDate, "your-huifu-id");
        return "1";
    }

    @Override
    public String createHuifuWalletReconciliation() {
        String[] dates = {
                DateUtils.formatDate(DateUtils.addDays(new Date(), -2), "yyyyMMdd"),
                DateUtils.formatDate(DateUtils.addDays(new Date(), -1), "yyyyMMdd"),
                DateUtils.formatDate(new Date(), "yyyyMMdd")
        };

        for (String tradeDate:dates){
            huifuReconcileService.reconcileOrder(tradeDate, "your-huifu-id");
            huifuReconcileService.reconcileSettle(tradeDate, "your-huifu-id");
            huifuReconcileService.reconcileOutcash(tradeDate, "your-huifu-id");
            huifuReconcileService.reconcileSplit(tradeDate, "your-huifu-id");
        }

        return "1";
    }

    /**
     * 获取对账列表
     */
    @Override
    public Map<String, Object> getHuifuWalletReconciliation(HuifuWalletTradeDto dto) throws CrmebWalletException {
        //第几页
        if (dto.getPageNumber() == null){
            throw new CrmebWalletException("第几页不能为空");
        }
        //每页多少行
        if (dto.getPageSize() == null){
            throw new CrmebWalletException("每页多少行不能为空");
        }
        //资金流向
        if(StringUtil.isEmpty(dto.getFundFlowType())) {
            throw new CrmebWalletException("资金流向不能为空");
        }
        if (StringUtils.isEmpty(dto.getUniId())){
            throw new CrmebWalletException("企业ID不能为空");
        }

        //处理日期
        if (StringUtil.isNotEmpty(dto.getStartDate())){
            dto.setStartDate(dto.getStartDate().replace("-",""));
        }
        if (StringUtil.isNotEmpty(dto.getEndDate())){
            dto.setEndDate(dto.getEndDate().replace("-",""));
        }

        //分页
        PageHelper.startPage(dto.getPageNumber(), dto.getPageSize());
        //列表
        List<Map<String, Object>> list = huifuWalletReconciliationDao.getWalletReconciliationList(dto);

        //汇总
        Map<String, Object> map = huifuWalletReconciliationDao.getWalletReconciliationSum(dto);
        PageInfo pageInfo = new PageInfo(list);
        if(map != null){
            map.put("pageInfo", pageInfo);
        }
        return map;
    }
}
