package d.h;

import java.util.List;

/**
 * List helpers.
 */
public final class e_2 {
    private e_2() {
    }

    /**
     * The last index of the list, -1 when it is empty.
     */
    public static int e(List<?> list) {
        return list.size() - 1;
    }
}
