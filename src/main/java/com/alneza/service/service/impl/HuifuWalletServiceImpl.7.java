package com.alneza.service.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.order.Order;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.OrderService;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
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
    private OrderService orderService;
    /**
     * Always two decimals, e.g. 5 becomes "5.00" and 0.5 becomes "0.50".
     */
    private static final  DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Records a freeze or thaw of platAmount as a trade row and returns that row's reqSeqId, or ""
     * when nothing is written.
     */
    @Override
    public String platHuifuWalletAccountLock(HuifuWalletTransferDto dto) throws CrmebWalletException {
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.param:"+ JSON.toJSONString(dto));
        if(StringUtil.isEmpty(dto.getAmount())){
            throw new CrmebWalletException("订单金额不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessCode())){
            throw new CrmebWalletException("业务编码不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessPartnerSeq())) {
            throw new CrmebWalletException("业务交易流水号不能为空");
        }
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.步骤:1");

        String businessPartnerSeq="";
        int countTrade = 0;
        // For type 05 the keys come from the order's platOrderNo. With platOrderNo "PO1", priority
        // 1 and seq "A9", the thaw key is "PO1-P1" and the trade key is "PO1-P1YA9", so one freeze
        // can be thawed in several parts, each keyed by its own source order.
        if("05".equals(dto.getTradeType())){
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            String platOrderNo = order.getPlatOrderNo();
            String thawBusinessPartnerSeq = platOrderNo + "-"+"P"+dto.getSellFeePriority();
            businessPartnerSeq = thawBusinessPartnerSeq + "Y"+dto.getBusinessPartnerSeq();
            // A matching row for this key and trade type returns "" instead of throwing, so
            // repeated calls are idempotent.
            countTrade =  huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq,dto.getTradeType());
            if(countTrade>0){
                logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq="+businessPartnerSeq);
                return "";
            }
            // Checks the requested thaw against the rows under the thaw key. A result of 0 means
            // the amount exceeds what is left to thaw.
            int isThaw=huifuWalletTradeDao.calculateTheThawingAmounByReq(thawBusinessPartnerSeq,dto.getAmount(),"");
            if(isThaw==0){
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq="+businessPartnerSeq);
            }
        }else{
            businessPartnerSeq=dto.getBusinessPartnerSeq() + "-"+"P"+dto.getSellFeePriority();
            countTrade =  huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq,dto.getTradeType());
            if(countTrade>0){
                logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq="+businessPartnerSeq);
                return "";
            }
        }
        // Runs after the database check, so a completed trade returns "" quietly, while a false
        // result here is rejected as a repeated submission.
        boolean redisRepetition = redisUtil.getRedisRepetition(businessPartnerSeq);
        if(redisRepetition==false){
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.步骤:3");

        // These checks run only after the duplicate check, so a duplicate returns "" even when
        // these fields are empty.
        if(StringUtil.isEmpty(dto.getGoodsName())) {
            throw new CrmebWalletException("订单商品名称不能为空");
        }
        if(StringUtil.isEmpty(dto.getGoodsNumber())) {
            throw new CrmebWalletException("订单商品数量不能为空");
        }
        if(StringUtil.isEmpty(dto.getGoodsUnit())) {
            throw new CrmebWalletException("订单商品单位不能为空");
        }
        if(StringUtil.isEmpty(dto.getNeedActiveCode())) {
            throw new CrmebWalletException("是否需要验证码不能为空");
        }
        if("1".equals(dto.getNeedActiveCode())){
            if(StringUtil.isEmpty(dto.getContactPhone())){
                throw new CrmebWalletException("手机号不能为空");
            }
            if(StringUtil.isEmpty(dto.getActiveCode())){
                throw new CrmebWalletException("短信验证码不能为空");
            }
            checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }
        String frozenAmount="";
        HuifuWalletAccountDto inAccount ;
        HuifuWalletAccountDto platAccount ;
        // Priority 0 swaps the account roles and replaces the dto's platAmount with amount minus
        // platAmount, and the caller's dto keeps that change. With amount 100 and platAmount 5,
        // priority 0 gives frozenAmount "5.00" and platAmount "95"; any other priority gives
        // frozenAmount "95.00" and platAmount "5".
        if(dto.getSellFeePriority()==0){
            frozenAmount=decimalFormat.format(new BigDecimal(dto.getPlatAmount()));
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString()) ;
            inAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        }else{
            frozenAmount=decimalFormat.format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if(inAccount==null){
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.frozenAmount:"+ frozenAmount);
        // When platAmount is zero or less, no trade row is written, the frozen sum is unchanged
        // and "" is returned.
        if(Double.parseDouble(dto.getPlatAmount())>0){ //平台服务费不为0
            String finalBusinessPartnerSeq = businessPartnerSeq;
            HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
            // The frozen-sum update and the trade insert share one transaction, so either both are
            // kept or neither is.
            Boolean execute = transactionTemplate.execute(e -> {
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                huifuWalletTrade.setBusinessPartnerSeq(finalBusinessPartnerSeq);
                huifuWalletTrade.setCreateTime(DateUtil.date());
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber()+dto.getGoodsUnit());
                huifuWalletTrade.setTransFinishTime(DateUtils.getDateTime());
                huifuWalletTrade.setTradeType(dto.getTradeType());
                huifuWalletTrade.setTradeStatus("1");
                // Signed change to the frozen sum: 04 adds platAmount, 05 subtracts it, and any
                // other type passes zero.
                syncUpdateSumFrozenAmount(platAccount.getUniId(),"04".equals(dto.getTradeType())?new BigDecimal(dto.getPlatAmount())
                        :"05".equals(dto.getTradeType())?new BigDecimal("-"+dto.getPlatAmount()):BigDecimal.ZERO);
                huifuWalletTrade.setAmount(new BigDecimal(dto.getPlatAmount()));
                huifuWalletTrade.setReqSeqId(SequenceTools.getReqSeqId32());
                huifuWalletTrade.setUniId(platAccount.getUniId());
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTrade.setIncomeAccountNo(platAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark("订单【"+ dto.getBusinessPartnerSeq()  +"】支付平台服务费："+dto.getPlatAmount()+"元" + ("05".equals(dto.getTradeType())?" 确认":""));
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                logger.info(">>>>>>>>> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock：接口请求7");
                return Boolean.TRUE;
            });
            if (!execute) {
                logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.步骤:8");
               throw new CrmebWalletException("企业钱包-订单交易（D/J）-操作失败");
            }
            return huifuWalletTrade.getReqSeqId();
        }

        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.步骤:end");
        return "";
    }

    @Override
    public BigDecimal extractedLock(String uniId, String tradeType, String amount) throws CrmebWalletException {
        BigDecimal frozenAmount ;
        BigDecimal availableAmount ;
        BigDecimal updAmount = new BigDecimal(amount);
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByUniId(uniId,
                PaymentChannel.HUIFU.toString());
        if(account==null){
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        Map<String, String> map = getHuifuWalletAccountAmount(account);
        // A missing account or missing availableAmount ends in an exception, never in a null
        // return.
        if(map!=null && map.get("availableAmount")!=null ){
            frozenAmount = new BigDecimal(String.valueOf(map.get("frozenAmount")));
            availableAmount = new BigDecimal(String.valueOf(map.get("availableAmount")));
            if("04".equals(tradeType)){ //冻结金额增加
                frozenAmount = frozenAmount.add(updAmount);
            }else if("05".equals(tradeType)){ //冻结金额减少
                if(frozenAmount.compareTo(updAmount)<0){
                    throw new CrmebWalletException("金额划拨不对等，请联系管理员");
                }
                frozenAmount = frozenAmount.subtract(updAmount);
            }else if("03".equals(tradeType)){ // 校验可用余额
                if(availableAmount.compareTo(updAmount)<0){
                    throw new CrmebWalletException("账户余额不足，无法确认支付，请充值或确认订单付款已账后再做确认。");
                }
            }
            logger.info(">>>>>>>>> extractedLock.冻结账户uniId："+uniId+"，操作类型："+tradeType+"，原冻结金额："+map.get("frozenAmount")+"，现冻结金额："+frozenAmount);
            return frozenAmount;
        }
        throw new CrmebWalletException("未读取到账户余额相关信息");
    }

    /**
     * 转账并解冻（交易类型05）
     * @param dto
     */
    @Override
    public String payAndThaw(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Overwrites any trade type the caller set.
        dto.setTradeType("05");
        return huifuWalletAccountTransfer(dto);
    }

    /**
     * 转账支付（交易类型03）
     * @param dto
     */
    @Override
    public String pay(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Overwrites any trade type the caller set.
        dto.setTradeType("03");
        return huifuWalletAccountTransfer(dto);
    }


    /**
     * 线下支付-平台分账转账
     * @param dto
     */
    @Override
    public void offlinePayPlatTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        logger.info(">>>>>>>>> 企业转账接口offlinePayPlatTransfer.param："+JSONObject.toJSONString(dto));
        if(StringUtil.isEmpty(dto.getAmount())){
            throw new CrmebWalletException("订单金额不能为空");
        }
        if(dto.getSellFeePriority()==null){
            throw new CrmebWalletException("销售分账优先级不能为空");
        }
        if(StringUtil.isEmpty(dto.getPlatAmount())){
            throw new CrmebWalletException("平台分账金额不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessCode())){
            throw new CrmebWalletException("业务编码不能为空");
        }
        if(StringUtil.isEmpty(dto.getBusinessPartnerSeq())) {
            throw new CrmebWalletException("业务交易流水号不能为空");
        }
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
            checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }
        // An empty trade type defaults to 04.
        String tradeType=StringUtils.isEmpty(dto.getTradeType())?"04":dto.getTradeType();
        HuifuWalletAccountDto inAccount ;
        HuifuWalletAccountDto platAccount ;
        if(dto.getSellFeePriority()==0){
            // Priority 0 reverses the direction: the fixed-number account pays the inId account
            // amount minus platAmount, which the comment below calls the goods fee.
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString()) ;
            inAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        }else{
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if(inAccount==null){
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        //执行汇付转账
        if(Double.parseDouble(dto.getPlatAmount())>0){ //平台服务费不为0
            logger.info(">>>>>>>>> 企业转账接口offlinePayPlatTransfer：接口请求7");
            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            // The copy carries the changed amount, direction and seq, so the caller's seq and
            // amount stay as they were, apart from platAmount when priority is 0.
            BeanUtils.copyProperties(dto, dtoP);
            dtoP.setAmount(dto.getPlatAmount());
            dtoP.setOutId(inAccount.getUniId());
            dtoP.setInId(platAccount.getUniId());
            String comment =dto.getSellFeePriority()==0? "订单【"+dtoP.getBusinessPartnerSeq()+"】支付商品费："+dto.getPlatAmount()+"元"
                    :"订单【"+dtoP.getBusinessPartnerSeq()+"】支付平台服务费："+dto.getPlatAmount()+"元";
            dtoP.setComment(comment);
            // 流水号添加优先级后缀
            dtoP.setBusinessPartnerSeq(dtoP.getBusinessPartnerSeq() + "-"+"P"+dto.getSellFeePriority());
            dtoP.setTradeType(tradeType);
            logger.info(">>>>>>>>> 企业转账接口offlinePayPlatTransfer：接口请求8");
            // 校验转出账户可用余额
            extractedLock(dtoP.getOutId(), "03",dtoP.getAmount());
            syncTransferToPlat(dtoP);
            logger.info(">>>>>>>>> 企业转账接口offlinePayPlatTransfer：接口请求9");
        }
    }
}
