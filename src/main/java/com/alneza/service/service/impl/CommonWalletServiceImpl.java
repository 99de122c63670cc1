/*
 * Wallet service for one payment channel. It looks up bank branches, caching the unfiltered
 * head-office list in Redis, and pages and exports account details, transaction logs and
 * reconciliation rows. It also handles the channel's asynchronous recharge and withdrawal
 * callbacks, triggers reconciliation runs and raises a frozen balance. Both callbacks follow one
 * path: record the payload through the transaction log service, check the response code and RSA
 * signature, take a Redisson lock keyed by req_seq_id, load the trade by hf_seq_id and update it
 * inside a TransactionTemplate. Paged queries validate the DTO, strip dashes from dates and call
 * PageHelper.startPage before the DAO query it should page. The two Excel exports build an HSSF
 * workbook with a merged summary row, a header row and one row per record, then stream it to the
 * servlet response.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.RsaUtils;
import com.alneza.common.constants.Constants;
import com.alneza.common.dto.HuifuRequestDataDto;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.excel.ExcelUtil;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.BankConfig;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.common.utils.DateUtils;
import com.alneza.common.utils.RedisUtil;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.BankConfigDao;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
import com.alneza.service.dao.HuifuWalletTranslogDao;
import com.alneza.service.huifu.init.OppsMerchantConfig;
import com.alneza.service.service.CommonWalletService;
import com.alneza.service.service.HuifuReconcileService;
import com.alneza.service.service.TransactionLogService;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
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
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Extends the MyBatis-Plus ServiceImpl over HuifuWalletDao and HuifuWallet, so generic CRUD on the
 * wallet table comes from the base class. The methods here use the injected DAOs and services
 * directly.
 */
@Service
public class CommonWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements CommonWalletService {

   private static final Logger logger = LoggerFactory.getLogger(CommonWalletService.class);

   @Resource
   private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;

   @Resource
   private HuifuWalletTradeDao huifuWalletTradeDao;

   @Resource
   private HuifuWalletAccountDao huifuWalletAccountDao;

   @Resource
   private BankConfigDao bankConfigDao;


   @Resource
   private HuifuWalletTranslogDao huifuWalletTranslogDao;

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

   @Autowired
   private RedissonClient redisson;

   /**
    * Prefix for Redisson lock names. Both callbacks lock on this prefix plus req_seq_id, so a
    * recharge and a withdrawal callback carrying the same req_seq_id contend for one lock.
    */
   private static final String TRANSFERKEY = "Callback:";

   private static final int expireTime = 10 * 60;

   /**
    * When no filter is set (bank code, bank name and branch name empty, branch code null), returns
    * the head-office list under key BANKS-HEAD. On a cache miss it loads the list from the DAO and
    * caches it for 600 seconds. Any filter bypasses the cache and queries findBank directly.
    */
   @Override
   public List<BankConfig> findBank(BankConfig bankConfig) throws CrmebWalletException {
      List<BankConfig> list = null;
      if (StringUtil.isEmpty(bankConfig.getBankCode()) && bankConfig.getBranchCode() == null && StringUtil.isEmpty(bankConfig.getBankName()) && StringUtil.isEmpty(bankConfig.getBranchName())) {
         String key = "BANKS-HEAD";
         // The unchecked cast relies on this key only ever being written by the set call below,
         // which stores a List of BankConfig.
         if (redisUtil.exists(key)) {
            return (List<BankConfig>) redisUtil.get(key);
         }
         list = bankConfigDao.findBankHead();
         redisUtil.set(key, list, 10 * 60l, TimeUnit.SECONDS);
      } else {
         list = bankConfigDao.findBank(bankConfig);
         // A filtered result of exactly 100 rows is returned; 101 or more throws, asking for a
         // more precise branch-name keyword.
         if (list.size() > 100) {
            throw new CrmebWalletException("支行名称关键字不够精确");
         }
      }
      return list;
   }

   /**
    * Reads resp_code when type is 1 and resp_desc for any other type. The chosen key must be
    * present in the map, because toString is called on the value.
    */
   public static String RET(Map<String, Object> response, int type) {
      if (type == 1) {//错误编码
         return response.get("resp_code").toString();
      } else {//错误描述
         return response.get("resp_desc").toString();
      }
   }


   /**
    * All five fields are required. The page number and size feed PageHelper, and the dates bound
    * the detail query for one uniId.
    */
   @Override
   public PageInfo<HuifuWalletAccountDetail> thisHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto huifuWalletAccountDetailDto) throws CrmebWalletException {
      if (StringUtils.isEmpty(huifuWalletAccountDetailDto.getUniId())) {
         throw new CrmebWalletException("企业ID不能为空");
      }
      if (huifuWalletAccountDetailDto.getPageNumber() == null) {
         throw new CrmebWalletException("第几页不能为空");
      }
      if (huifuWalletAccountDetailDto.getPageSize() == null) {
         throw new CrmebWalletException("每页多少行不能为空");
      }

      if (StringUtil.isEmpty(huifuWalletAccountDetailDto.getStartDate())) {
         throw new CrmebWalletException("开始日期不能为空");
      }

      if (StringUtil.isEmpty(huifuWalletAccountDetailDto.getEndDate())) {
         throw new CrmebWalletException("结束日期不能为空");
      }

      // Dates arrive with dashes and are stored back on the same DTO without them, so "yyyy-MM-dd"
      // becomes "yyyyMMdd" for the DAO query.
      huifuWalletAccountDetailDto.setStartDate(huifuWalletAccountDetailDto.getStartDate().replace("-", ""));
      huifuWalletAccountDetailDto.setEndDate(huifuWalletAccountDetailDto.getEndDate().replace("-", ""));
      huifuWalletAccountDetailDto.setIsHideCheck("1");
      // PageHelper pages only the next MyBatis query on this thread, so this call must stay
      // directly before selectByUniIdAndDate. The PageInfo then carries total and page counts from
      // that query.
      PageHelper.startPage(huifuWalletAccountDetailDto.getPageNumber(), huifuWalletAccountDetailDto.getPageSize());
      List<HuifuWalletAccountDetail> detailList = huifuWalletAccountDetailDao.selectByUniIdAndDate(huifuWalletAccountDetailDto);

      return new PageInfo<>(detailList);
   }


   /**
    * Returns "RECV_ORD_ID_" plus req_seq_id once the trade is updated or already in the reported
    * state, and an empty string on every rejection or failure. For req_seq_id "R1" the reply is
    * "RECV_ORD_ID_R1".
    */
   @Override
   public String huifuWalletRechargeCallback(HuifuRequestDataDto dto) {
      // Saved before any check, so rejected and unsigned payloads are recorded too.
      transactionLogService.save("huifuWalletRechargeCallback", "1", JSON.toJSONString(dto), "ok",PaymentChannel.HUIFU.toString());
      // Any resp_code other than this exact string returns empty before signature checks or trade
      // lookups.
      if (!"00000000".equals(dto.getResp_code())) {
         return "";
      }
      //验签
      if (!RsaUtils.verify(dto.getData(), OppsMerchantConfig.getRsaPublicKey(), dto.getSign())) {
         logger.info("企业钱包充值回调，异步回调开始，fail=验签失败");
         return "";
      }
      //数据
      Map<String, Object> response = JSON.parseObject(dto.getData(), Map.class);
      // trans_stat from the verified data is mapped through Constants.tradeStatus into the status
      // form stored on trades, so it can be compared with the stored value below.
      String status = Constants.tradeStatus(response.get("trans_stat").toString());

      String reqSeqId = response.get("req_seq_id").toString();
      String lockId = TRANSFERKEY + reqSeqId;
      RLock lock = redisson.getLock(lockId);
      try {
         // Waits up to 3 seconds for the lock, which then auto-releases after 10 seconds. A
         // concurrent callback for the same req_seq_id that cannot get the lock in time returns
         // empty.
         if (!lock.tryLock(3, 10, TimeUnit.SECONDS)) {
            return "";
         }
         logger.debug(lockId + ":getLock: " + Thread.currentThread().getId());
         // The trade is found by hf_seq_id, not req_seq_id. A callback for an unknown trade
         // returns empty.
         HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(response.get("hf_seq_id").toString());
         if (huifuWalletTrade == null) {
            return "";
         }
         // Makes redelivery idempotent: if the stored status already equals the mapped one, the
         // callback is acknowledged without writing.
         if (status.equals(huifuWalletTrade.getTradeStatus())) {
            return "RECV_ORD_ID_" + reqSeqId;
         }
         // The field changes and update run in one transaction. The lambda returns TRUE, and an
         // exception inside it rolls back and propagates out of execute.
         Boolean execute = transactionTemplate.execute(e -> {
            // Date and time are concatenated with no separator.
            huifuWalletTrade.setTransFinishTime(response.get("trans_date") + "" + response.get("trans_time"));
            huifuWalletTrade.setErrorMsg(RET(response, 2));
            huifuWalletTrade.setTradeStatus(status);
            huifuWalletTrade.setUpdateTime(new Date());
            huifuWalletTradeDao.updateHuifuWalletTrade(huifuWalletTrade);
            logger.info("企业钱包充值回调，异步回调开始，succ2={},errorMsg={}", reqSeqId, huifuWalletTrade.getErrorMsg());
            return Boolean.TRUE;
         });
         if (!execute) {
            logger.error("企业钱包充值回调，异步回调入库失败，request={}", response.get("resp_data").toString());
            return "";
         }
         return "RECV_ORD_ID_" + reqSeqId;
      } catch (InterruptedException e) {
         logger.error("huifuWalletRechargeCallback error", e);
         return "";
      } finally {
         // The early-return and interrupted paths can reach this block without holding the lock,
         // so unlock only runs when this thread owns it.
         if (lock.isHeldByCurrentThread()) {
            logger.debug(lockId + ":unLock: " + Thread.currentThread().getId());
            lock.unlock();
         }
      }
   }

   /**
    * 企业钱包提现异步回调
    * @param messageBody       异步回调携带的参数
    * @return
    */
   @Override
   public String huifuWalletExtractCallback(String messageBody) {

      // messageBody is form-encoded. After decoding it holds top-level keys such as resp_code,
      // resp_desc, sign and resp_data, where resp_data is a signed JSON string.
      Map<String, Object> response = pathToJson(messageBody);
      logger.info("企业钱包提现回调，异步回调开始，参数，response={}", response.toString());
      transactionLogService.save("huifuWalletExtractCallback", "1", response.toString(), "ok",PaymentChannel.HUIFU.toString());
      // A non-matching resp_code here replies "ok", unlike the recharge callback, which replies
      // with an empty string.
      if (!"00000000".equals(response.get("resp_code").toString())) {
         return "ok";
      }
      String sign = response.get("sign").toString();
      // The signature is checked over the raw resp_data text before it is parsed, so the exact
      // decoded string must be kept.
      if (!RsaUtils.verify(response.get("resp_data").toString(), OppsMerchantConfig.getRsaPublicKey(), sign)) {
         logger.info("企业钱包提现回调，异步回调开始，fail=验签失败");
         return "";
      }

      JSONObject dataObj = JSON.parseObject(response.get("resp_data").toString());
      // req_seq_id and hf_seq_id come from inside resp_data, while the error text below comes from
      // the outer response.
      String reqSeqId = dataObj.getString("req_seq_id");
      String lockId = TRANSFERKEY + reqSeqId;
      RLock lock = redisson.getLock(lockId);

      try {
         if (!lock.tryLock(3, 10, TimeUnit.SECONDS)) {
            return "";
         }
         logger.debug(lockId + ":getLock: " + Thread.currentThread().getId());
         HuifuWalletTrade huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeByHfSeqId(dataObj.get("hf_seq_id").toString());
         if (huifuWalletTrade == null) {
            return "";
         }
         // Only a stored status of "1" short-circuits. Any other stored status is overwritten with
         // the mapped trans_stat, even if the two are equal.
         if ("1".equals(huifuWalletTrade.getTradeStatus())) {
            logger.info("企业钱包提现回调，异步回调开始，succ1={}", reqSeqId);
            return "RECV_ORD_ID_" + reqSeqId;
         }
         Boolean execute = transactionTemplate.execute(e -> {
            // The finish time uses req_date alone, with no time part, unlike the recharge
            // callback.
            huifuWalletTrade.setTransFinishTime(dataObj.get("req_date").toString());
            // resp_desc is read from the outer form fields, not from resp_data.
            huifuWalletTrade.setErrorMsg(RET(response, 2));
            huifuWalletTrade.setTradeStatus(Constants.tradeStatus(dataObj.get("trans_stat").toString()));
            huifuWalletTrade.setUpdateTime(new Date());
            huifuWalletTradeDao.updateHuifuWalletTrade(huifuWalletTrade);
            logger.info("企业钱包提现回调，异步回调开始，succ2={},errorMsg={}", reqSeqId, huifuWalletTrade.getErrorMsg());
            return Boolean.TRUE;
         });
         if (!execute) {
            logger.error("企业钱包提现回调，异步回调入库失败，request={}", response.get("resp_data").toString());
            return "";
         }
         return "RECV_ORD_ID_" + reqSeqId;
      } catch (InterruptedException e) {
         logger.error("huifuWalletExtractCallback error", e);
         return "";
      } finally {
         if (lock.isHeldByCurrentThread()) {
            logger.debug(lockId + ":unLock: " + Thread.currentThread().getId());
            lock.unlock();
         }
      }
   }


   /**
    * Splits on every ampersand, then on the first equals sign only, and URL-decodes each part. For
    * "a=1&b=x%3Dy&c" the result is {a=1, b=x=y, c=""}. A LinkedHashMap keeps the original key
    * order.
    */
   private Map<String, Object> pathToJson(String urlData) {
      // 先按 & 和第一个 = 拆分再逐项解码，值中编码过的 & 和 = 保持原样
      Map<String, Object> collect = Arrays.stream(urlData.split("&"))
              .map(str -> str.split("=", 2))
              .collect(Collectors.toMap(x -> URLDecoder.decode(x[0], StandardCharsets.UTF_8),
                      x -> x.length == 2 ? URLDecoder.decode(x[1], StandardCharsets.UTF_8) : "", (u, v) -> {
                 // A repeated key fails the whole parse with IllegalStateException instead of
                 // keeping either value.
                 throw new IllegalStateException(String.format("Duplicate key %s", u));
              }, LinkedHashMap::new));

      return collect;
   }

   /**
    * Only the id is read from the argument. The method returns the DAO's record for that id,
    * replacing the passed object.
    */
   @Override
   public HuifuWalletTrade getWalletTradeInfo(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException {
      if (huifuWalletTrade.getId() == null) {
         throw new CrmebWalletException("企业钱包交易流水号不能为空");
      }
      huifuWalletTrade = huifuWalletTradeDao.getHuifuWalletTradeById(huifuWalletTrade.getId());
      return huifuWalletTrade;
   }

   /**
    * Runs the five reconciliation steps for one trade date in fixed order: order, settle, outcash,
    * split and splitWS. The first four also receive a fixed merchant id. It returns "1" whatever
    * the steps do, unless one of them throws.
    */
   @Override
   public String reconciliationReplay(String tradeDate) {
      huifuReconcileService.reconcileOrder(tradeDate, "your-huifu-id");
      huifuReconcileService.reconcileSettle(tradeDate, "your-huifu-id");
      huifuReconcileService.reconcileOutcash(tradeDate, "your-huifu-id");
      huifuReconcileService.reconcileSplit(tradeDate, "your-huifu-id");
      huifuReconcileService.reconcileSplitWS(tradeDate);
      return "1";
   }

   /**
    * Reruns all five reconciliation steps for three days, so a day is reconciled again on each of
    * the following two runs.
    */
   @Override
   public String createHuifuWalletReconciliation() {
      // Each day is formatted as yyyyMMdd and processed oldest first: two days ago, yesterday,
      // then today.
      String[] days = new String[]{DateUtils.formatDate(DateUtils.addDays(new Date(), -2), "yyyyMMdd"),
              DateUtils.formatDate(DateUtils.addDays(new Date(), -1), "yyyyMMdd"),
              DateUtils.formatDate(new Date(), "yyyyMMdd")};
      for (String day : days) {
         huifuReconcileService.reconcileOrder(day, "your-huifu-id");
         huifuReconcileService.reconcileSettle(day, "your-huifu-id");
         huifuReconcileService.reconcileOutcash(day, "your-huifu-id");
         huifuReconcileService.reconcileSplit(day, "your-huifu-id");
         huifuReconcileService.reconcileSplitWS(day);
      }
      return "1";
   }

   /**
    * Returns the summary map from getWalletReconciliationSum with the paged list added under
    * "pageInfo". fundFlowType, uniId and paging are required, while the dates are optional
    * filters.
    */
   @Override
   public Map<String, Object> getHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto) throws CrmebWalletException {
      if (huifuWalletTradeDto.getPageNumber() == null) {
         throw new CrmebWalletException("第几页不能为空");
      }
      if (huifuWalletTradeDto.getPageSize() == null) {
         throw new CrmebWalletException("每页多少行不能为空");
      }
      if (StringUtil.isEmpty(huifuWalletTradeDto.getFundFlowType())) {
         throw new CrmebWalletException("资金流向不能为空");
      }
      if (StringUtils.isEmpty(huifuWalletTradeDto.getUniId())) {
         throw new CrmebWalletException("企业ID不能为空");
      }

      if (StringUtil.isNotEmpty(huifuWalletTradeDto.getStartDate())) {
         huifuWalletTradeDto.setStartDate(huifuWalletTradeDto.getStartDate().replace("-", ""));
      }

      if (StringUtil.isNotEmpty(huifuWalletTradeDto.getEndDate())) {
         huifuWalletTradeDto.setEndDate(huifuWalletTradeDto.getEndDate().replace("-", ""));
      }

      // startPage sits directly before the list query, so only the list is paged. The sum query
      // that follows runs unpaged and totals the whole filter.
      PageHelper.startPage(huifuWalletTradeDto.getPageNumber(), huifuWalletTradeDto.getPageSize());
      List<Map<String, Object>> list = huifuWalletReconciliationDao.getWalletReconciliationList(huifuWalletTradeDto);
      Map<String, Object> map = huifuWalletReconciliationDao.getWalletReconciliationSum(huifuWalletTradeDto);
      PageInfo<Map<String, Object>> pageInfo = new PageInfo<>(list);
      // When the sum query finds nothing, null is returned and the page info is dropped.
      if (map != null) {
         map.put("pageInfo", pageInfo);
      }
      return map;
   }

   /**
    * Writes every matching reconciliation row, unpaged, to an .xls download. It returns "0" once
    * the workbook is written.
    */
   @Override
   public String exportHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto, HttpServletResponse httpServletResponse) throws CrmebWalletException {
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

      // 创建一个 workbook 对应一个 excel 应用文件
      HSSFWorkbook wb = new HSSFWorkbook();
      ServletOutputStream fos = null;
      try {
         String fileName = "对账数据" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + ".xls";
         httpServletResponse.setContentType("application/vnd.ms-excel");//要输出的响应类型文件为Excel
         // The name is encoded to GB2312 bytes and reread as ISO-8859-1, so the header carries
         // those raw bytes for the Chinese file name.
         httpServletResponse.setHeader("Content-Disposition", "attachment;fileName=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
         fos = httpServletResponse.getOutputStream();
         HSSFSheet sheet1 = wb.createSheet("对账数据");
         // This query has no startPage before it, so all rows for the filter are exported.
         List<Map<String, Object>> list = huifuWalletReconciliationDao.getWalletReconciliationList(huifuWalletTradeDto);
         // 添加表头
         CellStyle stringStyle = ExcelUtil.getStringStyle(wb);

         HSSFFont font = wb.createFont();
         HSSFCellStyle cellStyle = wb.createCellStyle();

         font.setFontHeightInPoints((short) 11);//字号
         font.setColor(HSSFColor.BLUE.index);
         font.setFontName("黑体");

         cellStyle.setAlignment(HorizontalAlignment.CENTER);
         cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
         cellStyle.setFont(font);
         cellStyle.setWrapText(true);//换行
         HSSFDataFormat dataFormat = wb.createDataFormat();
         // The "@" format marks header cells as text, so values such as times are not shown as
         // numbers.
         cellStyle.setDataFormat(dataFormat.getFormat("@"));//设置单元格格式而时间会显示数字,

         Map<String, Object> map = huifuWalletReconciliationDao.getWalletReconciliationSum(huifuWalletTradeDto);
         String headerTitle = "";
         // With no summary row, the header shows zero for all eight counts and amounts.
         if (map == null) {
            headerTitle = MessageFormat.format("总笔数：【{0}】笔 | 总金额：【{1}】元 | 成功笔数：【{2}】笔 | 成功金额：【{3}】元 | 失败笔数：【{4}】笔 | 失败金额：【{5}】元 | 处理中笔数：【{6}】笔 | 处理中金额：【{7}】元", 0, 0, 0, 0, 0, 0, 0, 0);
         } else {
            headerTitle = MessageFormat.format("总笔数：【{0}】笔 | 总金额：【{1}】元 | 成功笔数：【{2}】笔 | 成功金额：【{3}】元 | 失败笔数：【{4}】笔 | 失败金额：【{5}】元 | 处理中笔数：【{6}】笔 | 处理中金额：【{7}】元", String.valueOf(map.get("totalCount")), String.valueOf(map.get("sumAmount")),
                    String.valueOf(map.get("successCount")), String.valueOf(map.get("successAmount")), String.valueOf(map.get("errorCount")), String.valueOf(map.get("errorAmount")), String.valueOf(map.get("processingCount")), String.valueOf(map.get("processingAmount")));
         }

         //标题行单元格样式
         HSSFCellStyle cellStyle2 = wb.createCellStyle();
         HSSFFont font2 = wb.createFont();
         font2.setFontHeightInPoints((short) 11);//字号
         font2.setColor(HSSFColor.RED.index);
         font2.setFontName("黑体");

         cellStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
         cellStyle2.setFont(font2);
         cellStyle2.setWrapText(true);
         //第一行
         HSSFRow rowFirst = sheet1.createRow(0);
         // POI row height is in twentieths of a point, so 50 * 20 gives a 50-point summary row.
         rowFirst.setHeight((short) (50 * 20)); //设置高度
         //指定合并区域  参数一：开始行    参数二：结束行    参数三：开始列    参数四：结束列
         sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 13));
         HSSFCell cell01 = rowFirst.createCell(0);
         cell01.setCellValue(headerTitle);
         cell01.setCellStyle(cellStyle2);//第一行样式

         //第二行
         HSSFRow secondFirst = sheet1.createRow(1);
         String[] secondArr = new String[]{"序号", "交易流水号", "银行交易类型", "交易状态", "交易订单创建时间", "交易金额", "出账方户名", "出账方账号", "出账方银行", "入账方户名", "入账方账号", "入账方银行", "入账方证件号", "备注", "支付渠道"};
         // Widths are in 1/256ths of a character: 8000 is about 31 characters for the serial and
         // account columns, and 1500 is about 6 for the sequence number. This pass also sets each
         // column's default text style.
         for (int i = 0; i < secondArr.length; i++) {
            HSSFCell cell10 = secondFirst.createCell(i);
            int column;
            if (i == 1 || i == 7 || i == 10) {
               column = 8000;
            } else if (i == 6 || i == 9) {
               column = 10000;
            } else if (i == 4) {
               column = 5000;
            } else if (i == 0) {
               column = 1500;
            } else if (i == 13) {
               column = 14000;
            } else {
               column = 4000;
            }
            sheet1.setColumnWidth(i, column);
            sheet1.setDefaultColumnStyle(i, stringStyle);
            cell10.setCellStyle(cellStyle);
         }
         // createCell replaces the cell from the first pass. The first pass's lasting effects are
         // the column widths and default styles, and this pass writes the header text.
         for (int i = 0; i < secondArr.length; i++) {
            HSSFCell cell20 = secondFirst.createCell(i);
            cell20.setCellValue(secondArr[i]);
            cell20.setCellStyle(cellStyle);
         }
         // 插入到数据
         CellStyle colorGreenStyle = ExcelUtil.getColorStyle(wb, IndexedColors.SEA_GREEN.getIndex());
         CellStyle colorRedStyle = ExcelUtil.getColorStyle(wb, IndexedColors.RED.getIndex());
         CellStyle colorBlueStyle = ExcelUtil.getColorStyle(wb, IndexedColors.BLUE.getIndex());
         HSSFRow row = null;
         // Data starts on row 2 under the summary and header rows. The sequence cell is i - 1, so
         // the first record is numbered 1.
         int i = 2;
         for (Map<String, Object> detail : list) {
            row = sheet1.createRow(i);
            HSSFCell cell0 = row.createCell(0);
            cell0.setCellValue(i - 1);
            HSSFCell cell1 = row.createCell(1);
            cell1.setCellValue(detail.get("tradeSerialNo") != null ? detail.get("tradeSerialNo").toString() : null);
            HSSFCell cell2 = row.createCell(2);
            cell2.setCellValue(detail.get("bankTradeType") != null ? detail.get("bankTradeType").toString() : null);
            HSSFCell cell3 = row.createCell(3);
            cell3.setCellValue(detail.get("tradeStatus") != null ? detail.get("tradeStatus").toString() : null);
            // Exact status text picks the colour: "交易成功" is green, "交易失败" is red, and anything
            // else, null included, is blue.
            if (ObjectUtil.equal(detail.get("tradeStatus"), "交易成功")) {
               cell3.setCellStyle(colorGreenStyle);
            } else if (ObjectUtil.equal(detail.get("tradeStatus"), "交易失败")) {
               cell3.setCellStyle(colorRedStyle);
            } else {
               cell3.setCellStyle(colorBlueStyle);
            }
            HSSFCell cell4 = row.createCell(4);
            cell4.setCellValue(detail.get("tradeStartTime") != null ? detail.get("tradeStartTime").toString() : null);
            HSSFCell cell5 = row.createCell(5);
            cell5.setCellValue(detail.get("tradeAmount") != null ? detail.get("tradeAmount").toString() : null);
            // The amount cell uses the red style on every row.
            cell5.setCellStyle(colorRedStyle);
            HSSFCell cell6 = row.createCell(6);
            cell6.setCellValue(detail.get("expendAccountName") != null ? detail.get("expendAccountName").toString() : null);
            HSSFCell cell7 = row.createCell(7);
            cell7.setCellValue(detail.get("expendAccountNo") != null ? detail.get("expendAccountNo").toString() : null);
            HSSFCell cell8 = row.createCell(8);
            cell8.setCellValue(detail.get("expendBank") != null ? detail.get("expendBank").toString() : null);
            HSSFCell cell9 = row.createCell(9);
            cell9.setCellValue(detail.get("incomeAccountName") != null ? detail.get("incomeAccountName").toString() : null);
            HSSFCell cell10 = row.createCell(10);
            cell10.setCellValue(detail.get("incomeAccountNo") != null ? detail.get("incomeAccountNo").toString() : null);
            HSSFCell cell11 = row.createCell(11);
            cell11.setCellValue(detail.get("incomeBank") != null ? detail.get("incomeBank").toString() : null);
            HSSFCell cell12 = row.createCell(12);
            cell12.setCellValue(detail.get("incomeCerNo") != null ? detail.get("incomeCerNo").toString() : null);
            HSSFCell cell13 = row.createCell(13);
            cell13.setCellValue(detail.get("remark") != null ? detail.get("remark").toString() : null);
            HSSFCell cell14 = row.createCell(14);
            cell14.setCellValue(detail.get("payChannel") != null ? detail.get("payChannel").toString() : null);

            i++;
         }

         // The stream and workbook are closed here and closed again in finally. IOException from
         // the second close is swallowed.
         wb.write(fos);
         fos.close();
         wb.close();
      } catch (Exception e) {
         // Any failure, including DAO or IO errors, is rethrown as CrmebWalletException carrying
         // only the message.
         throw new CrmebWalletException(e.getMessage());
      } finally {
         try {
            fos.close();
            wb.close();
         } catch (IOException e) {
            // catch 流关闭
         }
      }
      //文件下载完成后，返回0
      return "0";
   }

   /**
    * Only businessCode is required. The whole object is passed as the filter, so any other set
    * fields narrow the result.
    */
   @Override
   public List<HuifuWalletTrade> getHuifuWalletTradeBySeqAndCode(HuifuWalletTrade huifuWalletTrade) throws CrmebWalletException {
      if (huifuWalletTrade.getBusinessCode() == null) {
         throw new CrmebWalletException("业务编码不能为空");
      }
      List<HuifuWalletTrade> list = huifuWalletTradeDao.getHuifuWalletTradeBySeqAndCode(huifuWalletTrade);
      return list;
   }

   /**
    * Follows the same sheet layout as the reconciliation export, but reads account details into 16
    * columns with a count-only summary. It applies the same date stripping and isHideCheck as the
    * paged detail query, but with no paging.
    */
   @Override
   public String exportHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto huifuWalletAccountDetailDto, HttpServletResponse httpServletResponse) throws CrmebWalletException {
      if (StringUtils.isEmpty(huifuWalletAccountDetailDto.getUniId())) {
         throw new CrmebWalletException("企业ID不能为空");
      }
      if (StringUtil.isEmpty(huifuWalletAccountDetailDto.getStartDate())) {
         throw new CrmebWalletException("开始日期不能为空");
      }
      if (StringUtil.isEmpty(huifuWalletAccountDetailDto.getEndDate())) {
         throw new CrmebWalletException("结束日期不能为空");
      }
      // 创建一个 workbook 对应一个 excel 应用文件
      HSSFWorkbook wb = new HSSFWorkbook();
      ServletOutputStream fos = null;
      try {
         String fileName = "收支明细" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + ".xls";
         httpServletResponse.setContentType("application/vnd.ms-excel");//要输出的响应类型文件为Excel
         httpServletResponse.setHeader("Content-Disposition", "attachment;fileName=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
         fos = httpServletResponse.getOutputStream();
         HSSFSheet sheet1 = wb.createSheet("收支明细");
         huifuWalletAccountDetailDto.setStartDate(huifuWalletAccountDetailDto.getStartDate().replace("-", ""));
         huifuWalletAccountDetailDto.setEndDate(huifuWalletAccountDetailDto.getEndDate().replace("-", ""));
         huifuWalletAccountDetailDto.setIsHideCheck("1");
         List<HuifuWalletAccountDetail> detailList = huifuWalletAccountDetailDao.selectByUniIdAndDate(huifuWalletAccountDetailDto);
         // 添加表头
         CellStyle stringStyle = ExcelUtil.getStringStyle(wb);

         HSSFFont font = wb.createFont();
         HSSFCellStyle cellStyle = wb.createCellStyle();

         font.setFontHeightInPoints((short) 11);//字号
         font.setColor(HSSFColor.BLUE.index);
         font.setFontName("黑体");

         cellStyle.setAlignment(HorizontalAlignment.CENTER);
         cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
         cellStyle.setFont(font);
         cellStyle.setWrapText(true);//换行
         HSSFDataFormat dataFormat = wb.createDataFormat();
         cellStyle.setDataFormat(dataFormat.getFormat("@"));//设置单元格格式而时间会显示数字

         String headerTitle = "";
         // The summary is just the number of rows fetched, since no sum query is run for account
         // details.
         headerTitle = MessageFormat.format("总笔数：【{0}】笔", detailList.size());

         //标题行单元格样式
         HSSFCellStyle cellStyle2 = wb.createCellStyle();
         HSSFFont font2 = wb.createFont();
         font2.setFontHeightInPoints((short) 11);//字号
         font2.setColor(HSSFColor.RED.index);
         font2.setFontName("黑体");

         cellStyle2.setVerticalAlignment(VerticalAlignment.CENTER);
         cellStyle2.setFont(font2);
         cellStyle2.setWrapText(true);
         //第一行
         HSSFRow rowFirst = sheet1.createRow(0);
         rowFirst.setHeight((short) (50 * 20)); //设置高度
         //指定合并区域  参数一：开始行    参数二：结束行    参数三：开始列    参数四：结束列
         sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 13));
         HSSFCell cell01 = rowFirst.createCell(0);
         cell01.setCellValue(headerTitle);
         cell01.setCellStyle(cellStyle2);//第一行样式

         //第二行
         HSSFRow secondFirst = sheet1.createRow(1);
         String[] secondArr = new String[]{"序号", "交易流水号", "业务流水号", "交易类型", "交易状态", "创建时间", "交易金额", "交易后余额", "出账方名称", "出账方商户号", "入账方名称", "入账方商户号", "交易日期", "交易时间", "备注", "支付渠道"};
         for (int i = 0; i < secondArr.length; i++) {
            HSSFCell cell10 = secondFirst.createCell(i);
            int column;
            // Uses the same width units as the other export. The serial, flow and name columns get
            // 10000 and the memo column gets 14000.
            if (i == 1 || i == 2 || i == 8 || i == 10) {
               column = 10000;
            } else if (i == 5) {
               column = 5000;
            } else if (i == 0) {
               column = 1500;
            } else if (i == 14) {
               column = 14000;
            } else {
               column = 4000;
            }
            sheet1.setColumnWidth(i, column);
            sheet1.setDefaultColumnStyle(i, stringStyle);
            cell10.setCellStyle(cellStyle);
         }
         for (int i = 0; i < secondArr.length; i++) {
            HSSFCell cell20 = secondFirst.createCell(i);
            cell20.setCellValue(secondArr[i]);
            cell20.setCellStyle(cellStyle);
         }
         // 插入到数据
         CellStyle colorGreenStyle = ExcelUtil.getColorStyle(wb, IndexedColors.SEA_GREEN.getIndex());
         CellStyle colorRedStyle = ExcelUtil.getColorStyle(wb, IndexedColors.RED.getIndex());
         CellStyle colorBlueStyle = ExcelUtil.getColorStyle(wb, IndexedColors.BLUE.getIndex());
         HSSFRow row = null;
         // Records again start on row 2 and are numbered from 1. The cell indexes shift by one
         // after the added flow-number column.
         int i = 2;
         for (HuifuWalletAccountDetail detail : detailList) {
            row = sheet1.createRow(i);
            HSSFCell cell0 = row.createCell(0);
            cell0.setCellValue(i - 1);
            HSSFCell cell1 = row.createCell(1);
            cell1.setCellValue(detail.getTradeFlowNo() != null ? detail.getTradeFlowNo().toString() : null);

            //业务流水号
            HSSFCell cell1_2 = row.createCell(2);
            cell1_2.setCellValue(detail.getFlowNo() != null ? detail.getFlowNo().toString() : null);

            HSSFCell cell2 = row.createCell(3);
            cell2.setCellValue(detail.getTradeType() != null ? detail.getTradeType().toString() : null);
            HSSFCell cell3 = row.createCell(4);
            cell3.setCellValue(detail.getHandStatus() != null ? detail.getHandStatus().toString() : null);
            // Status matching uses "成功" and "失败", not the longer strings used in the
            // reconciliation export.
            if (ObjectUtil.equal(detail.getHandStatus(), "成功")) {
               cell3.setCellStyle(colorGreenStyle);
            } else if (ObjectUtil.equal(detail.getHandStatus(), "失败")) {
               cell3.setCellStyle(colorRedStyle);
            } else {
               cell3.setCellStyle(colorBlueStyle);
            }
            HSSFCell cell4 = row.createCell(5);
            cell4.setCellValue(detail.getCreateDate() != null ? detail.getCreateDate().toString() : null);
            HSSFCell cell5 = row.createCell(6);
            cell5.setCellValue(detail.getAmount() != null ? detail.getAmount().toString() : null);
            cell5.setCellStyle(colorRedStyle);

            //交易后余额
            HSSFCell cell5_7 = row.createCell(7);
            cell5_7.setCellValue(detail.getBalance() != null ? detail.getBalance().toString() : null);

            HSSFCell cell6 = row.createCell(8);
            cell6.setCellValue(detail.getAccountOutName() != null ? detail.getAccountOutName().toString() : null);
            HSSFCell cell7 = row.createCell(9);
            cell7.setCellValue(detail.getAccountOut() != null ? detail.getAccountOut().toString() : null);
            HSSFCell cell8 = row.createCell(10);
            cell8.setCellValue(detail.getAccountInName() != null ? detail.getAccountInName().toString() : null);
            HSSFCell cell9 = row.createCell(11);
            cell9.setCellValue(detail.getAccountIn() != null ? detail.getAccountIn().toString() : null);
            HSSFCell cell10 = row.createCell(12);
            cell10.setCellValue(detail.getTradeDate() != null ? detail.getTradeDate().toString() : null);
            HSSFCell cell11 = row.createCell(13);
            cell11.setCellValue(detail.getAccountsDealDate() != null ? detail.getAccountsDealDate().toString() : null);


            HSSFCell cell12 = row.createCell(14);
            cell12.setCellValue(detail.getMemo() != null ? detail.getMemo().toString() : null);

            HSSFCell cell13 = row.createCell(15);
            cell13.setCellValue(detail.getPayChannel() != null ? detail.getPayChannel().toString() : null);

            i++;
         }

         wb.write(fos);
         fos.close();
         wb.close();
      } catch (Exception e) {
         throw new CrmebWalletException(e.getMessage());
      } finally {
         try {
            fos.close();
            wb.close();
         } catch (IOException e) {
            // catch 流关闭
         }
      }
      //文件下载完成后，返回0
      return "0";
   }

   /**
    * Requires uniId, paging and both dates. The result is a PageInfo over the transaction log rows
    * for that uniId and date range.
    */
   @Override
   public PageInfo<HuifuWalletTranslog> thisHuifuWalletTranslog(HuifuWalletTranslogDto huifuWalletTranslogDto) throws CrmebWalletException {
      if (StringUtils.isEmpty(huifuWalletTranslogDto.getUniId())) {
         throw new CrmebWalletException("企业ID不能为空");
      }
      if (huifuWalletTranslogDto.getPageNumber() == null) {
         throw new CrmebWalletException("第几页不能为空");
      }
      if (huifuWalletTranslogDto.getPageSize() == null) {
         throw new CrmebWalletException("每页多少行不能为空");
      }

      if (StringUtil.isEmpty(huifuWalletTranslogDto.getStartDate())) {
         throw new CrmebWalletException("开始日期不能为空");
      }
      if (StringUtil.isEmpty(huifuWalletTranslogDto.getEndDate())) {
         throw new CrmebWalletException("结束日期不能为空");
      }
      // Calling startPage before the date edits is harmless because no query runs in between. The
      // DAO call below is the one that gets paged.
      PageHelper.startPage(huifuWalletTranslogDto.getPageNumber(), huifuWalletTranslogDto.getPageSize());

      huifuWalletTranslogDto.setStartDate(huifuWalletTranslogDto.getStartDate().replace("-", ""));
      huifuWalletTranslogDto.setEndDate(huifuWalletTranslogDto.getEndDate().replace("-", ""));
      List<HuifuWalletTranslog> detailList = huifuWalletTranslogDao.selectByUniIdAndDate(huifuWalletTranslogDto);
      return new PageInfo<>(detailList);
   }

   /**
    * 冻结金额
    * @param uniId                用户id
    * @param amount            金额
    * @param payChannel        支付渠道
    * @return true表示成功，false表示失败
    */
   @Override
   public boolean modifyBalance(String uniId,BigDecimal amount, String payChannel) {
      // Uses optimistic retry: each attempt rereads the frozen amount and updates with the old
      // value and old plus amount. ret is the DAO's update result, and a value below 1 means
      // another attempt is made.
      int ret = 0;
      int count = 0;
      do {
         String frozenAmount = huifuWalletAccountDao.getFrozenAmount(uniId, payChannel);
         // With frozen "5.00" and amount 2, the call passes "5.00" as the current value and 7.00
         // as the new frozen amount. The frozen string must parse as a BigDecimal.
         ret = huifuWalletAccountDao.updateSumFrozenAmount(uniId, frozenAmount, amount.add(new BigDecimal(frozenAmount)), payChannel);
         count ++;
         try {
            // Sleeps 10 ms after each attempt, including the last one.
            Thread.sleep(10);
         } catch (InterruptedException e) {
            // An interrupt stops the retries, and the result then depends on the last update's
            // return value.
            break;
         }
      } while (ret < 1 && count != 10);
      // Only an exact 0 reports failure.
      if (ret == 0) {
         return false;
      }
      return true;
   }
}
