/*
 * Maps a refund header that ties a refund number to the order it refunds. Its lines are stored in
 * RefundOrderInfo under the same refundOrderNo.
 */
package com.alneza.common.model.order;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 退款单
 */
@Data
@Accessors(chain = true)
public class RefundOrder {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String refundOrderNo;

    private String orderNo;
}
