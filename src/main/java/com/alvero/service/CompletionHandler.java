package com.alvero.service;

/**
 * The completion callback of WTRAPIv2Service under its top-level name; the same type as
 * WTRAPIv2Service.CompletionHandler.
 */
public interface CompletionHandler extends WTRAPIv2Service.CompletionHandler {
}
