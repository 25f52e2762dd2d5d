/*
 * Turns an observable of errors into a stream of retry delays. Each error is zipped with its
 * attempt number and passed to RetryDelayFunction, which reads maxRetries and retryPredicate from
 * this object.
 */
package com.alvero.utility;

import android.util.Pair;

import rx.Observable;
import rx.functions.Func1;

public final class RetryWithBackoff implements Func1 {
  final int maxRetries = 3;
  private final int delayMillis = 1000;
  
  private int retryCount = 0;
  Func1<Throwable, Boolean> retryPredicate;
  
  public RetryWithBackoff(Func1<Throwable, Boolean> retryPredicate) {
    this.retryPredicate = retryPredicate;
  }
  
  @Override
  public final Object call(Object observable) {
    // Counts from 1 to maxRetries + 1, so the error after the last retry still reaches
    // RetryDelayFunction and is re-emitted.
    Observable<Integer> retryCountObs = Observable.range(1, maxRetries + 1);
    return Observable.zip((Observable<Throwable>)observable, retryCountObs, Pair::new).flatMap(new RetryDelayFunction(this));
  }
}
