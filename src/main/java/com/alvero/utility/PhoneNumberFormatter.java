/*
 * Normalises phone numbers by stripping non-digits and grouping exactly ten digits as 3-3-4.
 */
package com.alvero.utility;

public final class PhoneNumberFormatter {
  public static String stripNonDigits(String phone) {
    if (phone == null) {
      return null;
    }
    return phone.replaceAll("[^\\d]", "");
  }
  
  public static String formatPhoneNumber(String phone) {
    if (phone == null) return null;
    String strippedPhone = stripNonDigits(phone);
    // Any other digit count, such as 11 with a country code, returns the input unchanged.
    if (strippedPhone.length() != 10) {
      return phone;
    }
    return strippedPhone.substring(0, 3) + '-' + strippedPhone.substring(3, 6) + '-' + strippedPhone.substring(6, 10);
  }
}
