package kd.occ.ocbase.common.enums.channel;

/**
 * Channel functions preset by the system. toLong() is the id of the preset channel-function
 * record.
 */
public enum SystemPresetChannelFuction {

    /**
     * 仓储
     */
    STORAGE(1153826463598093312L);

    private final long id;

    SystemPresetChannelFuction(long id) {
        this.id = id;
    }

    public long toLong() {
        return id;
    }
}
