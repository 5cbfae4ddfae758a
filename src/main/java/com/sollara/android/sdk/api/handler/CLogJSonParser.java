/*
 * Declares an empty parser class with no fields or methods.
 */
package com.sollara.android.sdk.api.handler;

public class CLogJSonParser {

}
