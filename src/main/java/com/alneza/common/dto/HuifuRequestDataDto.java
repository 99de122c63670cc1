/*
 * Holds an asynchronous notification's response code, its raw data string and the signature, each
 * as a separate string field.
 */
package com.alneza.common.dto;

import lombok.Data;

/**
 * 汇付异步通知
 */
@Data
public class HuifuRequestDataDto {

    private String resp_code;

    private String data;

    private String sign;
}
