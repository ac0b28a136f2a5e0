/*
 * Holds a list of products, each with product_id and name. Product is a static nested class, so
 * Jackson can create it without an enclosing GetProductsRspEvent.
 */
package com.taldenex.sdk.iot.module.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The hub's answer to get products.
 */
public class GetProductsRspEvent {
    /**
     * Null when the reply has no products key.
     */
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public static class Product {
        @JsonProperty("product_id")
        private String productId;
        private String name;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
