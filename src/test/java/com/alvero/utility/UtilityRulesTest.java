/*
 * Robolectric tests of helper code, run with the plain Application so the app's own application
 * class is not used. They check FuzzyMatcher percentages, StringDiff hunks and its similarity
 * ratio, phone number formatting, the RetryWithBackoff schedule on a TestScheduler installed as
 * the computation scheduler, and NtpClock's future test.
 */
package com.alvero.utility;

import com.alvero.utility.fuzzysearch.FuzzyMatcher;
import com.alvero.utility.fuzzysearch.diffutils.StringDiff;
import com.alvero.utility.fuzzysearch.diffutils.structs.DiffHunk;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilityRulesTest {

  /**
   * RxJavaHooks is global, so without a reset the TestScheduler would remain the computation
   * scheduler for later tests.
   */
  @After public void resetHooks() { RxJavaHooks.reset(); }

  @Test public void fuzzyMatcherScoresTheBestWindowOfTheLongerString() {
    // The first two checks swap the arguments and both give 100, so argument order does not matter
    // when the shorter string fits inside the longer.
    assertEquals(100, FuzzyMatcher.similarityPercent("best pizza", "pizza"));
    assertEquals(100, FuzzyMatcher.similarityPercent("pizza", "best pizza"));
    assertEquals(75, FuzzyMatcher.similarityPercent("piza", "pizza"));
    assertEquals(0, FuzzyMatcher.similarityPercent("burger", "pizza"));
  }

  @Test public void stringDiffReturnsTheEqualRunsAndAClosingHunk() {
    DiffHunk[] hunks = StringDiff.diff("cat", "cut");
    // Rows are startA, startB and length: "c" at 0 in both, "t" at 2 in both, then a closing hunk
    // of length 0 at both ends, 3 and 3.
    int[][] expected = {{0, 0, 1}, {2, 2, 1}, {3, 3, 0}};
    assertEquals(expected.length, hunks.length);
    for (int i = 0; i < hunks.length; i++) {
      assertArrayEquals(expected[i], new int[] {hunks[i].startA, hunks[i].startB, hunks[i].length});
    }
    // Both ratios equal twice the matched characters over the total length: cat/cut match 2 of 6
    // characters, giving 4/6, and ab/ba match 1 of 4, giving 2/4 = 0.5.
    assertEquals(4.0 / 6.0, StringDiff.similarity("cat", "cut"), 1e-9);
    assertEquals(0.5, StringDiff.similarity("ab", "ba"), 1e-9);
  }

  @Test public void phoneNumbersOfTenDigitsAreDashed() {
    // Ten digits are rewritten with dashes; the eleven-digit number with a country code is
    // returned unchanged.
    assertEquals("555-010-0199", PhoneNumberFormatter.formatPhoneNumber("(555) 010-0199"));
    assertEquals("+1 555 010 0199", PhoneNumberFormatter.formatPhoneNumber("+1 555 010 0199"));
    assertEquals("5550100199", PhoneNumberFormatter.stripNonDigits("555.010.0199"));
  }

  @Test public void retryWaitsTwoToTheAttemptSecondsThenGivesUp() {
    TestScheduler scheduler = new TestScheduler();
    // Backoff delays run on the computation scheduler, which this hook replaces with the
    // TestScheduler so the test controls time.
    RxJavaHooks.setOnComputationScheduler(s -> scheduler);
    AtomicInteger subscriptions = new AtomicInteger();
    Observable<String> failing = Observable.defer(() -> {
      subscriptions.incrementAndGet();
      return Observable.<String>error(new ConnectException());
    });
    TestSubscriber<String> subscriber = new TestSubscriber<>();
    failing.retryWhen(new RetryWithBackoff(e -> e instanceof ConnectException)).subscribe(subscriber);

    // Timeline: the first subscription happens at once, then retries come after 2, 4 and 8 s, at
    // t=2, 6 and 14. The checks at t=2, 5 and 14 see 2, 2 and 4 subscriptions, and after the
    // fourth failure the error reaches the subscriber.
    assertEquals(1, subscriptions.get());
    scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
    assertEquals(2, subscriptions.get());
    scheduler.advanceTimeBy(3, TimeUnit.SECONDS);
    assertEquals(2, subscriptions.get());
    scheduler.advanceTimeBy(1 + 8, TimeUnit.SECONDS);
    assertEquals(4, subscriptions.get());
    subscriber.assertError(ConnectException.class);
  }

  @Test public void retryPassesOnAnErrorThePredicateRefuses() {
    List<Throwable> errors = new ArrayList<>();
    // The predicate rejects IllegalStateException, so the error is passed on at once with no wait
    // and no scheduler needed.
    Observable.error(new IllegalStateException())
        .retryWhen(new RetryWithBackoff(e -> e instanceof ConnectException))
        .subscribe(o -> { }, e -> errors.add((Throwable) e));
    assertTrue(errors.get(0) instanceof IllegalStateException);
  }

  @Test public void ntpClockTimesEqualToNowAreNotInTheFuture() {
    NtpClock clock = NtpClock.getInstance();
    // A fresh clock has no offset. A time 1 s ago is not in the future, and one 60 s ahead is.
    assertEquals(0L, clock.getAverageOffset());
    assertFalse(clock.isInFuture(System.currentTimeMillis() - 1000));
    assertTrue(clock.isInFuture(System.currentTimeMillis() + 60000));
  }
}
