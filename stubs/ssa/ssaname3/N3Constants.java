package ssa.ssaname3;

/**
 * Part of the SSA-NAME3 replacement (see N3Dll): the constants of the library's interface. The hub
 * implements it for its names and reads none of them.
 */
public interface N3Constants {
}
