package com.belribex.lolicam;

/** Common type of the app's loggers (MessageLogger). */
public interface BaseLogger {
}
