/*
 * Downloads daily reconciliation files from two payment channels, turns each CSV line into a
 * HuifuWalletReconciliation and stores the records against a trade date. On the Huifu path, each
 * public reconcile method picks one ReconcileType. executeReconcile then requests the file list
 * and processResult walks it. dealWithEachZipFile downloads and unzips each archive and hands
 * every line to a constructor chosen by type and file name, and save writes the result. The
 * WANGSHANG path runs executeReconcileWS, processResultWS and dealWithEachZipFileWS on a single
 * plain file, parsing each line with constructSplitReconWS. Each request sent is logged through
 * transactionLogService, and the static accountMap caches account lookups for the lines of one
 * download before being replaced by an empty map.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Maps;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletBusiDto;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.huifu.HuifuWalletReconciliation;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTradeRecon;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletBusiDao;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.dao.HuifuWalletTradeReconDao;
import com.alneza.service.dao.HuifuWalletTranslogDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.CommonConfigService;
import com.alneza.service.service.HuifuReconcileService;
import com.alneza.service.service.TaskResidualService;
import com.alneza.service.service.TransactionLogService;
import com.alneza.service.wangshang.api.WSApiRequest;
import com.alneza.service.wangshang.api.config.WSTransactionType;
import com.alneza.service.wangshang.constants.WSBusiCode;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 汇付 定时处理 对账
 */
@Service
public class HuifuReconcileServiceImpl implements HuifuReconcileService {
    private static final Logger logger = LoggerFactory.getLogger(HuifuReconcileService.class);

    //对账-订单-1.1 01订单
    private static final ReconcileType TYPE_ORDER = new ReconcileType().setName("订单/交易对账").setReconType("2").setFileType("1").setFileFix("_order_");

    // 对账-结算-1.2  02 结算
    private static final ReconcileType TYPE_SETTLE = new ReconcileType().setName("结算对账").setReconType("1").setFileType("2").setFileFix("_settle_");

    // 对账-结算用户-1.3  08 结算用户
    private static final ReconcileType TYPE_SETTLE_USER = new ReconcileType().setName("结算用户对账").setReconType("1").setFileType("8").setFileFix("_settleuser_");

    // 对账-出金-1.4  05 出金
    private static final ReconcileType TYPE_OUTCASH = new ReconcileType().setName("出金对账").setReconType("1").setFileType("5").setFileFix("_outcash_");

    // 对账-分账-1.5  03 分账
    private static final ReconcileType TYPE_SPLIT = new ReconcileType().setName("分账对账").setReconType("1").setFileType("3").setFileFix("_split_");

    /**
     * 请求响应码
     */
    public static final String SUCCESS_CODE = "00000000";

    /**
     * 字符集编码
     */
    public static final String CHARSET = "GB18030";

    /**
     * 批次号
     */
    public static final String BATCH_NO = "1";

    @Resource
    private HuifuWalletReconciliationDao huifuWalletReconciliationDao;

    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    /**
     * Runs save's three DAO calls as one transaction, so the temporary-table insert, the
     * daily-record insert and the clearing commit or roll back together.
     */
    @Autowired
    private TransactionTemplate transactionTemplate;

    /**
     * Supplies the local download folder through the payment_reconciliation_download_folder key,
     * which is read again on every download.
     */
    @Autowired
    private CommonConfigService commonConfigService;

    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;

    /**
     * Records every reconciliation-list request with its parameters and either the response or the
     * exception message.
     */
    @Autowired
    TransactionLogService transactionLogService;

    /**
     * Used only by constructOrderRecon, to check for existing recharge entries and to insert new
     * ones.
     */
    @Resource
    private HuifuWalletTranslogDao huifuWalletTranslogDao;

    /**
     * Receives the WANGSHANG file lines whose serial number matches no local trade.
     */
    @Resource
    private HuifuWalletTradeReconDao huifuWalletTradeReconDao;
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;

    /**
     * Used by constructOutcashRecon only when the receiving card number is masked.
     */
    @Resource
    private HuifuWalletBusiDao huifuWalletBusiDao;

    @Autowired
    TaskResidualService taskResidualService;

    @Autowired
    private RedissonClient redisson;

    /**
     * 缓存key
     */
    private static final String SCHKEY = "SchTask:";

    // 定时处理 1.1 对账-订单
    @Override
    public void reconcileOrder(String date, String huifuId) {
        //1.执行对账，获取汇付对地址信息
        executeReconcile(date, TYPE_ORDER,huifuId);


    }

    //1.2 对账-结算
    @Override
    public void reconcileSettle(String date, String huifuId) {

        //1.执行对账，获取汇付对地址信息
        executeReconcile(date, TYPE_SETTLE,huifuId);
    }


    //1.3 对账-结算用户
    @Override
    public void reconcileSettleuser(String date, String huifuId) {

        //1.执行对账，获取汇付对地址信息
        executeReconcile(date, TYPE_SETTLE_USER,huifuId);
    }

    //1.4 对账-出金
    @Override
    public void reconcileOutcash(String date, String huifuId) {

        //1.执行对账，获取汇付对地址信息
        executeReconcile(date, TYPE_OUTCASH,huifuId);
    }


    //1.5 对账-分账-
    @Override
    public void reconcileSplit(String date,String huifuId) {

        //1.执行对账，获取汇付对地址信息
        executeReconcile(date, TYPE_SPLIT,huifuId);
    }

    /**
     * Unlike the Huifu methods this takes no huifuId; the WANGSHANG request is keyed by the file
     * date alone.
     */
    @Override
    public void reconcileSplitWS(String date) {
        executeReconcileWS(date);
    }

    /**
     * Builds the query from a fresh request sequence id and the date, calls the WANGSHANG ZDQUERY
     * endpoint, logs the call and passes the response to processResultWS. Any exception from the
     * request, the download or the parsing is caught below, logged with status 0 and not rethrown,
     * so the scheduled caller sees no failure.
     */
    private void executeReconcileWS(String tradeDate) {

        // 1.生成参数
        Map<String, Object> param = new HashMap<>();
        // An empty date throws before the try block, so this CrmebException does reach the caller,
        // and no request or log entry is made.
        if(StringUtils.isEmpty(tradeDate)){
            throw new CrmebException("查询日期不能为空");
        }
        param.put("reqSeqId", SequenceTools.getReqSeqId32());
        param.put("fileDate", tradeDate);

        // 2.请求支付平台对账接口
        try {
            Map<String, Object> response = WSApiRequest.api(WSBusiCode.ZDQUERY, param);
            // The logged status is 1 only when resp_code equals SUCCESS_CODE; any other code is
            // still logged and still passed on, and processResultWS then logs its resp_desc.
            String isSuf = "0";
            if(SUCCESS_CODE.equals(response.get("resp_code"))){
                isSuf = "1";
            }
            transactionLogService.save(WSBusiCode.ZDQUERY.toString(), isSuf, JSONObject.toJSONString(param),
                    JSONObject.toJSONString(response),  PaymentChannel.WANGSHANG.toString());

            //3.处理对账文件
            processResultWS(tradeDate, response);
        }catch (Exception e){
            // Failures reuse the ZDQUERY business code, with the exception message stored in place
            // of the response body.
            transactionLogService.save(WSBusiCode.ZDQUERY.toString(), "0", JSONObject.toJSONString(param),
                    e.getMessage(),  PaymentChannel.WANGSHANG.toString());
            logger.error(e.getMessage());
        }
    }


    /**
     * Only a successful resp_code leads to a download. The local file is named after outTradeNo
     * plus .txt, e.g. an outTradeNo of ABC123 is saved as ABC123.txt.
     */
    private void processResultWS(String tradeDate,Map<String, Object> response) {
        if (SUCCESS_CODE.equals(response.get("resp_code"))){
            String downloadUrl = response.get("downloadUrl").toString();
            String outTradeNo = response.get("outTradeNo").toString();
            // An empty downloadUrl means there is nothing to fetch, and the method returns without
            // logging.
            if(StringUtils.isEmpty(downloadUrl)) return ;

            // 4.下载处理对账文件
            dealWithEachZipFileWS(tradeDate,downloadUrl, outTradeNo + ".txt");

        }else{
            logger.error(response.get("resp_desc").toString());
        }
    }

    /**
     * 下载并处理网商对账文件（不解压，直接读取）
     */
    private void dealWithEachZipFileWS(String tradeDate, String downloadUrl, String fileName) {
        // 0.获取文件保存路径
        String downloadToFolder = commonConfigService.getValueByKey("payment_reconciliation_download_folder");
        // The folder is created on first use so the download always has a target directory.
        if(!FileUtil.exist(downloadToFolder)) FileUtil.mkdir(downloadToFolder);
        // 1.下载文件
        String localFile = com.alneza.common.utils.FileUtil.downloadHttpUrl(downloadUrl, downloadToFolder + "/", fileName);
        // downloadHttpUrl signals failure with null; the download is then abandoned after an info
        // log.
        if(localFile == null){
            logger.info("对账ZIP文件下载错误：{},{},{}", downloadUrl, downloadToFolder, fileName);
            return;
        }
        File file = new File(localFile);
        // The WANGSHANG file is read in place as a CSV; unlike the Huifu path it is never
        // unzipped.
        if(!file.exists()) return;
        // 2.读取文件
        List<String> lines = com.alneza.common.utils.FileUtil.readCsv(localFile, CHARSET);
        // Lines are read with the GB18030 charset that both channels share.
        if(lines == null){
            logger.info("对账CSV文件读取错误：{}", localFile);
            return;
        }
        // 3.移除csv第一行
        lines.remove(0);

        // This check runs after the header row has been removed, so a file holding only a header
        // counts as empty.
        if(lines.isEmpty()){
            logger.info("对账CSV内容为空：{}", localFile);
            return;
        }
        // Records for the whole file are collected first and then written by a single save call.
        List<HuifuWalletReconciliation> reconciliationsList = new ArrayList<>();
        // 4.处理行数据内容
        for(String line : lines){
            // The three replacements strip spreadsheet-style quoting, and their order matters. For
            // example ="A1",="",5.00 becomes ="A1",,5.00, then A1",,5.00, then A1,,5.00. Removing
            // plain quotes first would leave stray = signs, such as =A1,=,5.00. Commas inside a
            // quoted field are not protected, because the line is later split on every comma.
            line = line.replace("=\"\"", "");
            line = line.replace("=\"", "");
            line = line.replace("\"", "");
            logger.info("对账CSV内容行数据信息：{}", line);

            // constructSplitReconWS returns null for blank lines and for lines with no matching
            // local trade; those lines are skipped here.
            HuifuWalletReconciliation huifuWalletReconciliation = constructSplitReconWS(line);
            if(huifuWalletReconciliation != null) reconciliationsList.add(huifuWalletReconciliation);
        }
        // 5.存入数据库
        save(reconciliationsList, tradeDate);
        // The cache is replaced only after save, so every line of this file shares the account
        // lookups. The next download then queries fresh account data.
        accountMap = Maps.newHashMap();
    }

    /**
     * Maps a WANGSHANG line by fixed column positions. Index 2 is the trade serial number, which
     * must match a local trade's Huifu sequence id. Index 3 is the request serial, 4 the type
     * code, 6 the amount, 7 the fee, 9 the status, and 10 and 11 the start and end times. At least
     * 12 fields are needed, and String.split drops trailing empty fields, so a line ending in
     * empty columns comes out shorter.
     */
    private HuifuWalletReconciliation constructSplitReconWS(String line) {
        if(StringUtil.isEmpty(line)){
            return null;
        }
        String[] detailStr = line.split(",");
        HuifuWalletTrade trade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(detailStr[2]);
        // A line without a local trade is copied whole into the trade-recon table for later
        // checking and yields no reconciliation record. A failed insert there is logged and
        // swallowed, so parsing continues with the next line.
        if(trade == null){
            // 未匹配到本地交易，记入待核对表
            try {
                huifuWalletTradeReconDao.insert(HuifuWalletTradeRecon.create(detailStr));
            }catch (Exception e){
                logger.error("=======> 未匹配到对账记录入库异常[" + line + "],msg:" + e.getMessage());
            }
            return null;
        }
        HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
        huifuWalletReconciliation.setTradeSerialNo(detailStr[2]);      // 交易流水号
        // The merchant number is the local trade's paying wallet, not a column from the file.
        huifuWalletReconciliation.setMerchantNo(trade.getExpendAccountNo());
        huifuWalletReconciliation.setRequestSerialNo(detailStr[3]);
        // An empty amount column becomes BigDecimal.ZERO; anything else must parse as a decimal,
        // such as 12.50. A NumberFormatException here ends the whole download in
        // executeReconcileWS's catch.
        huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[6])? BigDecimal.ZERO:new BigDecimal(detailStr[6]));     //交易金额
        huifuWalletReconciliation.setTradeStatus(detailStr[9]);
        // The raw type code from column 4 is replaced by the description WSTransactionType returns
        // for it.
        huifuWalletReconciliation.setBankTradeType(WSTransactionType.getDescriptionByType(detailStr[4]));
        huifuWalletReconciliation.setTradeStartTime(detailStr[10]);
        huifuWalletReconciliation.setTradeEndTime(detailStr[11]);
        //1.转出方信息
        String outHuifuId = trade.getExpendAccountNo();
        if(StringUtils.isNotEmpty(outHuifuId)){
            // A key cached with a null account reads back as null, so an unknown wallet is queried
            // again on every line that names it; only accounts that were found save queries.
            HuifuWalletAccountDto account = accountMap.get(outHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                accountMap.put(outHuifuId, account);
            }
            // When the wallet is not found, the expend fields stay unset, including the account
            // number itself.
            if(account != null){
                huifuWalletReconciliation.setExpendUniId(account.getUniId());
                huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                huifuWalletReconciliation.setExpendAccountName(account.getCardName());
            }
        }

        //2.转入方信息
        String inHuifuId = trade.getIncomeAccountNo();
        // Same cached lookup for the receiving wallet; only this side also records the certificate
        // number.
        if(StringUtils.isNotEmpty(inHuifuId)){
            HuifuWalletAccountDto account = accountMap.get(inHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(inHuifuId);
                accountMap.put(inHuifuId, account);
            }
            if(account != null){
                huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                huifuWalletReconciliation.setIncomeAccountNo(inHuifuId);
                huifuWalletReconciliation.setIncomeAccountName(account.getCardName());
                huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo());
            }
        }

        huifuWalletReconciliation.setMerchantRetain("");
        huifuWalletReconciliation.setRemark("");
        // The fee is stored as the raw text of column 7, without the empty-to-zero handling the
        // amount gets.
        huifuWalletReconciliation.setServiceCharge(detailStr[7]);     //手续费
        return huifuWalletReconciliation;
    }

    /**
     * 1 执行对账，获取汇付地址
     * @param tradeDate
     */
    private void executeReconcile(String tradeDate, ReconcileType type,String huifuId) {

        // 1.生成参数
        Map<String, Object> param = new HashMap<>();
        // As in the WANGSHANG path, an empty date throws before the try block and is the only
        // failure passed back to the caller.
        if(StringUtils.isEmpty(tradeDate)){
            throw new CrmebException("查询日期不能为空");
        }
        param.put("reqSeqId", SequenceTools.getReqSeqId32());
        param.put("fileDate", tradeDate);
        // huifuId selects whose files are listed. fileTypeQuery comes from the ReconcileType: 2
        // for the order type, and 1 for the settle, settle-user, outcash and split types.
        param.put("huifuId", huifuId);
        param.put("fileTypeQuery", type.getReconType());


        // 2.请求支付平台对账接口
        try {
            // The response map is read for resp_code and resp_desc here and in processResult, and
            // for file_details in processResult.
            Map<String, Object> response = V2ApiRequest.api(HFBusiCode.ZDQUERY, param);
            String isSuf = "0";
            if(SUCCESS_CODE.equals(response.get("resp_code"))){
                isSuf = "1";
            }
            transactionLogService.save(HFBusiCode.ZDQUERY.toString(), isSuf, JSONObject.toJSONString(param),
                    JSONObject.toJSONString(response),  PaymentChannel.HUIFU.toString());

            //3.处理对账文件
            processResult(tradeDate, response, type);
        }catch (Exception e){
            // Failures are logged under the name executeReconcile rather than the ZDQUERY code
            // used on the success path, with status 0 and the exception message. Because the
            // exception is caught here, a failure while handling one archive also stops the
            // remaining archives of this response.
            transactionLogService.save("executeReconcile", "0", JSONObject.toJSONString(param),
                    e.getMessage(),  PaymentChannel.HUIFU.toString());
            logger.error(e.getMessage());
        }
    }

    /**
     * 2 对每一个汇付地址文件，下载，解压，阅读，处理入库
     * @param tradeDate
     * @param response
     * @param type 对账类型
     */
    private void processResult(String tradeDate,Map<String, Object> response, ReconcileType type) {
        // Only a successful resp_code is processed. A missing file_details returns silently, while
        // a failed code logs resp_desc.
        if (SUCCESS_CODE.equals(response.get("resp_code"))){
            if(null == response.get("file_details")) return;
            // 3.获取文件列表
            ArrayList<Map> recordlist = JSON.parseObject(response.get("file_details").toString(),
                    new TypeReference<ArrayList<Map>>() {});
            // file_details holds JSON array text, and each entry names one archive. Every archive
            // is processed with the same ReconcileType, so the file-name check in
            // dealWithEachZipFile decides which extracted files produce records.
            for(Map<String, Object> record:recordlist) {
                // 4.处理
                String downloadUrl = record.get("download_url").toString();
                String fileName = record.get("file_name").toString();
                String fileType = record.get("file_type").toString();
                // 4.下载处理对账文件
                dealWithEachZipFile(tradeDate, downloadUrl, fileName, type, BATCH_NO);
            }
        }else{
            logger.error(response.get("resp_desc").toString());
        }
    }

    /**
     * 生成参数
     * @param tradeDate
     */
    private static Map<String, Object> genParamMap(String tradeDate) {
        Map<String, Object> param = new HashMap<>();
        param.put("reqSeqId", SequenceTools.getReqSeqId32());
        param.put("fileDate", tradeDate);
        return param;
    }


    /**
     * Caches account rows for every constructor, keyed by wallet number or, in the outcash path,
     * by bank account number. Because it is static, all instances of this class share it. It is
     * reassigned to an empty map at the end of each download that completes.
     */
    private static Map<String, HuifuWalletAccountDto> accountMap = Maps.newHashMap();

    /**
     * 3 下载处理对账文件
     */
    private void dealWithEachZipFile(String tradeDate, String downloadUrl, String fileName, ReconcileType reconType, String batchNo) {
        // 0.获取文件保存路径
        String downloadToFolder = commonConfigService.getValueByKey("payment_reconciliation_download_folder");
        if(!FileUtil.exist(downloadToFolder)) FileUtil.mkdir(downloadToFolder);
        // 1.下载文件
        String localFile = com.alneza.common.utils.FileUtil.downloadHttpUrl(downloadUrl, downloadToFolder + "/", fileName);
        // A failed download returns before any unzip or parse.
        if(localFile == null){
            logger.info("对账ZIP文件下载错误：{},{},{}", downloadUrl, downloadToFolder, fileName);
            return;
        }
        // 2.解压缩文件
        String upzipFolder = downloadToFolder + File.separator + fileName.substring(0, fileName.length() - 4);
        // The unzip folder is the download folder plus the file name without its last four
        // characters, e.g. abc_order_1.zip unzips into abc_order_1. File names are therefore
        // expected to end in a four-character extension such as .zip.
        try {
            com.alneza.common.utils.FileUtil.upzip(localFile, upzipFolder);
        }catch (Exception e) {
            // An unzip failure abandons this archive only; processResult moves on to the next
            // entry in file_details.
            logger.info("对账ZIP文件解压错误：{},{}", localFile, upzipFolder);
            return;
        }
        // 3.阅读文件夹，循环处理
        // 3.1.阅读文件夹
        File zipFile = new File(upzipFolder);
        // Every top-level entry in the extracted folder is handled in turn, and each gets its own
        // save call and transaction.
        if(!zipFile.exists()) return;
        File[] files = zipFile.listFiles();
        if(files.length == 0) return;
        for(File file:files){
            String reconciliationFile = upzipFolder + File.separator + file.getName();
            // 3.2.读取文件
            List<String> lines = com.alneza.common.utils.FileUtil.readCsv(reconciliationFile, CHARSET);
            // An unreadable file is logged and skipped so that the other extracted files are still
            // processed.
            if(lines == null){
                logger.info("对账CSV文件读取错误：{}", reconciliationFile);
                continue;
            }
            // 3.3.移除csv第一行
             lines.remove(0);

            // The header row was removed just above, so a file with only a header is skipped here.
            if(lines.isEmpty()){
                logger.info("对账CSV内容为空：{}", reconciliationFile);
                continue;
            }
            List<HuifuWalletReconciliation> reconciliationsList = new ArrayList<>();
            // 4.处理行数据内容
            for(String line : lines){
                // Same quote stripping as the WANGSHANG path, applied before any constructor
                // splits the line.
                line = line.replace("=\"\"", "");
                line = line.replace("=\"", "");
                line = line.replace("\"", "");
                logger.info("对账CSV内容行数据信息：{}", line);

                // Each check pairs the type with the file name: a line is parsed only when the
                // extracted file's name contains the type's fragment, for example _order_ for the
                // order type. Files meant for other types in the same archive give null for every
                // line and add nothing.
                HuifuWalletReconciliation huifuWalletReconciliation = null;
                // 不同类型对账不同处理
                // 1.1  01订单
                if(TYPE_ORDER.equals(reconType) && file.getName().contains(reconType.getFileFix()))
                    huifuWalletReconciliation = constructOrderRecon(line);

                // 1.2  02 结算
                if(TYPE_SETTLE.equals(reconType) && file.getName().contains(reconType.getFileFix()))
                    huifuWalletReconciliation = constructSettleRecon(line);


                // 1.3  08 结算用户
                if(TYPE_SETTLE_USER.equals(reconType) && file.getName().contains(reconType.getFileFix()))
                    huifuWalletReconciliation = constructSettleuserRecon(line);

                // 1.4  05 出金
                if(TYPE_OUTCASH.equals(reconType) && file.getName().contains(reconType.getFileFix()))
                    huifuWalletReconciliation = constructOutcashRecon(line);

                // 2.1  03 分账
                if(TYPE_SPLIT.equals(reconType) && file.getName().contains(reconType.getFileFix()))
                    huifuWalletReconciliation = constructSplitRecon(line);


                // Blank lines and lines a constructor turns into null are dropped here.
                if(huifuWalletReconciliation != null) reconciliationsList.add(huifuWalletReconciliation);
            }
            // 5.存入数据库
            save(reconciliationsList, tradeDate);
        }
        // Reached only when the archive was handled without an exception; the next download then
        // starts with an empty cache.
        accountMap = Maps.newHashMap();
    }

    /**
     * Maps a split line by fixed columns: 3 serial number, 1 merchant, 15 request serial, 9
     * amount, 11 status, 12 type, 6 start, 13 end, 10 fee, 17 paying wallet and 8 receiving
     * wallet. Unlike the order path, both wallet numbers come from the file, and the accounts are
     * looked up only to fill in names and codes. At least 18 fields are needed.
     */
    private HuifuWalletReconciliation constructSplitRecon(String line) {
        if(StringUtil.isEmpty(line)){
            return null;
        }
        String[] detailStr = line.split(",");
        HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
        huifuWalletReconciliation.setTradeSerialNo(detailStr[3]);      // 交易流水号refnum
        huifuWalletReconciliation.setMerchantNo(detailStr[1]);              //merchId
        huifuWalletReconciliation.setRequestSerialNo(detailStr[15]);        //请求日期dateTime
        huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[9])? BigDecimal.ZERO:new BigDecimal(detailStr[9]));     //交易金额Amount
        huifuWalletReconciliation.setTradeStatus(detailStr[11]);            //流水状态Stat
        huifuWalletReconciliation.setBankTradeType(detailStr[12]);             // 操作类型TransType
        huifuWalletReconciliation.setTradeStartTime(detailStr[6]);     //交易开始时间srettleTime
        huifuWalletReconciliation.setTradeEndTime(detailStr[13]);       //交易结束时间dateTime
        //1.转出方信息
        String outHuifuId = detailStr[17];     // outMerchId
        if(StringUtils.isNotEmpty(outHuifuId)){
            // Same cache rule as elsewhere: found accounts are reused, while unknown wallets are
            // queried again each time.
            HuifuWalletAccountDto account = accountMap.get(outHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                accountMap.put(outHuifuId, account);
            }
            if(account != null){
                huifuWalletReconciliation.setExpendUniId(account.getUniId());
                huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                huifuWalletReconciliation.setExpendAccountName(account.getCardName());
            }
        }

        //2.转入方信息
        String inHuifuId = detailStr[8]; //汇付ID
        if(StringUtils.isNotEmpty(inHuifuId)){
            HuifuWalletAccountDto account = accountMap.get(inHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(inHuifuId);
                accountMap.put(inHuifuId, account);
            }
            if(account != null){
                huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                huifuWalletReconciliation.setIncomeAccountNo(inHuifuId); //in
                huifuWalletReconciliation.setIncomeAccountName(account.getCardName());
                huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo());
            }
        }

        huifuWalletReconciliation.setMerchantRetain("");
        huifuWalletReconciliation.setRemark("");
        // The fee stays as the text of column 10; only the amount is converted to BigDecimal.
        huifuWalletReconciliation.setServiceCharge(detailStr[10]);     //手续费Fee




        return huifuWalletReconciliation;
    }

    /**
     * Maps a withdrawal line. Columns: 4 serial number, 2 merchant (also the paying wallet), 10
     * request serial, 6 amount, 8 status, 5 type, 11 start, 16 end, 7 fee, 13 receiving bank
     * account, 14 holder name. At least 17 fields are needed, and the receiving side is a bank
     * card rather than a wallet, so it is resolved differently from the other types.
     */
    private HuifuWalletReconciliation constructOutcashRecon(String line) {
        if(StringUtil.isEmpty(line)){
            return null;
        }
        String[] detailStr = line.split(",");
        HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
        huifuWalletReconciliation.setTradeSerialNo(detailStr[4]);      // 交易流水号refIdhuifuId=\"\" refnum trade_no
        huifuWalletReconciliation.setMerchantNo(detailStr[2]);              //merchId
        huifuWalletReconciliation.setRequestSerialNo(detailStr[10]);        //请求日期dateTime
        huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[6])? BigDecimal.ZERO:new BigDecimal(detailStr[6]));     //交易金额Amount
        huifuWalletReconciliation.setTradeStatus(detailStr[8]);            //流水状态Stat
        // ENCHASHMENT is stored as 提现; any other type value is stored as it is.
        huifuWalletReconciliation.setBankTradeType("ENCHASHMENT".equals(detailStr[5])?"提现":detailStr[5]);             // 操作类型TransType
        huifuWalletReconciliation.setTradeStartTime(detailStr[11]);     //交易开始时间srettleTime
        huifuWalletReconciliation.setTradeEndTime(detailStr[16]);       //交易结束时间 heckdate, dateTime
        //1.转出方信息
        String outHuifuId = detailStr[2];     // outMerchId
        if(StringUtils.isNotEmpty(outHuifuId)){
            HuifuWalletAccountDto account = accountMap.get(outHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                accountMap.put(outHuifuId, account);
            }
            if(account != null){
                huifuWalletReconciliation.setExpendUniId(account.getUniId());
                huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                huifuWalletReconciliation.setExpendAccountName(account.getCardName());
            }
        }

        //2.转入方信息  contractAcctArray
        String accountNo = detailStr[13]; //accBankAcctId
        if(StringUtils.isNotEmpty(accountNo)){
            // A card number containing *** cannot be matched to an account, so the enterprise
            // record for the paying wallet supplies the bank code and name, and the income uni id
            // copies the expend one. This relies on the paying account having been found above,
            // since that step sets the expend account number used as the key here.
            if(accountNo.contains("***")){
                // 卡号被掩码时，按转出方钱包号取企业信息作为收款方信息
                HuifuWalletBusiDto huifuWalletBusiDto = huifuWalletBusiDao.getHuifuWalletBusiByWalletNo(huifuWalletReconciliation.getExpendAccountNo());
                if(huifuWalletBusiDto!=null){
                    huifuWalletReconciliation.setIncomeUniId(huifuWalletReconciliation.getExpendUniId());
                    huifuWalletReconciliation.setIncomedBankCode(huifuWalletBusiDto.getBranchCode());
                    // The masked number itself is stored as the income account number.
                    huifuWalletReconciliation.setIncomeAccountNo(accountNo); //in
                    huifuWalletReconciliation.setIncomeAccountName(huifuWalletBusiDto.getCardName());
                }
            }else{
                // An unmasked card number is looked up by account number on the Huifu channel. It
                // is cached under that number in the same map that holds wallet numbers.
                HuifuWalletAccountDto account = accountMap.get(accountNo);
                if(account == null){
                    account = huifuWalletAccountDao.getHuifuWalletAccountByAccountNo(accountNo,PaymentChannel.HUIFU.toString());
                    accountMap.put(accountNo, account);
                }
                if(account != null){
                    huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                    huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                    // The account number and holder name come from file columns 13 and 14, not
                    // from the account row. Only the uni id, bank code and certificate number come
                    // from the lookup, and only when it succeeds.
                    huifuWalletReconciliation.setIncomeAccountNo(detailStr[13]);  //contractAcctArray
                    huifuWalletReconciliation.setIncomeAccountName(detailStr[14]);//cardName
                    huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo()); //comCerNo
                }
            }

        }


        huifuWalletReconciliation.setMerchantRetain("");
        huifuWalletReconciliation.setRemark("");
        huifuWalletReconciliation.setServiceCharge(detailStr[7]);     //手续费 netFee
        return huifuWalletReconciliation;
    }


    private HuifuWalletReconciliation constructSettleRecon(String line) {
        // 该条件恒不成立，结算对账当前不生成记录
        if(line==null&&null!=line){
            if(StringUtil.isEmpty(line)){
                return null;
            }
            String[] detailStr = line.split(",");
            HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
            huifuWalletReconciliation.setTradeSerialNo("");      // 交易流水号refnum
            huifuWalletReconciliation.setMerchantNo(detailStr[2]);              //merchId
            huifuWalletReconciliation.setRequestSerialNo("");        //请求日期dateTime
            huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[10])? BigDecimal.ZERO:new BigDecimal(detailStr[10]));     //交易金额 Amount
            huifuWalletReconciliation.setTradeStatus(detailStr[9]);            //流水状态Stat
            huifuWalletReconciliation.setBankTradeType(detailStr[4]);             // 操作类型TransType
            huifuWalletReconciliation.setTradeStartTime(detailStr[5]);     //交易开始时间transDate
            huifuWalletReconciliation.setTradeEndTime(detailStr[5]);       //交易结束时间dateTime
            //1.转出方信息
            String outHuifuId = detailStr[2];     // outMerchId
            if(StringUtils.isNotEmpty(outHuifuId)){
                HuifuWalletAccountDto account = accountMap.get(outHuifuId);
                if(account == null){
                    account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                    accountMap.put(outHuifuId, account);
                }
                if(account != null){
                    huifuWalletReconciliation.setExpendUniId(account.getUniId());
                    huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                    huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                    huifuWalletReconciliation.setExpendAccountName(account.getCardName());
                }
            }

            //2.转入方信息
            String inHuifuId = detailStr[6]; //汇付ID
            if(StringUtils.isNotEmpty(inHuifuId)){
                HuifuWalletAccountDto account = accountMap.get(inHuifuId);
                if(account == null){
                    account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(inHuifuId);
                    accountMap.put(inHuifuId, account);
                }
                if(account != null){
                    huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                    huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                    huifuWalletReconciliation.setIncomeAccountNo(inHuifuId); //in
                    huifuWalletReconciliation.setIncomeAccountName(account.getCardName());
                    huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo());
                }
            }

            huifuWalletReconciliation.setMerchantRetain("");
            huifuWalletReconciliation.setRemark("");
            huifuWalletReconciliation.setServiceCharge(detailStr[11]);     //手续费  tFee
            return huifuWalletReconciliation;
        }
        return null;
    }

    private HuifuWalletReconciliation constructSettleuserRecon(String line) {
        // 该条件恒不成立，结算用户对账当前不生成记录
        if(line==null&&null!=line){
            if(StringUtil.isEmpty(line)){
                return null;
            }
            String[] detailStr = line.split(",");


            HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
            huifuWalletReconciliation.setTradeSerialNo("");      // 交易流水号refnum
            huifuWalletReconciliation.setMerchantNo(detailStr[2]);              //merchId  商户号
            huifuWalletReconciliation.setRequestSerialNo("");        //请求日期dateTime
            huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[12])? BigDecimal.ZERO:new BigDecimal(detailStr[12]));     //交易金额Amount  settleAmt
            huifuWalletReconciliation.setTradeStatus(detailStr[11]);//流水状态tranSta
            huifuWalletReconciliation.setBankTradeType(detailStr[6]);  // 操作类型tranType
            huifuWalletReconciliation.setTradeStartTime(detailStr[7]);     //交易开始时间transDate
            huifuWalletReconciliation.setTradeEndTime(detailStr[7]);       //交易结束时间dateTime endDate
            //1.转出方信息
            String outHuifuId = detailStr[2];     // outMerchId
            if(StringUtils.isNotEmpty(outHuifuId)){
                HuifuWalletAccountDto account = accountMap.get(outHuifuId);
                if(account == null){
                    account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                    accountMap.put(outHuifuId, account);
                }
                if(account != null){
                    huifuWalletReconciliation.setExpendUniId(account.getUniId());
                    huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                    huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                    huifuWalletReconciliation.setExpendAccountName(account.getCardName());
                }
            }

            //2.转入方信息
            String inHuifuId = detailStr[8]; //汇付ID
            if(StringUtils.isNotEmpty(inHuifuId)){
                HuifuWalletAccountDto account = accountMap.get(inHuifuId);
                if(account == null){
                    account = huifuWalletAccountDao.getHuifuWalletAccountByAccountNo(inHuifuId,PaymentChannel.HUIFU.toString());
                    accountMap.put(inHuifuId, account);
                }
                if(account != null){
                    huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                    huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                    huifuWalletReconciliation.setIncomeAccountNo(inHuifuId); //in
                    huifuWalletReconciliation.setIncomeAccountName(account.getCardName());
                    huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo());
                }
            }

            huifuWalletReconciliation.setMerchantRetain("");
            huifuWalletReconciliation.setRemark("");
            huifuWalletReconciliation.setServiceCharge(detailStr[13]);     //手续费 totalTFee
            return huifuWalletReconciliation;
        }
        return null;
    }

    /**
     * The paying and receiving wallets come from the local trade found by column 5, not from the
     * file; a line with no local trade keeps them empty. Columns up to index 39 are read, so an
     * order line needs at least 40 fields.
     */
    private HuifuWalletReconciliation constructOrderRecon(String line) {
        if(StringUtil.isEmpty(line)){
            return null;
        }
        String[] detailStr = line.split(",");
        // A missing local trade does not drop the line; it only skips the party lookups and the
        // recharge entry below.
        HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(detailStr[5]);
        HuifuWalletReconciliation huifuWalletReconciliation = new HuifuWalletReconciliation();
        huifuWalletReconciliation.setTradeSerialNo(detailStr[5]);      // 交易流水号hfSeqId:acctSplitBunch:hfSeqId
        huifuWalletReconciliation.setMerchantNo(detailStr[1]);              //商户号huifuId
        huifuWalletReconciliation.setRequestSerialNo(detailStr[6]);        //请求日期reqDate
        huifuWalletReconciliation.setTradeAmount(StringUtils.isEmpty(detailStr[9])? BigDecimal.ZERO:new BigDecimal(detailStr[9]));     //交易金额acctSplitBunch:transAmt
        huifuWalletReconciliation.setTradeStatus(detailStr[12]);            //交易状态transStat
        huifuWalletReconciliation.setBankTradeType(detailStr[7]);             //交易类型tradeType
        // The start time comes from column 37 and the end time from column 30.
        huifuWalletReconciliation.setTradeStartTime(detailStr[37]);     //交易开始时间
        huifuWalletReconciliation.setTradeEndTime(detailStr[30]);       //交易结束时间 completeTime
        //1.转出方信息
        String outHuifuId = huifuWalletTrade == null ? null : huifuWalletTrade.getExpendAccountNo();     //转出方huifuid
        if(StringUtils.isNotEmpty(outHuifuId)){
            HuifuWalletAccountDto account = accountMap.get(outHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(outHuifuId);
                accountMap.put(outHuifuId, account);
            }
            if(account != null){
                huifuWalletReconciliation.setExpendUniId(account.getUniId());
                huifuWalletReconciliation.setExpendBankCode(account.getBranchCode());
                huifuWalletReconciliation.setExpendAccountNo(outHuifuId);
                huifuWalletReconciliation.setExpendAccountName(account.getCardName());
            }
        }

        //2.转入方信息
        String inHuifuId = huifuWalletTrade == null ? null : huifuWalletTrade.getIncomeAccountNo(); //汇付ID
        // Declared outside the block so the recharge entry below can use the receiving account's
        // bank code. It stays an empty string when no account is found.
        String incomedBankCode = "";
        if(StringUtils.isNotEmpty(inHuifuId)){
            HuifuWalletAccountDto account = accountMap.get(inHuifuId);
            if(account == null){
                account = huifuWalletAccountDao.getHuifuWalletAccountByWalletNo(inHuifuId);
                accountMap.put(inHuifuId, account);
            }
            if(account != null){
                // The transaction log takes the account's bank code, while the reconciliation
                // record takes its branch code.
                incomedBankCode = account.getBankCode();
                huifuWalletReconciliation.setIncomeUniId(account.getUniId());
                huifuWalletReconciliation.setIncomedBankCode(account.getBranchCode());
                huifuWalletReconciliation.setIncomeAccountNo(inHuifuId);  //转入方huifuid
                huifuWalletReconciliation.setIncomeAccountName(account.getCardName());
                huifuWalletReconciliation.setIncomeCerNo(account.getComCerNo());
            }
        }

        // Only order lines fill merchant-retain and remark from the file; the other constructors
        // set both to empty strings.
        huifuWalletReconciliation.setMerchantRetain(detailStr[34]);   //商户保留域userData
        huifuWalletReconciliation.setRemark(detailStr[39]);       //详情备注bizAction
        huifuWalletReconciliation.setServiceCharge(detailStr[10]);     //手续费
        // 如果该条交易记录是充值，则在交易日志表插入一条充值记录
        //充值
        if(huifuWalletTrade != null && "01".equals(huifuWalletTrade.getTradeType()) && huifuWalletTranslogDao.findSizeByTransId(huifuWalletReconciliation.getTradeSerialNo())<1){

            HuifuWalletTranslog transLog = new HuifuWalletTranslog();
            transLog.setUniId(huifuWalletTrade.getUniId());
            transLog.setCreateTime(new Date());
            //trans_id交易流水id
            transLog.setTransId(huifuWalletReconciliation.getTradeSerialNo());
            //trans_date  交易日期
            transLog.setTransDate(huifuWalletReconciliation.getRequestSerialNo());
            //金额
            transLog.setTransAmt(huifuWalletReconciliation.getTradeAmount().toString());
            //审核状态
            transLog.setTransStat(huifuWalletReconciliation.getTradeStatus());

            // The card number and name are the receiving side's certificate number and account
            // name, and stay unset when no receiving account was found.
            transLog.setCardNo(huifuWalletReconciliation.getIncomeCerNo());
            transLog.setCardName(huifuWalletReconciliation.getIncomeAccountName());
            //银行卡code
            transLog.setBankCode(incomedBankCode);
            //费用
            transLog.setFeeAmt(huifuWalletReconciliation.getServiceCharge());
            //备注
            transLog.setRemark(huifuWalletReconciliation.getRemark());
            transLog.setTransType(huifuWalletReconciliation.getBankTradeType());
            huifuWalletTranslogDao.insert(transLog);

        }

        return huifuWalletReconciliation;
    }


    /**
     * An empty list returns at once, so no transaction is opened and no daily record is made for a
     * file without usable lines. Otherwise the list goes into the temporary table, the daily
     * records for tradeDate are generated, and the temporary table is cleared, all inside one
     * transaction.
     */
    private void save(List<HuifuWalletReconciliation>  mt_tempReconciliation, String tradeDate){
        if(mt_tempReconciliation.size() <= 0) return;
        Boolean success = transactionTemplate.execute(e -> {
            Boolean update = Boolean.TRUE;
            try {
                huifuWalletReconciliationDao.insertTempReconciliationList(mt_tempReconciliation);

                // 在对账表中生成每日记录
                huifuWalletReconciliationDao.insertHuifuWalletReconciliation(tradeDate);

                // 清空临时表
                huifuWalletReconciliationDao.deleteTempWalletReconciliation();

            }catch (Exception exception){
                logger.error(exception.getMessage());
                String errStr = "企业钱包-对帐数据-插入失败，对账日期 = {}";
                logger.error(errStr, tradeDate);
                // Marking rollback also undoes the temporary insert, which leaves the temporary
                // table as it was. The error is only logged, and the caller carries on with the
                // next file.
                e.setRollbackOnly();
                update = false;
            }
            return update;
        });
    }

    /**
     * 公共返回内容处理
     * @param response
     * @return
     */
    private static String RET(Map<String, Object> response, int type) {
        if(type == 1)  return response.get("resp_code").toString();
        return response.get("resp_desc").toString();
    }

}
