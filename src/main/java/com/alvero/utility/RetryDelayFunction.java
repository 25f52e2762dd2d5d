/*
 * Maps each pair of error and attempt number from RetryWithBackoff to either a delay observable or
 * the error itself.
 */
package com.alvero.utility;

import android.util.Pair;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

final class RetryDelayFunction implements Func1 {
  private final RetryWithBackoff retryWithDelay;
  
  @Override
  public final Object call(Object t) {
    Pair<Throwable, Integer> pair = (Pair)t;
    
    // exponential backoff: wait 2^attempt seconds while the error is retryable
    if (retryWithDelay.retryPredicate.call(pair.first).booleanValue() && pair.second.intValue() <= retryWithDelay.maxRetries) {
      return Observable.timer((long)Math.pow(2.0D, pair.second.intValue()), TimeUnit.SECONDS);
    }
    // Reached when the predicate rejects the error or the attempt exceeds maxRetries, as with
    // attempt 4 after waits of 2, 4 and 8 seconds.
    return Observable.error(pair.first);
  }
  
  RetryDelayFunction(RetryWithBackoff source) {
    retryWithDelay = source;
  }
}
