/*
 * Maps a department member; departmentId is a Long to match the department's id, while bcxId is a
 * separate external string key.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 经销商部门成员
 */
@Data
@Accessors(chain = true)
public class BcxDepartmentMember {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String bcxId;

    private String name;

    private Long departmentId;
}
