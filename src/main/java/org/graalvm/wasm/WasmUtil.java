/*
 * Holds a static helper that returns a new array with one string placed before copies of the given
 * array's elements.
 */
package org.graalvm.wasm;

public final class WasmUtil {
    private WasmUtil() {
        // No instances.
    }

    public static String[] prepend(String[] xs, String x) {
        final String[] result = new String[xs.length + 1];
        result[0] = x;
        System.arraycopy(xs, 0, result, 1, xs.length);
        return result;
    }
}
