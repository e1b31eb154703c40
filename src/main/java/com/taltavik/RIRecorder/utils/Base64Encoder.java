/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.taltavik.RIRecorder.utils;

public class Base64Encoder
{
}
