/*
 * An empty class with no fields or methods.
 */
package com.lge.media.lgpocketphoto.view;

public class CoachMark {

}
