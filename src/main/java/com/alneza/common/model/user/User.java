/*
 * Maps a user with account, names, type, promoter flag and logoff flag. The Boolean wrapper fields
 * may be null, so test them with Boolean.TRUE.equals.
 */
package com.alneza.common.model.user;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;


/**
 * 用户
 */
@Data
@Accessors(chain = true)
public class User {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String account;

    private String nickname;

    private String realName;

    private Integer userType;

    private Boolean isPromoter;

    private Integer spreadUid;

    private String identityNo;

    private Boolean isLogoff;
}
