package app.pool;

public class ServerPools {

    /** The device's id once it has been read or made (see {@code DeviceInfo.getUuid}). */
    public static String deviceUuid;
}
