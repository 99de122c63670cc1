/*
 * Declares one reconciliation import per statement kind, each taking a date and a huifuId, except
 * reconcileSplitWS, which takes only the date.
 */
package com.alneza.service.service;

/**
 * 对账: 下载支付渠道的对账文件并入库 (日期 yyyyMMdd)
 */
public interface HuifuReconcileService {

    void reconcileOrder(String date, String huifuId);

    void reconcileSettle(String date, String huifuId);

    void reconcileSettleuser(String date, String huifuId);

    void reconcileOutcash(String date, String huifuId);

    void reconcileSplit(String date, String huifuId);

    void reconcileSplitWS(String date);
}
