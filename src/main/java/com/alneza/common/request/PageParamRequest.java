/*
 * Paging input; when values are not set, it falls back to the first page of 20 rows.
 */
package com.alneza.common.request;

import lombok.Data;

/**
 * 分页参数
 */
@Data
public class PageParamRequest {

    private int page = 1;

    private int limit = 20;
}
