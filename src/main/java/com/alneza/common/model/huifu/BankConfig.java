/*
 * Maps a bank code and name paired with a branch code and name, with an auto-increment id.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.io.Serializable;
import lombok.Data;

/**
 * 银行及支行
 */
@Data
public class BankConfig implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String bankCode;

    private String bankName;

    private String branchCode;

    private String branchName;
}
