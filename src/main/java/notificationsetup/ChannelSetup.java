package notificationsetup;

/** Called before the coin reader's channel is created; it is given nothing to prepare. */
public final class ChannelSetup {
    public static void prepare() {
    }
}
