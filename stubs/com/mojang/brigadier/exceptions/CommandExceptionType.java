// Small working replacement for Brigadier's CommandExceptionType, written from this project's callers.
package com.mojang.brigadier.exceptions;

/** The kind of a syntax error. */
public interface CommandExceptionType {
}
