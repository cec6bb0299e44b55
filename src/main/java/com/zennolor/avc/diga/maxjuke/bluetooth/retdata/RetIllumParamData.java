/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth.retdata;

public class RetIllumParamData {
}
