/*
 * Enum of three states with the integer codes 0, 1 and -1. toTreeState() maps 1 to DONE and 0 to
 * SKIPPED; every other integer, not only -1, becomes FAILED.
 */
package st.utils.common;

/**
 * состояние дерева/ресурса (выполнен/не выполнен/пропущен)
 */
public enum TreeState {
    SKIPPED(0),
    DONE(1),
    FAILED(-1);

    private final int code;

    TreeState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TreeState toTreeState(int state) {
        if (TreeState.DONE.getCode() == state) {
            return TreeState.DONE;
        }
        if (TreeState.SKIPPED.getCode() == state) {
            return TreeState.SKIPPED;
        }
        return TreeState.FAILED;
    }
}
