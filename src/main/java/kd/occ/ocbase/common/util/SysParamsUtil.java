package kd.occ.ocbase.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import kd.occ.ocbase.common.enums.sysparam.InvSourceFrom;

/**
 * System parameters. A value comes from the JVM system property with the same key, or else from
 * ococic-params.properties on the class path, which is read once.
 */
public class SysParamsUtil {

    private static final String PARAMS_FILE = "ococic-params.properties";

    private static final String INV_SOURCE_FROM = "invsourcefrom";

    private static Properties params;

    /**
     * Returns the parameter value, or null when neither the system property nor the file has the
     * key.
     */
    public static String getParam(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        return getParams().getProperty(key);
    }

    /**
     * The inventory source (库存来源). Never null: a missing or unknown value throws.
     */
    public static InvSourceFrom getInvSourceFrom() {
        String value = getParam(INV_SOURCE_FROM);
        if (value == null) {
            throw new IllegalStateException("Parameter " + INV_SOURCE_FROM + " is not set.");
        }
        return InvSourceFrom.valueOf(value.trim());
    }

    private static synchronized Properties getParams() {
        if (params == null) {
            Properties loaded = new Properties();
            try (InputStream in = SysParamsUtil.class.getClassLoader().getResourceAsStream(PARAMS_FILE)) {
                // Without the file only system properties are seen.
                if (in != null) {
                    loaded.load(in);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + PARAMS_FILE, e);
            }
            params = loaded;
        }
        return params;
    }
}
