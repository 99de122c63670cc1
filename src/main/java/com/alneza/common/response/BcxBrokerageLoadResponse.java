/*
 * Groups brokerage config rows into three lists by owner kind: channel, department and department
 * member.
 */
package com.alneza.common.response;

import lombok.Data;

import java.util.List;

/**
 * 某商品(或系统)的全部品做佣配置
 */
@Data
public class BcxBrokerageLoadResponse {

    private List<BcxBrokerageConfigResponse> channelList;

    private List<BcxBrokerageConfigResponse> departmentList;

    private List<BcxBrokerageConfigResponse> departmentMemberList;
}
