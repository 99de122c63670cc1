/*
 * Filters members by department id and name.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 部门成员搜索
 */
@Data
public class BcxDepartmentMemberSearchRequest {

    private Long departmentId;

    private String name;
}
