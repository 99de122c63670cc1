/*
 * Links a member to a department it serves by their string bcxId values rather than their numeric
 * ids, one served department per row.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 部门成员服务的部门 (bcxId 成员, departmentBcxId 被服务的部门)
 */
@Data
@Accessors(chain = true)
public class BcxDepartmentMemberServe {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String bcxId;

    private String departmentBcxId;
}
