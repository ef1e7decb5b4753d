// Stand-in for the Zeus ad callback listener.
package com.zeus.sdk.ad.base;

public interface IAdCallbackListener {
  void onAdCallback(AdType adType, AdCallbackType callbackType, String msg);
}
