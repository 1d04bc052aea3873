package webupdate;

/** What the update dialog needs of a program: its installed version and where updates are published. */
public interface AppUpdate {

    /** The installed version as one number, major*100+minor. */
    int getIntVersion();

    /** The address that the published version's names are built on. */
    String getWebUpgradeBase();
}
