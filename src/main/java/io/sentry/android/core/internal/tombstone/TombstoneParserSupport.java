/*
 * Declares a public class with no fields, constructors or methods.
 */
package io.sentry.android.core.internal.tombstone;

public class TombstoneParserSupport {}
