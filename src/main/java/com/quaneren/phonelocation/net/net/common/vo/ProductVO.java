/*
 * One product from products: the id passed to CreateOrderDto, the price, the features it grants,
 * and a checked flag used only by the UI.
 */
package com.quaneren.phonelocation.net.net.common.vo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品
 */
public class ProductVO {

    private long id;
    /**
     * BigDecimal keeps the price exact, with no binary rounding.
     */
    private BigDecimal price;
    private List<ProductFeatureVO> productFeatures;
    /**
     * 界面上是否选中，不在网络上传输
     */
    private transient boolean checked;

    public long getId() {
        return id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
