// Stand-in for a Zeus paid order.
package com.zeus.pay.api.entity;

public class PayOrderInfo {
  private String productId;

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }
}
