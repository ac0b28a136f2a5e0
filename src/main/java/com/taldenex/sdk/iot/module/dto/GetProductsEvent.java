/*
 * Serialized with the product ids under the snake_case key product_ids.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Asks the hub for these products.
 */
public class GetProductsEvent {
    @JsonProperty("product_ids")
    private List<String> productIds;

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
