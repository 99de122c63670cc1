/*
 * Maps a wallet by uniId and pay channel, with opening and record times; isCompleteOpen is a
 * string flag, so compare it with "1" as text, not as a number.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包
 */
@Data
@Accessors(chain = true)
public class HuifuWallet {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    /** 是否完成开户: 0 否, 1 是 */
    private String isCompleteOpen;

    private Date openTime;

    private String payChannel;

    private Date createTime;

    private Date updateTime;
}
