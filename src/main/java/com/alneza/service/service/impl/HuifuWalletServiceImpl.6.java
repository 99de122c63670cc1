package com.alneza.service.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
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

import javax.annotation.Resource;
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

    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * 企业账户金额：冻结或解冻
     *
     * @param dto (必填)
     */
    @Override
    public String huifuWalletAccountLock(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // 短信验证码不写入日志
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.param:" + JSON.toJSONString(dto,
                (PropertyFilter) (object, name, value) -> !"activeCode".equals(name)));
        if (StringUtil.isEmpty(dto.getAmount())) throw new CrmebWalletException("订单金额不能为空");
        if (StringUtil.isEmpty(dto.getBusinessCode())) throw new CrmebWalletException("业务编码不能为空");
        if (StringUtil.isEmpty(dto.getBusinessPartnerSeq()))
            throw new CrmebWalletException("业务交易流水号不能为空");

        String orderNo;
        String orderPlatClearNo;
        //解冻：流水号以平台订单号为前缀
        if ("05".equals(dto.getTradeType())) {
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            orderNo = order.getPlatOrderNo() + "Y" + dto.getBusinessPartnerSeq();
            orderPlatClearNo = order.getPlatOrderNo() + "-P" + dto.getSellFeePriority() + "Y" + dto.getBusinessPartnerSeq();
            int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(orderNo, dto.getTradeType());
            if (countTrade > 0) {
                logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq=" + dto.getBusinessPartnerSeq());
                return "";
            }

            //校验剩余可解冻额度
            int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(order.getPlatOrderNo(), dto.getAmount(), "-P");
            if (isThaw == 0)
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq=" + dto.getBusinessPartnerSeq());
        } else {
            orderNo = dto.getBusinessPartnerSeq();
            orderPlatClearNo = orderNo + "-P" + dto.getSellFeePriority();
            int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(orderNo, dto.getTradeType());
            if (countTrade > 0) {
                logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq=" + dto.getBusinessPartnerSeq());
                return "";
            }
        }
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:2");
        //单号去重
        boolean redisRepetition = redisUtil.getRedisRepetition(orderNo);
        if (!redisRepetition) throw new CrmebWalletException("交易已提交，请勿重复操作");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:3");

        if (StringUtil.isEmpty(dto.getGoodsName())) throw new CrmebWalletException("订单商品名称不能为空");
        if (StringUtil.isEmpty(dto.getGoodsNumber())) throw new CrmebWalletException("订单商品数量不能为空");
        if (StringUtil.isEmpty(dto.getGoodsUnit())) throw new CrmebWalletException("订单商品单位不能为空");

        //验证码
        if (StringUtil.isEmpty(dto.getNeedActiveCode())) throw new CrmebWalletException("是否需要验证码不能为空");
        if ("1".equals(dto.getNeedActiveCode())) {
            if (StringUtil.isEmpty(dto.getContactPhone())) throw new CrmebWalletException("手机号不能为空");
            if (StringUtil.isEmpty(dto.getActiveCode())) throw new CrmebWalletException("短信验证码不能为空");
            this.checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }

        HuifuWalletAccountDto inAccount;
        HuifuWalletAccountDto platAccount;
        String frozenAmount;
        if (dto.getSellFeePriority() == 0) {
            frozenAmount = decimalFormat.format(new BigDecimal(dto.getPlatAmount()));
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            frozenAmount = decimalFormat.format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));

            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if (inAccount == null) throw new CrmebWalletException("商户数据异常，请联系管理员");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:4");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.frozenAmount:" + frozenAmount);

        String finalOrderNo = orderNo;
        String finalOrderPlatClearNo = orderPlatClearNo;
        HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
        Boolean execute = transactionTemplate.execute(e -> {
            this.syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(dto.getTradeType()) ?
                    new BigDecimal(frozenAmount) : "05".equals(dto.getTradeType()) ?
                    new BigDecimal("-" + frozenAmount) : BigDecimal.ZERO);
            logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:5");
            // 记录冻结金额交易记录
            huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
            huifuWalletTrade.setBusinessPartnerSeq(finalOrderNo);
            huifuWalletTrade.setReqSeqId(SequenceTools.getReqSeqId32());
            huifuWalletTrade.setCreateTime(DateUtil.date());
            huifuWalletTrade.setUpdateTime(new Date());
            huifuWalletTrade.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
            huifuWalletTrade.setTransFinishTime(DateUtils.getDateTime());
            huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
            huifuWalletTrade.setRemark(dto.getComment());
            huifuWalletTrade.setUniId(dto.getInId());
            huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));
            huifuWalletTrade.setTradeType(dto.getTradeType());
            huifuWalletTrade.setTradeStatus("1");
            huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
            huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);

            logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:6");
            // 记录支付平台服务费交易记录
            if (Double.parseDouble(dto.getPlatAmount()) > 0.00) {
                HuifuWalletTrade pTrade = new HuifuWalletTrade();
                BeanUtils.copyProperties(huifuWalletTrade, pTrade);
                this.syncUpdateSumFrozenAmount(platAccount.getUniId(), "04".equals(dto.getTradeType()) ?
                        new BigDecimal(dto.getPlatAmount()) : "05".equals(dto.getTradeType()) ?
                        new BigDecimal("-" + dto.getPlatAmount()) : BigDecimal.ZERO);
                pTrade.setAmount(new BigDecimal(dto.getPlatAmount()));
                pTrade.setReqSeqId(SequenceTools.getReqSeqId32());
                pTrade.setUniId(platAccount.getUniId());
                pTrade.setIncomeAccountNo(platAccount.getWalletAccountNo());
                pTrade.setRemark("订单【" + finalOrderPlatClearNo + "】支付平台服务费：" + dto.getPlatAmount() + "元" + ("05".equals(dto.getTradeType()) ? " 确认" : ""));
                pTrade.setBusinessPartnerSeq(finalOrderPlatClearNo);
                huifuWalletTradeDao.insertHuifuWalletTrade(pTrade);
                logger.info(">>>>>>>>> 企业账户金额冻结/解冻.huifuWalletAccountLock：接口请求7");
            }
            return Boolean.TRUE;
        });
        if (!execute) {
            logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:8");
            throw new CrmebWalletException("企业钱包-订单交易（D/J）-操作失败");
        }

        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:end");
        return huifuWalletTrade.getReqSeqId();
    }

}
