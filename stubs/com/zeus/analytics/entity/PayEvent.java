// Stand-in for the Zeus analytics pay event: the values that payEvent logs.
package com.zeus.analytics.entity;

public class PayEvent {
  private int buyNum;
  private int price;
  private String productId;

  public void setBuyNum(int buyNum) {
    this.buyNum = buyNum;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  @Override
  public String toString() {
    return "productId=" + productId + " price=" + price + " buyNum=" + buyNum;
  }
}
