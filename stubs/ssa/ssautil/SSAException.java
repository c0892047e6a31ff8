package ssa.ssautil;

/**
 * Part of the SSA-NAME3 replacement (see ssa.ssaname3.N3Dll): a failure of a call to the name
 * matching library, told by its message.
 */
public class SSAException extends Exception {

    private static final long serialVersionUID = 1L;

    public SSAException(String message) {
        super(message);
    }
}
