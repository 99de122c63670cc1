package com.alneza.common.response.bcx;

import com.alneza.common.model.bcx.BcxOrderFapiao;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单发票
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxOrderFapiaoResponse extends BcxOrderFapiao {

    /** 申请用户昵称 */
    private String userName;
}
