// Stand-in for the host platform's API: localised texts. Only one language here: the text given.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
