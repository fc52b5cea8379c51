/*
 * Stand-in for the Facebook SDK 3.x TokenCachingStrategy, named in Session.restoreSession; the stand-in
 * Session keeps its token in the saved state only.
 */
package com.facebook;

public abstract class TokenCachingStrategy {
}
