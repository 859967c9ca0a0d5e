package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;

/**
 * The user of the current request.
 */
public class UserUtil {

    /**
     * 当前用户ID(Long)
     */
    public static Object getUserID() {
        return RequestContext.get().getCurrUserId();
    }
}
