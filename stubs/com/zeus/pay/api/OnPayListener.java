// Stand-in for the Zeus pay listener.
package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderInfo;

public interface OnPayListener {
  void onPaySuccess(PayOrderInfo orderInfo);

  void onPayCancel();

  void onPayFailed(int errorCode, String errorMsg);
}
