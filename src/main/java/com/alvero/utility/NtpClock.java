/*
 * Corrects the device clock by an average offset kept per NTP pool host name, and hands out shared
 * date formatters. The constructor seeds every host with the Long.MAX_VALUE marker.
 * getAverageOffset averages only the hosts whose value differs from that marker, and
 * getCurrentTime and isInFuture add the average to System.currentTimeMillis. beginSync and endSync
 * toggle the syncing flag under the instance lock. Each formatter getter builds its FastDateFormat
 * on the first call and returns the same one afterwards.
 */
package com.alvero.utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

public final class NtpClock
{
  private static final String[] ntpServers = {
    "0.pool.ntp.org", "0.uk.pool.ntp.org", "0.us.pool.ntp.org", 
    "asia.pool.ntp.org", "europe.pool.ntp.org", 
    "north-america.pool.ntp.org", 
    "south-america.pool.ntp.org", "oceania.pool.ntp.org", 
    "africa.pool.ntp.org" };
  private static NtpClock instance = null;
  private static FastDateFormat utcFormat;
  private static FastDateFormat localFormat;
  private static FastDateFormat isoFormat;
  
  private static final double[] offsetBuckets = { 
    2.0D, 16.0D, 16.0D, 16.0D, 16.0D, 35.0D, 72.0D, 127.0D, 
    258.0D, 511.0D, 1024.0D, 2048.0D, 4096.0D, 8192.0D, 16834.0D, 
    32768.0D, 65536.0D, 131072.0D };
  public boolean syncing;
  public Date lastSyncTime;
  /**
   * Keyed by the names in ntpServers. getAverageOffset unboxes each lookup, so every host needs an
   * entry, which the constructor puts in.
   */
  private HashMap<String, Long> serverOffsets = 
    new HashMap<>(ntpServers.length);
  
  private NtpClock() {
    // Long.MAX_VALUE marks a server without a known offset
    String[] servers; int i = (servers = ntpServers).length; for (int j = 0; j < i; j++) { String server = servers[j];
      serverOffsets.put(server, Long.valueOf(Long.MAX_VALUE));
    }
  }
  
  public static synchronized NtpClock getInstance() {
    if (instance == null)
      instance = new NtpClock();
    return instance;
  }
  
  public static FastDateFormat getUtcFormat() {
    if (utcFormat == null)
      utcFormat = 
        FastDateFormat.getInstance("MM/dd/yyyy HH:mm:ss", 
        TimeZone.getTimeZone("UTC"));
    return utcFormat;
  }
  
  /**
   * Uses the default time zone and locale, so the output follows the device settings, unlike the
   * two UTC formatters.
   */
  public static FastDateFormat getLocalFormat() {
    if (localFormat == null)
      localFormat = FastDateFormat.getInstance("MM/dd/yyyy hh:mm:ss a");
    return localFormat;
  }
  
  public static FastDateFormat getIsoFormat() {
    if (isoFormat == null)
      isoFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZZZZZ", 
        TimeZone.getTimeZone("UTC"), Locale.US);
    return isoFormat;
  }
  
  public final synchronized void beginSync() {
    if (!syncing) {
      syncing = true;
    }
  }
  
  public final synchronized void endSync() {
    if (syncing) {
      syncing = false;
    }
  }
  
  public final long getAverageOffset() {
    long numServers = 0L;
    long totalOffset = 0L;
    String[] servers; int i = (servers = ntpServers).length; for (int j = 0; j < i; j++) { String server = servers[j];
      long offset = ((Long)serverOffsets.get(server)).longValue();
      if (offset != Long.MAX_VALUE) {
        numServers += 1L; totalOffset = totalOffset + offset;
      }
    }
    if (numServers == 0L)
    {
      return 0L;
    }
    
    // Divides as a double and truncates toward zero: offsets of 10 and 25 ms give 35 / 2 = 17.5,
    // returned as 17. With no known offsets the result is 0 and the device time is used unchanged.
    return (long) ((double) totalOffset / numServers);
  }
  
  public final Date getCurrentTime() {
    return new Date(System.currentTimeMillis() + getAverageOffset());
  }
  
  public final boolean isInFuture(long time) {
    // time is in epoch milliseconds; a value equal to the corrected current time does not count as
    // in the future.
    long currentFutureTime = System.currentTimeMillis() + getAverageOffset() + 0L;
    return time > currentFutureTime;
  }
}
