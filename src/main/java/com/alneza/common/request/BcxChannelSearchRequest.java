/*
 * Filters channels by a name value.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 渠道搜索
 */
@Data
public class BcxChannelSearchRequest {

    private String channelName;
}
