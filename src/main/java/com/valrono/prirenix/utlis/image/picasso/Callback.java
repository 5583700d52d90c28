package com.valrono.prirenix.utlis.image.picasso;

/** Callback use for asynchronous image fetching. */
public interface Callback {
  void onSuccess();

  void onError();

  /** A callback which does nothing. */
  class EmptyCallback implements Callback {
    /**
     * Does nothing, for callers that must pass a Callback but ignore the outcome.
     */
    @Override public void onSuccess() {
    }

    @Override public void onError() {
    }
  }
}
