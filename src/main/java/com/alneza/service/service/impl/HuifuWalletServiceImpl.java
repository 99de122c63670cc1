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
import com.alneza.service.huifu.constants.HFProfileConstants;
import com.alneza.service.huifu.constants.OpenProcess;
import com.alneza.service.huifu.init.OppsMerchantConfig;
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
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletBusiDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.dto.JsPayTransferDto;
import com.alneza.common.excel.ExcelUtil;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletReconciliation;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.common.model.huifu.JsPayTrade;
import com.alneza.common.model.order.Order;
import com.alneza.common.utils.DateUtils;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huifu.bspay.sdk.opps.core.utils.RsaUtils;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import lombok.extern.slf4j.Slf4j;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.redisson.api.RLock;
import org.springframework.beans.BeanUtils;

/**
 * Huifu wallet service: account opening, opening-progress steps, and async transfer wrappers that
 * save a residual task whenever a call fails, so the call can be retried later.
 * <p>
 * This is the wallet service for the HUIFU channel. Every remote call is recorded through
 * transactionLogService with status "1" on success and "0" on failure.
 * <p>
 * Huifu wallet service: exports account detail to .xls and pulls daily account logs and balances
 * from the Huifu API.
 * <p>
*汇付钱包 服务实现类
 * <p>
 *  HuifuWalletServiceImpl 实现类
 * <p>
 * 汇付商户钱包 服务实现
 */
@Slf4j
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

    /**
     * 日志
     * Logs under the HuifuWalletService interface name.
     * This logger is named after the interface. The Lombok log used in jspayAddAccountDetail is
     * named after this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(HuifuWalletService.class);

    /**
     * Wallet rows keyed by uniId and pay channel. They hold the isCompleteOpen flag:
     * getHuifuWalletServiceOpenInfo reports it, getHuifuWalletCurrentProcess creates it as "0",
     * and saveAccountInfoStepTwo sets it to "1".
     */
    @Resource
    private HuifuWalletDao huifuWalletDao;

    /**
     * Enterprise account rows found by uniId plus channel or by wallet number. They carry the
     * Huifu id (walletAccountNo), the locally tracked frozenAmount, the contact phone used for SMS
     * checks, and the tokenNo sent with withdrawals.
     */
    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;

    /**
     * Business-settlement rows, one per account id, holding the bank card data and token number.
     * Whether a row exists decides if step two opens the business or modifies it.
     */
    @Resource
    private HuifuWalletBusiDao huifuWalletBusiDao;

    /**
     * Ledger detail rows. Before any insert, the code checks for an existing row with the same
     * trade flow number and uniId, so each serial is stored once per enterprise.
     */
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;

    /**
     * Opening-progress rows. Each has a step sort value, a completion flag "0"/"1" and a
     * description, and the current row per uniId moves from the QYKH step to the YWRZ step.
     */
    @Resource
    private HuifuWalletProcessDao huifuWalletProcessDao;

    /**
     * Local trade rows for recharges, withdrawals, freezes, thaws and transfers. Counting rows by
     * business serial and trade type is the database-side duplicate guard used by most money
     * moves.
     */
    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    /**
     * JS payment and refund rows. The refund and refund-query methods look them up by business
     * serial to recover the original amount, commission, accounts and Huifu serial.
     */
    @Resource
    private JsPayTradeDao jsPayTradeDao;

    /**
     * Withdrawal and payout log rows written by huifuWalletAccountTranslogTask and paged by
     * thisHuifuWalletTranslog.
     */
    @Resource
    private HuifuWalletTranslogDao huifuWalletTranslogDao;

    @Resource
    private BankConfigDao bankConfigDao;

    /**
     * Reconciliation rows. getHuifuAccountTradeVoucher reads them by trade flow number, and the
     * list and export methods read them by filter.
     */
    @Resource
    private HuifuWalletReconciliationDao huifuWalletReconciliationDao;

    /**
     * Holds the SMS codes under "sms:validate:code:" plus phone. getRedisRepetition answers
     * whether a business serial was already submitted; false means it was seen before.
     */
    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private SystemConfigService systemConfigService;

    /**
     * Programmatic transactions. Each execute wraps the log entry and row writes that follow a
     * remote call. A false or exceptional result fails the caller with a CrmebWalletException or,
     * in the boolean transfer methods, a false return.
     */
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

    /**
     * Distributed locks. Keys are TRANSFERKEY or SCHKEY plus a sequence id, so work on one serial
     * is serialized across application instances.
     */
    @Autowired
    private RedissonClient redisson;

    /**
     * Stores a failed call as method name, description, class name, argument count, argument types
     * and serialized arguments, so the same call can be replayed later.
     */
    @Autowired
    TaskResidualService taskResidualService;

    /**
     * Lock prefix for the recharge and withdrawal callbacks. The lock is keyed by req_seq_id, so
     * repeated notices for one request are handled one at a time.
     */
    private static final String TRANSFERKEY = "Callback:";

    private static final String TRANSFERFROZENKEY = "TransferFrozen:";

    /**
     * Lock prefix for getPayTradeDetailTask, keyed by the Huifu serial. This lets only one detail
     * pull per serial run at a time across instances.
     */
    private static final String SCHKEY = "SchTask:";

    private static final int expireTime = 10 * 60;


    //保留两位小数
    // 通用价格类型，保留两位小数
    /**
     * Amounts are formatted with at least one integer digit and exactly two decimals.
     * Formats amounts with exactly two decimals, for example 8 as "8.00" and 92.5 as "92.50".
     * Always two decimals, e.g. 5 becomes "5.00" and 0.5 becomes "0.50".
     * At least one integer digit and always two decimals. Example: 95 formats as "95.00" and 0.5
     * as "0.50". DecimalFormat is not thread-safe, so each thread formats with its own copy.
     */
    private static final ThreadLocal<DecimalFormat> decimalFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#0.00"));

    /**
     * Runs transferToPlat asynchronously and reports nothing back. It first forces payChannel to
     * HUIFU, so the channel check in transferToPlat always passes. A false result or any exception
     * stores a residual task named transferToPlat with one argument, the DTO as JSON, so the
     * identical leg can be replayed.
     */
    @Override
    @Async
    public void syncTransferToPlat(HuifuWalletTransferDto huifuWalletTransferDto) {
        try {
            huifuWalletTransferDto.setPayChannel(PaymentChannel.HUIFU.toString());
            boolean flag = this.transferToPlat(huifuWalletTransferDto);
            // False covers blank amount, code or serial, a Redis repeat, a missing out or in
            // account, a non-success code and a failed local transaction. Each of these is queued
            // for replay.
            if (!flag) {//失败存任务补偿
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
            // This catch also receives the CrmebWalletException that transferToPlat throws for
            // blank goods fields, or that extractedLock throws for a short balance or a missing
            // account, so those legs are queued too.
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

    /**
     * Applies a delta to an enterprise's stored frozen sum through
     * commonWalletService.modifyBalance, running asynchronously. Callers pass a positive amount to
     * freeze (trade type 04) and a negated amount to thaw (05). On failure the task stores three
     * arguments as comma-joined text, for example uniId "U1" and -5.00 become "U1,-5.00," followed
     * by the channel name.
     */
    @Override
    @Async
    public void syncUpdateSumFrozenAmount(String uniId, BigDecimal amount) {
        try {
            // compareTo ignores scale, so 0, 0.00 and -0.00 all skip the update; callers pass ZERO
            // for trade types other than 04 and 05. A null amount throws here and lands in the
            // catch, which queues a task whose text holds "null".
            if (amount.compareTo(BigDecimal.ZERO) == 0) {//如果冻结金额为0，不计算
                return;
            }
            logger.error(">>>>>>>>> 企业冻结金额计算modifyBalance.开始：");
            boolean flag = commonWalletService.modifyBalance(uniId, amount, PaymentChannel.HUIFU.toString());
            if (!flag) {//失败存任务补偿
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
     * Runs refundToPlat asynchronously, with the same channel forcing and residual-task handling
     * as syncTransferToPlat but under the task name refundToPlat.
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
     * Reports opening status for one uniId and returns null when the uniId is missing. The
     * argument variable is replaced by the stored wallet row before the map is filled.
     */
    @Override
    public Map<String, String> getHuifuWalletServiceOpenInfo(HuifuWallet huifuWallet) {
        if (huifuWallet.getUniId() == null) {
            return null;
        }
        //1.根据id查看客户开户信息
        huifuWallet = huifuWalletDao.getHuifuWalletByUniId(huifuWallet.getUniId(), PaymentChannel.HUIFU.toString());

        Map<String, String> resultMap = new HashMap<>();
        // With no wallet row, both flags are "0". With a row, isAuthorize is "1" whatever the
        // completion state, and isCompleteOpen echoes the stored flag.
        if (huifuWallet == null) {
            resultMap.put("isCompleteOpen", "0");
            resultMap.put("isAuthorize", "0");
        } else {
            resultMap.put("isCompleteOpen", huifuWallet.getIsCompleteOpen());
            resultMap.put("isAuthorize", "1");
        }
        // The two timing values come from system config keys and are passed through unchanged,
        // even when a key is absent.
        resultMap.put("openRegTime", systemConfigService.getValueByKey("hf_open_reg_time"));
        resultMap.put("openWalletTime", systemConfigService.getValueByKey("hf_open_wallet_time"));
        return resultMap;
    }

    /**
     * Get-or-create for the current opening step, so even a status read has side effects. The
     * first call for a uniId inserts a QYKH step marked not complete and a wallet row with
     * isCompleteOpen "0". Later calls return the stored row. A blank uniId returns null and writes
     * nothing.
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
     * Checks a one-time SMS code stored in Redis per phone. A missing key means the code expired,
     * and a mismatch throws without deleting, so the user can retry until expiry. Only a match
     * deletes the key, which prevents reusing the code.
     */
    private void checkValidateCode(String phone, String captcha) throws CrmebWalletException {
        Object verificationCodeRegisterFlag = redisUtil.get("sms:validate:code:" + phone);
        if (ObjectUtil.isNull(verificationCodeRegisterFlag)) throw new CrmebWalletException("验证码已过期");
        if (!verificationCodeRegisterFlag.toString().equals(captcha))
            throw new CrmebWalletException("验证码错误");
        redisUtil.delete("sms:validate:code:" + phone);
    }

    /**
     * Reads the Huifu result map: type 1 gives resp_code, and any other type gives resp_desc,
     * which becomes the message of most thrown exceptions. Either key missing from the map throws
     * a NullPointerException.
     */
    public static String RET(Map<String, Object> result, int type) {
        if (type == 1) {
            return result.get("resp_code").toString();
        } else {
            return result.get("resp_desc").toString();
        }
    }


    /**
     * Step one of opening: validates the enterprise form, spends the SMS code, then calls ENT for
     * a new merchant or ENTMODIFY when an account row exists. On success it stores or updates the
     * account and advances the progress rows. It returns the stored account id as text; the remote
     * merchant is created before any local row.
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
        // The ID card checksum applies only to certificate type "00"; other types pass with any
        // non-blank number.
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
        // The code check comes after every field check. A form error therefore fails before the
        // code is deleted, and the user can resubmit with the same code.
        checkValidateCode(accountDto.getContactPhone(), accountDto.getActiveCode());

        accountDto.setPayChannel(PaymentChannel.HUIFU.toString());
        //1.查询已有的企业开户信息
        HuifuWalletAccountDto accountDtoOld = huifuWalletAccountDao.getHuifuWalletAccountByUniId(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
        String operType;
        HFBusiCode busiCode;
        Map<String, Object> params = new HashMap<>();
        // A fresh request sequence id per call. Huifu sees each submission, including a
        // resubmission of the same form, as a new request.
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
            // A modification sends the stored huifuId so Huifu updates that merchant. A new
            // opening sends none and reads the assigned huifu_id from the response.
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
            // Transport or SDK failures are logged under the method name, not the business code,
            // and rethrown with their message. No local row has been written at this point.
            transactionLogService.save("saveAccountInfo", "0", JSONObject.toJSONString(params), ex.getMessage(), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(ex.getMessage());
        }
        // Only "00000000" is success here. Any other code is logged with status "0" and its
        // resp_desc thrown, and nothing is stored.
        if ("00000000".equals(RET(result, 1))) {
            // The log entry, account insert and progress changes commit together. An exception
            // inside rolls them all back, but the merchant already exists at Huifu.
            Boolean execute = transactionTemplate.execute(e -> {
                // 结果保存日志
                transactionLogService.save(busiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(result), PaymentChannel.HUIFU.toString());
                Date date = new Date();
                if ("1".equals(operType)) {
                    //保存商户账户信息
                    accountDto.setCreateTime(date);
                    // The Huifu id returned for the new merchant becomes walletAccountNo. Every
                    // later call for this enterprise addresses it by that id.
                    accountDto.setWalletAccountNo(String.valueOf(result.get("huifu_id")));
                    huifuWalletAccountDao.insertHuifuWalletAccount(accountDto);

                    //查询当前开户流程
                    HuifuWalletProcess huifuWalletProcess = huifuWalletProcessDao.getHuifuWalletCurrentProcess(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
                    // When no process row exists yet (getHuifuWalletCurrentProcess was never
                    // called), this builds what that call would have made, but with QYKH already
                    // complete, plus the wallet row.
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
                        // Only a current step equal to QYKH is completed. A later current step is
                        // left untouched, which keeps a repeated opening from rewriting progress.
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
                    // The YWRZ row is inserted only when isProcess returns 0, so reopening does
                    // not add a second business-entry step.
                    int isProcess = huifuWalletProcessDao.isProcess(buildProcess2);
                    if (isProcess == 0) {
                        huifuWalletProcessDao.insert(buildProcess2);
                    }
                } else if ("2".equals(operType)) {
                    //保存商户账户信息
                    accountDto.setUpdateTime(date);
                    // A modification replaces the stored account fields and leaves progress rows
                    // and the wallet flag as they are.
                    huifuWalletAccountDao.updateHuifuWalletAccountAll(accountDto);
                } else {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            });
            // A false result from the transaction becomes an exception, so the caller never
            // receives an id for an opening whose local rows were not saved.
            if (!execute) {
                throw new CrmebWalletException("企业钱包-开户数据-操作失败");
            }
        } else {
            //记录日志
            transactionLogService.save(busiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(result), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(result, 2));
        }

        // Reads the row back by uniId so that both branches return the stored local id, converted
        // to text.
        HuifuWalletAccountDto huifuWalletAccountDto = huifuWalletAccountDao.getHuifuWalletAccountByUniId(accountDto.getUniId(), PaymentChannel.HUIFU.toString());
        return huifuWalletAccountDto.getId() + "";
    }


	/****
	 * 企业钱包-开通账户步骤二
	 */
	@Override
	public String saveAccountInfoStepTwo(HuifuWalletBusiDto act) throws CrmebWalletException {
		// Step two: binds the settlement card to the merchant from step one. All ten card and
		// branch fields are required, and blank ones fail before any lookup, so no remote call is
		// made for an incomplete form.
		if(StringUtils.isEmpty(act.getUniId())) throw new CrmebWalletException("ID不能为空");
		if(StringUtil.isEmpty(act.getCardName())) throw new CrmebWalletException("卡户名不能为空");
		if(StringUtil.isEmpty(act.getCardNo())) throw new CrmebWalletException("卡号不能为空");
		if(StringUtil.isEmpty(act.getProvId())) throw new CrmebWalletException("银行所在省不能为空");
		if(StringUtil.isEmpty(act.getAreaId())) throw new CrmebWalletException("银行所在市不能为空");
		if(StringUtil.isEmpty(act.getCashType())) throw new CrmebWalletException("业务类型不能为空");
		if(StringUtil.isEmpty(act.getCardType())) throw new CrmebWalletException("卡类型不能为空");
		if(StringUtil.isEmpty(act.getBankCode())) throw new CrmebWalletException("银行号不能为空");
		if(StringUtil.isEmpty(act.getBranchCode())) throw new CrmebWalletException("支行联行号不能为空");
		if(StringUtil.isEmpty(act.getBranchName())) throw new CrmebWalletException("支行名称不能为空");

		// Step one must have produced an account row; its Huifu id addresses the business call.
		HuifuWalletAccountDto hwu = huifuWalletAccountDao.getHuifuWalletAccountByUniId(act.getUniId(), PaymentChannel.HUIFU.toString());
		if(hwu==null) throw new CrmebWalletException("未完成企业开户");
		// Bank codes of exactly seven characters get a leading "0", so "1234567" is sent as
		// "01234567". Other lengths are sent unchanged.
		if(act.getBankCode().length()==7) {
			act.setBankCode("0" + act.getBankCode());  // 7位银行code前面填个0
		}

		// An existing business row for this account makes the call BUSIMODIFY; otherwise it is
		// BUSIOPEN.
		HuifuWalletBusiDto busiDto = huifuWalletBusiDao.getHuifuWalletBusiByAccountId(hwu.getId());
		
		// The new request id is also stored on act, so the saved business row keeps the id of the
		// request that created or changed it.
		act.setReqSeqId(SequenceTools.getReqSeqId32());
		Map<String, Object> p = new HashMap<>();
		p.put("huifuId", hwu.getWalletAccountNo());
		p.put("reqSeqId", act.getReqSeqId());
		p.put("card_type", act.getCardType());
		p.put("cash_type", act.getCashType());
		p.put("card_name", act.getCardName());
		p.put("card_no", act.getCardNo());
		p.put("prov_id", act.getProvId());
		p.put("area_id", act.getAreaId());
		p.put("bank_code", act.getBankCode());
		p.put("branch_code", act.getBranchCode());
		p.put("branch_name", act.getBranchName());
		p.put("mp", act.getMp());
		Map<String, Object> response;
		String operType;
		HFBusiCode hFBusiCode;
		try {
			if(busiDto!=null) {  //业务修改
				operType = "2";
				hFBusiCode = HFBusiCode.BUSIMODIFY;
				response = V2ApiRequest.api(hFBusiCode, p);
			}else {  //业务开通
				operType = "1";
				hFBusiCode = HFBusiCode.BUSIOPEN;
				response = V2ApiRequest.api(hFBusiCode, p);
			}
		} catch (Exception e) {
			transactionLogService.save("saveAccountInfoStepTwo", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(e.getMessage());
		}
		// 请求成功
		if ("00000000".equals(RET(response, 1))) {// 请求成功
			// 失败明细报错
			if (response.get("resp_business") != null) {
				// Even with top-level success, resp_business can list per-item results. Every item
				// with code "F" adds its msg plus ";" to the error; two failures give
				// "msgA;msgB;". Any failure is logged with status "0" and thrown, and no local row
				// is written.
				List<JSONObject> list = JSONObject.parseArray(response.get("resp_business").toString(), JSONObject.class);
				String errMsg = "";
				for (JSONObject json : list) {
					if ("F".equals(json.get("code") + "")) {
						errMsg += (json.get("msg") + ";");
					}
				}
				if(StringUtils.isNotEmpty(errMsg)) {
					transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
					throw new CrmebWalletException(errMsg);
				}
			}
		}else {
			transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(RET(response, 2));
		}

		// Runs only after both the top-level code and the item results passed. The log entry and
		// the rows commit together.
		Boolean execute = transactionTemplate.execute(e -> {
			transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
			Date now = new Date();
			if("1".equals(operType)) {// 业务开通
				act.setCreateTime(now);
				// The token number from the response is stored with the card; withdrawals later
				// send the account's tokenNo.
				act.setTokenNo(String.valueOf(response.get("token_no")));
				act.setAccountId(hwu.getId());
				act.setPayChannel(PaymentChannel.HUIFU.toString());
				huifuWalletBusiDao.insertHuifuWalletBusi(act);
				
				// 更新钱包表信息
				HuifuWallet huifuWallet = huifuWalletDao.getHuifuWalletByUniId(hwu.getUniId(), PaymentChannel.HUIFU.toString());
				HuifuWalletProcess huifuWalletProcess = huifuWalletProcessDao.getHuifuWalletCurrentProcess(hwu.getUniId(), PaymentChannel.HUIFU.toString());
				// Only a current step of YWRZ is marked complete, which closes the step that
				// saveAccountInfo created.
				if(OpenProcess.YWRZ.getSort()==huifuWalletProcess.getStep()) {// 当前步骤为YWRZ时标记完成
					huifuWalletProcess.setUpdateTime(now);
					huifuWalletProcess.setIsComplete("1");
					huifuWalletProcessDao.updateById(huifuWalletProcess);
				}
				// Updates the wallet row read above. isCompleteOpen "1" and openTime now report
				// the wallet as open to getHuifuWalletServiceOpenInfo.
				huifuWallet.setUniId(hwu.getUniId());
				huifuWallet.setUpdateTime(now);
				huifuWallet.setIsCompleteOpen("1");
				huifuWallet.setOpenTime(now);
				huifuWallet.setPayChannel(PaymentChannel.HUIFU.toString());
				huifuWalletDao.updateHuifuWallet(huifuWallet);
				
			}else if("2".equals(operType)) {// 业务修改操作
				// A modification keeps the existing row id and refreshes the token number from
				// this response.
				act.setUpdateTime(now);
				act.setId(busiDto.getId());
				act.setTokenNo(String.valueOf(response.get("token_no")));
				huifuWalletBusiDao.updateHuifuWalletBusiAll(act);
			}else {
				return false;
			}
			return true;
		});
		if(!execute){
			throw new CrmebWalletException("企业钱包-业务入驻-操作失败");
		}

		return "1";
	}



	@Override
	public String getActiveUrl(HuifuWalletAccount ha) throws CrmebWalletException {
		return null;
	}

	@Override
	public String getACXLoginUrl(HuifuWalletAccount ha) throws CrmebWalletException {
		return null;
	}

	@Override
	public HuifuWalletAccountDto getHuifuWalletAccountStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	@Override
	public HuifuWalletAccountDto huifuWalletAccountUpdateStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	@Override
	public HuifuWalletAccountDto huifuWalletAccountActiveStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	@Override
	public Object getHuifuWalletAccountDetail(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	/**
	 * Returns the account joined with its card data. A blank uniId throws. With no account row, it
	 * returns an empty DTO rather than null, so callers see blank fields.
	 */
	@Override
	public HuifuWalletAccountDto getHuifuWalletAccount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		if(StringUtils.isEmpty(huifuWalletAccount.getUniId())) throw new CrmebWalletException("企业ID不能为空");
		
		HuifuWalletAccountDto haDto = huifuWalletAccountDao.getHuifuWalletAccountByUniId(huifuWalletAccount.getUniId(), PaymentChannel.HUIFU.toString());
		if(haDto==null) {  return new HuifuWalletAccountDto(); }

		// Card fields are copied only when step two has been completed; otherwise the card fields
		// stay as the account row has them.
		HuifuWalletBusiDto busiDto = huifuWalletBusiDao.getHuifuWalletBusiByAccountId(haDto.getId());
		if(busiDto!=null) {
			haDto.setBranchName(busiDto.getBranchName());
			haDto.setBankCode(busiDto.getBankCode());
			haDto.setBranchCode(busiDto.getBranchCode());
			haDto.setCashType(busiDto.getCashType());
			haDto.setCardNo(busiDto.getCardNo());
			haDto.setCardName(busiDto.getCardName());
			haDto.setCardType(busiDto.getCardType());
			haDto.setProvId(busiDto.getProvId());
			haDto.setAreaId(busiDto.getAreaId());
		}
		
		// The remote status query runs only while no acct_stat is stored. Once saved, later calls
		// answer from the database and this method does not query again.
		if(StringUtils.isEmpty(haDto.getAcctStat())) {
			Map<String, Object> p = new HashMap<>();
			p.put("huifuId", haDto.getWalletAccountNo());
			p.put("reqSeqId", SequenceTools.getReqSeqId32());
			Map<String, Object> response;
			HFBusiCode hFBusiCode;
			try {
				hFBusiCode = HFBusiCode.YEQUERY;
				response = V2ApiRequest.api(hFBusiCode, p);
			} catch (Exception e) {
				transactionLogService.save("getHuifuWalletAccount", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
				throw new CrmebWalletException(e.getMessage());
			}

			// 请求成功
			if ("00000000".equals(RET(response, 1))) {// 请求成功
			}else {
				transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
				throw new CrmebWalletException(RET(response, 2));
			}
			Boolean execute = transactionTemplate.execute(e -> {
				transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
				// acctInfo_list arrives as a JSON string and is parsed into maps. Only the first
				// entry counts, and an empty list leaves the status unset and writes nothing.
				List<Map> list = JSONArray.parseArray(String.valueOf(response.get("acctInfo_list")), Map.class);
				if(list.size()>0) {
					Map map = list.get(0);
					haDto.setAcctStat(map.get("acct_stat").toString());
					// Only acct_stat "N" gives accountStatus "1"; every other value gives "0".
					// accountStatus is set on the returned DTO only, while the database stores the
					// raw acct_stat.
					if("N".equals(map.get("acct_stat"))) {// 正常
						haDto.setAccountStatus("1");
					}else {
						haDto.setAccountStatus("0");
					}
					huifuWalletAccountDao.updateHuifuWalletAcctStat(haDto.getId(), map.get("acct_stat").toString());
				}
				return true;
			});
			if(!execute){
				throw new CrmebWalletException("企业钱包-账户查询-操作失败");
			}
			
		}

		return haDto;
	}

	@Override
	public void getHuifuWalletAccountArrangementStatus(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {

	}

	@Override
	public String checkArrangementAudit(HuifuWalletAccountDto huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	@Override
	public BigDecimal getHuifuWallectBalanceByUniId(String uniId) throws CrmebWalletException {
		// Returns the available amount as a number, computed remotely as balance minus the locally
		// tracked frozen sum.
		Map<String, String> getamount = requestHuifuWalletAmount(uniId);
		return new BigDecimal(getamount.get("availableAmount"));
	}
	
	@Override
	public Map<String, String> getHuifuWalletAccountAmount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		// Rejects a blank uniId before the account lookup inside requestHuifuWalletAmount.
		if(StringUtils.isEmpty(huifuWalletAccount.getUniId())) throw new CrmebWalletException("企业ID不能为空");
		return requestHuifuWalletAmount(huifuWalletAccount.getUniId());
	}

	@Override
	public Map<String, String> getAccountBlanance(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		return null;
	}

	/****
	 * 请求汇付返回账户总余额和可用余额
	 * @param uniId	企业id
	 * @throws CrmebWalletException 
	 */
	private Map<String, String> requestHuifuWalletAmount(String uniId) throws CrmebWalletException {
		// Needs the stored account both for the Huifu id and for the locally tracked frozenAmount
		// that is subtracted below.
		HuifuWalletAccount hwu = huifuWalletAccountDao.getHuifuWalletAccountByUniId(uniId, PaymentChannel.HUIFU.toString());
		if(hwu==null) {  throw new CrmebWalletException("未找到账户信息！");  }
		
		Map<String, Object> p = new HashMap<>();
		p.put("huifuId", hwu.getWalletAccountNo());
		p.put("reqSeqId", SequenceTools.getReqSeqId32());
		Map<String, Object> response = null;
		HFBusiCode hFBusiCode = null;
		try {
			hFBusiCode = HFBusiCode.YEQUERY;
			response = V2ApiRequest.api(hFBusiCode, p);
		} catch (Exception e) {
			transactionLogService.save("getHuifuWalletAccountAmount", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(e.getMessage());
		}

		// 请求成功
		if ("00000000".equals(RET(response, 1))) {// 请求成功
			transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
		}else {
			transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(RET(response, 2));
		}
		// Uses the first account entry's balance_amt. An empty list leaves the balance at "0",
		// which makes every returned figure zero except the stored frozen amount.
		List<Map> list = JSONArray.parseArray(String.valueOf(response.get("acctInfo_list")), Map.class);
		String ledger_bal = "0";  //余额
		if(list.size()>0) {
			Map map = list.get(0);
			ledger_bal = String.valueOf(map.get("balance_amt"));  // 账户余额
		}
		Map<String, String> resultMap =  new HashMap();
		BigDecimal availableAmount = BigDecimal.ZERO;
		// Available is balance minus stored frozen, computed only when the balance is positive.
		// Balance "120.5" with frozen "20" gives totalAmount "120.50" and availableAmount
		// "100.50". Balance 10 with frozen 15 gives "-5.00". A balance of 0 gives "0.00".
		if (Double.parseDouble(ledger_bal) > 0) {
			availableAmount = (new BigDecimal(ledger_bal)).subtract(new BigDecimal(hwu.getFrozenAmount()));
		}
		ledger_bal = decimalFormat.get().format(new BigDecimal(ledger_bal));
		resultMap.put("totalAmount", ledger_bal);
		String aAmount = decimalFormat.get().format(availableAmount);
		resultMap.put("availableAmount", aAmount);
		// frozenAmount is returned as stored, not reformatted. extractedLock parses it back into a
		// number.
		resultMap.put("frozenAmount", hwu.getFrozenAmount());
		return resultMap;
	}
	
	/****
	 * 查询余额
	 * @throws CrmebWalletException
	 */
	synchronized private BigDecimal findBalance(String walletAccountNo) throws CrmebWalletException {
		
		// Raw remote balance of one wallet with no frozen deduction, unlike
		// requestHuifuWalletAmount. synchronized locks this bean instance, so in one JVM these
		// queries run one at a time even for different wallets. An empty account list returns
		// zero.
		Map<String, Object> p = new HashMap<>();
		p.put("huifuId", walletAccountNo);
		p.put("reqSeqId", SequenceTools.getReqSeqId32());
		Map<String, Object> response = null;
		HFBusiCode hFBusiCode = null;
		try {
			hFBusiCode = HFBusiCode.YEQUERY;
			response = V2ApiRequest.api(hFBusiCode, p);
		} catch (Exception e) {
			transactionLogService.save("getHuifuWalletAccountAmount", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(e.getMessage());
		}

		// 请求成功
		if ("00000000".equals(RET(response, 1))) {// 请求成功
			transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
		}else {
			transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(RET(response, 2));
		}
		List<Map> list = JSONArray.parseArray(String.valueOf(response.get("acctInfo_list")), Map.class);
		if(list.size()>0) {
			Map map = list.get(0);
			// 账户余额
			String ledger_bal = String.valueOf(map.get("balance_amt"));
			return new BigDecimal(ledger_bal);
		}else {
			return BigDecimal.ZERO;
		}
	}

	@Override
	public PageInfo<HuifuWalletAccountDetail> thisHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto dto) throws CrmebWalletException {
		// Pages ledger lines for one enterprise. All five inputs are required, and each blank one
		// throws before any query.
		if(StringUtils.isEmpty(dto.getUniId())) {  throw new CrmebWalletException("企业ID不能为空");  }
		if(dto.getPageNumber()==null) throw new CrmebWalletException("第几页不能为空");
		if(dto.getPageSize()==null) throw new CrmebWalletException("每页多少行不能为空");
		if(StringUtil.isEmpty(dto.getStartDate())) throw new CrmebWalletException("开始日期不能为空");
		if(StringUtil.isEmpty(dto.getEndDate())) throw new CrmebWalletException("结束日期不能为空");
		
		// Dates arrive as yyyy-MM-dd and are stored in yyyyMMdd form, the form the detail query
		// compares against.
		dto.setStartDate(dto.getStartDate().replace("-", ""));
		dto.setEndDate(dto.getEndDate().replace("-", ""));
		dto.setIsHideCheck("1");
		
		// PageHelper.startPage binds to the next query run on this thread. It must stay directly
		// before selectByUniIdAndDate, or the paging would apply to some other query.
		PageHelper.startPage(dto.getPageNumber(), dto.getPageSize());
		List<HuifuWalletAccountDetail> detailList = huifuWalletAccountDetailDao.selectByUniIdAndDate(dto);
		return new PageInfo(detailList);
	}


    /**
     * Streams the same ledger query, without paging, as an .xls attachment. Row 0 is a merged
     * title with the row count, row 1 holds sixteen headers, and data starts at row 2. It returns
     * "0" on success, and any failure, including a write error, becomes a CrmebWalletException.
     */
    @Override
    public String exportHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto dto, HttpServletResponse response) throws CrmebWalletException {
        if (StringUtils.isEmpty(dto.getUniId()))
            throw new CrmebWalletException("企业ID不能为空");
        if (StringUtil.isEmpty(dto.getStartDate()))
            throw new CrmebWalletException("开始日期不能为空");
        if (StringUtil.isEmpty(dto.getEndDate()))
            throw new CrmebWalletException("结束日期不能为空");
        ServletOutputStream stream = null;
        HSSFWorkbook wb = new HSSFWorkbook();
        try {
            String fileName = "收支明细" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + ".xls";
            response.setContentType("application/vnd.ms-excel");
            // The file name is encoded as GB2312 bytes and reread as ISO-8859-1, so the Chinese
            // name passes through the Latin-1 header unchanged for clients that decode it as
            // GB-family text.
            response.setHeader("Content-Disposition", "attachment;fileName=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
            stream = response.getOutputStream();
            HSSFSheet sheet1 = wb.createSheet("收支明细");//第一个sheet
            // The same yyyyMMdd conversion and hide flag as the paged query, so the export matches
            // what the page view lists.
            dto.setStartDate(dto.getStartDate().replace("-", ""));
            dto.setEndDate(dto.getEndDate().replace("-", ""));
            dto.setIsHideCheck("1");
            List<HuifuWalletAccountDetail> detailList = huifuWalletAccountDetailDao.selectByUniIdAndDate(dto);
            CellStyle stringStyle = ExcelUtil.getStringStyle(wb);

            HSSFFont font = wb.createFont();
            HSSFCellStyle style = wb.createCellStyle();
            font.setFontHeightInPoints((short) 11);
            font.setColor(HSSFColor.BLUE.index);
            font.setFontName("黑体");
            style.setAlignment(HorizontalAlignment.CENTER);// 居中显示
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setFont(font);
            style.setWrapText(true);//自动换行
            HSSFDataFormat format = wb.createDataFormat();
            style.setDataFormat(format.getFormat("@"));

            // 定义表格头标题
            String headerTitle = "";
            headerTitle = MessageFormat.format("总笔数：【{0}】笔", detailList.size());
            HSSFCellStyle cellStyle = wb.createCellStyle();
            HSSFFont fontRed = wb.createFont();
            fontRed.setFontHeightInPoints((short) 11);
            fontRed.setColor(HSSFColor.RED.index);
            fontRed.setFontName("黑体");
            cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            cellStyle.setFont(fontRed);
            cellStyle.setWrapText(true);
            HSSFRow rowFirst = sheet1.createRow(0);
            rowFirst.setHeight((short) (20 * 50));

            // The title cell is merged across columns 0 to 13 of row 0, and its red wrapped style
            // fits the count text.
            sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 13));
            HSSFCell cellFirst = rowFirst.createCell(0);
            cellFirst.setCellValue(headerTitle);
            cellFirst.setCellStyle(cellStyle);

            HSSFRow row1 = sheet1.createRow(1);
            String arr[] = {"序号", "交易流水号", "业务流水号", "交易类型", "交易状态", "创建时间", "交易金额", "交易后余额", "出账方名称", "出账方商户号", "入账方名称", "入账方商户号", "交易日期", "交易时间", "备注", "支付渠道"};
            // The first pass sets each column's width (0→1500, 5→5000, 1, 2, 8 and 10→10000,
            // 14→14000, others 4000, in POI units of 1/256 character) and a default string style,
            // so values keep their text form.
            for (int i = 0; i < arr.length; i++) {
                HSSFCell cell = row1.createCell(i);
                int width;
                if (i == 0) {
                    width = 1500;
                } else if (i == 5) {
                    width = 5000;
                } else if (i == 1 || i == 2 || i == 8 || i == 10) {
                    width = 10000;
                } else if (i == 14) {
                    width = 14000;
                } else {
                    width = 4000;
                }
                sheet1.setColumnWidth(i, width);
                sheet1.setDefaultColumnStyle(i, stringStyle);
                cell.setCellStyle(style);
            }
            // The second pass creates the header cells again at the same indexes, replacing the
            // first pass's cells, this time with the header text and the blue centered style.
            for (int i = 0; i < arr.length; i++) {
                HSSFCell cell = row1.createCell(i);
                cell.setCellValue(arr[i]);
                cell.setCellStyle(style);
            }
            CellStyle greenStyle = ExcelUtil.getColorStyle(wb, IndexedColors.SEA_GREEN.index);
            CellStyle redStyle = ExcelUtil.getColorStyle(wb, IndexedColors.RED.index);
            CellStyle blueStyle = ExcelUtil.getColorStyle(wb, IndexedColors.BLUE.index);

            HSSFRow row = null;
            int i = 2;
            for (HuifuWalletAccountDetail result : detailList) {
                row = sheet1.createRow(i);
                HSSFCell cell0 = row.createCell(0);
                // i starts at 2 for the first data row, so the sequence column shows 1, 2, 3, and
                // so on.
                cell0.setCellValue(i - 1);
                HSSFCell cell1 = row.createCell(1);
                cell1.setCellValue(result.getTradeFlowNo() != null ? result.getTradeFlowNo().toString() : null);
                HSSFCell cell1_2 = row.createCell(2);
                cell1_2.setCellValue(result.getFlowNo() != null ? result.getFlowNo().toString() : null);
                HSSFCell cell2 = row.createCell(3);
                cell2.setCellValue(result.getTradeType() != null ? result.getTradeType().toString() : null);
                HSSFCell cell3 = row.createCell(4);
                cell3.setCellValue(result.getHandStatus() != null ? result.getHandStatus().toString() : null);
                // The status cell is colored by its text: the success text green, the failure text
                // red, anything else, including null, blue.
                if (ObjectUtil.equal(result.getHandStatus(), "成功"))
                    cell3.setCellStyle(greenStyle);
                else if (ObjectUtil.equal(result.getHandStatus(), "失败"))
                    cell3.setCellStyle(redStyle);
                else
                    cell3.setCellStyle(blueStyle);
                HSSFCell cell4 = row.createCell(5);
                cell4.setCellValue(result.getCreateDate() != null ? result.getCreateDate().toString() : null);
                HSSFCell cell5 = row.createCell(6);
                cell5.setCellValue(result.getAmount() != null ? result.getAmount().toString() : null);
                // The amount column always uses the red style, whatever the sign or status.
                cell5.setCellStyle(redStyle);
                HSSFCell cell5_7 = row.createCell(7);
                cell5_7.setCellValue(result.getBalance() != null ? result.getBalance().toString() : null);
                HSSFCell cell6 = row.createCell(8);
                cell6.setCellValue(result.getAccountOutName() != null ? result.getAccountOutName().toString() : null);
                HSSFCell cell7 = row.createCell(9);
                cell7.setCellValue(result.getAccountOut() != null ? result.getAccountOut().toString() : null);
                HSSFCell cell8 = row.createCell(10);
                cell8.setCellValue(result.getAccountInName() != null ? result.getAccountInName().toString() : null);
                HSSFCell cell9 = row.createCell(11);
                cell9.setCellValue(result.getAccountIn() != null ? result.getAccountIn().toString() : null);
                HSSFCell cell10 = row.createCell(12);
                cell10.setCellValue(result.getTradeDate() != null ? result.getTradeDate().toString() : null);
                HSSFCell cell11 = row.createCell(13);
                cell11.setCellValue(result.getAccountsDealDate() != null ? result.getAccountsDealDate().toString() : null);
                HSSFCell cell12 = row.createCell(14);
                cell12.setCellValue(result.getMemo() != null ? result.getMemo().toString() : null);
                HSSFCell cell13 = row.createCell(15);
                cell13.setCellValue(result.getPayChannel() != null ? result.getPayChannel().toString() : null);
                i++;
            }
            wb.write(stream);
            stream.close();
            wb.close();
        } catch (Exception e) {
            // Any exception, including one from writing to the client, is rethrown with only its
            // message. Response headers may already be sent by then.
            throw new CrmebWalletException(e.getMessage());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                wb.close();
            } catch (IOException e) {

            }
        }
        return "0";
    }

    @Override
    public String huifuWalletAccountTradeDetailSch() {
        // Blank dates make the task fall back to yesterday through today.
        return huifuWalletAccountTradeDetailTask("", "");
    }

    @Override
    public String huifuWalletAccountTradeDetailTask(String startDate, String endDate) {
        // If either date is blank, both are replaced: start becomes yesterday and end becomes
        // today, in yyyy-MM-dd form.
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            startDate = DateUtil.formatDate(DateUtil.yesterday());
            endDate = DateUtil.formatDate(DateUtil.date());
        }
        // Only accounts with trades inside the window are polled. The day bounds are appended so
        // the whole start and end days count.
        List<HuifuWalletAccountDto> accountList = huifuWalletAccountDao.getLastDayTradeHuifuWalletAccount(startDate + " 00:00:00", endDate + " 23:59:59", PaymentChannel.HUIFU.toString());
        // Maps each wallet number to its company name and is handed to
        // packHuifuWalletAccountDetail with every record.
        Map<String, String> kvMap = Maps.newHashMap();
        for (HuifuWalletAccountDto dto : accountList) {
            kvMap.put(dto.getWalletAccountNo(), dto.getComName());
        }
        List<HuifuWalletAccountDetailDto> detailList = Lists.newArrayList();
        // Flow numbers already stored in the window, compared below as tradeFlowNo concatenated
        // with uniId. The DAO must return entries in that concatenated form for the skip to work.
        List<String> existsFlowNoList = huifuWalletAccountDetailDao.selectFlowNoByDate(startDate.replace("-", ""), endDate.replace("-", ""), PaymentChannel.HUIFU.toString());

        for (HuifuWalletAccountDto account : accountList) {
            int pageNumber = 1;
            Map<String, Object> response;
            try {
                while (true) {
                    Map<String, Object> p = new HashMap<>();
                    p.put("huifuId", account.getWalletAccountNo());
                    p.put("reqSeqId", SequenceTools.getReqSeqId32());
                    // Only the start day is sent as acctDate. With the default window that is
                    // yesterday, and the end date only limits which accounts are polled.
                    p.put("acctDate", startDate.replace("-", ""));
                    p.put("pageNum", pageNumber);
                    p.put("pageSize", 100);
                    HFBusiCode hFBusiCode;
                    try {
                        hFBusiCode = HFBusiCode.CWQUERY;
                        response = V2ApiRequest.api(hFBusiCode, p);
                    } catch (Exception e) {
                        transactionLogService.save("huifuWalletAccountTradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                        throw new CrmebWalletException(e.getMessage());
                    }
                    if ("00000000".equals(RET(response, 1))) {
                        transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        // An empty or zero result_count ends paging for this account without
                        // reading acct_log_list.
                        if (StringUtils.isEmpty(response.get("result_count").toString()) || Integer.parseInt(response.get("result_count").toString()) == 0) {
                            break;
                        }
                        ArrayList<Map> recordlist = JSON.parseObject(response.get("acct_log_list").toString(), new TypeReference<ArrayList<Map>>() {
                        });
                        for (Map<String, Object> record : recordlist) {
                            //组装返回报文
                            HuifuWalletAccountDetailDto detail = packHuifuWalletAccountDetail(record, kvMap);
                            // Each record is stamped with the polled account's uniId and number,
                            // so the same Huifu serial can be stored once per enterprise that sees
                            // it.
                            detail.setUniId(account.getUniId());
                            detail.setWalletAccountNo(account.getWalletAccountNo());
                            detail.setPayChannel(PaymentChannel.HUIFU.toString());
                            // skip records already stored for this enterprise
                            if (!existsFlowNoList.contains(detail.getTradeFlowNo() + account.getUniId()))
                                detailList.add(detail);
                        }
                        // a page shorter than the page size is the last one
                        if (recordlist.size() < 100) {
                            break;
                        }
                        // Paging example: 250 records come as pages of 100, 100 and 50, and the
                        // short third page ends the loop. With exactly 200, a third request
                        // returns a zero count and breaks.
                        pageNumber++;
                    } else {
                        transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        log.error(RET(response, 2));
                        // A non-success code is logged, ends this account's paging and moves on to
                        // the next account.
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure for one account, such as a transport error or a missing field, is
                // logged and skipped. Records gathered from its earlier pages stay in detailList
                // and are inserted.
                log.error("huifuWalletAccountTradeDetailTask error, walletAccountNo={}", account.getWalletAccountNo(), e);
                continue;
            }
        }
        // A run that collected nothing new writes nothing and still reports "1".
        if (CollectionUtil.isEmpty(detailList)) {
            return "1";
        }
        // One batch insert at the end holds every account's new lines from this run.
        huifuWalletAccountDetailDao.insertBatch(detailList);
        return "1";
    }

    /**
     * Rewrites balances on stored ledger lines from the same paged log query the detail task uses.
     * Blank dates default to yesterday through today, and only the start day is queried.
     */
    @Override
    public void updateBalance(String startDate, String endDate) {
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            startDate = DateUtil.formatDate(DateUtil.yesterday());
            endDate = DateUtil.formatDate(DateUtil.date());
        }
        List<HuifuWalletAccountDto> accountList = huifuWalletAccountDao.getLastDayTradeHuifuWalletAccount(startDate + " 00:00:00", endDate + " 23:59:59", PaymentChannel.HUIFU.toString());
        for (HuifuWalletAccountDto account : accountList) {
            int pageNumber = 1;
            Map<String, Object> response;
            try {
                while (true) {
                    Map<String, Object> p = new HashMap<>();
                    p.put("huifuId", account.getWalletAccountNo());
                    p.put("reqSeqId", SequenceTools.getReqSeqId32());
                    p.put("acctDate", startDate.replace("-", ""));
                    p.put("pageNum", pageNumber);
                    p.put("pageSize", 100);
                    HFBusiCode hFBusiCode;
                    try {
                        hFBusiCode = HFBusiCode.CWQUERY;
                        response = V2ApiRequest.api(hFBusiCode, p);
                    } catch (Exception e) {
                        // Unlike the detail task, a transport failure here breaks out of this
                        // account's loop directly instead of throwing to the outer catch; both
                        // move on to the next account.
                        transactionLogService.save("huifuWalletAccountTradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                        log.error(e.getMessage());
                        break;
                    }
                    if ("00000000".equals(RET(response, 1))) {
                        transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        if (StringUtils.isEmpty(response.get("result_count").toString()) || Integer.parseInt(response.get("result_count").toString()) == 0) {
                            break;
                        }
                        ArrayList<Map> recordlist = JSON.parseObject(response.get("acct_log_list").toString(), new TypeReference<ArrayList<Map>>() {
                        });
                        for (Map<String, Object> record : recordlist) {
                            // Each record's balance_amt is written onto the stored line matched by
                            // this account's uniId and the record's hf_seq_id. Records with no
                            // stored line change nothing.
                            huifuWalletAccountDetailDao.updateBalance(account.getUniId(), record.get("hf_seq_id").toString(), record.get("balance_amt").toString());
                        }
                        if (recordlist.size() < 100) {
                            break;
                        }
                        pageNumber++;
                    } else {
                        transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        log.error(RET(response, 2));
                        break;
                    }
                }
            } catch (Exception e) {
                log.error("updateBalance error, walletAccountNo={}", account.getWalletAccountNo(), e);
                continue;
            }
        }
    }

    @Override
    public void payTradeDetailTaskSch() {
        // Loads the day's trades for the Huifu channel as maps with keys uniId, accountNo, hfSeqId
        // and tradeDate, and runs a detail pull for each.
        List<Map<String, String>> list = huifuWalletTradeDao.findHuifuWalletTradeByDay(PaymentChannel.HUIFU.toString());
        for (Map<String, String> map : list) {
            getPayTradeDetailTask(map.get("uniId"), map.get("accountNo"), map.get("hfSeqId"), map.get("tradeDate"));
        }
    }


    /**
     * Builds ledger lines for one balance transfer from Huifu's transfer query. A lock per Huifu
     * serial plus a stored-line check keep repeated pulls from writing twice. Called after each
     * transfer and refund and by the daily schedule.
     */
    @Override
    @Async //设置异步执行
    public void getPayTradeDetailTask(String uniId, String accountNo, String hfSeqId, String tradeDate) {
        String lockId = SCHKEY+hfSeqId;
        RLock lock = redisson.getLock(lockId);
        try{
            // Waits up to 3 seconds for the lock and holds it for at most 10 seconds. Failing to
            // get it returns silently, on the view that another pull of this serial is running.
            boolean getLock = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if(!getLock) return;
            logger.debug(lockId + ":getLock: "+Thread.currentThread().getId());

            HuifuWalletAccountDto aDto = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(accountNo);
            // Any stored line for this serial under the payer's uniId ends the pull before the
            // remote query.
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
                // CrmebException is not the InterruptedException caught below, so it leaves the
                // method. The finally block still releases the lock.
                throw new CrmebException(e.getMessage());
            }

            if("00000000".equals(RET(response, 1))){
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());

                //生成明细
                HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(hfSeqId);
                List<HuifuWalletAccountDetailDto> detailList = Lists.newArrayList();
                HuifuWalletAccountDetailDto detail = new HuifuWalletAccountDetailDto();

                detail.setUniId(huifuWalletTrade.getUniId());
                detail.setWalletAccountNo(accountNo);

                // delay_acct_flag "N" marks the line as real-time; any other value marks it as
                // delayed.
                String splitType = response.get("delay_acct_flag").toString();
                detail.setTradeDate(response.get("org_req_date").toString());//交易日期
                detail.setTradeFlowNo(response.get("org_hf_seq_id").toString());//交易流水号
                detail.setFlowNo(huifuWalletTrade.getBusinessPartnerSeq());//交易序列号
                detail.setAccountsDealType("内部户处理");//账务处理方式
                detail.setAccountsDealDate(response.get("trans_finish_time").toString());//账务处理时间
                detail.setAmount(response.get("ord_amt").toString());//交易金额
                detail.setDirection("出账");//借贷
                String transStat = response.get("trans_stat").toString();
                // trans_stat "S" maps to success text and "F" to failure text. Anything else is
                // recorded as processing.
                transStat = transStat.equals("S")?"成功":(transStat.equals("F")?"失败":"处理中");
                detail.setHandStatus(transStat);//交易状态
                // The line is a reverse trade when the local remark contains the refund word;
                // otherwise it is forward.
                String tradeType = StringUtils.isNotEmpty(huifuWalletTrade.getRemark()) && huifuWalletTrade.getRemark().contains("退款")?
                        "反向交易":"正向交易";
                detail.setTradeType(tradeType);//交易类型
                detail.setCreateDate(DateUtils.formatDate(huifuWalletTrade.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));//交易录入时间
                detail.setServiceType("N".equals(splitType)?"实时":"延时");//交易服务种类
                detail.setAccountIn(huifuWalletTrade.getIncomeAccountNo());
                detail.setAccountOut(response.get("out_huifu_id").toString());
                detail.setMemo(response.get("remark").toString());
                detail.setPayChannel(aDto.getPayChannel());

                HuifuWalletAccountDto accountIn = null;
                HuifuWalletAccountDto accountOut = null;
                // A blank account number gets the name text "无". A known account gets its company
                // name, or "无" when that name is blank.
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
                // With both sides known, two lines are written: an outgoing one under the trade's
                // uniId and an incoming copy under the payee's uniId. Each is checked against
                // stored rows for its own uniId, so A paying B gives A an outgoing line and B an
                // incoming one.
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
                    // When only the payer is known, only the outgoing line is written.
                    if(count == 0) detailList.add(detail);

                }else if (accountIn!=null && accountOut == null){
                    //仅生成入账明细
                    detail.setDirection("入账");
                    // When only the payee is known, the single line is flipped to incoming but
                    // stays under the trade's uniId.
                    int count = huifuWalletAccountDetailDao.checkFlowNo(detail.getTradeFlowNo(),detail.getUniId());
                    if(count == 0) detailList.add(detail);
                }

                if(detailList.size()>0){
                    // Nothing is inserted when every candidate line already exists.
                    huifuWalletAccountDetailDao.insertBatch(detailList);
                }
            }else{
                transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                logger.error(RET(response, 2));
            }

        } catch (InterruptedException e) {
            logger.error("huifuWalletRechargeCallback error",e);
        }finally {
            // Unlocks only if this thread still holds the lock. After the 10-second lease it may
            // have expired, and unlocking then would fail.
            if(lock.isHeldByCurrentThread()){
                logger.debug(lockId + ":unLock: "+Thread.currentThread().getId());
                lock.unlock();
            }
        }
    }

    /**
     * Writes ledger lines for the split parts of one trade from Huifu's split-trade query. ordType
     * 1 queries the consume side and any other value the refund side. Every failure, including
     * lookups and parsing, is rethrown as CrmebWalletException with the original message.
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
                // An empty or zero total_size means the trade has no split parts, and nothing is
                // written.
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
                    // A consume part is an outgoing forward line, and anything else an incoming
                    // reverse line. Status is always success because the query returns completed
                    // parts.
                    detail.setDirection("consume".equals(direction)?"出账":"入账");//借贷
                    detail.setHandStatus("成功");//交易状态
                    detail.setTradeType("consume".equals(direction)?"正向交易":"反向交易");//交易类型
                    detail.setCreateDate(DateUtils.formatDate(huifuWalletTrade.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));//交易录入时间
                    // split_type "realTime" marks the line real-time; any other value marks it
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

                    // Each part is checked against stored rows by its own hf_seq_id and the
                    // trade's uniId, so a second pull of the same trade adds nothing.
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
     * Maps one account-log record to a ledger line for the detail task. Debit type "D" is outgoing
     * and anything else incoming, and status is always success. The caller adds uniId, account
     * number and channel.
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
     * Starts a web recharge for a wallet and returns the form URL to send the payer to. A pending
     * trade row is stored first, and huifuWalletRechargeCallback later settles it by hf_seq_id.
     */
    @Override
    public String getWalletRechargeToken(HuifuWalletAccountDto huifuWalletAccountDto) throws CrmebWalletException {
        if(StringUtils.isEmpty(huifuWalletAccountDto.getUniId())) throw new CrmebWalletException("ID不能为空");
        if(StringUtil.isEmpty(huifuWalletAccountDto.getWalletAccountNo())) throw new CrmebWalletException("企业钱包账户号不能为空");
        if(huifuWalletAccountDto.getAmount()==null) throw new CrmebWalletException("金额不能为空");
        // compareTo(...) < 1 rejects amounts equal to or below RECHARGE_HANDLING_FEE_MIN, so the
        // amount must be strictly above the fee.
        if(huifuWalletAccountDto.getAmount().compareTo(new BigDecimal(HFProfileConstants.RECHARGE_HANDLING_FEE_MIN))<1){
            throw new CrmebWalletException("金额必须大于8.00元");
        }
        //设置充值手续费
        BigDecimal fzAmt = new BigDecimal(HFProfileConstants.RECHARGE_HANDLING_FEE_MIN);
        // Found by wallet number rather than uniId; its uniId and number are stored on the pending
        // trade.
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(huifuWalletAccountDto.getWalletAccountNo());
        Map<String,Object> p = new HashMap<>();
        p.put("acctId",huifuWalletAccountDto.getWalletAccountNo());
        p.put("reqSeqId",SequenceTools.getReqSeqId32());
        p.put("transAmt",decimalFormat.get().format(huifuWalletAccountDto.getAmount()));
        p.put("divAmt",decimalFormat.get().format(huifuWalletAccountDto.getAmount().subtract(fzAmt)));//分账金额
        p.put("bankId","");
        p.put("goodsDesc","账户余额充值");//充值
        p.put("orderType","P");
        p.put("frontUrl", systemConfigService.getValueByKey("front_pay_callback_url") + "/payWallet/success");//返回前端成功界面
        // Huifu posts the result to this config-based URL, which reaches
        // huifuWalletRechargeCallback.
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
            huifuWalletTrade.setRemark("账户余额充值（手续费"+decimalFormat.get().format(fzAmt)+"元）");
            huifuWalletTrade.setErrorMsg(RET(response,2));
            huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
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


    /**
     * 企业钱包充值，异步回调
     * @param dto
     * @return
     */
    @Override
    public String huifuWalletRechargeCallback(HuifuRequestDataDto dto) {
        // Handles Huifu's recharge notice: logs it, checks resp_code and the RSA signature, then
        // under a lock per req_seq_id updates the pending trade. It returns "RECV_ORD_ID_" plus
        // req_seq_id to acknowledge and an empty string otherwise.
        transactionLogService.save("huifuWalletRechargeCallback","1",JSON.toJSONString(dto),"ok",PaymentChannel.HUIFU.toString());
        // A non-success code returns empty before the signature check or any parsing.
        if (!"00000000".equals(dto.getResp_code())) {
            return "";
        }
        // The data string is checked against sign with the configured RSA public key before any of
        // its fields is read.
        if (!RsaUtils.verify(dto.getData(),OppsMerchantConfig.getRsaPublicKey(),dto.getSign())) {  //验签
            logger.info("企业钱包充值回调，异步回调开始，fail=验签失败");
            return "";
        }
        Map<String, Object> response = JSON.parseObject(dto.getData(), Map.class);
        String status = Constants.tradeStatus(response.get("trans_stat").toString());
        String reqSeqId = response.get("req_seq_id").toString();
        String lockId = TRANSFERKEY + reqSeqId;
        RLock lock = redisson.getLock(lockId);
        try {
            boolean flag = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if (!flag) {
                return "";
            }
            logger.debug(lockId+":getLock: "+Thread.currentThread().getId());
            // The trade is matched by hf_seq_id from getWalletRechargeToken's row. An unknown
            // serial returns empty and writes nothing.
            HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(response.get("hf_seq_id").toString());
            if (huifuWalletTrade == null) {
                return "";
            }
            // A notice whose mapped status equals the stored one is a repeat. It is acknowledged
            // without another write, which keeps repeated notices idempotent.
            if (status.equals(huifuWalletTrade.getTradeStatus())) {
                return "RECV_ORD_ID_"+reqSeqId;
            }
            Boolean execute = transactionTemplate.execute(e -> {
                // The finish time is trans_date followed directly by trans_time, with no
                // separator.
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
            // Acknowledgement format: "RECV_ORD_ID_" followed by the request sequence id, for
            // example "RECV_ORD_ID_R1" for id "R1".
            return "RECV_ORD_ID_"+reqSeqId;
        } catch (InterruptedException e) {
            logger.error("huifuWalletRechargeCallback error", e);
            return "";
        }finally {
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
        // Handles Huifu's withdrawal notice, whose body is URL-encoded form data. It follows the
        // recharge callback's steps, but here the signature covers resp_data and the trade serial
        // is read from inside resp_data.
        Map<String, Object> response  = pathToJson(messageBody);
        logger.info("企业钱包提现回调，异步回调开始，参数，response={}",response.toString());
        transactionLogService.save("huifuWalletExtractCallback","1",response.toString(),"ok",PaymentChannel.HUIFU.toString());
        // Unlike the recharge callback, a non-success code returns "ok" rather than an empty
        // string.
        if (!"00000000".equals(response.get("resp_code").toString())) {
            return "ok";
        }
        String sign = response.get("sign").toString();
        // The signature is checked over the raw resp_data text before that text is parsed.
        if (!RsaUtils.verify(response.get("resp_data").toString(),OppsMerchantConfig.getRsaPublicKey(),sign)) {
            logger.info("企业钱包提现回调，异步回调开始，fail=验签失败");
            return "";
        }
        JSONObject dataObj = JSON.parseObject(response.get("resp_data").toString());
        String reqSeqId = dataObj.getString("req_seq_id");
        String lockId = TRANSFERKEY + reqSeqId;
        RLock lock = redisson.getLock(lockId);
        try {
            boolean flag = lock.tryLock(3, 10, TimeUnit.SECONDS);
            if (!flag) {
                return "";
            }
            logger.debug(lockId+":getLock: "+Thread.currentThread().getId());
            HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(dataObj.get("hf_seq_id").toString());
            if (huifuWalletTrade == null) {
                return "";
            }
            // Only a stored status of "1" counts as already settled. Any other stored status is
            // overwritten by each notice, so a later notice can move a row out of a non-final
            // state.
            if ("1".equals(huifuWalletTrade.getTradeStatus())) {
                logger.info("企业钱包提现回调，异步回调开始，succ1={}",reqSeqId);
                return "RECV_ORD_ID_"+reqSeqId;
            }
            Boolean execute = transactionTemplate.execute(e -> {
                huifuWalletTrade.setTransFinishTime(dataObj.get("req_date").toString());
                // The error text comes from the outer form's resp_desc, not from resp_data.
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
        // Pairs are split on '&', then on the first '=', and only then decoded, so an encoded '&'
        // or '=' stays inside its value. A pair with no value maps to an empty string. A repeated
        // key throws IllegalStateException. Example: "a=1&b=&c&d=x%3D%26" gives {a=1, b=, c=, d=x=&},
        // in input order.
        Map<String, Object> collect = Arrays.stream(urlData.split("&"))
                .map(str -> str.split("=", 2))
                .collect(Collectors.toMap(x -> URLDecoder.decode(x[0], StandardCharsets.UTF_8),
                        x -> x.length == 2? URLDecoder.decode(x[1], StandardCharsets.UTF_8): "", (u,v) -> {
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
        // Needs the local id; the DAO result is returned as is, so an unknown id yields null.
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
        // Only businessCode is required; the other fields on the argument act as filters in the
        // DAO query.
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
        // Requests a withdrawal to the bound card and stores an accepted trade row with type "02".
        // Phone, SMS code and available balance are checked first. The final status arrives later
        // through huifuWalletExtractCallback.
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
        // Type D0 needs more than 0.01, so 0.01 is rejected and 0.02 accepted. Other types need
        // more than 0, so 0 is rejected and 0.01 accepted.
        if ("D0".equals(huifuWalletAccountDto.getIntoAcctDateType())) {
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
        // The given phone must equal the account's stored contact phone, so a code sent to another
        // number is rejected before it is spent.
        if (!huifuWalletAccountDto.getContactPhone().equals(account.getContactPhone())) {
            throw new CrmebWalletException("手机号与企业钱包账户不一致");
        }
        // Spends the code stored for the account's own phone; the code works once.
        checkValidateCode(account.getContactPhone(),huifuWalletAccountDto.getActiveCode());//校验验证码
        // Remote balance minus the locally frozen sum, so money held by freezes cannot be
        // withdrawn.
        Map<String, String> map = getHuifuWalletAccountAmount(account);
        if(map==null|| null == map.get("availableAmount")){
            throw new CrmebWalletException("未读取到账户余额相关信息");
        }
        BigDecimal availableAmount = new BigDecimal(String.valueOf(map.get("availableAmount")));//可用余额
        // An amount equal to the available balance is allowed; only a larger one fails.
        if(availableAmount.compareTo(huifuWalletAccountDto.getAmount()) < 0){
            throw new CrmebWalletException("提现金额不能大于可用余额");
        }

        /**************************************提现****************************************/
        String cashAmt = decimalFormat.get().format(huifuWalletAccountDto.getAmount());
        // cashAmt is the two-decimal text of the amount, for example 100 becomes "100.00". The
        // same text is sent and stored as the trade amount.
        Map<String, Object> p = new HashMap<>();
        p.put("huifuId", account.getWalletAccountNo());
        p.put("reqSeqId", SequenceTools.getReqSeqId32());//请求流水号
        p.put("cashAmt", cashAmt);
        p.put("intoAcctDateType", huifuWalletAccountDto.getIntoAcctDateType());//账期类型
        p.put("tokenNo", account.getTokenNo());//Token码
        p.put("notifyUrl", systemConfigService.getValueByKey("hf_api_url")+"/api/front/wallet/huifuWalletExtractCallback");//异步通知地址

        HFBusiCode hFBusiCode = HFBusiCode.ENCHASHMENT;
        Map<String, Object> response;
        try {
            response = V2ApiRequest.api(hFBusiCode, p);
        } catch (Exception e) {
            transactionLogService.save("huifuWalletAccountExtract","0", JSONObject.toJSONString(p),e.getMessage(),PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(e.getMessage());
        }
        // Success here means Huifu accepted the request. The stored status comes from trans_stat
        // and is settled later by the callback.
        if("00000000".equals(RET(response,1))){ //交易已受理
            Boolean execute = transactionTemplate.execute(e -> {
                transactionLogService.save(hFBusiCode.toString(),"1",JSONObject.toJSONString(p),JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
                HuifuWalletTrade walletTrade = new HuifuWalletTrade();
                walletTrade.setReqSeqId(response.get("req_seq_id").toString());
                walletTrade.setHfSeqId(response.get("hf_seq_id").toString());
                walletTrade.setCreateTime(date);
                walletTrade.setUpdateTime(new Date());
                walletTrade.setUniId(account.getUniId());
                walletTrade.setExpendAccountNo(account.getWalletAccountNo());
                walletTrade.setTransFinishTime(response.get("req_date").toString());
                walletTrade.setAmount(new BigDecimal(cashAmt));
                walletTrade.setGoodDesc("余额-"+cashAmt+"元");  //交易对象描述
                // Only D0 withdrawals record the CASH_HANDLING_FEE text in the remark; other types
                // record "0.00元".
                String sxf = "D0".equals(huifuWalletAccountDto.getIntoAcctDateType()) ? HFProfileConstants.CASH_HANDLING_FEE : "0.00元";
                walletTrade.setRemark("账户余额提现（手续费"+sxf+"）");
                walletTrade.setErrorMsg(RET(response,2));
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
        // Freeze is type "04", which adds to the stored frozen sums.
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
        // Thaw is type "05", which subtracts from the stored frozen sums.
        walletTransferDto.setTradeType("05");
        return huifuWalletAccountLock(walletTransferDto);
    }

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
        // Local freeze or thaw with no Huifu call: it shifts stored frozen sums and writes
        // status-"1" trade rows, one for the full amount and one for the platform part when that
        // part is positive. Amount, code and serial are checked first because the duplicate keys
        // are built from them.
        if (StringUtil.isEmpty(dto.getAmount())) throw new CrmebWalletException("订单金额不能为空");
        if (StringUtil.isEmpty(dto.getBusinessCode())) throw new CrmebWalletException("业务编码不能为空");
        if (StringUtil.isEmpty(dto.getBusinessPartnerSeq()))
            throw new CrmebWalletException("业务交易流水号不能为空");

        String orderNo;
        String orderPlatClearNo;
        //解冻：流水号以平台订单号为前缀
        if ("05".equals(dto.getTradeType())) {
            // Thaw keys: orderNo is platOrderNo + "Y" + serial and the clear key is platOrderNo +
            // "-P" + priority + "Y" + serial. With plat order "P100", serial "S1" and priority 1
            // they are "P100YS1" and "P100-P1YS1".
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            // 非订单的冻结（如业绩报表直接转账）以流水号本身为前缀
            String platOrderNo = order == null ? dto.getBusinessPartnerSeq() : order.getPlatOrderNo();
            orderNo = platOrderNo + "Y" + dto.getBusinessPartnerSeq();
            orderPlatClearNo = platOrderNo + "-P" + dto.getSellFeePriority() + "Y" + dto.getBusinessPartnerSeq();
            // A matching row for this key and type returns an empty string instead of throwing, so
            // a repeated call looks like a no-op success.
            int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(orderNo, dto.getTradeType());
            if (countTrade > 0) {
                logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq=" + dto.getBusinessPartnerSeq());
                return "";
            }

            //校验剩余可解冻额度
            int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(platOrderNo, dto.getAmount(), "-P");
            // A result of 0 rejects the thaw; as the message says, it means the amount exceeds
            // what is still thawable for the plat order under keys with "-P".
            if (isThaw == 0)
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq=" + dto.getBusinessPartnerSeq());
        } else {
            // Freeze keys: orderNo is the serial itself and the clear key adds "-P" plus priority,
            // so serial "S1" with priority 0 gives "S1" and "S1-P0".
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
        // False means this key was already submitted. Unlike the database check above, it throws.
        if (!redisRepetition) throw new CrmebWalletException("交易已提交，请勿重复操作");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:3");

        if (StringUtil.isEmpty(dto.getGoodsName())) throw new CrmebWalletException("订单商品名称不能为空");
        if (StringUtil.isEmpty(dto.getGoodsNumber())) throw new CrmebWalletException("订单商品数量不能为空");
        if (StringUtil.isEmpty(dto.getGoodsUnit())) throw new CrmebWalletException("订单商品单位不能为空");

        //验证码
        if (StringUtil.isEmpty(dto.getNeedActiveCode())) throw new CrmebWalletException("是否需要验证码不能为空");
        // The SMS code is required and spent only when needActiveCode is "1".
        if ("1".equals(dto.getNeedActiveCode())) {
            if (StringUtil.isEmpty(dto.getContactPhone())) throw new CrmebWalletException("手机号不能为空");
            if (StringUtil.isEmpty(dto.getActiveCode())) throw new CrmebWalletException("短信验证码不能为空");
            this.checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }

        HuifuWalletAccountDto inAccount;
        HuifuWalletAccountDto platAccount;
        String frozenAmount;
        // Priority 0: frozenAmount is the given platAmount, platAmount becomes amount minus it,
        // the main row goes to the fixed wallet number and the second to inId. Amount 100 and plat
        // 5 give frozen "5.00" and a second row of "95". Priority 1 gives frozen "95.00" on inId
        // and a second row of 5 on the fixed wallet.
        if (dto.getSellFeePriority() == 0) {
            frozenAmount = decimalFormat.get().format(new BigDecimal(dto.getPlatAmount()));
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            frozenAmount = decimalFormat.get().format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));

            inAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount = this.huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        // && binds tighter than ||, so this throws when the main account is missing, or when the
        // second account is missing while the second amount is positive. A zero second amount
        // needs no second account.
        if (inAccount == null || platAccount == null && Double.parseDouble(dto.getPlatAmount()) > 0) throw new CrmebWalletException("商户数据异常，请联系管理员");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:4");
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.frozenAmount:" + frozenAmount);

        HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
        // The frozen-sum change and the inserts share one transaction callback. Freeze passes
        // +frozenAmount, thaw passes the negated amount, and other types pass zero, which makes no
        // change.
        Boolean execute = transactionTemplate.execute(e -> {
            this.syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(dto.getTradeType()) ?
                    new BigDecimal(frozenAmount) : "05".equals(dto.getTradeType()) ?
                    new BigDecimal("-" + frozenAmount) : BigDecimal.ZERO);
            logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:5");
            // 记录冻结金额交易记录
            huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
            // Stores orderNo as the serial, the same key the duplicate count above looks up next
            // time.
            huifuWalletTrade.setBusinessPartnerSeq(orderNo);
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
            // Status is "1" straight away because no remote call has to settle this row.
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
                pTrade.setRemark("订单【" + orderPlatClearNo + "】支付平台服务费：" + dto.getPlatAmount() + "元" + ("05".equals(dto.getTradeType()) ? " 确认" : ""));
                pTrade.setBusinessPartnerSeq(orderPlatClearNo);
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
        // Returns the main row's request id. Duplicate calls return an empty string instead.
        return huifuWalletTrade.getReqSeqId();
    }


    @Override
    public String platHuifuWalletAccountLock(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Freeze or thaw of the platform part only, with no Huifu call. It writes one status-"1"
        // row for the second account when that amount is positive and returns its request id, or
        // an empty string when there is nothing to do.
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
        // Thaw key: platOrderNo + "-P" + priority + "Y" + serial, for example "P100-P1YS1". The
        // thawable limit is checked on the part before "Y".
        if("05".equals(dto.getTradeType())){
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            String platOrderNo = order.getPlatOrderNo();
            String thawBusinessPartnerSeq = platOrderNo + "-"+"P"+dto.getSellFeePriority();
            businessPartnerSeq = thawBusinessPartnerSeq + "Y"+dto.getBusinessPartnerSeq();
            countTrade =  huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq,dto.getTradeType());
            if(countTrade>0){
                logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq="+businessPartnerSeq);
                return "";
            }
            int isThaw=huifuWalletTradeDao.calculateTheThawingAmounByReq(thawBusinessPartnerSeq,dto.getAmount(),"");
            if(isThaw==0){
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq="+businessPartnerSeq);
            }
        }else{
            // Freeze key: serial + "-P" + priority. This is the same key huifuWalletAccountLock
            // writes for its second row on a freeze, so after that call this method finds a match
            // and returns an empty string.
            businessPartnerSeq=dto.getBusinessPartnerSeq() + "-"+"P"+dto.getSellFeePriority();
            countTrade =  huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq,dto.getTradeType());
            if(countTrade>0){
                logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.交易已完成，请勿重复操作，BusinessPartnerSeq="+businessPartnerSeq);
                return "";
            }
        }
        boolean redisRepetition = redisUtil.getRedisRepetition(businessPartnerSeq);
        if(redisRepetition==false){
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.步骤:3");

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
        // Same account split as huifuWalletAccountLock. Here frozenAmount is only logged, and the
        // row amount is the adjusted platAmount.
        if(dto.getSellFeePriority()==0){
            frozenAmount=decimalFormat.get().format(new BigDecimal(dto.getPlatAmount()));
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString()) ;
            inAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        }else{
            frozenAmount=decimalFormat.get().format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if(inAccount==null || platAccount==null && Double.parseDouble(dto.getPlatAmount())>0){
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        logger.info("=======> (平台分账业务)企业账户金额冻结/解冻.platHuifuWalletAccountLock.frozenAmount:"+ frozenAmount);
        // A zero or negative platform part writes nothing and returns an empty string.
        if(Double.parseDouble(dto.getPlatAmount())>0){ //平台服务费不为0
            String finalBusinessPartnerSeq = businessPartnerSeq;
            HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
            Boolean execute = transactionTemplate.execute(e -> {
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                huifuWalletTrade.setBusinessPartnerSeq(finalBusinessPartnerSeq);
                huifuWalletTrade.setCreateTime(DateUtil.date());
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName() + "×" + dto.getGoodsNumber()+dto.getGoodsUnit());
                huifuWalletTrade.setTransFinishTime(DateUtils.getDateTime());
                huifuWalletTrade.setTradeType(dto.getTradeType());
                huifuWalletTrade.setTradeStatus("1");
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

    /**
     * Checks an enterprise's remote balance and stored frozen sum and returns what the frozen sum
     * would become; it writes nothing. Type 04 adds the amount, 05 subtracts it, 03 only checks
     * the available balance, and other types return the current frozen sum.
     */
    @Override
    public BigDecimal extractedLock(String uniId, String tradeType, String amount) throws CrmebWalletException {
        BigDecimal frozenAmount ;
        BigDecimal availableAmount ;
        BigDecimal updAmount = new BigDecimal(amount);
        // The account lookup comes first, so a missing wallet reports "not opened" before any
        // remote call.
        HuifuWalletAccountDto account = huifuWalletAccountDao.getHuifuWalletAccountByUniId(uniId,
                PaymentChannel.HUIFU.toString());
        if(account==null){
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        Map<String, String> map = getHuifuWalletAccountAmount(account);
        if(map!=null && map.get("availableAmount")!=null ){
            frozenAmount = new BigDecimal(String.valueOf(map.get("frozenAmount")));
            availableAmount = new BigDecimal(String.valueOf(map.get("availableAmount")));
            if("04".equals(tradeType)){ //冻结金额增加
                frozenAmount = frozenAmount.add(updAmount);
            }else if("05".equals(tradeType)){ //冻结金额减少
                // A thaw larger than the stored frozen sum throws: frozen 20 with a thaw of 30
                // fails, and 20 exactly leaves 0.
                if(frozenAmount.compareTo(updAmount)<0){
                    throw new CrmebWalletException("金额划拨不对等，请联系管理员");
                }
                frozenAmount = frozenAmount.subtract(updAmount);
            }else if("03".equals(tradeType)){ // 校验可用余额
                // Type 03 is a balance check only: available 50 with an amount of 60 throws, and
                // the frozen sum is returned unchanged.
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
        // Forces type "05", so the transfer below skips the payer balance check and the payee
        // freeze.
        dto.setTradeType("05");
        return huifuWalletAccountTransfer(dto);
    }

    /**
     * 转账支付（交易类型03）
     * @param dto
     */
    @Override
    public String pay(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Forces type "03": the transfer moves money without a payer balance check and without
        // freezing anything on the payee.
        dto.setTradeType("03");
        return huifuWalletAccountTransfer(dto);
    }


    /**
     * 线下支付-平台分账转账
     * @param dto
     */
    @Override
    public void offlinePayPlatTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // For offline payments, moves only the second leg: the split amount from the main account
        // to the second account, asynchronously, after a synchronous balance check on the paying
        // side. No Huifu call for the full order amount is made here.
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
        // A blank trade type defaults to "04", which makes transferToPlat freeze the moved amount
        // on the receiver.
        String tradeType=StringUtils.isEmpty(dto.getTradeType())?"04":dto.getTradeType();
        HuifuWalletAccountDto inAccount ;
        HuifuWalletAccountDto platAccount ;
        if(dto.getSellFeePriority()==0){
            // Priority 0 replaces platAmount with amount minus platAmount, so amount 100 with plat
            // 5 moves 95 from the fixed wallet to inId's wallet.
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString()) ;
            inAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        }else{
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount=huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        if(inAccount==null || platAccount==null && Double.parseDouble(dto.getPlatAmount())>0){
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        //执行汇付转账
        if(Double.parseDouble(dto.getPlatAmount())>0){ //平台服务费不为0
            logger.info(">>>>>>>>> 企业转账接口offlinePayPlatTransfer：接口请求7");
            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            BeanUtils.copyProperties(dto, dtoP);
            dtoP.setAmount(dto.getPlatAmount());
            // The leg runs from the main account to the second one. For priority 1 that is from
            // inId's wallet to the fixed wallet for the given platAmount.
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

    /**
     * 企业转账接口
     */
    @Override
    public String huifuWalletAccountTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Moves the full order amount from outId's wallet to the main account through YEPAY,
        // stores the trade, and for type 04 freezes part of it on the receiver. It then queues the
        // split leg when positive and pulls ledger lines. It returns Huifu's request sequence id.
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
        // The Redis repeat check comes before the database check, so a resubmission in flight is
        // rejected before the first one has stored its row.
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!redisRepetition) {
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
        //标识记录锁定需要
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "04" : dto.getTradeType();
        // A stored row for this serial and type means the trade already completed, which throws.
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), tradeType);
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
        if ("1".equals(dto.getNeedActiveCode())) {
            if (StringUtil.isEmpty(dto.getContactPhone())) {
                throw new CrmebWalletException("手机号不能为空");
            }
            if (StringUtil.isEmpty(dto.getActiveCode())) {
                throw new CrmebWalletException("短信验证码不能为空");
            }
            checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
        }
        //业务类型04锁定专用
        if ("04".equals(tradeType)) {
            // Only type 04 checks that the payer's available balance covers the full amount before
            // the transfer.
            extractedLock(dto.getOutId(), "03", dto.getAmount());
        }
        //判断查询余额的账户号
        String objId = dto.getInId();
        if ("03".equals(tradeType)) {
            objId = dto.getOutId();
        }
        Map<String, Object> response = null;
        Map<String, Object> params = new HashMap<>();
        // The payer is always outId's wallet, whichever priority decides the receiving side.
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
        if (null == outAccount) {
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        HuifuWalletAccountDto inAccount;
        HuifuWalletAccountDto platAccount;
        String lockAmount;
        // Unboxing is safe here because a null priority was rejected above.
        if (dto.getSellFeePriority() == 0) {
            lockAmount = dto.getPlatAmount();
            // Order matters: lockAmount keeps the original platAmount before the DTO is
            // overwritten, and the second leg below reads the new value. Example: amount 100.00,
            // platAmount 5.00 gives lockAmount "5.00" and a second leg of 95.00.
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            lockAmount = decimalFormat.get().format(new BigDecimal(dto.getAmount())
                    .subtract(new BigDecimal(dto.getPlatAmount())));
            inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        // Same precedence as elsewhere: a missing receiver always fails, and a missing second
        // account fails only when the split amount is positive.
        if (null == inAccount || null == platAccount && Double.parseDouble(dto.getPlatAmount()) > 0) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",冻结金额：" + lockAmount);
        //设置基础参数
        params.put("outHuifuId", outAccount.getWalletAccountNo());
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        // ordAmt and inAmount are both the full amount to one receiver, with isPlatAcct "0" and
        // platAmount "0.00", so this call splits nothing; the split is a separate transfer
        // afterwards.
        params.put("ordAmt", dto.getAmount());
        params.put("isPlatAcct", "0");
        params.put("platAmount", "0.00");
        params.put("inAmount", dto.getAmount());
        params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        params.put("comment", dto.getComment());
        params.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
        logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：参数设置完成");
        BigDecimal useAmount;
        // contains matches any substring of "0304", so "03" and "04" take the positive amount, and
        // so would "30" or "4". "05" takes the negated amount.
        if ("0304".contains(tradeType)) {
            useAmount = new BigDecimal(dto.getAmount());
        } else if ("05".equals(tradeType)) {
            useAmount = new BigDecimal("-" + dto.getAmount());
        } else {
            useAmount = BigDecimal.ZERO;
        }
        // Queries the payer's and then the receiver's remote balance through the synchronized
        // findBalance. Each query is logged as its own balance-query call.
        decimalFormat.get().format(findBalance(outAccount.getWalletAccountNo())
                .subtract(useAmount));
        decimalFormat.get().format(findBalance(inAccount.getWalletAccountNo())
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
        // On success the trade row stores the serial, so the duplicate count above matches it from
        // now on.
        if ("00000000".equals(RET(response, 1))) {
            Boolean execute;
            Map<String, Object> finalResponse = response;
            execute = transactionTemplate.execute(status -> {
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(finalResponse), PaymentChannel.HUIFU.toString());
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
                huifuWalletTrade.setTradeType(tradeType);
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(finalResponse.get("trans_stat").toString()));
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                if ("04".equals(tradeType)) {
                    // Reached only when tradeType is 04, given or defaulted, so it passes
                    // lockAmount. A 05 value cannot reach this branch.
                    syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(tradeType) ? new BigDecimal(lockAmount) :
                            "05".equals(tradeType) ? new BigDecimal("-" + lockAmount) : BigDecimal.ZERO);
                }
                return true;

            });
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求5");
            if (!execute) {
                throw new CrmebWalletException("企业钱包-交易支付-操作失败");
            }
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求6");
            // A positive split queues the second leg. Priority 1, amount 100, plat 5: 100 goes to
            // inId's wallet, then 5 from it to the fixed wallet. Priority 0: 100 goes to the fixed
            // wallet, then 95 from it to inId's wallet. The serial gets "-P" plus priority, for
            // example "S1-P1".
            if (Double.parseDouble(dto.getPlatAmount()) > 0) {
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求7");
                HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
                BeanUtils.copyProperties(dto, dtoP);
                dtoP.setAmount(dto.getPlatAmount());
                dtoP.setOutId(inAccount.getUniId());
                dtoP.setInId(platAccount.getUniId());
                String comment = dto.getSellFeePriority() == 0 ? "订单【" + dtoP.getBusinessPartnerSeq() + "】支付商品费：" + dto.getPlatAmount() + "元"
                        : "订单【" + dtoP.getBusinessPartnerSeq() + "】支付平台服务费：" + dto.getPlatAmount() + "元";
                dtoP.setComment(comment);
                dtoP.setBusinessPartnerSeq(dtoP.getBusinessPartnerSeq() + "-P" + dto.getSellFeePriority());
                dtoP.setTradeType(tradeType);
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求8");
                syncTransferToPlat(dtoP);
                logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：接口请求9");
            }
            // trans_finish_time is parsed and reformatted as yyyyMMdd because the transfer-detail
            // query takes the original request date in that form.
            String trans_finish_time = DateUtil.format(DateUtil.parse(finalResponse.get("trans_finish_time").toString()), "yyyyMMdd");
            getPayTradeDetailTask(outAccount.getUniId(), outAccount.getWalletAccountNo(), finalResponse.get("hf_seq_id").toString(), trans_finish_time);
            logger.info("===>huifuWalletAccountTransfer.本次转账耗时：" + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
            logger.info(">>>>>>>>> 企业转账接口huifuWalletAccountTransfer：" + dto.getBusinessPartnerSeq() + ",支付确认：succ");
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



    /**
     * 二级分账业务
     */
    @Override
    public Boolean transferToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException {

        // The second leg behind syncTransferToPlat. Most failures return false instead of
        // throwing, so the wrapper can queue a replay. A blank payChannel passes this check, and
        // only a different channel returns false.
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

        // A Redis repeat returns false, which the async wrapper turns into a residual task.
        boolean repetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!repetition) {
            return false;
        }

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：1");

        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "04" : dto.getTradeType();

        // A stored row for this serial and type returns true, so a replay after an earlier success
        // reports done without moving money again.
        int sumCount = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), tradeType);

        if (sumCount > 0) {
            return true;
        }

        // These three fields throw instead of returning false. The wrapper's catch queues those
        // cases as well.
        if (StringUtil.isEmpty(dto.getGoodsName())) {
            throw new CrmebWalletException("订单商品名称不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsNumber())) {
            throw new CrmebWalletException("订单商品数量不能为空");
        }

        if (StringUtil.isEmpty(dto.getGoodsUnit())) {
            throw new CrmebWalletException("订单商品单位不能为空");
        }

        logger.info(">>>>>>>>> 二级分账业务transferToPlat：2");

        // The payer's available balance must cover the leg, or extractedLock throws before any
        // remote call.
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
        // ordAmt is sent as given while inAmount is formatted to two decimals, so "5" goes out as
        // ordAmt "5" and inAmount "5.00".
        params.put("inAmount", decimalFormat.get().format(new BigDecimal(dto.getAmount())));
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
                huifuWalletTrade.setTradeType(tradeType);
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(finalRspJsonObject.get("trans_stat").toString()));    // 订单状态
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());

                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);

                // Only type 04 freezes the received amount on the receiver's stored frozen sum.
                if ("04".equals(tradeType)) {
                    // 更新收款方冻结金额
                    syncUpdateSumFrozenAmount(inHuifuWalletAccount.getUniId(), "04".equals(tradeType) ? new BigDecimal(dto.getAmount()) : "05".equals(tradeType) ? new BigDecimal("-" + dto.getAmount()) : BigDecimal.ZERO);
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

        // The "T" suffix marks the DTO serial as a refund serial. The queued leg below uses the
        // original serial plus "-PT" instead.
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

        // A blank trade type defaults to "05", so refundToPlat thaws the moved amount on its
        // payer.
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();

        HuifuWalletAccountDto outHuifuWalletAccount;
        HuifuWalletAccountDto inHuifuWalletAccount;
        // Priority 0: platAmount becomes amount minus platAmount, the out side is the fixed wallet
        // and the in side is inId's wallet. Priority 1 swaps the sides and keeps platAmount.
        if (dto.getSellFeePriority().intValue() == 0) {
            dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
            outHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            inHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        } else {
            outHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            inHuifuWalletAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
        }
        // Same precedence rule: a missing out side always fails, and a missing in side fails only
        // when the refund leg is positive.
        if (outHuifuWalletAccount == null || inHuifuWalletAccount == null && Double.parseDouble(dto.getPlatAmount()) > 0) {
            throw new CrmebWalletException("企业未开通钱包功能");
        }

        if (Double.parseDouble(dto.getPlatAmount()) > 0) {   // 大于0才退
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求7");

            HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
            BeanUtils.copyProperties(dto, dtoP);

            dtoP.setAmount(dto.getPlatAmount());
            // The leg reverses the payment's split: it leaves the in side and reaches the out
            // side. For priority 1 that is from the fixed wallet to inId's wallet.
            dtoP.setOutId(inHuifuWalletAccount.getUniId());
            dtoP.setInId(outHuifuWalletAccount.getUniId());
            dtoP.setComment("订单【" + dtoP.getBusinessPartnerSeq() + "】支付平台服务费退款：" + dto.getPlatAmount() + "元");
            // Serial is the original serial plus "-PT". refundToPlat strips that suffix when no
            // order matches, to recover the plat order number.
            dtoP.setBusinessPartnerSeq(oldOrder + "-PT");
            dtoP.setTradeType(tradeType);

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求8");

            syncRefundToPlat(dtoP);

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求9");
        }
    }

    /**
     * Refund for type 05 only: moves the full amount from the refunding side back to outId's
     * wallet, thaws the locked part on the refunding side, queues the reverse split leg, and pulls
     * ledger lines. Any other trade type throws.
     */
    @Override
    public String huifuWalletAccountRefund(HuifuWalletTransferDto dto) throws CrmebWalletException {

        Date date = new Date();
        logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + dto.getBusinessPartnerSeq() + ",开始");
        logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund.param：" + JSONObject.toJSONString(dto));
        long startTime = System.currentTimeMillis();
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
        String businessPartnerSeq = dto.getBusinessPartnerSeq();
        /** 仅支持解冻操作*/
        if ("05".equals(dto.getTradeType())) {
            // The order must exist. The refund key is platOrderNo + "T" + serial, so plat "P100"
            // and serial "S1" give "P100TS1".
            Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
            businessPartnerSeq = order.getPlatOrderNo() + "T" + dto.getBusinessPartnerSeq();
            /** 解冻金额 超过冻结金额错误校验*/
            int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(order.getPlatOrderNo(), dto.getAmount(),"-P");
            if (isThaw == 0){
                throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq="+businessPartnerSeq);
            }
            boolean redisRepetition = redisUtil.getRedisRepetition(businessPartnerSeq);
            /** 重复交易校验*/
            if (!redisRepetition) {
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",交易已提交，请勿重复操作");
                throw new CrmebWalletException("交易已提交，请勿重复操作");
            }
            /** 重复交易数据库校验*/
            int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(businessPartnerSeq, dto.getTradeType());
            if (countTrade > 0) {
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",交易已完成，请勿重复操作");
                throw new CrmebWalletException("交易已完成，请勿重复操作");
            }

            if (StringUtil.isEmpty(dto.getGoodsName())){
                throw new CrmebWalletException("订单商品名称不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsNumber())){
                throw new CrmebWalletException("订单商品数量不能为空");
            }
            if (StringUtil.isEmpty(dto.getGoodsUnit())){
                throw new CrmebWalletException("订单商品单位不能为空");
            }
            if (StringUtil.isEmpty(dto.getNeedActiveCode())){
                throw new CrmebWalletException("是否需要验证码不能为空");
            }
            if ("1".equals(dto.getNeedActiveCode())){
                if (StringUtil.isEmpty(dto.getContactPhone())){
                    throw new CrmebWalletException("手机号不能为空");
                }
                if (StringUtil.isEmpty(dto.getActiveCode())){
                    throw new CrmebWalletException("短信验证码不能为空");
                }
                this.checkValidateCode(dto.getContactPhone(), dto.getActiveCode());
            }

            // Always "05" here, because only type 05 enters this branch.
            String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();

            Map<String, Object> params = new HashMap<>();
            /** 入账方*/
            HuifuWalletAccountDto inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
            if(inAccount == null){
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：入账方存在");
                throw new CrmebWalletException("商户数据异常，请联系管理员");
            }
            /** 付款方*/
            HuifuWalletAccountDto outAccount;
            /** 平台分账账户*/
            HuifuWalletAccountDto platAccount;

            /** 默认0 退款代扣，1：退款不代扣*/
            String lockAmount;
            // Priority 0: lockAmount is the original platAmount, platAmount becomes amount minus
            // it, the fixed wallet refunds and inId's wallet is the second account. Priority 1,
            // amount 100, plat 5: lockAmount "95.00", inId's wallet refunds 100, and then the
            // fixed wallet returns 5 to it.
            if (dto.getSellFeePriority()== 0){
                /** 退款代扣：平台分账金额=订单金额 - 平台服务费*/
                lockAmount = dto.getPlatAmount();
                dto.setPlatAmount(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())).toString());
                /** 平台 - 退款账户*/
                outAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
                /** 企业 - 平台分账账户*/
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
            }else{
                /** 退款不代扣：冻结金额=订单金额 - 平台分账金额*/
                lockAmount = decimalFormat.get().format(new BigDecimal(dto.getAmount()).subtract(new BigDecimal(dto.getPlatAmount())));
                /** 企业 - 退款账户*/
                outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
                /** 平台账户 - 平台分账账户*/
                platAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo("6666000137445326");
            }
            /** 判定企业钱包是否开通*/
            if (outAccount == null) {
                throw new CrmebWalletException("企业未开通钱包功能");
            }
            /** 平台分账余额处理需要的账户*/
            if (platAccount == null && Double.parseDouble(dto.getPlatAmount()) > 0) {
                throw new CrmebWalletException("商户数据异常，请联系管理员");
            }
            // With type 05, this throws when the refunding side's stored frozen sum is below
            // lockAmount, so a refund cannot thaw more than was frozen.
            extractedLock(outAccount.getUniId(), tradeType, lockAmount);
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",冻结金额：" + lockAmount);

            /** 支付方ID */
            params.put("outHuifuId", outAccount.getWalletAccountNo());
            /** 请求流水号 */
            params.put("reqSeqId", SequenceTools.getReqSeqId32());
            /** 交易总金额 */
            params.put("ordAmt", dto.getAmount());
            /** 是否分账默认值 0*/
            params.put("isPlatAcct", "0");
            /** 企业端 分账给平台*/
            params.put("platAmount", "0.00");
            /** 入账金额 订单金额*/
            params.put("inAmount", dto.getAmount());
            /** 转账账户号-汇付默认账户号 */
            params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
            /** 备注*/
            params.put("comment", dto.getComment()+" 退款");
            /** 商品说明 */
            params.put("goodDesc", dto.getGoodsName()+"×" +dto.getGoodsNumber()+dto.getGoodsUnit());

            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：参数设置完成");
            /** 调用业务接口*/
            Map<String, Object> response;
            HFBusiCode hFBusiCode;
            try {
                hFBusiCode = HFBusiCode.YEPAY;
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求1");
                response = V2ApiRequest.api(hFBusiCode, params);
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求2");
            }catch (Exception ex){
                transactionLogService.save("huifuWalletAccountRefund", "0", JSONObject.toJSONString(params), ex.getMessage(), PaymentChannel.HUIFU.toString());
                throw new CrmebWalletException(ex.getMessage());
            }
            logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求3："+response.toString());
            /** 处理结果：00000000 成功 <-> req_seq_id*/
            if("00000000".equals(RET(response,1))){
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求4");
                String finalBusinessPartnerSeq = businessPartnerSeq;
                Boolean execute = transactionTemplate.execute(status -> {
                    /** 记录成功日志*/
                    transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                    /** 记录交易流水*/
                    HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                    huifuWalletTrade.setBusinessCode(dto.getBusinessCode());
                    // Stores the "T" key as the serial, so the database repeat check above finds
                    // this refund next time.
                    huifuWalletTrade.setBusinessPartnerSeq(finalBusinessPartnerSeq);
                    /** 交易请求流水号*/
                    huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());
                    /** 汇付流水号*/
                    huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());
                    huifuWalletTrade.setCreateTime(date);
                    huifuWalletTrade.setUpdateTime(new Date());
                    /** 订单商品名称*/
                    huifuWalletTrade.setGoodDesc(dto.getGoodsName()+"×" +dto.getGoodsNumber()+dto.getGoodsUnit());
                    /** 交易完成时间*/
                    huifuWalletTrade.setTransFinishTime(response.get("trans_finish_time").toString());
                    /** 支付方汇付账户*/
                    huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                    /** 转账账户号-汇付默认账户号*/
                    huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                    huifuWalletTrade.setRemark(dto.getComment()+" 退款");
                    huifuWalletTrade.setUniId(outAccount.getUniId());
                    huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));
                    /** 退款交易类型*/
                    huifuWalletTrade.setTradeType(dto.getTradeType());
                    huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                    huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                    huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                    /** 修改企业钱包-冻结金额*/
                    if ("05".equals(tradeType)) {
                        // The refunding side's frozen sum drops by lockAmount once the money has
                        // left.
                        syncUpdateSumFrozenAmount(outAccount.getUniId(), "04".equals(dto.getTradeType()) ? new BigDecimal(lockAmount): ("05".equals(dto.getTradeType()) ? new BigDecimal("-"+lockAmount) : BigDecimal.ZERO));
                    }
                    return Boolean.TRUE;
                });
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求5");
                if (!execute){
                    throw new CrmebWalletException("企业钱包-交易支付-操作失败");
                }

                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求6");
                /** 平台分账余额处理*/
                if (Double.parseDouble(dto.getPlatAmount()) > 0){
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求7");
                    HuifuWalletTransferDto dtoP = new HuifuWalletTransferDto();
                    BeanUtils.copyProperties(dto, dtoP);
                    dtoP.setAmount(dto.getPlatAmount());
                    // 出账方 平台服务费入账账号
                    dtoP.setOutId(platAccount.getUniId());
                    // 入账方 平台服务费出账账号
                    dtoP.setInId(outAccount.getUniId());
                    /** 关联订单-平台分账退款-100.00元*/
                    dtoP.setComment("订单【"+dtoP.getBusinessPartnerSeq()+"】支付平台服务费退款："+dto.getPlatAmount()+"元");
                    // The queued leg keeps the unmodified serial. refundToPlat looks up the order
                    // by it and builds its own full key.
                    dtoP.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                    dtoP.setTradeType(tradeType);
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求8");
                    syncRefundToPlat(dtoP);
                    logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求9");
                }

                // 读取交易明细同步数据
                // 交易完成时间转为yyyyMMdd格式去查询明细流水
                String trans_finish_time = DateUtil.format(DateUtil.parse(response.get("trans_finish_time").toString()), "yyyyMMdd");

                // Writes ledger lines for the refund transfer, keyed by its Huifu serial and
                // finish date.
                getPayTradeDetailTask(outAccount.getUniId(), outAccount.getWalletAccountNo(), response.get("hf_seq_id").toString(), trans_finish_time);

                logger.info("===>企业退款接口huifuWalletAccountRefund.本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：" + businessPartnerSeq + ",支付确认：succ");
                return response.get("req_seq_id").toString();
            }else{
                // 处理失败
                logger.info(">>>>>>>>> 企业退款接口huifuWalletAccountRefund：接口请求10");
                transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                throw new CrmebWalletException(RET(response, 2));
            }
        } else {
            throw new CrmebWalletException("当前为退款业务，仅支持解冻操作，BusinessPartnerSeq="+dto.getBusinessPartnerSeq());
        }
    }


    /**
     * 平台退款给企业
     *
     * **/
    @Override
    public Boolean refundToPlat(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // The refund leg behind syncRefundToPlat. It moves the amount from outId's wallet to
        // inId's wallet and for type 05 thaws it on the payer. Most failures return false so the
        // wrapper queues a replay. A blank payChannel passes.
        if(StringUtils.isNotEmpty(dto.getPayChannel()) && !PaymentChannel.HUIFU.toString().equals(dto.getPayChannel())){
            return false;
        }
        Date date= new Date();
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常："+dto.getBusinessPartnerSeq()+",开始");
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat.param："+ JSONObject.toJSONString(dto));
        long startTime = System.currentTimeMillis();
        if(StringUtil.isEmpty(dto.getAmount())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：订单金额不能为空");
            return false;
        }
        if(StringUtil.isEmpty(dto.getBusinessCode())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：业务编码不能为空");
            return false;
        }
        if(StringUtil.isEmpty(dto.getBusinessPartnerSeq())){
            logger.error(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常：业务交易流水号不能为空");
            return false;
        }
        // The order may be missing for offline refunds. The existing comment explains how the plat
        // order number is derived then.
        Order order = orderService.getByOrderNo(dto.getBusinessPartnerSeq());
        // 非订单的退款（如线下支付平台退款 <流水号>-PT）以原流水号为平台订单号
        String platOrderNo = order == null ? StringUtils.removeEnd(dto.getBusinessPartnerSeq(), "-PT") : order.getPlatOrderNo();
        // Keys: the thaw key is platOrderNo + "-P" + priority, and the full key appends "T" +
        // serial. Serial "S1-PT" with no order and priority 1 gives "S1-P1" and "S1-P1TS1-PT".
        String businessPartnerSeq = platOrderNo+"-P"+dto.getSellFeePriority();
        String fullBusinessPartnerSeq = businessPartnerSeq+"T"+dto.getBusinessPartnerSeq();

        //防重提交verify
        boolean redisRepetition = redisUtil.getRedisRepetition(fullBusinessPartnerSeq);
        if(!redisRepetition){
            logger.info(">>>>>>>>> 平台退款给企业refundToPlat.平台支付异常："+fullBusinessPartnerSeq+",交易已提交，请勿重复操作");
            return false;
        }

        // Exceeding the thawable limit throws instead of returning false; the async wrapper's
        // catch still queues a replay.
        int isThaw = huifuWalletTradeDao.calculateTheThawingAmounByReq(businessPartnerSeq,dto.getAmount(),"");
        if(isThaw==0){
            throw new CrmebWalletException("当前解冻金额超出剩余可解冻额度，无法完成解冻，BusinessPartnerSeq=" + fullBusinessPartnerSeq);
        }
        logger.info("=======> 企业账户金额冻结/解冻.huifuWalletAccountLock.步骤:1.1");

        // Only the goods name is checked here, so refund legs built with "-" as number and unit
        // pass.
        if(StringUtil.isEmpty(dto.getGoodsName())){
            throw new CrmebWalletException("订单商品名称不能为空");
        }
        //为空时默认 05
        String tradeType =  StringUtils.isEmpty(dto.getTradeType())?"05":dto.getTradeType();
        logger.info(">>>>>>>>> 平台退款给企业refundToPlat："+fullBusinessPartnerSeq+",冻结金额："+dto.getAmount());
        Map<String, Object> params = new HashMap<>();
        // 账户是否存在校验
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getOutId(), PaymentChannel.HUIFU.toString());
        if (outAccount == null) {
            logger.error("===>平台退款给企业refundToPlat.平台支付异常：企业未开通钱包功能");
            return false;
        }
        HuifuWalletAccountDto inAccount = huifuWalletAccountDao.getHuifuWalletAccountByUniId(dto.getInId(), PaymentChannel.HUIFU.toString());
        if (inAccount == null) {
            logger.error("===>平台退款给企业refundToPlat.平台支付异常：商户数据异常，请联系管理员");
            return false;
        }
        params.put("outHuifuId", outAccount.getWalletAccountNo());
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        //订单金额
        params.put("ordAmt", dto.getAmount());
        //是否平台账户：否
        params.put("isPlatAcct", "0");
        //平台金额为0.00
        params.put("platAmount", "0.00");
        //入账金额
        params.put("inAmount", dto.getAmount());
        //入账账号
        params.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        //交易备注
        params.put("comment", dto.getComment());
        //订单商品描述（格式：商品名称×数量单位）
        params.put("goodDesc", dto.getGoodsName() + "×" + dto.getGoodsNumber() + dto.getGoodsUnit());
        HFBusiCode hFBusiCode = HFBusiCode.YEPAY;
        Map<String, Object> response;
        try {
            response = V2ApiRequest.api(hFBusiCode, params);
        } catch (Exception e){
            transactionLogService.save("refundToPlat","0",JSONObject.toJSONString(params),e.getMessage(),PaymentChannel.HUIFU.toString());
            logger.error("===>平台退款给企业refundToPlat."+"平台支付异常："+e.getMessage());
            return false;
        }

        if ("00000000".equals(RET(response,1))) {
            Boolean execute = transactionTemplate.execute(e -> {
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(params), JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
                // 插入交易流水表
                HuifuWalletTrade huifuWalletTrade = new HuifuWalletTrade();
                huifuWalletTrade.setBusinessCode(dto.getBusinessCode());// 业务编码
                // Stores the full key, so a replayed leg can be recognized by its stored row.
                huifuWalletTrade.setBusinessPartnerSeq(fullBusinessPartnerSeq); // 业务交易流水号
                huifuWalletTrade.setReqSeqId(response.get("req_seq_id").toString());// 请求流水号
                huifuWalletTrade.setHfSeqId(response.get("hf_seq_id").toString());// 汇付流水号
                huifuWalletTrade.setCreateTime(date);
                huifuWalletTrade.setUpdateTime(new Date());
                huifuWalletTrade.setGoodDesc(dto.getGoodsName()+"×"+dto.getGoodsNumber()+dto.getGoodsUnit());// 订单商品描述（格式：商品名称×数量单位）
                huifuWalletTrade.setTransFinishTime(response.get("trans_finish_time").toString());// 交易完成时间
                huifuWalletTrade.setExpendAccountNo(outAccount.getWalletAccountNo());
                huifuWalletTrade.setIncomeAccountNo(inAccount.getWalletAccountNo());
                huifuWalletTrade.setRemark(dto.getComment());
                huifuWalletTrade.setUniId(outAccount.getUniId());
                huifuWalletTrade.setAmount(new BigDecimal(dto.getAmount()));// 交易金额
                huifuWalletTrade.setTradeType(tradeType);// 交易类型
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));// 交易状态
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                // 转账类型时更新冻结金额汇总
                if("05".equals(tradeType)){
                    //企业转账，则回退冻结
                    BigDecimal backAmount = "04".equals(tradeType)?new BigDecimal(dto.getAmount()):"05".equals(tradeType)?new BigDecimal("-"+dto.getAmount()):BigDecimal.ZERO;
                    syncUpdateSumFrozenAmount(outAccount.getUniId(),backAmount);
                }
                return Boolean.TRUE;
            });
            if(!execute){
                logger.error("===>平台退款给企业refundToPlat."+"平台支付异常：企业钱包-交易支付-操作失败");
                return false;
            }
            //查询交易明细
            String trans_finish_time = DateUtil.format(DateUtil.parse(response.get("trans_finish_time").toString()), "yyyyMMdd");
            // Writes ledger lines for this leg in the same way as the other transfers.
            getPayTradeDetailTask(outAccount.getUniId(),outAccount.getWalletAccountNo(),response.get("hf_seq_id").toString(),trans_finish_time);
            logger.info("===>平台退款给企业refundToPlat."+"本次转账耗时："+((System.currentTimeMillis()-startTime)/1000)+"秒");
            logger.info(">>>>>>>>> 平台退款给企业refundToPlat："+fullBusinessPartnerSeq+","+response.get("req_seq_id").toString()+",支付确认：succ");
            return true;
        }else {
            transactionLogService.save(hFBusiCode.toString(),"0",JSONObject.toJSONString(params),JSONObject.toJSONString(response),PaymentChannel.HUIFU.toString());
            logger.error("===>huifuWalletAccountTransfer."+"平台支付异常："+RET(response,2));
        }
        return false;
    }

    /**
     * 平台分销转账接口
     */
    @Override
    public String  platAccountRetailTransfer(HuifuWalletTransferDto dto) throws CrmebWalletException {
        // Moves money from the account stored under the fixed wallet number in this method to
        // inId's wallet and changes the receiver's frozen sum. It adds no split leg and no ledger
        // pull, and returns Huifu's request sequence id.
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
        //交易类型
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();
        //判断交易是否已存在
        int countTrade = huifuWalletTradeDao.getHuifuWalletTradeByReq(dto.getBusinessPartnerSeq(), tradeType);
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

        logger.info(">>>>>>>>> 平台分销转账接口platAccountRetailTransfer："+dto.getBusinessPartnerSeq()+",冻结金额："+dto.getAmount());
        Map<String, Object> params = new HashMap<>();
        //转出账户信息
        HuifuWalletAccountDto outAccount = platAccount;
        if (outAccount == null){
            throw new CrmebWalletException("企业未开通钱包功能");
        }
        //增加uniId
        dto.setOutId(platAccount.getUniId());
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
        // inAmount is formatted to two decimals while ordAmt is sent as given. The stored amount
        // below uses the formatted text.
        inAmount = decimalFormat.get().format(new BigDecimal(inAmount));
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
                huifuWalletTrade.setTradeType(tradeType);
                huifuWalletTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                huifuWalletTrade.setPayChannel(PaymentChannel.HUIFU.toString());
                // After the insert, the receiver's frozen sum moves by +amount for 04 and -amount
                // for 05, with no change for other types.
                huifuWalletTradeDao.insertHuifuWalletTrade(huifuWalletTrade);
                //更新转入账户冻结金额
                syncUpdateSumFrozenAmount(inAccount.getUniId(), "04".equals(tradeType) ?
                        new BigDecimal(dto.getAmount()) :
                        ("05".equals(tradeType) ?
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
        // Gets a download link for a trade voucher. The reconciliation row supplies the original
        // Huifu serial and decides the voucher template from the bank trade type.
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
        if (re == null) {
            throw new CrmebWalletException("交易流水不存在");
        }
        // Defaults are a balance-pay voucher with template 1, fees hidden and no split.
        String showFeemat = "0";
        String templateType = "1";
        String isDiv = "0";
        String payType = "BALANCE_PAY";
        // A withdrawal whose receiving account is masked with "***" uses the cash-out template 2
        // and shows fees.
        if ("提现".equals(re.getBankTradeType()) && StringUtils.isNotEmpty(re.getIncomeAccountNo()) && re.getIncomeAccountNo().contains("***")){
            showFeemat = "1";
            templateType = "2";
            payType = "CASHOUT";
        }
        // A consume trade uses the online-pay template 2, shows fees and marks the voucher as
        // split.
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
        // Sends the reconciliation-file setup with an empty parameter map and returns "1" on
        // success. Failures are logged and thrown.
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
        // Reruns the four reconciliation passes for one date in a fixed order (order, settle,
        // cash-out, split) against the fixed Huifu id, and returns "1".
        huifuReconcileService.reconcileOrder(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileSettle(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileOutcash(tradeDate, "your-huifu-id");
        huifuReconcileService.reconcileSplit(tradeDate, "your-huifu-id");
        return "1";
    }

    @Override
    public String createHuifuWalletReconciliation() {
        // Covers the day before yesterday, yesterday and today as yyyyMMdd strings, so each run
        // rechecks the two previous days as well.
        String[] dates = {
                DateUtils.formatDate(DateUtils.addDays(new Date(), -2), "yyyyMMdd"),
                DateUtils.formatDate(DateUtils.addDays(new Date(), -1), "yyyyMMdd"),
                DateUtils.formatDate(new Date(), "yyyyMMdd")
        };

        // For each date, the four passes run in the same order as reconciliationReplay.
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
            // All four inputs are required. Dates are optional and only normalized to yyyyMMdd
            // when given.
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
        // startPage applied only to the list query, so the sum covers every matching row, not just
        // this page. With no sum row the method returns null and the page info is lost.
        PageInfo pageInfo = new PageInfo(list);
        if(map != null){
            map.put("pageInfo", pageInfo);
        }
        return map;
    }

	@Override
	public String exportHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto, HttpServletResponse response)
			throws CrmebWalletException {
		// Exports the reconciliation list without paging as .xls: a merged red title row with
		// eight totals, fifteen headers, and data from row 2. It returns "0", and failures become
		// CrmebWalletException.
		if (StringUtil.isEmpty(huifuWalletTradeDto.getFundFlowType())) {
			throw new CrmebWalletException("资金流向不能为空");
		}
		if (StringUtils.isEmpty(huifuWalletTradeDto.getUniId())) {
			throw new CrmebWalletException("企业ID不能为空");
		}
		if (StringUtils.isNotEmpty(huifuWalletTradeDto.getStartDate())) {
			huifuWalletTradeDto.setStartDate(huifuWalletTradeDto.getStartDate().replace("-", ""));
		}
		if (StringUtils.isNotEmpty(huifuWalletTradeDto.getEndDate())) {
			huifuWalletTradeDto.setEndDate(huifuWalletTradeDto.getEndDate().replace("-", ""));
		}
		ServletOutputStream out = null;
		HSSFWorkbook wb = new HSSFWorkbook();
		try {
			String fileName = "对账数据" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + ".xls";
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition",
					"attachment;fileName=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
			out = response.getOutputStream();
			HSSFSheet sheet1 = wb.createSheet("对账数据");
			List<Map<String, Object>> walletReconciliationList = huifuWalletReconciliationDao
					.getWalletReconciliationList(huifuWalletTradeDto);
			CellStyle stringStyle = ExcelUtil.getStringStyle(wb);
			HSSFFont titleFont = wb.createFont();
			HSSFCellStyle titleStyle = wb.createCellStyle();
			titleFont.setFontHeightInPoints((short) 11);
			titleFont.setColor(HSSFColor.BLUE.index);
			titleFont.setFontName("黑体");
			titleStyle.setAlignment(HorizontalAlignment.CENTER);
			titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			titleStyle.setFont(titleFont);
			titleStyle.setWrapText(true);
			HSSFDataFormat format = wb.createDataFormat();
			titleStyle.setDataFormat(format.getFormat("@"));
			Map<String, Object> wallerSum = huifuWalletReconciliationDao.getWalletReconciliationSum(huifuWalletTradeDto);
			String title = "";
			// With no sum row the title shows zeros for all eight figures.
			if (wallerSum == null) {
				title = MessageFormat.format(
						"总笔数：【{0}】笔 | 总金额：【{1}】元 | 成功笔数：【{2}】笔 | 成功金额：【{3}】元 | 失败笔数：【{4}】笔 | 失败金额：【{5}】元 | 处理中笔数：【{6}】笔 | 处理中金额：【{7}】元",
						0, 0, 0, 0, 0, 0, 0, 0);
			} else {
				title = MessageFormat.format(
						"总笔数：【{0}】笔 | 总金额：【{1}】元 | 成功笔数：【{2}】笔 | 成功金额：【{3}】元 | 失败笔数：【{4}】笔 | 失败金额：【{5}】元 | 处理中笔数：【{6}】笔 | 处理中金额：【{7}】元",
						String.valueOf(wallerSum.get("totalCount")), String.valueOf(wallerSum.get("sumAmount")),
						String.valueOf(wallerSum.get("successCount")), String.valueOf(wallerSum.get("successAmount")),
						String.valueOf(wallerSum.get("errorCount")), String.valueOf(wallerSum.get("errorAmount")),
						String.valueOf(wallerSum.get("processingCount")),
						String.valueOf(wallerSum.get("processingAmount")));
			}
			HSSFCellStyle titleStyle1 = wb.createCellStyle();
			HSSFFont titleFont1 = wb.createFont();
			titleFont1.setFontHeightInPoints((short) 11);
			titleFont1.setColor(HSSFColor.RED.index);
			titleFont1.setFontName("黑体");
			titleStyle1.setVerticalAlignment(VerticalAlignment.CENTER);
			titleStyle1.setFont(titleFont1);
			titleStyle1.setWrapText(true);
			HSSFRow row1 = sheet1.createRow(0);
			row1.setHeight((short) 1000);
			CellRangeAddress rowRegion = new CellRangeAddress(0, 0, 0, 13);
			sheet1.addMergedRegion(rowRegion);
			HSSFCell cell0 = row1.createCell(0);
			cell0.setCellValue(title);
			cell0.setCellStyle(titleStyle1);
			HSSFRow row2 = sheet1.createRow(1);
			String[] columns = { "序号", "交易流水号", "银行交易类型", "交易状态", "交易订单创建时间", "交易金额",
					"出账方户名", "出账方账号", "出账方银行",
					"入账方户名", "入账方账号", "入账方银行", "入账方证件号", "备注", "支付渠道" };
			for (int i = 0; i < columns.length; i++) {
				HSSFCell cell = row2.createCell(i);
				// Column widths: 0→1500, 4→5000, 1, 7 and 10→8000, 6 and 9→10000, 13→14000, others
				// 4000.
				int columnWidth = 4000;
				if (i == 0) {
					columnWidth = 1500;
				} else if (i == 4) {
					columnWidth = 5000;
				} else if (i == 1 || i == 7 || i == 10) {
					columnWidth = 8000;
				} else if (i == 6 || i == 9) {
					columnWidth = 10000;
				} else if (i == 13) {
					columnWidth = 14000;
				}
				sheet1.setColumnWidth(i, columnWidth);
				sheet1.setDefaultColumnStyle(i, stringStyle);
				cell.setCellStyle(titleStyle);
			}
			// The second pass replaces the styled blank header cells with text cells of the same
			// style.
			for (int i = 0; i < columns.length; i++) {
				HSSFCell cell = row2.createCell(i);
				cell.setCellValue(columns[i]);
				cell.setCellStyle(titleStyle);
			}
			HSSFRow row = null;
			int rowCount = 2;
			CellStyle greenColorStyle = ExcelUtil.getColorStyle(wb, IndexedColors.SEA_GREEN.index);
			CellStyle redColorStyle = ExcelUtil.getColorStyle(wb, IndexedColors.RED.index);
			CellStyle blueColorStyle = ExcelUtil.getColorStyle(wb, IndexedColors.BLUE.index);
			for (Map<String, Object> m : walletReconciliationList) {
				row = sheet1.createRow(rowCount);// 创建行
				HSSFCell cell11 = row.createCell(0);
				cell11.setCellValue(rowCount - 1);

				HSSFCell cell22 = row.createCell(1);
				cell22.setCellValue(m.get("tradeSerialNo") != null ? m.get("tradeSerialNo").toString() : null);

				HSSFCell cell33 = row.createCell(2);
				cell33.setCellValue(m.get("bankTradeType") != null ? m.get("bankTradeType").toString() : null);

				HSSFCell cell44 = row.createCell(3);
				cell44.setCellValue(m.get("tradeStatus") != null ? m.get("tradeStatus").toString() : null);
				// The success status text is green, the failure text red, anything else blue; the
				// amount column is always red.
				if (ObjectUtil.equal(m.get("tradeStatus"), "交易成功")) {
					cell44.setCellStyle(greenColorStyle);
				} else if (ObjectUtil.equal(m.get("tradeStatus"), "交易失败")) {
					cell44.setCellStyle(redColorStyle);
				} else {
					cell44.setCellStyle(blueColorStyle);
				}
				HSSFCell cell55 = row.createCell(4);
				cell55.setCellValue(m.get("tradeStartTime") != null ? m.get("tradeStartTime").toString() : null);

				HSSFCell cell66 = row.createCell(5);
				cell66.setCellValue(m.get("tradeAmount") != null ? m.get("tradeAmount").toString() : null);
				cell66.setCellStyle(redColorStyle);

				HSSFCell cell99 = row.createCell(6);
				cell99.setCellValue(
						m.get("expendAccountName") != null ? m.get("expendAccountName").toString() : null);

				HSSFCell cell100 = row.createCell(7);
				cell100.setCellValue(m.get("expendAccountNo") != null ? m.get("expendAccountNo").toString() : null);

				HSSFCell cell101 = row.createCell(8);
				cell101.setCellValue(m.get("expendBank") != null ? m.get("expendBank").toString() : null);

				HSSFCell cell113 = row.createCell(9);
				cell113.setCellValue(
						m.get("incomeAccountName") != null ? m.get("incomeAccountName").toString() : null);

				HSSFCell cell114 = row.createCell(10);
				cell114.setCellValue(m.get("incomeAccountNo") != null ? m.get("incomeAccountNo").toString() : null);

				HSSFCell cell115 = row.createCell(11);
				cell115.setCellValue(m.get("incomeBank") != null ? m.get("incomeBank").toString() : null);

				HSSFCell cell116 = row.createCell(12);
				cell116.setCellValue(m.get("incomeCerNo") != null ? m.get("incomeCerNo").toString() : null);

				HSSFCell cell117 = row.createCell(13);
				cell117.setCellValue(m.get("remark") != null ? m.get("remark").toString() : null);

				HSSFCell cell118 = row.createCell(14);
				cell118.setCellValue(m.get("payChannel") != null ? m.get("payChannel").toString() : null);
				rowCount++;
			}
			wb.write(out);
			out.close();
			wb.close();

		} catch (Exception e) {
			throw new CrmebWalletException(e.getMessage());
		} finally {
			try {
				out.close();
				wb.close();
			} catch (IOException e) {
			}
		}
		return "0";
	}

	/**
	 * 汇付钱包结算账户交易流水任务
	 */
	@Override
	public String huifuWalletAccountTranslogTask(String startDate, String endDate) {
		// Pulls withdrawal and payout logs for each account with trades in the window, 50 per
		// page. It inserts records whose key is not yet stored and updates locally processing
		// records that have since finished. Blank dates default to yesterday through today.
		if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
			startDate = DateUtil.formatDate(DateUtil.yesterday());
			endDate = DateUtil.formatDate(DateUtil.date());
		}
		Map<String, Object> param;
		List<HuifuWalletAccountDto> walletAccountList = huifuWalletAccountDao.getLastDayTradeHuifuWalletAccount(
				startDate + " 00:00:00", endDate + " 23:59:59", PaymentChannel.HUIFU.toString());
		List<HuifuWalletTranslog> translogList = Lists.newArrayList();
		List<HuifuWalletTranslog> translogUpdateList = Lists.newArrayList();
		List<String> translogDateandId = Lists.newArrayList();
		// Two key lists built from stored rows: keys already stored, and keys stored as
		// processing. Both are compared with transDate followed by transId.
		List<String> translogSuccess = huifuWalletTranslogDao.selectReqNoByDate(startDate.replace("-", ""),
				endDate.replace("-", ""));
		List<String> translogProcessing = huifuWalletTranslogDao.selectPReqNoByDate(startDate.replace("-", ""),
				endDate.replace("-", ""));

		for (HuifuWalletAccountDto walletAccount : walletAccountList) {
			int pageNum = 1;
			String huifuId = walletAccount.getWalletAccountNo();
			try {
				while (true) {
					Map<String, Object> response;
					param = new HashMap<>();
					param.put("huifuId", huifuId);
					// This query takes the full window, unlike the ledger task, which sends only
					// the start day.
					param.put("beginDate", startDate.replace("-", ""));
					param.put("endDate", endDate.replace("-", ""));
					param.put("pageNum", pageNum);// 第几页
					param.put("pageSize", 50);
					HFBusiCode query = HFBusiCode.TXQUERY;
					try {
						// 执行钱包账户交易流水查询
						response = V2ApiRequest.api(query, param);
					} catch (Exception e) {
						transactionLogService.save("huifuWalletAccountTranslogTask", "0",
								JSONObject.toJSONString(param), e.getMessage(), PaymentChannel.HUIFU.toString());
						throw new CrmebWalletException(e.getMessage());
					}
					if ("00000000".equals(RET(response, 1))) {
						transactionLogService.save(query.toString(), "1", JSONObject.toJSONString(param),
								JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
						if (StringUtils.isEmpty(response.get("result_count").toString())
								|| Integer.parseInt(response.get("result_count").toString()) == 0) {
							break;
						}
						// 解析钱包账户交易流水数据
						ArrayList<Map> list = JSON.parseObject(response.get("trans_log_result_list").toString(),
								new TypeReference<ArrayList<Map>>() {
								});// 交易明细列表
						Map<String, Object> map;
						for (int i = 0; i < list.size(); i++) {
							map = list.get(i);
							HuifuWalletTranslog huifuWalletTranslog = new HuifuWalletTranslog();
							huifuWalletTranslog.setUniId(walletAccount.getUniId());
							huifuWalletTranslog.setCreateTime(new Date());
							huifuWalletTranslog.setTransId(map.get("org_hf_seq_id").toString());
							huifuWalletTranslog.setTransDate(map.get("org_req_date").toString());
							huifuWalletTranslog.setTransAmt(map.get("cash_amt").toString());
							String transStat = map.get("trans_status").toString();
							// trans_status "S" maps to success text and "F" to failure text.
							// Anything else is recorded as processing.
							transStat = transStat.equals("S") ? "成功" : transStat.equals("F") ? "失败" : "处理中";
							huifuWalletTranslog.setTransStat(transStat);
							// Card fields come from the polled account row, not from the record.
							huifuWalletTranslog.setCardNo(walletAccount.getCardNo());
							huifuWalletTranslog.setCardName(walletAccount.getCardName());
							huifuWalletTranslog.setBankCode(walletAccount.getBankCode());
							huifuWalletTranslog.setFeeAmt(map.get("fee_amt").toString()); // 手续费金额
							huifuWalletTranslog.setRemark(map.get("remark").toString());
							huifuWalletTranslog.setTransDesc(map.get("trans_desc").toString());
							huifuWalletTranslog.setPayChannel(PaymentChannel.HUIFU.toString());
							// batch_trans_type "SURROGATE" marks a card payout; anything else is
							// recorded as a withdrawal.
							String transType = "SURROGATE".equals(map.get("batch_trans_type").toString()) ? "银行卡代发"
									: "取现";
							huifuWalletTranslog.setTransType(transType);
							// Key is org_req_date followed by org_hf_seq_id, the same form the two
							// stored key lists use.
							String key = huifuWalletTranslog.getTransDate() + huifuWalletTranslog.getTransId();
							if (!translogSuccess.contains(key)) { // 本地尚未保存的交易
								translogList.add(huifuWalletTranslog);
							}
							if (translogProcessing.contains(key)) { // 本地处理中的交易
								translogUpdateList.add(huifuWalletTranslog);
							}
							if (!translogDateandId.contains(key)) {
								translogDateandId.add(key);
							}
						}
						// A page shorter than 50 is the last one; exactly 50 asks for another
						// page.
						if (list.size() < 50) { // 当前页不满一页，说明没有下一页
							break;
						}
						pageNum = pageNum + 1;
					} else {
						transactionLogService.save(query.toString(), "0", JSONObject.toJSONString(param),
								JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
						log.error(RET(response, 2));
						break;
					}
				}

			} catch (Exception e1) {
				// A failure for one account is logged and the loop continues. Records already
				// collected from it are kept.
				log.error("huifuWalletAccountTranslogTask error, walletAccountNo={}", walletAccount.getWalletAccountNo(), e1);
			}
		}

		if (CollectionUtil.isNotEmpty(translogUpdateList)) {
			// 本地处理中的交易按查询到的最新状态再次更新
			for (HuifuWalletTranslog translog : translogUpdateList) {
				// A record still processing remotely is not written, so its stored row waits for a
				// later run.
				if ("处理中".equals(translog.getTransStat())) {
					continue;
				}
				huifuWalletTranslogDao.updateStatus(translog);
			}
		}
		// 没有新增的交易流水则直接返回
		if (CollectionUtil.isEmpty(translogList)) {
			return "1";
		}
		// 保存账户交易流水数据
		huifuWalletTranslogDao.insertBatch(translogList);
		return "1";
	}

	@Override
	public String huifuWalletAccountFeeFileApply(String stmtType, String startDate, String endDate)
			throws CrmebWalletException {

		return null;
	}

	@Override
	public Map<String, Object> huifuWalletAccountFeeFileQuery(String stmtType, String outRequestNo, String backOrderNo)
			throws CrmebWalletException {

		return null;
	}

	@Override
	public PageInfo<HuifuWalletTranslog> thisHuifuWalletTranslog(HuifuWalletTranslogDto huifuWalletTransRogDto)
			throws CrmebWalletException {

		// All five inputs are required before paging starts.
		if (StringUtils.isEmpty(huifuWalletTransRogDto.getUniId())) {
			throw new CrmebWalletException("企业ID不能为空");
		}
		if (huifuWalletTransRogDto.getPageNumber() == null) {
			throw new CrmebWalletException("第几页不能为空");
		}
		if (huifuWalletTransRogDto.getPageSize() == null) {
			throw new CrmebWalletException("每页多少行不能为空");
		}
		if (StringUtil.isEmpty(huifuWalletTransRogDto.getStartDate())) {
			throw new CrmebWalletException("开始日期不能为空");
		}
		if (StringUtil.isEmpty(huifuWalletTransRogDto.getEndDate())) {
			throw new CrmebWalletException("结束日期不能为空");
		}
		// startPage binds to the next query on this thread. The two setters in between run no SQL,
		// so the page applies to selectByUniIdAndDate.
		PageHelper.startPage(huifuWalletTransRogDto.getPageNumber(), huifuWalletTransRogDto.getPageSize());
		huifuWalletTransRogDto.setStartDate(huifuWalletTransRogDto.getStartDate().replace("-", ""));
		huifuWalletTransRogDto.setEndDate(huifuWalletTransRogDto.getEndDate().replace("-", ""));
		List<HuifuWalletTranslog> translogList = huifuWalletTranslogDao
				.selectByUniIdAndDate(huifuWalletTransRogDto);
		return new PageInfo<HuifuWalletTranslog>(translogList);
	}


    /**
     * C端JS支付下单，成功后记录交易
     *
     * @return 支付返回的pay_info
     */
    @Override
    public String huifuJspayTransfer(JsPayTransferDto dto) throws CrmebWalletException {
        // Places a customer JS payment into the receiver's wallet, net of a 0.63% channel fee with
        // a 0.01 floor, and stores a JsPayTrade row. It returns pay_info for the payer's client.
        Date date = new Date();
        logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",开始");
        long startTime = System.currentTimeMillis();
        if (StringUtil.isEmpty(dto.getAmount())) {
            throw new CrmebWalletException("订单金额不能为空");
        }
        if (StringUtil.isEmpty(dto.getBusinessCode())) {
            throw new CrmebWalletException("业务编码不能为空");
        }
        // Repeats are checked in Redis and then in the trade table by serial and the given trade
        // type, even though this method stores its row in the JS pay table.
        boolean redisRepetition = redisUtil.getRedisRepetition(dto.getBusinessPartnerSeq());
        if (!redisRepetition) {
            logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",交易已提交，请勿重复操作");
            throw new CrmebWalletException("交易已提交，请勿重复操作");
        }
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
        // Priority 0 pays into the account stored under the fixed wallet number in this method,
        // and other priorities into inId's wallet.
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
        String cAmount = decimalFormat.get().format(commissionAmount);
        // The net amount is computed from the unrounded fee and only then formatted, so rounding
        // happens once per figure.
        BigDecimal netAmount = new BigDecimal(inAmount).subtract(commissionAmount);
        inAmount = decimalFormat.get().format(netAmount);
        p.put("inAmount", inAmount);

        p.put("inWalletAccountNo", inAccount.getWalletAccountNo());
        p.put("commissionAmount", cAmount);

        // Wallet-specific payer data is sent as JSON text, or as an empty string when absent.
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
        // "00000100" is also accepted, because an accepted JS payment may still be processing and
        // its pay_info is needed to continue.
        if ("00000000".equals(RET(response, 1)) || "00000100".equals(RET(response, 1))) {
            Boolean execute = transactionTemplate.execute(i -> {
                transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                JsPayTrade jsPayTrade = new JsPayTrade();
                jsPayTrade.setBusinessCode(dto.getBusinessCode());
                jsPayTrade.setBusinessPartnerSeq(dto.getBusinessPartnerSeq());
                jsPayTrade.setReqSeqId(response.get("req_seq_id").toString());
                jsPayTrade.setHfSeqId(response.get("hf_seq_id").toString());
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
                jsPayTrade.setAmount(new BigDecimal(dto.getAmount()));
                // The stored fee is what huifuJspayRefund later subtracts from the amount it
                // thaws.
                jsPayTrade.setCommissionAmount(new BigDecimal(cAmount));
                jsPayTrade.setTradeType(dto.getTradeType());
                jsPayTrade.setTradeStatus(Constants.tradeStatus(response.get("trans_stat").toString()));
                // The row keeps the original amount, the Huifu serial, the receiver and the fee.
                // Refunds find it by business serial.
                jsPayTradeDao.insert(jsPayTrade);
                return Boolean.TRUE;
            });
            if (!execute) {
                throw new CrmebWalletException("企业钱包-交易支付-操作失败");
            }
        } else {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
        logger.info("===>C端转账接口huifuJspayTransfer.本次转账耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
        logger.info(">>>>>>>>> C端转账接口huifuJspayTransfer：" + dto.getBusinessPartnerSeq() + ",支付确认：succ");
        return response.get("pay_info").toString();
    }

    /**
     * 本地解析一条示例响应
     */
    public static void main(String[] args) {
        // Parses a fixed sample response and prints 1 when its code counts as accepted, then 2. It
        // uses no beans or network.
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
        // The receiver is found by the trade's income wallet number, and an existing ledger line
        // with this Huifu serial under that receiver ends the call.
        HuifuWalletAccountDetail detail = huifuWalletAccountDetailDao.geAccountDetailByTradeFlowNo(jsPayTrade.getHfSeqId(), dto.getUniId());
        if (detail != null) {
            return;
        }
        Map<String, Object> p = new HashMap<>();
        p.put("huifuId", "HUIFU_ID_PLACEHOLDER");
        p.put("orgHfSeqId", jsPayTrade.getHfSeqId());
        // The original request date is the trade's creation date in yyyyMMdd form, which the
        // scan-pay query needs alongside the serial.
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
        if ("00000000".equals(RET(response, 1))) {
            transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            detail = new HuifuWalletAccountDetail();
            // Trade date is the yyyyMMdd request date followed directly by trans_time.
            detail.setTradeDate(p.get("orgReqDate") + "" + response.get("trans_time"));
            detail.setTradeFlowNo(jsPayTrade.getHfSeqId());
            detail.setFlowNo(response.get("out_trans_id").toString());
            detail.setAccountsDealType("内部户处理");
            detail.setAccountsDealDate(response.get("acct_date").toString());
            detail.setAmount(response.get("trans_amt").toString());
            detail.setBalance("");
            //入账
            detail.setDirection("入账");
            //账务状态：'I'初始; 'P'处理中; 'S'成功; 其余为失败
            String acctStat = response.get("acct_stat").toString();
            // acct_stat "I" maps to the initial text, "P" to processing and "S" to success. Any
            // other value is recorded as failed.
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


    @Override
    public String huifuJspayRefund(JsPayTransferDto dto) throws CrmebWalletException {
        // Refunds a JS payment: checks the amounts against the original, calls the scan-pay
        // refund, thaws the locked part on the original receiver, stores a refund row, and queues
        // a reverse split leg when the split is positive. It returns the refund's Huifu serial.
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
        // The original payment is found by its business serial and supplies the amount, fee,
        // receiver and Huifu serial.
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
        // The refund must be above zero and at most the original amount: original 100 accepts 100
        // and rejects 100.01 or 0.
        if (refundAmount.signum() <= 0 || refundAmount.compareTo(jpt.getAmount()) > 0) {
            throw new CrmebWalletException("退款金额无效或超过原交易金额");
        }
        BigDecimal splitAmount = parseAmount(dto.getPlatAmount(), "分账金额无效");
        // The split may be zero but not negative or above the original amount.
        if (splitAmount.signum() < 0 || splitAmount.compareTo(jpt.getAmount()) > 0) {
            throw new CrmebWalletException("分账金额无效或超过原交易金额");
        }
        // A null priority is rejected here, so later intValue calls are safe. Priority 0 also
        // needs a split no larger than the refund.
        if (dto.getSellFeePriority() == null
                || (dto.getSellFeePriority().intValue() == 0 && splitAmount.compareTo(refundAmount) > 0)) {
            throw new CrmebWalletException("分账金额无效");
        }
        // 退款流水号拼接
        dto.setBusinessPartnerSeq(dto.getBusinessPartnerSeq() + "CT");
        // The serial gets "CT", so "R1" becomes "R1CT"; both repeat checks and the stored row use
        // this form.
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
        // The lock starts as original amount minus split, or the split itself for priority 0, and
        // the line after subtracts the original fee. Original 100, fee 0.63, split 5: priority 1
        // gives "94.37" and priority 0 gives "4.37".
        String lockAmount = decimalFormat.get().format(jpt.getAmount().subtract(new BigDecimal(platAmount)));
        // 商品金额
        if (dto.getSellFeePriority().intValue() == 0) {
            lockAmount = decimalFormat.get().format(new BigDecimal(platAmount));
        }
        // 默认服务费
        String tradeType = StringUtils.isEmpty(dto.getTradeType()) ? "05" : dto.getTradeType();
        // 扣除原交易佣金
        lockAmount = decimalFormat.get().format(new BigDecimal(lockAmount).subtract(jpt.getCommissionAmount()));
        params.put("huifuId", "HUIFU_ID_PLACEHOLDER");
        params.put("reqSeqId", SequenceTools.getReqSeqId32());
        params.put("ordAmt", dto.getAmount());
        params.put("orgHfSeqId", jpt.getHfSeqId());
        // The original request date is the payment row's creation date in yyyyMMdd form.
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
        // Any code other than the two accepted ones is logged and thrown before any frozen-sum
        // change or row.
        if (!"00000000".equals(RET(response, 1)) && !"00000100".equals(RET(response, 1))) {
            transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(params),
                    JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
            throw new CrmebWalletException(RET(response, 2));
        }
        // The frozen-sum change runs first in the callback: type 05, the default, subtracts the
        // lock and type 04 adds it.
        Boolean execute = transactionTemplate.execute(e -> {
            // 锁定商户账户金额直到返回退款处理完，
            // 锁定 = 实际支付金额(订单金额 - 平台需要分账费用) 或 订单金额(选择商品费用由商户承担)
            // 更新汇付钱包账户冻结金额 退款改冻结原金额
            syncUpdateSumFrozenAmount(outAccount.getUniId(),
                    "04".equals(tradeType) ? new BigDecimal(finalLockAmount) :
                            "05".equals(tradeType) ? new BigDecimal(finalLockAmount).negate() :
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
            // The refund row keeps acct_split_bunch in its pay-info column and links the original
            // by its business serial.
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
            // The leg serial is the "CT" serial plus "-PT", for example "R1CT-PT". refundToPlat
            // strips "-PT" when no order matches.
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
        // Queries Huifu for one refund's status and returns the raw response map as text. The
        // business serial is only logged.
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
        HuifuWalletAccountDto outAccount = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(jpt.getOutcomeAccountNo());
        if (outAccount == null) {
            throw new CrmebWalletException("商户数据异常，请联系管理员");
        }
        // The refunding wallet's Huifu id addresses the query, with the refund's own serial and
        // creation date.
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

    /**
     * Turns amount text into a number. A null or malformed value, such as "abc", becomes a
     * CrmebWalletException carrying the caller's message.
     */
    private static BigDecimal parseAmount(String value, String message) throws CrmebWalletException {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new CrmebWalletException(message);
        }
    }

    @Override
    public void testLock(String uniId, String tradeType, String amount) {
        // Applies a frozen-sum change directly with no checks: 04 adds the amount, 05 subtracts
        // it, and other types do nothing.
        syncUpdateSumFrozenAmount(uniId,
                "04".equals(tradeType) ? new BigDecimal(amount) :
                        "05".equals(tradeType) ? new BigDecimal("-" + amount) :
                                BigDecimal.ZERO);
    }
}
