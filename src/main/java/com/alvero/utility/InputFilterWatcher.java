/*
 * Combines Android's InputFilter and TextWatcher into one memberless interface type.
 */
package com.alvero.utility;

import android.text.InputFilter;
import android.text.TextWatcher;

abstract interface InputFilterWatcher extends InputFilter, TextWatcher {}
