/*
 * Maps one onboarding step of a wallet by uniId and pay channel; step is an integer code, and
 * isComplete is a string flag, so compare it with "0" or "1" as text.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 企业钱包开户流程
 */
@Data
@Accessors(chain = true)
public class HuifuWalletProcess {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String uniId;

    /** 步骤, 见 OpenProcess */
    private Integer step;

    /** 0 未完成, 1 完成 */
    private String isComplete;

    private String description;

    private String payChannel;

    private Date createTime;

    private Date updateTime;
}
