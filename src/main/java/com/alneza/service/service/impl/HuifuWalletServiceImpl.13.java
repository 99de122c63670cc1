package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.excel.ExcelUtil;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletReconciliationDao;
import com.alneza.service.dao.HuifuWalletTranslogDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.v2.V2ApiRequest;
import com.alneza.service.service.HuifuWalletService;
import com.alneza.service.service.TransactionLogService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

	@Resource
	private HuifuWalletAccountDao huifuWalletAccountDao;
	@Resource
	private HuifuWalletTranslogDao huifuWalletTranslogDao;
	@Resource
	private HuifuWalletReconciliationDao huifuWalletReconciliationDao;
	@Autowired
	TransactionLogService transactionLogService;

	/**
	 * Writes the reconciliation rows for one enterprise and fund flow type to the response as an
	 * .xls download. It returns "0" once the workbook is written.
	 */
	@Override
	public String exportHuifuWalletReconciliation(HuifuWalletTradeDto huifuWalletTradeDto, HttpServletResponse response)
			throws CrmebWalletException {
		if (StringUtil.isEmpty(huifuWalletTradeDto.getFundFlowType())) {
			throw new CrmebWalletException("资金流向不能为空");
		}
		if (StringUtils.isEmpty(huifuWalletTradeDto.getUniId())) {
			throw new CrmebWalletException("企业ID不能为空");
		}
		// Dashes are stripped so the dates reach the DAO as yyyyMMdd.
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
			// With no summary row, the title shows zero for every count and amount.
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
			// The summary title is merged across columns 0 to 13 of the first row.
			CellRangeAddress rowRegion = new CellRangeAddress(0, 0, 0, 13);
			sheet1.addMergedRegion(rowRegion);
			HSSFCell cell0 = row1.createCell(0);
			cell0.setCellValue(title);
			cell0.setCellStyle(titleStyle1);
			HSSFRow row2 = sheet1.createRow(1);
			String[] columns = { "序号", "交易流水号", "银行交易类型", "交易状态", "交易订单创建时间", "交易金额",
					"出账方户名", "出账方账号", "出账方银行",
					"入账方户名", "入账方账号", "入账方银行", "入账方证件号", "备注", "支付渠道" };
			// This pass only sets widths and default column styles. Widths are in 1/256 of a
			// character, so 4000 is about 15 characters.
			for (int i = 0; i < columns.length; i++) {
				HSSFCell cell = row2.createCell(i);
				int columnWidth = 4000;
				if (i == 0) {
					columnWidth = 1500;
				} else if (i == 4) {
					columnWidth = 5000;
				} else if (i == 1 || i == 7 || i == 10 || i == 13) {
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
			// createCell replaces the cells made in the previous loop, so the header text and
			// style are set here.
			for (int i = 0; i < columns.length; i++) {
				HSSFCell cell = row2.createCell(i);
				cell.setCellValue(columns[i]);
				cell.setCellStyle(titleStyle);
			}
			HSSFRow row = null;
			// Data starts at row index 2, below the title and header rows. The serial number
			// rowCount - 1 gives 1 for the first data row.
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
				// Success is shown in green, failure in red, and any other status in blue.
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
				// The amount is written as text, not as a number.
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
			// Any failure, including a write to the response, is rethrown with its message only.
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
		// Both dates are needed to use a custom range. If either is missing, the window falls back
		// to yesterday through today in yyyy-MM-dd form.
		if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
			startDate = DateUtil.formatDate(DateUtil.yesterday());
			endDate = DateUtil.formatDate(DateUtil.date());
		}
		Map<String, Object> param;
		// The account lookup takes dashed dates with full-day time bounds. The translog lookups
		// and the remote query take the same dates with dashes removed (yyyy-MM-dd becomes
		// yyyyMMdd).
		List<HuifuWalletAccountDto> walletAccountList = huifuWalletAccountDao.getLastDayTradeHuifuWalletAccount(
				startDate + " 00:00:00", endDate + " 23:59:59", PaymentChannel.HUIFU.toString());
		List<HuifuWalletTranslog> translogList = Lists.newArrayList();
		List<HuifuWalletTranslog> translogUpdateList = Lists.newArrayList();
		List<String> translogDateandId = Lists.newArrayList();
		List<String> translogSuccess = huifuWalletTranslogDao.selectReqNoByDate(startDate.replace("-", ""),
				endDate.replace("-", ""));
		List<String> translogProcessing = huifuWalletTranslogDao.selectPReqNoByDate(startDate.replace("-", ""),
				endDate.replace("-", ""));

		for (HuifuWalletAccountDto walletAccount : walletAccountList) {
			int pageNum = 1;
			String huifuId = walletAccount.getWalletAccountNo();
			try {
				// Any exception thrown inside this loop ends paging for the current account only.
				// The outer catch then moves on to the next account, and lists already filled are
				// kept.
				while (true) {
					Map<String, Object> response;
					param = new HashMap<>();
					param.put("huifuId", huifuId);
					param.put("beginDate", startDate.replace("-", ""));
					param.put("endDate", endDate.replace("-", ""));
					param.put("pageNum", pageNum);// 第几页
					param.put("pageSize", 50);
					HFBusiCode query = HFBusiCode.TXQUERY;
					try {
						// 执行钱包账户交易流水查询
						response = V2ApiRequest.api(query, param);
					} catch (Exception e) {
						// A failed remote call is recorded with status "0" before rethrowing. The
						// rethrow is caught by the outer per-account catch.
						transactionLogService.save("huifuWalletAccountTranslogTask", "0",
								JSONObject.toJSONString(param), e.getMessage(), PaymentChannel.HUIFU.toString());
						throw new CrmebWalletException(e.getMessage());
					}
					int errorNum = 1;
					// An eight-zero code is treated as success. Any other code is logged with
					// status "0" and stops paging for this account.
					if ("00000000".equals(RET(response, errorNum))) {
						transactionLogService.save(query.toString(), "1", JSONObject.toJSONString(param),
								JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
						// An empty or zero result_count ends paging for this account. Records
						// gathered from earlier pages are kept.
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
							// Any status other than S or F is stored as processing.
							transStat = transStat.equals("S") ? "成功" : transStat.equals("F") ? "失败" : "处理中";
							huifuWalletTranslog.setTransStat(transStat);
							huifuWalletTranslog.setCardNo(walletAccount.getCardNo());
							huifuWalletTranslog.setCardName(walletAccount.getCardName());
							huifuWalletTranslog.setBankCode(walletAccount.getBankCode());
							huifuWalletTranslog.setFeeAmt(map.get("fee_amt").toString()); // 手续费金额
							huifuWalletTranslog.setRemark(map.get("remark").toString());
							huifuWalletTranslog.setTransDesc(map.get("trans_desc").toString());
							huifuWalletTranslog.setPayChannel(PaymentChannel.HUIFU.toString());
							// Any batch_trans_type other than SURROGATE is recorded as a
							// withdrawal.
							String transType = "SURROGATE".equals(map.get("batch_trans_type").toString()) ? "银行卡代发"
									: "取现";
							huifuWalletTranslog.setTransType(transType);
							// The key is transDate followed by transId, and it must be built the
							// same way as the entries in translogSuccess and translogProcessing,
							// or the contains checks below never match.
							String key = huifuWalletTranslog.getTransDate() + huifuWalletTranslog.getTransId();
							// The insert check and the update check are independent, so one
							// upstream record can be queued for both insert and status update.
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
						// 50 must match the pageSize sent above. A full last page costs one extra
						// request, which then stops at the result_count check.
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

			}
		}

		if (CollectionUtil.isNotEmpty(translogUpdateList)) {
			// 本地处理中的交易按查询到的最新状态再次更新
			for (HuifuWalletTranslog translog : translogUpdateList) {
				// Records the remote side still reports as processing are skipped, so only final
				// states overwrite local rows.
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
		// PageHelper.startPage applies to the next query run on this thread, so no other DAO call
		// may come between it and selectByUniIdAndDate.
		PageHelper.startPage(huifuWalletTransRogDto.getPageNumber(), huifuWalletTransRogDto.getPageSize());
		huifuWalletTransRogDto.setStartDate(huifuWalletTransRogDto.getStartDate().replace("-", ""));
		huifuWalletTransRogDto.setEndDate(huifuWalletTransRogDto.getEndDate().replace("-", ""));
		List<HuifuWalletTranslog> translogList = huifuWalletTranslogDao
				.selectByUniIdAndDate(huifuWalletTransRogDto);
		// PageInfo reads the totals from the paged list returned by the query that follows
		// startPage.
		return new PageInfo<HuifuWalletTranslog>(translogList);
	}

}
