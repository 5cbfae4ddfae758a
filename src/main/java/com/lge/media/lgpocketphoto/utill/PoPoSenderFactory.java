/*
 * An empty class that declares no fields or methods.
 */
package com.lge.media.lgpocketphoto.utill;

public class PoPoSenderFactory {
}
