package com.beldavel.LLActivity.util;

/**
 * The listener type that LLActivity.AddHandler takes; it is kept in the same list as
 * LLInterfaces.ILLActivityListener.
 */
public interface ActivityListener extends LLInterfaces.ILLActivityListener {
}
