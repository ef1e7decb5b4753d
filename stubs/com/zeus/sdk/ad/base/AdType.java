// Stand-in for the Zeus ad types.
package com.zeus.sdk.ad.base;

public enum AdType {
  NONE, BANNER, INTERSTITIAL, INTERSTITIAL_VIDEO, VIDEO
}
