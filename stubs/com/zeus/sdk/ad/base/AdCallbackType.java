// Stand-in for the Zeus ad callback types.
package com.zeus.sdk.ad.base;

public enum AdCallbackType {
  SHOW_AD, CLICK_AD, CLOSE_AD, ON_REWARD
}
