package com.alneza.service.service.impl;
import cn.hutool.core.util.ObjectUtil;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTransferDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletProcess;
import com.alneza.common.utils.IdcardUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.BankConfigDao;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletBusiDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletProcessDao;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.dao.HuifuWalletTranslogDao;
import com.alneza.service.dao.JsPayTradeDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.constants.OpenProcess;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.HuifuReconcileService;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.OrderService;
import com.alneza.service.service.SystemConfigService;
import com.alneza.service.service.TaskResidualService;
import com.alneza.service.service.TransactionLogService;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Huifu wallet service: account opening, opening-progress steps, and async transfer wrappers that
 * save a residual task whenever a call fails, so the call can be retried later.
 */
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);

    @Resource
    private HuifuWalletDao huifuWalletDao;

    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;

    @Resource
    private HuifuWalletBusiDao huifuWalletBusiDao;

    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;

    @Resource
    private HuifuWalletProcessDao huifuWalletProcessDao;

    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    @Resource
    private JsPayTradeDao jsPayTradeDao;

    @Resource
    private HuifuWalletTranslogDao huifuWalletTranslogDao;

    @Resource
    private BankConfigDao bankConfigDao;

    @Resource
    private HuifuWalletReconciliationDao huifuWalletReconciliationDao;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    HuifuReconcileService huifuReconcileService;

    @Autowired
    TransactionLogService transactionLogService;

    @Autowired
    CommonWalletService commonWalletService;

    @Autowired
    private OrderService orderService;

    @Autowired
    private RedissonClient redisson;

    @Autowired
    TaskResidualService taskResidualService;

    private static final String TRANSFERKEY = "Callback:";

    private static final String TRANSFERFROZENKEY = "TransferFrozen:";

    private static final String SCHKEY = "SchTask:";

    private static final int expireTime = 10 * 60;


    //保留两位小数
    private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Runs on an async executor, so the caller never sees the result. A false return and an
     * exception both save the same residual task, with the DTO stored as JSON.
     */
    @Override
    @Async
    public void syncTransferToPlat(HuifuWalletTransferDto huifuWalletTransferDto) {
        try {
            // The channel is set before the call so that the stored JSON also carries HUIFU when a
            // residual is saved.
            huifuWalletTransferDto.setPayChannel(PaymentChannel.HUIFU.toString());
            boolean flag = this.transferToPlat(huifuWalletTransferDto);
            if (!flag) {//失败存任务补偿
                // The number passed matches the count of parameter types listed after it (one
                // DTO). Keep the count, the type list and the payload in step.
                taskResidualService.saveTaskResidual(
                        "transferToPlat",
                        "平台分账补偿",
                        "com.alneza.service.service.impl.HuifuWalletServiceImpl",
                        1,
                        "com.alneza.common.dto.HuifuWalletTransferDto",
                        JSONObject.toJSONString(huifuWalletTransferDto)
                );
            }
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace. The residual below still records
            // the full payload.
            logger.error(">>>>>>>>> 企业分账给平台transferToPlat.执行异常：" + ex.getMessage());
            taskResidualService.saveTaskResidual(
                    "transferToPlat",
                    "平台分账补偿",
                    "com.alneza.service.service.impl.HuifuWalletServiceImpl",
                    1,
                    "com.alneza.common.dto.HuifuWalletTransferDto",
                    JSONObject.toJSONString(huifuWalletTransferDto)
            );
        }

    }

    @Override
    @Async
    public void syncUpdateSumFrozenAmount(String uniId, BigDecimal amount) {
        try {
            // compareTo ignores scale, so 0.00 is skipped as well as 0. A null amount throws here
            // and lands in the catch, which saves a residual with "null" as the amount.
            if (amount.compareTo(BigDecimal.ZERO) == 0) {//如果冻结金额为0，不计算
                return;
            }
            logger.error(">>>>>>>>> 企业冻结金额计算modifyBalance.开始：");
            boolean flag = commonWalletService.modifyBalance(uniId, amount, PaymentChannel.HUIFU.toString());
            if (!flag) {//失败存任务补偿
                // Three parameter types, with the arguments joined by commas in that same order:
                // uniId, amount, channel.
                taskResidualService.saveTaskResidual(
                        "modifyBalance",
                        "冻结金额计算补偿",
                        "com.alneza.service.service.CommonWalletService",
                        3,
                        "String,BigDecimal,String",
                        uniId + "," + amount + "," + PaymentChannel.HUIFU.toString()
                );
            }
        } catch (Exception ex) {
            logger.error(">>>>>>>>> 企业冻结金额计算modifyBalance.执行异常：" + ex.getMessage());
            taskResidualService.saveTaskResidual(
                    "modifyBalance",
                    "冻结金额计算补偿",
                    "com.alneza.service.service.CommonWalletService",
                    3,
                    "String,BigDecimal,String",
                    uniId + "," + amount + "," + PaymentChannel.HUIFU.toString()
            );
        }

    }

    /**
     * Same compensation pattern as syncTransferToPlat, but wrapped around refundToPlat.
     */
    @Async
    public void syncRefundToPlat(HuifuWalletTransferDto huifuWalletTransferDto) {
        try {
            huifuWalletTransferDto.setPayChannel(PaymentChannel.HUIFU.toString());
            boolean flag = this.refundToPlat(huifuWalletTransferDto);
            if (!flag) {//失败存任务补偿
                taskResidualService.saveTaskResidual(
                        "refundToPlat",
                        "平台退款给企业补偿",
                        "com.alneza.service.service.impl.HuifuWalletServiceImpl",
                        1,
                        "com.alneza.common.dto.HuifuWalletTransferDto",
                        JSONObject.toJSONString(huifuWalletTransferDto)
                );
            }
        } catch (Exception ex) {
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.执行异常：" + ex.getMessage());
            taskResidualService.saveTaskResidual(
                    "refundToPlat",
                    "平台退款给企业补偿",
                    "com.alneza.service.service.impl.HuifuWalletServiceImpl",
                    1,
                    "com.alneza.common.dto.HuifuWalletTransferDto",
                    JSONObject.toJSONString(huifuWalletTransferDto)
            );
        }
    }

    /**
     * Returns null when uniId is null. Otherwise the map always holds both flags and both
     * configured times.
     */
    @Override
    public Map<String, String> getHuifuWalletServiceOpenInfo(HuifuWallet huifuWallet) {
        if (huifuWallet.getUniId() == null) {
            return null;
        }
        //1.根据id查看客户开户信息
        huifuWallet = huifuWalletDao.getHuifuWalletByUniId(huifuWallet.getUniId(), PaymentChannel.HUIFU.toString());

        Map<String, String> resultMap = new HashMap<>();
        // With no wallet row both flags are "0". Any existing row counts as authorized ("1"),
        // whether or not opening is complete.
        if (huifuWallet == null) {
            resultMap.put("isCompleteOpen", "0");
            resultMap.put("isAuthorize", "0");
        } else {
            resultMap.put("isCompleteOpen", huifuWallet.getIsCompleteOpen());
            resultMap.put("isAuthorize", "1");
        }
        resultMap.put("openRegTime", systemConfigService.getValueByKey("hf_open_reg_time"));
        resultMap.put("openWalletTime", systemConfigService.getValueByKey("hf_open_wallet_time"));
        return resultMap;
    }

    /**
     * Returns null for an empty uniId. The first query for a user creates the first step (QYKH,
     * incomplete) and an empty wallet row, so this read also initializes the wallet.
     */
    @Override
    public HuifuWalletProcess getHuifuWalletCurrentProcess(HuifuWalletProcess huifuWalletProcess) {
        if (StringUtils.isEmpty(huifuWalletProcess.getUniId())) {
            return null;
        }
        //1.根据id判断客户开户流程
        HuifuWalletProcess buildProcess = huifuWalletProcessDao.getHuifuWalletCurrentProcess(huifuWalletProcess.getUniId(), PaymentChannel.HUIFU.toString());
        if (buildProcess == null) {
            buildProcess = new HuifuWalletProcess();
            buildProcess.setUniId(huifuWalletProcess.getUniId());
            buildProcess.setCreateTime(new Date());
            buildProcess.setStep(OpenProcess.QYKH.getSort());
            buildProcess.setIsComplete("0");
            buildProcess.setDescription(OpenProcess.QYKH.getDesc());
            buildProcess.setPayChannel(PaymentChannel.HUIFU.toString());
            huifuWalletProcessDao.insert(buildProcess);
            // 创建钱包记录
            HuifuWallet huifuWallet = new HuifuWallet();
            huifuWallet.setUniId(huifuWalletProcess.getUniId());
            huifuWallet.setCreateTime(new Date());
            huifuWallet.setIsCompleteOpen("0");
            huifuWallet.setPayChannel(PaymentChannel.HUIFU.toString());
            huifuWalletDao.insertHuifuWallet(huifuWallet);
        }
        return buildProcess;
    }

    /**
     * The code is single-use: it is deleted only after it matches. A missing key is reported as
     * expired, and a different value as wrong.
     */
    private void checkValidateCode(String phone, String captcha) throws CrmebWalletException {
        Object verificationCodeRegisterFlag = redisUtil.get("sms:validate:code:" + phone);
        if (ObjectUtil.isNull(verificationCodeRegisterFlag)) throw new CrmebWalletException("验证码已过期");
        // Compared through toString, so a stored value that is not a String still matches its text
        // form.
        if (!verificationCodeRegisterFlag.toString().equals(captcha))
            throw new CrmebWalletException("验证码错误");
        redisUtil.delete("sms:validate:code:" + phone);
    }

    /**
     * type 1 returns resp_code and any other type returns resp_desc. A missing key throws
     * NullPointerException.
     */
    public static String RET(Map<String, Object> result, int type) {
        if (type == 1) {
            return result.get("resp_code").toString();
        } else {
            return result.get("resp_desc").toString();
        }
    }


    /**
     * Creates the enterprise account on first call and modifies it on later calls. Only a success
     * response leads to local writes. Returns the local account id as a string.
     */
    @Override
    public String saveAccountInfo(HuifuWalletAccountDto accountDto) throws CrmebWalletException {
        if (StringUtils.isEmpty(accountDto.getUniId())) {
            throw new CrmebWalletException("ID不能为空");
        }

        if (StringUtil.isEmpty(accountDto.getActiveCode())) {
            throw new CrmebWalletException("验证码不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getComName())) {
            throw new CrmebWalletException("企业名称不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getHfComType())) {
            throw new CrmebWalletException("企业类型不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getContactPhone())) {
            throw new CrmebWalletException("联系电话不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getLicenseValidityType())) {
            throw new CrmebWalletException("证照有效期类型不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getLicenseBeginDate())) {
            throw new CrmebWalletException("证照有效期起始日期不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getRegProvId())) {
            throw new CrmebWalletException("注册地址(省)不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getRegAreaId())) {
            throw new CrmebWalletException("注册地址(市)不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getRegAddress())) {
            throw new CrmebWalletException("注册地址(详细信息)不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getLegalRepName())) {
            throw new CrmebWalletException("法定代表人姓名不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getIdcardType())) {
            throw new CrmebWalletException("法定代表人证件类型不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getIdcardNo())) {
            throw new CrmebWalletException("法定代表人证件号码不能为空");
        }
        // The ID number format is checked only for certificate type "00". Other types only need to
        // be non-empty.
        if ("00".equals(accountDto.getIdcardType())) {
            if (!IdcardUtils.validateCard(accountDto.getIdcardNo())) {
                throw new CrmebWalletException("法人身份证不合法");
            }
        }
        if (StringUtil.isEmpty(accountDto.getLegalCertValidityType())) {
            throw new CrmebWalletException("证照有效期类型不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getLegalCertBeginDate())) {
            throw new CrmebWalletException("身份证有效期开始日期不能为空");
        }
        if (StringUtil.isEmpty(accountDto.getContactName())) {
            throw new CrmebWalletException("联系人姓名不能为空");
        }
        // The SMS code is consumed here, before the remote call. If the call then fails, the user
        // needs a fresh code to retry.
        checkValidateCode(accountDto.getContactPhone(), accountDto.getActiveCode());

        accountDto.setPayChannel(PaymentChannel.HUIFU.toString());
        //1.查询已有的企业开户信息
        HuifuWalletAccountDto accountDtoOld = huifuWalletAccountDao.getHuifuWalletAccountByUniId(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
        // Each is assigned exactly once in the branches below, so they stay effectively final and
        // the transaction lambda can capture them.
        String operType;
        HFBusiCode busiCode;
        Map<String, Object> params = new HashMap<>();
        // A new request sequence id is made on every call, including retries of the same data.
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        //基本信息
        params.put("regName", accountDto.getComName());
        params.put("shortName", accountDto.getShortName());
        params.put("licenseValidityType", accountDto.getLicenseValidityType());
        params.put("licenseBeginDate", accountDto.getLicenseBeginDate());
        params.put("licenseEndDate", accountDto.getLicenseEndDate());
        params.put("licenseCode", accountDto.getComCerNo());

        //注册地址
        params.put("regProvId", accountDto.getRegProvId());
        params.put("regAreaId", accountDto.getRegAreaId());
        params.put("regDistrictId", accountDto.getRegDistrictId());
        params.put("regDetail", accountDto.getRegAddress());

        //法人信息
        params.put("legalName", accountDto.getLegalRepName());
        params.put("legalCertNo", accountDto.getIdcardNo());
        params.put("legalCertType", accountDto.getIdcardType());
        params.put("legalCertValidityType", accountDto.getLegalCertValidityType());
        params.put("legalCertBeginDate", accountDto.getLegalCertBeginDate());
        params.put("legalCertEndDate", accountDto.getLegalCertEndDate());

        //联系人信息
        params.put("contactName", accountDto.getContactName());
        params.put("contactMobile", accountDto.getContactPhone());
        //调取接口
        Map<String, Object> result;
        try {
            // An existing local account means modify, addressed by the Huifu id stored at
            // creation.
            if (accountDtoOld != null) {//修改
                operType = "2";
                busiCode = HFBusiCode.ENTMODIFY;
                params.put("huifuId", accountDtoOld.getWalletAccountNo());
                result = V2ApiRequest.api(busiCode, params);

            } else {//新增
                operType = "1";
                busiCode = HFBusiCode.ENT;
                result = V2ApiRequest.api(busiCode, params);
            }

        } catch (Exception ex) {
            // Remote errors are logged with status "0" together with the request params, then
            // rethrown with the same message.
            transactionLogService.save("saveAccountInfo", "0", JSONObject.toJSONString(params), ex.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(ex.getMessage());
        }
        // "00000000" is the only response code treated as success. Any other code is logged and
        // its resp_desc is thrown.
        if ("00000000".equals(RET(result, 1))) {
            // All local writes for a successful response happen in one transaction. A false result
            // is turned into an exception below.
            Boolean execute = transactionTemplate.execute(e -> {
                // 结果保存日志
                transactionLogService.save(busiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(result), PaymentChannel.HUIFU.toString());
                Date date = new Date();
                if ("1".equals(operType)) {
                    //保存商户账户信息
                    accountDto.setCreateTime(date);
                    // The Huifu id returned on creation is stored as walletAccountNo. Later modify
                    // calls send it back as huifuId. A missing key is stored as the text "null".
                    accountDto.setWalletAccountNo(String.valueOf(result.get("huifu_id")));
                    huifuWalletAccountDao.insertHuifuWalletAccount(accountDto);

                    //查询当前开户流程
                    HuifuWalletProcess huifuWalletProcess = huifuWalletProcessDao.getHuifuWalletCurrentProcess(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
                    // With no progress row yet, the QYKH step is created already complete, along
                    // with the wallet row, as getHuifuWalletCurrentProcess would have done.
                    if (huifuWalletProcess == null) {
                        huifuWalletProcess = new HuifuWalletProcess();
                        huifuWalletProcess.setUniId(accountDto.getUniId());
                        huifuWalletProcess.setCreateTime(new Date());
                        huifuWalletProcess.setStep(OpenProcess.QYKH.getSort());
                        huifuWalletProcess.setIsComplete("1");
                        huifuWalletProcess.setDescription(OpenProcess.QYKH.getDesc());
                        huifuWalletProcess.setPayChannel(PaymentChannel.HUIFU.toString());
                        huifuWalletProcessDao.insert(huifuWalletProcess);
                        // 创建钱包记录
                        HuifuWallet huifuWallet = new HuifuWallet();
                        huifuWallet.setUniId(accountDto.getUniId());
                        huifuWallet.setCreateTime(new Date());
                        huifuWallet.setIsCompleteOpen("0");
                        huifuWallet.setPayChannel(PaymentChannel.HUIFU.toString());
                        huifuWalletDao.insertHuifuWallet(huifuWallet);

                    } else {
                        // Only a current step of QYKH is marked complete. A later current step is
                        // left untouched.
                        if (OpenProcess.QYKH.getSort() == huifuWalletProcess.getStep()) {
                            huifuWalletProcess.setUpdateTime(date);
                            huifuWalletProcess.setIsComplete("1");
                            huifuWalletProcessDao.updateById(huifuWalletProcess);
                        }
                    }

                    //生成下一个记录
                    HuifuWalletProcess buildProcess2 = new HuifuWalletProcess();
                    buildProcess2.setUniId(accountDto.getUniId());
                    buildProcess2.setCreateTime(date);
                    buildProcess2.setStep(OpenProcess.YWRZ.getSort());
                    buildProcess2.setIsComplete("0");
                    buildProcess2.setDescription(OpenProcess.YWRZ.getDesc());
                    buildProcess2.setPayChannel(PaymentChannel.HUIFU.toString());
                    int isProcess = huifuWalletProcessDao.isProcess(buildProcess2);
                    if (isProcess == 0) {
                        huifuWalletProcessDao.insert(buildProcess2);
                    }
                } else if ("2".equals(operType)) {
                    //保存商户账户信息
                    accountDto.setUpdateTime(date);
                    huifuWalletAccountDao.updateHuifuWalletAccountAll(accountDto);
                } else {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            });
            if (!execute) {
                throw new CrmebWalletException("企业钱包-开户数据-操作失败");
            }
        } else {
            //记录日志
            transactionLogService.save(busiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(result), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(result, 2));
        }

        // The account is read back to get its id, which the insert above does not return here.
        HuifuWalletAccountDto huifuWalletAccountDto = huifuWalletAccountDao.getHuifuWalletAccountByUniId(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
        return huifuWalletAccountDto.getId() + "";
    }

}
