// Stand-in for Brigadier: a kind of command error. Written from the mod's calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
