// Stand-in of the host platform (kd.bos): localised texts; here every text is its own translation.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        // Key and project ignored; the platform looks the text up by them.
        return text;
    }
}
