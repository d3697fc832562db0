/*
 * Stand-in for the sibling import/export module's helpers.
 */
package kd.hr.hies.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class MethodUtil {
    private static final Log log = LogFactory.getLog(MethodUtil.class);

    /**
     * Makes rc the current request context, so work on another thread runs as that request.
     */
    public static void syncRequestTraceId(RequestContext rc) {
        if (rc != null) {
            RequestContext.set(rc);
        }
    }

    /**
     * A mutable list of the array's items; null for a null array.
     */
    public static <T> List<T> arrayToList(T[] array) {
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * The stand-in runs every app on one server, so an app routes to itself.
     */
    public static String getRouteAppId(String appId) {
        return appId;
    }

    public static void printQfilters(QFilter[] filters, String key) {
        log.info(key + ": " + Arrays.toString(filters));
    }

    /**
     * "entry.field" gives "entry"; a name without a dot is its own first level.
     */
    public static String getLevelOneKey(String key) {
        int dot = key.indexOf('.');
        return dot < 0 ? key : key.substring(0, dot);
    }

    /**
     * Splits source into n consecutive parts whose sizes differ by at most one.
     */
    public static <T> List<List<T>> averageAssign(List<T> source, int n) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0, start = 0; i < n; i++) {
            int end = start + source.size() / n + (i < source.size() % n ? 1 : 0);
            parts.add(new ArrayList<>(source.subList(start, end)));
            start = end;
        }
        return parts;
    }
}
