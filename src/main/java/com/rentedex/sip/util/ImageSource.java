package com.rentedex.sip.util;

/**
 * Loads bitmaps.
 * 
 */
public interface ImageSource {

}
