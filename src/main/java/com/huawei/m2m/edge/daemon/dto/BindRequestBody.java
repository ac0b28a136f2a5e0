/*
 * Jackson writes and reads the verify code under the snake_case key verify_code through the
 * annotated field.
 */
package com.huawei.m2m.edge.daemon.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of bind: the verify code the module was given.
 */
public class BindRequestBody {
    @JsonProperty("verify_code")
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
