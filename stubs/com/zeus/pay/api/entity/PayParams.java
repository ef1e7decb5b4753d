// Stand-in for the Zeus pay request: the values that pay logs.
package com.zeus.pay.api.entity;

public class PayParams {
  private int price;
  private String productId;
  private String productName;
  private String productDesc;

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  @Override
  public String toString() {
    return "productId=" + productId + " price=" + price + " name=" + productName + " desc=" + productDesc;
  }
}
