// Stand-in for the Zeus server request callback.
package com.zeus.core.callback;

public interface RequestCallback {
  void onSuccess(String data);

  void onFailed(int errorCode, String errorMsg);
}
