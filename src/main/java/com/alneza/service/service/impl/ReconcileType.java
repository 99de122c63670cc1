/*
 * Holds one reconciliation type's names; its chained setters let it be built in a single
 * expression.
 */
package com.alneza.service.service.impl;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 对账类型
 */
@Data
@Accessors(chain = true)
public class ReconcileType {

    private String name;

    /** 对账查询的文件类型 */
    private String reconType;

    private String fileType;

    /** 对账文件名中的类型标识 */
    private String fileFix;
}
