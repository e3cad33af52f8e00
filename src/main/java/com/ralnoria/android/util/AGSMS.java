package com.ralnoria.android.util;

/**
 * Type of MainCanvas.agSms. Nothing in this game sends an SMS through it.
 */
public class AGSMS {
}
