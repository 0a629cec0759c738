/*
 * An action run again later with string arguments.
 */
package com.teldaria.national.common;

/**
 * An action a dialog runs again with the values it was given, e.g. a retry after a network failure.
 */
public interface Command {
    void execute(String... params);
}
