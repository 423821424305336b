package com.belribex.lolicam;

/** What a MessageLogger entry is about (the source object of the entry). */
public interface LogSubject {
}
