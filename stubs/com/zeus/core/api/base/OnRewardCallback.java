// Stand-in for the Zeus reward callback.
package com.zeus.core.api.base;

public interface OnRewardCallback {
  void onReward(String number);
}
