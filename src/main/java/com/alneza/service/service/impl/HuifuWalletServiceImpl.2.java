package com.alneza.service.service.impl;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.github.pagehelper.util.StringUtil;
import com.huifu.bspay.sdk.opps.core.utils.SequenceTools;
import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.dto.HuifuWalletAccountDto;
import com.alneza.common.dto.HuifuWalletBusiDto;
import com.alneza.common.exception.CrmebWalletException;
import com.alneza.common.model.huifu.HuifuWallet;
import com.alneza.common.model.huifu.HuifuWalletAccount;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.alneza.common.model.huifu.HuifuWalletProcess;
import com.alneza.service.config.PaymentChannel;
import com.alneza.service.dao.HuifuWalletAccountDao;
import com.alneza.service.dao.HuifuWalletAccountDetailDao;
import com.alneza.service.dao.HuifuWalletBusiDao;
import com.alneza.service.dao.HuifuWalletDao;
import com.alneza.service.dao.HuifuWalletProcessDao;
import com.alneza.service.huifu.constants.HFBusiCode;
import com.alneza.service.huifu.constants.OpenProcess;
import com.alneza.service.huifu.v2.V2ApiRequest;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This is the wallet service for the HUIFU channel. Every remote call is recorded through
 * transactionLogService with status "1" on success and "0" on failure.
 */
@Service
@Component("huifuWalletServiceImpl")
public class HuifuWalletServiceImpl extends ServiceImpl<HuifuWalletDao, HuifuWallet> implements HuifuWalletService {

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
	@Autowired
	private TransactionTemplate transactionTemplate;

	@Autowired
	TransactionLogService transactionLogService;

	/**
	 * Amounts are formatted with at least one integer digit and exactly two decimals.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

	/****
	 * 企业钱包-开通账户步骤二
	 */
	@Override
	public String saveAccountInfoStepTwo(HuifuWalletBusiDto act) throws CrmebWalletException {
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

		HuifuWalletAccountDto hwu = huifuWalletAccountDao.getHuifuWalletAccountByUniId(act.getUniId(), PaymentChannel.HUIFU.toString());
		if(hwu==null) throw new CrmebWalletException("未完成企业开户");
		// A 7-digit bank code is padded with a leading zero to 8 digits, so "1234567" is sent and
		// stored as "01234567". Codes of any other length pass through unchanged.
		if(act.getBankCode().length()==7) {
			act.setBankCode("0" + act.getBankCode());  // 7位银行code前面填个0
		}

		// An existing business record for this account makes the call a modification (BUSIMODIFY).
		// Without one, it is a first opening (BUSIOPEN).
		HuifuWalletBusiDto busiDto = huifuWalletBusiDao.getHuifuWalletBusiByAccountId(hwu.getId());
		
		// The sequence id is set on act so the record saved later carries the same id as the
		// request sent.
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
			// A thrown remote call is logged with status "0" under the method name, together with
			// the exception message. Failed responses are logged under the business code with the
			// full response instead.
			transactionLogService.save("saveAccountInfoStepTwo", "0", JSONObject.toJSONString(p), e.getMessage(), PaymentChannel.HUIFU.toString());
			throw new CrmebWalletException(e.getMessage());
		}
		// 请求成功
		if ("00000000".equals(RET(response, 1))) {// 请求成功
			// 失败明细报错
			if (response.get("resp_business") != null) {
				// Even when the overall result code is success, each entry whose code is "F" is a
				// failed sub-item. Its messages are joined with ";", so two failures give "a;b;".
				// Any single failure aborts before anything is saved.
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

		// Local rows are written only after the remote call has fully succeeded. The success log
		// and the wallet updates share one transaction, so they commit or roll back together.
		Boolean execute = transactionTemplate.execute(e -> {
			transactionLogService.save(hFBusiCode.toString(), "1", JSONObject.toJSONString(p), JSONObject.toJSONString(response), PaymentChannel.HUIFU.toString());
			Date now = new Date();
			if("1".equals(operType)) {// 业务开通
				act.setCreateTime(now);
				act.setTokenNo(String.valueOf(response.get("token_no")));
				act.setAccountId(hwu.getId());
				act.setPayChannel(PaymentChannel.HUIFU.toString());
				huifuWalletBusiDao.insertHuifuWalletBusi(act);
				
				// 更新钱包表信息
				HuifuWallet huifuWallet = huifuWalletDao.getHuifuWalletByUniId(hwu.getUniId(), PaymentChannel.HUIFU.toString());
				HuifuWalletProcess huifuWalletProcess = huifuWalletProcessDao.getHuifuWalletCurrentProcess(hwu.getUniId(), PaymentChannel.HUIFU.toString());
				// The process step is marked complete only when the current step equals the YWRZ
				// sort value. At other steps, only the wallet row is updated.
				if(OpenProcess.YWRZ.getSort()==huifuWalletProcess.getStep()) {// 当前步骤为YWRZ时标记完成
					huifuWalletProcess.setUpdateTime(now);
					huifuWalletProcess.setIsComplete("1");
					huifuWalletProcessDao.updateById(huifuWalletProcess);
				}
				huifuWallet.setUniId(hwu.getUniId());
				huifuWallet.setUpdateTime(now);
				huifuWallet.setIsCompleteOpen("1");
				huifuWallet.setOpenTime(now);
				huifuWallet.setPayChannel(PaymentChannel.HUIFU.toString());
				huifuWalletDao.updateHuifuWallet(huifuWallet);
				
			}else if("2".equals(operType)) {// 业务修改操作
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

	@Override
	public HuifuWalletAccountDto getHuifuWalletAccount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
		if(StringUtils.isEmpty(huifuWalletAccount.getUniId())) throw new CrmebWalletException("企业ID不能为空");
		
		HuifuWalletAccountDto haDto = huifuWalletAccountDao.getHuifuWalletAccountByUniId(huifuWalletAccount.getUniId(), PaymentChannel.HUIFU.toString());
		// With no account for this id, the method returns an empty DTO instead of throwing.
		if(haDto==null) {  return new HuifuWalletAccountDto(); }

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
		
		// The balance query runs only while no account state is stored. The state it gets is
		// written back with updateHuifuWalletAcctStat, so later calls skip the remote query.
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
				List<Map> list = JSONArray.parseArray(String.valueOf(response.get("acctInfo_list")), Map.class);
				if(list.size()>0) {
					Map map = list.get(0);
					haDto.setAcctStat(map.get("acct_stat").toString());
					// Only the first entry of acctInfo_list is read. State "N" maps to
					// accountStatus "1", and any other value maps to "0".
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
		Map<String, String> getamount = requestHuifuWalletAmount(uniId);
		// The value parsed here is the two-decimal string from requestHuifuWalletAmount, with the
		// frozen amount already deducted.
		return new BigDecimal(getamount.get("availableAmount"));
	}
	
	@Override
	public Map<String, String> getHuifuWalletAccountAmount(HuifuWalletAccount huifuWalletAccount) throws CrmebWalletException {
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
		List<Map> list = JSONArray.parseArray(String.valueOf(response.get("acctInfo_list")), Map.class);
		// Balance defaults to "0" when acctInfo_list has no entries.
		String ledger_bal = "0";  //余额
		if(list.size()>0) {
			Map map = list.get(0);
			ledger_bal = String.valueOf(map.get("balance_amt"));  // 账户余额
		}
		Map<String, String> resultMap =  new HashMap();
		BigDecimal availableAmount = BigDecimal.ZERO;
		// Available amount stays zero unless the balance is positive. Otherwise it is the balance
		// minus the stored frozen amount. For example, 100.50 - 20 gives 80.50, and it goes
		// negative if the frozen amount exceeds the balance.
		if (Double.parseDouble(ledger_bal) > 0) {
			availableAmount = (new BigDecimal(ledger_bal)).subtract(new BigDecimal(hwu.getFrozenAmount()));
		}
		// The "#0.00" pattern always gives two decimals and no grouping, so 5 becomes "5.00" and
		// 1234.5 becomes "1234.50".
		ledger_bal = decimalFormat.format(new BigDecimal(ledger_bal));
		resultMap.put("totalAmount", ledger_bal);
		String aAmount = decimalFormat.format(availableAmount);
		resultMap.put("availableAmount", aAmount);
		// The frozen amount is returned exactly as stored, without the two-decimal formatting.
		resultMap.put("frozenAmount", hwu.getFrozenAmount());
		return resultMap;
	}
	
	/****
	 * 查询余额
	 * @throws CrmebWalletException
	 */
	synchronized private BigDecimal findBalance(String walletAccountNo) throws CrmebWalletException {
		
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
		if(StringUtils.isEmpty(dto.getUniId())) {  throw new CrmebWalletException("企业ID不能为空");  }
		if(dto.getPageNumber()==null) throw new CrmebWalletException("第几页不能为空");
		if(dto.getPageSize()==null) throw new CrmebWalletException("每页多少行不能为空");
		if(StringUtil.isEmpty(dto.getStartDate())) throw new CrmebWalletException("开始日期不能为空");
		if(StringUtil.isEmpty(dto.getEndDate())) throw new CrmebWalletException("结束日期不能为空");
		
		// Dates are sent as yyyyMMdd, so yyyy-MM-dd input has its dashes removed. Input already
		// without dashes is unchanged.
		dto.setStartDate(dto.getStartDate().replace("-", ""));
		dto.setEndDate(dto.getEndDate().replace("-", ""));
		// The hide-check flag is always forced to "1", overriding whatever the caller set.
		dto.setIsHideCheck("1");
		
		// PageHelper paging applies to the next query on this thread, so no other query may run
		// between this call and selectByUniIdAndDate.
		PageHelper.startPage(dto.getPageNumber(), dto.getPageSize());
		List<HuifuWalletAccountDetail> detailList = huifuWalletAccountDetailDao.selectByUniIdAndDate(dto);
		return new PageInfo(detailList);
	}

}
