package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.excel.ExcelUtil;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletTradeDao;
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

/**
 * Huifu wallet service: exports account detail to .xls and pulls daily account logs and balances
 * from the Huifu API.
 */
@Slf4j
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

    @Resource
    private HuifuWalletAccountDao huifuWalletAccountDao;
    @Resource
    private HuifuWalletAccountDetailDao huifuWalletAccountDetailDao;
    @Resource
    private HuifuWalletTradeDao huifuWalletTradeDao;

    @Autowired
    TransactionLogService transactionLogService;

    @Override
    public String exportHuifuWalletAccountTradeDetail(HuifuWalletAccountDetailDto dto, HttpServletResponse response) throws CrmebWalletException {
        // These checks run before any header or body is written, so a missing field fails without
        // sending a partial file.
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
            // The file name is encoded to GB2312 bytes and those bytes are read back as
            // ISO-8859-1, so the header carries the raw GB2312 bytes unchanged.
            response.setHeader("Content-Disposition", "attachment;fileName=" + new String(fileName.getBytes("gb2312"), "ISO8859-1"));
            stream = response.getOutputStream();
            HSSFSheet sheet1 = wb.createSheet("收支明细");//第一个sheet
            // The query expects dates without dashes: yyyy-MM-dd becomes yyyyMMdd.
            dto.setStartDate(dto.getStartDate().replace("-", ""));
            dto.setEndDate(dto.getEndDate().replace("-", ""));
            // The query is always run with isHideCheck set to "1", whatever the caller passed.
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
            // "@" is the text format, so values are shown as written rather than reinterpreted as
            // numbers or dates.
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
            // Row height is in twips (1/20 point): 20 * 50 = 1000 twips, which is 50 points.
            rowFirst.setHeight((short) (20 * 50));

            // The title row is merged over columns 0 to 13, which is 14 of the 16 header columns.
            sheet1.addMergedRegion(new CellRangeAddress(0, 0, 0, 13));
            HSSFCell cellFirst = rowFirst.createCell(0);
            cellFirst.setCellValue(headerTitle);
            cellFirst.setCellStyle(cellStyle);

            HSSFRow row1 = sheet1.createRow(1);
            String arr[] = {"序号", "交易流水号", "业务流水号", "交易类型", "交易状态", "创建时间", "交易金额", "交易后余额", "出账方名称", "出账方商户号", "入账方名称", "入账方商户号", "交易日期", "交易时间", "备注", "支付渠道"};
            for (int i = 0; i < arr.length; i++) {
                HSSFCell cell = row1.createCell(i);
                int width;
                if (i == 0) {
                    // Widths are in 1/256 of a character: 1500 is about 5.9 characters, 4000 about
                    // 15.6, and 14000 about 54.7.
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
                // Every column defaults to stringStyle, so cells past the data rows also use it.
                sheet1.setDefaultColumnStyle(i, stringStyle);
                cell.setCellStyle(style);
            }
            // The cells are created again here. createCell on an index already in the row replaces
            // the earlier cell, so only this loop's value and style remain.
            for (int i = 0; i < arr.length; i++) {
                HSSFCell cell = row1.createCell(i);
                cell.setCellValue(arr[i]);
                cell.setCellStyle(style);
            }
            CellStyle greenStyle = ExcelUtil.getColorStyle(wb, IndexedColors.SEA_GREEN.index);
            CellStyle redStyle = ExcelUtil.getColorStyle(wb, IndexedColors.RED.index);
            CellStyle blueStyle = ExcelUtil.getColorStyle(wb, IndexedColors.BLUE.index);

            HSSFRow row = null;
            // Data starts at row 2, below the title and the header. The serial is i - 1, so the
            // first record is numbered 1.
            int i = 2;
            for (HuifuWalletAccountDetail result : detailList) {
                row = sheet1.createRow(i);
                HSSFCell cell0 = row.createCell(0);
                cell0.setCellValue(i - 1);
                HSSFCell cell1 = row.createCell(1);
                cell1.setCellValue(result.getTradeFlowNo() != null ? result.getTradeFlowNo().toString() : null);
                HSSFCell cell1_2 = row.createCell(2);
                cell1_2.setCellValue(result.getFlowNo() != null ? result.getFlowNo().toString() : null);
                HSSFCell cell2 = row.createCell(3);
                cell2.setCellValue(result.getTradeType() != null ? result.getTradeType().toString() : null);
                HSSFCell cell3 = row.createCell(4);
                cell3.setCellValue(result.getHandStatus() != null ? result.getHandStatus().toString() : null);
                // Status colour is green for 成功, red for 失败, and blue for anything else, including
                // null.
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
                // The amount cell is always red, whatever its sign.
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
            // The stream and workbook are closed here and again in finally. Closing them a second
            // time is covered by the IOException catch there.
            wb.write(stream);
            stream.close();
            wb.close();
        } catch (Exception e) {
            // Every failure reaches the caller as a CrmebWalletException carrying only the
            // original message.
            throw new CrmebWalletException(e.getMessage());
        } finally {
            try {
                stream.close();
                wb.close();
            } catch (IOException e) {

            }
        }
        return "0";
    }

    @Override
    public String huifuWalletAccountTradeDetailSch() {
        // Empty dates make the task fall back to its default window.
        return huifuWalletAccountTradeDetailTask("", "");
    }

    @Override
    public String huifuWalletAccountTradeDetailTask(String startDate, String endDate) {
        // If either date is empty, both are replaced: yesterday as start and today as end.
        if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
            startDate = DateUtil.formatDate(DateUtil.yesterday());
            endDate = DateUtil.formatDate(DateUtil.date());
        }
        // Times are appended so that the window covers whole days from start to end.
        List<HuifuWalletAccountDto> accountList = huifuWalletAccountDao.getLastDayTradeHuifuWalletAccount(startDate + " 00:00:00", endDate + " 23:59:59", PaymentChannel.HUIFU.toString());
        Map<String, String> kvMap = Maps.newHashMap();
        for (HuifuWalletAccountDto dto : accountList) {
            // Maps each wallet account number to its company name for building details. A repeated
            // account number keeps the last name.
            kvMap.put(dto.getWalletAccountNo(), dto.getComName());
        }
        List<HuifuWalletAccountDetailDto> detailList = Lists.newArrayList();
        // Stored flow numbers are read once, before any request. The check below compares them
        // with tradeFlowNo followed by uniId, so the list must hold that combined form. Records
        // collected during this run are not added to it.
        List<String> existsFlowNoList = huifuWalletAccountDetailDao.selectFlowNoByDate(startDate.replace("-", ""), endDate.replace("-", ""), PaymentChannel.HUIFU.toString());

        for (HuifuWalletAccountDto account : accountList) {
            int pageNumber = 1;
            Map<String, Object> response;
            try {
                while (true) {
                    Map<String, Object> p = new HashMap<>();
                    p.put("huifuId", account.getWalletAccountNo());
                    // A fresh request sequence id is generated for every page request.
                    p.put("reqSeqId", SequenceTools.getReqSeqId32());
                    // Only startDate is sent as acctDate, so each request covers that single
                    // accounting day, whatever endDate is. A value like yyyy-MM-dd becomes
                    // yyyyMMdd.
                    p.put("acctDate", startDate.replace("-", ""));
                    p.put("pageNum", pageNumber);
                    // The page size must stay equal to the 100 used in the short-page check, or
                    // paging stops early or requests one extra empty page.
                    p.put("pageSize", 100);
                    HFBusiCode hFBusiCode;
                    try {
                        hFBusiCode = HFBusiCode.CWQUERY;
                        response = V2ApiRequest.api(hFBusiCode, p);
                    } catch (Exception e) {
                        transactionLogService.save("huifuWalletAccountTradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                        // The failure is logged first, then rethrown so the catch around the whole
                        // paging loop moves on to the next account.
                        throw new CrmebWalletException(e.getMessage());
                    }
                    // "00000000" is the success value checked here. Any other value logs the
                    // response and stops paging this account.
                    if ("00000000".equals(RET(response, 1))) {
                        transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        // A missing result_count makes toString throw, which the outer catch turns
                        // into a skip of this account. Entries already added to detailList from
                        // earlier pages stay there and are still inserted.
                        if (StringUtils.isEmpty(response.get("result_count").toString()) || Integer.parseInt(response.get("result_count").toString()) == 0) {
                            break;
                        }
                        ArrayList<Map> recordlist = JSON.parseObject(response.get("acct_log_list").toString(), new TypeReference<ArrayList<Map>>() {
                        });
                        for (Map<String, Object> record : recordlist) {
                            //组装返回报文
                            HuifuWalletAccountDetailDto detail = packHuifuWalletAccountDetail(record, kvMap);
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
                        pageNumber++;
                    } else {
                        transactionLogService.save(hFBusiCode.toString(), "0", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
                        log.error(RET(response, 2));
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure for one account only ends that account's paging. The remaining
                // accounts are still queried, and the batch insert below still runs.
                continue;
            }
        }
        // Both paths return "1". insertBatch is skipped when there is nothing new to store.
        if (CollectionUtil.isEmpty(detailList)) {
            return "1";
        }
        huifuWalletAccountDetailDao.insertBatch(detailList);
        return "1";
    }

    @Override
    public void updateBalance(String startDate, String endDate) {
        // Same default window as the detail task: yesterday to today.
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
                        transactionLogService.save("huifuWalletAccountTradeDetailTask", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
                        // Unlike the detail task, an API failure here breaks out of this account's
                        // loop directly instead of rethrowing.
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
                            // Each record's balance_amt is written to the stored row matched by
                            // uniId and hf_seq_id. A record without either key throws, and this
                            // account is skipped.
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
                continue;
            }
        }
    }

    @Override
    public void payTradeDetailTaskSch() {
        // Calls getPayTradeDetailTask once for each row, passing its uniId, accountNo, hfSeqId and
        // tradeDate values.
        List<Map<String, String>> list = huifuWalletTradeDao.findHuifuWalletTradeByDay(PaymentChannel.HUIFU.toString());
        for (Map<String, String> map : list) {
            getPayTradeDetailTask(map.get("uniId"), map.get("accountNo"), map.get("hfSeqId"), map.get("tradeDate"));
        }
    }

}
